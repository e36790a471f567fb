/*
 * Swing list that shows one text label per node and keeps the NodeInfo objects in a second vector
 * at the same positions. addNode and removeNode change both vectors and then call refreshList,
 * which hands the labels to the JList, so visible row i matches node i. addNode also tracks
 * maxNodeId on the side.
 */
package ishell;

import java.util.Vector;

import javax.swing.JList;

/**
 * Contains information about connected Nodes.
 *
 */
public final class NodeInfoList extends JList {
    /**
     * nodes and nodeLabels are parallel: index i of one matches index i of the other, so every
     * change must touch both.
     */
    private Vector nodes = new Vector();

    /**
     * Labels built by addNode. The JList shows these strings, not the NodeInfo objects.
     */
    private Vector nodeLabels = new Vector();

    /**
     * Only ever raised by addNode. Removing a node never lowers it.
     */
    private int maxNodeId = 0;

    /**
     * Returns the number of connected Nodes.
     * 
     * @return number of nodes.
     */
    public final int nodeCount() {
        // Counts the nodes vector. It agrees with the JList's rows after every refreshList.
        return nodes.size();
    }

    /**
     * Returns the largest nodeId. Otherwise zero when no Node was found.
     *
     * @return the largest nodeId
     */
    public final int getMaxNodeId() {
        // Can still return the id of a removed node. Example: add ids 3 and 7, remove 7, and 7 is
        // still returned.
        return maxNodeId;
    }

    /**
     * Refreshes the List.
     */
    public final void refreshList() {
        // Sets a new model over the labels so the JList shows them again after a change.
        setListData(nodeLabels);
    }

    /**
     * @param index
     *            possion of Node inside the list
     * @return Instance of a Node
     */
    public final NodeInfo getNode(int index) {

        // An index outside the list throws ArrayIndexOutOfBoundsException from Vector.
        return (NodeInfo) nodes.elementAt(index);
    }

    /**
     * Returns the instance of a Node that matches the nodeId. If not found,
     * returns NULL.
     * 
     * @param id
     *            the ID to search for
     * @return NULL when not found otherwise the instance of a Node.
     */
    public final NodeInfo findNodeById(int id) {

        // Linear search that returns the first node with the ID.
        for (int i = 0; i < nodes.size(); i++) {
            // addNode allows duplicate ids. The earliest added node with the id is the one
            // returned.
            if (getNode(i).getNodeId() == id) {
                return getNode(i);
            }
        }
        return null;
    }

    /**
     * Removes the Node at a specific position in the list.
     * 
     * @param index
     *            the position of the node to remove from the list
     * @see NodeInfo
     */
    public final void removeNode(int index) {
        // nodes is removed first, so an index out of range throws before nodeLabels changes, and
        // the two vectors stay aligned.
        nodes.removeElementAt(index);
        nodeLabels.removeElementAt(index);
        refreshList();
    }

    /**
     * Adds a Node to the list.
     * 
     * @param newNode
     *            a reference to the node to add
     * @see NodeInfo
     */
    public final void addNode(NodeInfo newNode) {

        // Ids at or below the current maximum, including negative ones, leave it unchanged.
        if (newNode.getNodeId() > maxNodeId) {
            maxNodeId = newNode.getNodeId();
        }
        // No separator between the parts, for example "NodeID: 5NodeAddr: " followed by the
        // address.
        String label = "NodeID: " + newNode.getNodeId() + "NodeAddr: "
                + newNode.getAddress();
        // Label and node are appended at the same index, which keeps the two vectors parallel.
        nodeLabels.add(label);
        nodes.addElement(newNode);

        refreshList();
    }

}
