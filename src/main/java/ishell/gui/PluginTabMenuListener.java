package ishell.gui;

import ishell.plugins.Plugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

final class PluginTabMenuListener implements Listener {

	final PluginTabs tabs;

	private Menu menu;

	PluginTabMenuListener(PluginTabs tabs) {
		this.tabs = tabs;
	}

	public final void handleEvent(Event event) {
		// The menu acts on the selected tab, which need not be the tab under the mouse.
		CTabItem item = this.tabs.tabFolder.getSelection();
		Plugin plugin;
		// Tabs without a plugin get no context menu.
		if ((plugin = (Plugin) this.tabs.itemPlugins.get(item)) == null) {
			this.tabs.log.debug("Not displaying context menu, not a plugin");
			return;
		}
		// A new menu is built on every request; the previous one is disposed.
		if (menu != null)
			menu.dispose();
		menu = new Menu(this.tabs.tabFolder.getShell(), SWT.POP_UP);
		MenuItem menuItem = new MenuItem(menu, SWT.NONE);
		// The single item shows Resume or Pause depending on the plugin's current state.
		if (plugin.isPaused()) {
			// the plugin is paused. Display the 'Resume' menu item
			menuItem.setText("Resume");
			menuItem.addSelectionListener(new ResumePluginListener(this));
		} else {
			// The plugin is running. Display the 'Pause' menu item
			menuItem.setText("Pause");
			menuItem.addSelectionListener(new PausePluginListener(this));
		}

		// Show the menu at the current mouse position
		menu.setLocation(event.x, event.y);
		menu.setVisible(true);

		menu.getShell().open();
	}

}
