package ishell.gui;

import ishell.plugins.Plugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 *
 * An event listener that reacts to a change in plugin activation state.
 *
 */
final class PluginActivationListener implements Listener {

    /** the table to listen to. */
    private PluginPanel table;

    /**
     * Creates a SelectionListener for a Table Row.
     *
     * @param table
     *            The table we want to listen to.
     */
    PluginActivationListener(PluginPanel table) {
        this.table = table;
    }

    /**
     * Called when an item is checked or unchecked.
     *
     * @param e
     *            event
     */
    public final void handleEvent(Event e) {
        // Only checkbox toggles are handled; plain row selection is ignored.
        if (e.detail == SWT.CHECK) {
            //check checked or unchecked
            TableItem item = (TableItem) e.item;
            // Each row must carry its Plugin under the key "plugin".
            Plugin plugin = (Plugin) item.getData("plugin");

            if (item.getChecked()) {
                plugin.setTabView(table.tabs);
                table.pluginManager.activatePlugin(plugin);
            } else {
                // A refused deactivation checks the row again. Settings are saved either way.
                if (!table.pluginManager.deactivatePlugin(plugin))
                    item.setChecked(true);
            }

            // write settings
            table.pluginManager.savePlugins();
        }
    }
}
