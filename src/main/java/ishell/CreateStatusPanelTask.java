/*
 * Runnable that builds one BaseStatusPanel inside the plugin's container and records it in the
 * entries map under the key.
 */
package ishell;

/**
 * Creates the status panel of a base/lock pair on the display thread and stores it in the
 * plugin's entries under the given key.
 */
final class CreateStatusPanelTask implements Runnable
{
	private TruckPlugin plugin;

	private String key;

	CreateStatusPanelTask(TruckPlugin plugin, String key)
	{
		this.plugin = plugin;
		this.key = key;
	}

	public final void run()
	{
		// An existing entry under the same key is replaced, and this code does not dispose the
		// panel stored there before.
		plugin.entries.put(key, new BaseStatusPanel(plugin, plugin.container));
	}
}
