/*
 * Thread that calls the plugin's refreshBandwidth once. The refresh runs on a separate thread only
 * when start() is used; calling run() directly runs it on the caller's thread.
 */
package ishell;

/**
* Runs the bandwidth refresh of the plugin and ignores any error.
* 
*
*/
final class BandwidthRefreshTask extends Thread
{
	private WirelessMonitorPlugin	plugin;
	
	BandwidthRefreshTask(WirelessMonitorPlugin plugin)
	{
		this.plugin = plugin;
	}
	
	@Override
	public final void run()
	{
		// Any Throwable from the refresh is swallowed without logging, and the thread ends
		// quietly.
		try
		{
			plugin.refreshBandwidth();
		}
		catch (Throwable t)
		{
			// NOP
		}
	}
}
