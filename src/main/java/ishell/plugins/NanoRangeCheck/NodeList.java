package ishell.plugins.NanoRangeCheck;

import java.util.Vector;

/**
 * List of all available ranging nodes
 */
public final class NodeList
{
  /**
   * Live list of NodeEntry objects, returned as is by getNodes. Its order is the table's row
   * order.
   */
  private Vector nodes;

public NodeList()
  {
    String nodeId = new String();
    String type = new String();
    String macAddress = new String();
    String realRange = new String();
    String avgRange = new String();
    String status = new String();
    this.nodes = new Vector();
    Vector records = new Vector();
  }

  /**
   * @return array of entries
   */
  public final Vector getNodes()
  {
    return nodes;
  }
}
