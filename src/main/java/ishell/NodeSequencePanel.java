package ishell;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Labels which indicates the nodes involved in the actual active sequence.
 *
 */
public final class NodeSequencePanel
{
	private JLabel[]	labels	= null;
	private NodeInfo 	head 	= null;
	
	/**
	 * Creates the label array for a sequence of the given length.
	 * 
	 * @param maxSequenceLength  the maximum sequence length
	 */
	public NodeSequencePanel(int maxSequenceLength)
	{
		// Labels are created only in createPanel, so showSequence and clearSequence must not run
		// before it.
		labels = new JLabel[maxSequenceLength+2];		
	}

	/**
	 * Accessor
	 */
	public final NodeInfo getHead()
	{
		return head;
	}

	/**
	 * Check whether the connection of the two nodes is valid.
	 */
	public final boolean isValidSequence(NodeInfo src, NodeInfo dest)
	{
		NodeInfo runner = head;
		int      idx    = 0;
		boolean  found_src = false;
		boolean  found_dest = false;
		boolean  start_node = false;
		
		if (head == null) { return false; }
		// The head being the destination means src would be prepended to the sequence.
		if (dest.getNodeId() == head.getNodeId()) { start_node = true; }
		
		// The walk is bounded by the label count, so it ends even on a cyclic chain.
		while ((runner != null) && (idx < labels.length))
		{
			if (runner.getNodeId() == src.getNodeId()) { found_src = true; }
			if (runner.getNodeId() == dest.getNodeId()) { found_dest = true; }

			runner = runner.getNext();
			idx++;
		}

		// Invalid cases are a destination not in the sequence, or a destination that is the head
		// while src is not in the sequence.
		if ((!found_src) && (start_node)) { return false; }
		if ((!found_dest)) { return false; }
		if ((!found_dest) && (found_src) && (start_node)) { return false; }
		return true;
	}

	/**
	 * This method tries to visualize the sequence in the compact
	 * sequence panel. The source node becomes the head of the sequence
	 * if there is no sequence yet or the sequence starts with the
	 * destination node.
	 */
	public final void showSequence(NodeInfo src, NodeInfo dest)
	{
		int idx;
		
		if (head == null) { head = src; }
		// src replaces the head when the sequence is empty or when it starts with dest.
		if (head.getNodeId() == dest.getNodeId()) { head = src; }	
		
		NodeInfo runner = head;
		idx    = 0;
		
		while ((runner != null) && (idx < labels.length))
		{
			// One label is filled per node, up to the label count; the remaining labels get
			// dashes.
			labels[idx].setText("Node: " + runner.getNodeId() + " -->");
			runner = runner.getNext();
			idx++;
		}
		
		while (idx < labels.length)
		{
			labels[idx].setText("-----------------");
			idx++;			
		}
	}

    /**
     * This method creates the panel showing the node sequence.
     * 
     * @return Swing panel displaying the sequence labels
     */
    public final JPanel createPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());
 
        panel.add(new JLabel("Node-Sequence:"));
        
        for (int i = 0; i < labels.length; i++)
        {
        	labels[i] = new JLabel("-----------------");
        	panel.add(labels[i]);
        }

        return panel;
    }

    /**
     * Clears the node sequence.
     */
    public final void clearSequence()
    {
    	// Only the head reference is dropped; the nodes themselves are unchanged.
    	head = null;
    	for (int i = 0; i < labels.length; i++) { labels[i].setText("-----------------"); }
    }
}
