/*
 * Minimal plugin: init creates its tab item and tab container and returns null, while packet
 * handling and shutdown are empty.
 */
package ishell;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;

/**
 * Nothing in the program says more about this plugin than its name: it only has its own tab,
 * which can be opened, paused and closed. It handles no packets.
 */
public class SupplementaryPlugin extends Plugin
{
	@Override
	public int[] init()
	{
		// The tab is titled with getName, and the container is requested with false, unlike
		// TruckPlugin, which passes true and builds its GUI inside it.
		getTabItem(getName());
		getTabContainer(false);
		return null;
	}

	@Override
	public void receivePacket(MessagePacket packet)
	{
	}

	@Override
	public void shutdown()
	{
	}

	@Override
	public String getName()
	{
		return "Supplementary";
	}

	@Override
	public String getDescription()
	{
		return "Supplementary plugin";
	}
}
