/*
 * Holds one raw Vector, created empty in the constructor; all changes come from callers through
 * getNodes, and Vector synchronizes each single call.
 */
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
    this.nodes = new Vector();
  }

  /**
   * @return array of entries
   */
  public final Vector getNodes()
  {
    return nodes;
  }
}
