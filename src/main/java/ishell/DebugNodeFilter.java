package ishell;

import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.util.ArrayList;

import org.apache.log4j.Category;

/**
 * Filter for debug messages. Only messages from a user defined Node ID rangel
 * will be processed.
 *
 */
public class DebugNodeFilter {

    private static Category log = Logging.get(DebugNodeFilter.class);

    /** Contains the lower bounds for forwarded node IDs. */
    private ArrayList fromBounds;

    /** Contains the upper bounds for forwarded node IDs. */
    private ArrayList toBounds;

    /** If true, all messages will be forwarded. */
    private boolean allNodes;

    /** The maximum possible node ID. */
    public static int maxNodeId = 65535;

    /**
     * Empty until validate rejects a list. Each call to validate resets it first.
     */
    private String lastError;

    /** Main node. */
    private int mainNode;

    /**
     * Created lazily on the first getInstance call.
     */
    private static DebugNodeFilter instance = null;

    /** The list last given to validate, without spaces. */
    private String validated = "";

    /**
     * Prevent public creation of new instances; use the getInstance() method
     * instead.
     * 
     * <p>
     * The DebugNodeFilter is running as a singleton.
     * </p>
     */
    private DebugNodeFilter() {
        // fromBounds and toBounds are parallel. Index i of each forms one inclusive range.
        fromBounds = new ArrayList();
        toBounds = new ArrayList();
        allNodes = false;

        lastError = "";
        mainNode = Settings.instance().getInt(SettingsKey.main_node);

        String newNodes = Settings.instance().get(SettingsKey.debug_nodes);
        // The stored setting is applied only if it passes validation. Otherwise no node is
        // forwarded.
        if (validate(newNodes))
            setDebugNodes(newNodes);
    }

    /**
     * Returns the unique instance of the DebugNodeFilter.
     * 
     * @return DebugNodeFilter DebugNodeFilter instance
     */
    public static DebugNodeFilter getInstance() {
        if (instance == null)
            instance = new DebugNodeFilter();
        return instance;

    }

    /**
     * Adds a range ({@code from} to {@code to}) to forward debug messages for.
     * 
     * @param from
     *            the lower bound
     * @param to
     *            the upper bound
     */
    private void addRange(int from, int to) {
        // Ranges that are reversed or outside 0..maxNodeId are dropped silently.
        if (from >= 0 && to <= maxNodeId && from <= to) {
            log.debug("Bounds for forwarding nodes added: Node " + from
                    + " till " + to);
            fromBounds.add(from);
            toBounds.add(to);
        }
    }

    /**
     * Returns true when messages from the Node with the specified ID will be
     * forwarded.
     * 
     * @param nodeId
     *            the node ID
     * @return true when messages from the node will be forwarded
     */
    public final boolean isForwarding(Integer nodeId) {
        // "*" forwards every node regardless of the stored ranges.
        if (allNodes)
            return true;
        else {
            for (int i = 0; i < fromBounds.size(); i++) {
                // A node is forwarded if any stored range contains it, with both ends inclusive.
                if (nodeId >= (Integer) fromBounds.get(i)
                        && nodeId <= (Integer) toBounds.get(i))
                    return true;
            }
            return false;
        }
    }

    /**
     * Returns the main Node.
     * 
     * @return the NodeId of the main Node.
     */
    public final int getMainNode() {
        return mainNode;
    }

    /**
     * Sets the main node.
     * 
     * @param mainNode
     *            the main node
     */
    public final void setMainNode(int mainNode) {
        this.mainNode = mainNode;
    }

    /**
     * Processes the given node list, deleting all whitespace characters, and
     * validating the string.
     * 
     * <p>
     * The given string will be parsed. The list may contain multiple single
     * node definitions ("4") and multiple range definitions in different
     * formats ("2-5", "2-", "-5").
     * </p>
     * 
     * @param nodeList
     *            the list of nodes to forward debug messages for
     * @return true if node list is valid, false otherwise
     */
    public final boolean validate(String nodeList) {
        // If the last input was false and caused to save the last error, it is
        // deleted for further use
        lastError = "";
        // Only space characters are removed. Tabs and other whitespace make the pattern fail.
        nodeList = nodeList.replaceAll(" ", "");
        validated = nodeList;
        // Accepts comma-separated items of the form "n", "a-b", "a-" or "-b", or a lone "*".
        if (nodeList.matches("((\\d+-\\d*|\\d*-\\d+|\\d+)(,(\\d+-\\d*|\\d*-\\d+|\\d+))*)|\\*")) {
            String[] ranges = nodeList.split(",");
            try {
                for (int i = 0; i < ranges.length; i++) {
                    if (ranges[i].contains("-")) {
                        // An open end defaults to 0 or maxNodeId, so "-5" means 0 to 5 and "2-" means
                        // 2 to maxNodeId.
                        int from = 0, to = maxNodeId;
                        if (ranges[i].startsWith("-"))
                            to = Integer.valueOf(ranges[i].substring(1));
                        else if (ranges[i].endsWith("-"))
                            from = Integer.valueOf(ranges[i].substring(0,
                                    ranges[i].length() - 1));
                        else {
                            int dash = ranges[i].indexOf("-");
                            from = Integer.valueOf(ranges[i].substring(0, dash));
                            to = Integer.valueOf(ranges[i].substring(dash + 1, ranges[i].length()));
                        }
                        // Equal ends such as "5-5" are rejected. A single node must be written as "5".
                        if (to <= from) {
                            lastError = to + " smaller than " + from
                                    + ". Change order.";
                            return false;
                        } else if (to > maxNodeId) {
                            lastError = "ID of node too high: " + to
                                    + ". Maximum ID of a Node: " + maxNodeId;
                            return false;
                        }
                    }
                    else if (ranges[i].matches("\\d+")) {
                        if (Integer.valueOf(ranges[i]) > maxNodeId) {
                            lastError = "ID of node too high: "
                                    + Integer.valueOf(ranges[i])
                                    + ". Maximum ID of a Node: " + maxNodeId;
                            return false;
                        }
                    }
                }
            } catch (NumberFormatException e) {
                // Only a number too long for an int fails to parse here, after the pattern matched.
                lastError = "ID of node too high. Maximum ID of a Node: " + maxNodeId;
                return false;
            }
        }
        // When there were some or zero characters, but another order than
        // allowed
        else if (nodeList.length() != 0) {
            lastError = "An error has occured. A non-valid character or an false order.";
            return false;
        }
        return true;
    }

    /**
     * Sets the node list, deleting all whitespace characters, overwriting the
     * old list.
     * 
     * <p>
     * The given string will be parsed. The list may contain multiple single
     * node definitions ("4") and multiple range definitions in different
     * formats ("2-5", "2-", "-5").
     * </p>
     * 
     * @param nodeList
     *            the list of nodes to forward debug messages for
     */
    public final void setDebugNodes(String nodeList) {
        allNodes = false;
        // The old ranges are always discarded. A list that fails the pattern leaves the filter
        // forwarding nothing.
        fromBounds.clear();
        toBounds.clear();
        nodeList = nodeList.replaceAll(" ", "");
        if (nodeList.matches("((\\d+-\\d*|\\d*-\\d+|\\d+)(,(\\d+-\\d*|\\d*-\\d+|\\d+))*)|\\*")) {
            String[] ranges = nodeList.split(",");
            for (int i = 0; i < ranges.length; i++) {
                // "*" only matches as the whole list, so this test can succeed only on the first
                // item.
                if (ranges[i].equals("*")) {
                    log.debug("Alle Knoten");
                    allNodes = true;
                    return;
                }
                if (ranges[i].contains("-")) {
                    int from = 0, to = maxNodeId;
                    if (ranges[i].startsWith("-"))
                        to = Integer.valueOf(ranges[i].substring(1));
                    else if (ranges[i].endsWith("-"))
                        from = Integer.valueOf(ranges[i].substring(0,
                                ranges[i].length() - 1));
                    else {
                        int dash = ranges[i].indexOf("-");
                        from = Integer.valueOf(ranges[i].substring(0, dash));
                        to = Integer.valueOf(ranges[i].substring(dash + 1, ranges[i].length()));
                    }
                    addRange(from, to);
                } else
                    addRange(Integer.parseInt(ranges[i]), Integer
                            .parseInt(ranges[i]));
            }
        }
    }

    /**
     * Returns the last error.
     * 
     * @return Output of the error message
     */
    public final String getLastError() {
        return lastError;
    }

    /**
     * Describes the list last given to validate: its error when it was invalid, else the nodes it
     * forwards.
     */
    public final String getFormattedNodes() {
        if (lastError.length() > 0)
            return lastError;
        if (validated.equals("*"))
            return "Debug nodes: all";
        return validated.length() == 0 ? "Debug nodes: none" : "Debug nodes: " + validated.replace(",", ", ");
    }

}
