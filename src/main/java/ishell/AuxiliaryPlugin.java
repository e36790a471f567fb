/*
 * Plugin that only sets up a tab with a toolbar holding one action. Its packet, shutdown and name
 * methods carry no logic beyond fixed strings.
 */
package ishell;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;

/**
 * A plugin with its own tab whose toolbar offers "Load polygons" (LoadPolygonsAction), which logs
 * the vertices of a topology file's polygons. It handles no packets.
 */
public class AuxiliaryPlugin extends Plugin implements ToolbarHost
{
	@Override
	public int[] init()
	{
		// The tab item is created before its container and the toolbar action, the same order the
		// other plugins here use in init.
		getTabItem(getName());
		getTabContainer(true);
		addToolBarAction(new LoadPolygonsAction(this));
		// Returns null rather than an array of packet types, and receivePacket is empty anyway.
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
		return "Auxiliary";
	}

	@Override
	public String getDescription()
	{
		return "Loads polygons from a topology file into the log";
	}
}
