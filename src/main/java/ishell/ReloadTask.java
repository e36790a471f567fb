/*
 * Runnable that rebuilds a details panel's plugin name list and its name-to-description map from
 * the plugin manager.
 */
package ishell;

import ishell.plugins.Plugin;

/**
 * Fills the item list of a DetailsPanel with the registered plugins and their descriptions.
 */
final class ReloadTask implements Runnable
{
	private DetailsPanel owner;

	ReloadTask(DetailsPanel owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		// Both are cleared first so a reload leaves no stale entries; two plugins with the same
		// name give two list rows but one description.
		owner.itemList.removeAll();
		owner.descriptions.clear();
		for (Object o : owner.getPluginManager().getPlugins())
		{
			Plugin p = (Plugin) o;
			owner.itemList.add(p.getName());
			owner.descriptions.put(p.getName(), p.getDescription());
		}
	}
}
