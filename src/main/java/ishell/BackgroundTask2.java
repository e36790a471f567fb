package ishell;

/**
* Runs the bandwidth refresh of the plugin and ignores any error.
* 
*
*/
final class BackgroundTask2 extends Thread
{
	private WirelessMonitorPlugin	task;
	
	BackgroundTask2(WirelessMonitorPlugin task)
	{
		this.task = task;
	}
	
	@Override
	public final void run()
	{
		// Any Throwable from the refresh is swallowed without logging, and the thread ends
		// quietly.
		try
		{
			task.refreshBandwidth();
		}
		catch (Throwable t)
		{
			// NOP
		}
	}
}
