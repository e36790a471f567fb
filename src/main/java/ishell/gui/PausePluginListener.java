/*
 * Pauses the plugin shown in the currently selected tab, finding it through the tab-to-plugin map
 * of the menu's tab view and logging its paused state beforehand.
 */
package ishell.gui;

import ishell.plugins.Plugin;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class PausePluginListener extends SelectionAdapter {
	private PluginTabMenuListener menu;
	
	PausePluginListener(PluginTabMenuListener menu) {
		this.menu = menu;
	}
	
	public final void widgetSelected(SelectionEvent evt) {
		CTabItem currTab = menu.tabs.tabFolder.getSelection();
		Plugin currPlugin = (Plugin) menu.tabs.itemPlugins.get(currTab);
		menu.tabs.log.debug("Pausing plugin: " + currPlugin + ", current state: paused="
				+ currPlugin.isPaused());
		// Only sets the plugin's paused flag, so pausing twice has no further effect.
		currPlugin.pause();
	}
}
