/*
 * Resumes the plugin shown in the currently selected tab, finding it through the tab-to-plugin map
 * of the menu's tab view and logging its paused state beforehand.
 */
package ishell.gui;

import ishell.plugins.Plugin;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ResumePluginListener extends SelectionAdapter {
	private PluginTabMenuListener menu;
	
	ResumePluginListener(PluginTabMenuListener menu) {
		this.menu = menu;
	}
	
	public final void widgetSelected(SelectionEvent evt) {
		CTabItem currTab = menu.tabs.tabFolder.getSelection();
		Plugin currPlugin = (Plugin) menu.tabs.itemPlugins.get(currTab);
		menu.tabs.log.debug("Resuming plugin: " + currPlugin + ", current state: paused="
				+ currPlugin.isPaused());
		// Only clears the plugin's paused flag, so resuming twice has no further effect.
		currPlugin.resume();
	}
}
