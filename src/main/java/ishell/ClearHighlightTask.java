/*
 * Runnable that switches the PIR visualizer's highlight off when run. It keeps no state other than
 * its owner.
 */
package ishell;

/**
 * Clears the owner's highlight; as a Runnable it can be posted to the display queue.
 */
final class ClearHighlightTask implements Runnable
{
	/** Owner to be reset */
	private PirVisualizerPlugin owner;
	
	ClearHighlightTask(PirVisualizerPlugin owner)
	{
		this.owner = owner;
	}	
	public final void run()
	{
		owner.setHighlighted(false);	
	}
}
