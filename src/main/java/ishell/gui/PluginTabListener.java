/*
 * Decides whether a plugin tab in the CTabFolder may close. The tab is looked up in
 * PluginTabs.itemPlugins, and closing goes ahead only when it maps to a plugin that pluginManager
 * deactivates. The other folder events are ignored.
 */
package ishell.gui;

import ishell.plugins.Plugin;

import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;

final class PluginTabListener implements CTabFolder2Listener {

    private PluginTabs tabs;

    PluginTabListener(PluginTabs tabs) {
        this.tabs = tabs;
    }

    public final void showList(CTabFolderEvent event) {
        // Do nothing

    }

    public final void minimize(CTabFolderEvent event) {
        // Do nothing

    }

    public final void maximize(CTabFolderEvent event) {
        // Do nothing

    }

    public final void restore(CTabFolderEvent event) {
        // Do nothing

    }

    public final void close(CTabFolderEvent event) {
        // Get the plugin
        Plugin p = (Plugin) tabs.itemPlugins.get(event.item);
        if (p != null) {
            // Try to deactivate the plugin
            boolean success = tabs.pluginManager.deactivatePlugin(p);
            // A false doit vetoes the close, so a plugin that fails to deactivate keeps its tab
            // open.
            event.doit = success;
        } else {
            // Tabs with no plugin entry are never closed through this listener.
            event.doit = false;
        }

    }

}
