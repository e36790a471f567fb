package ishell.gui;

import ishell.plugins.Plugin;
import ishell.plugins.PluginManager;
import ishell.util.IconTheme;
import ishell.util.Logging;

import java.util.HashMap;

import org.apache.log4j.Category;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Owns the tab folder: an optional Flash Loader tab, the Plugins tab, and the plugin tabs.
 * itemPlugins maps each plugin tab to its plugin.
 */
public class PluginTabs {
    
    Category log = Logging.get(PluginTabs.class);
    /**
     * the tab folder
     */
    protected CTabFolder tabFolder;
    /**
     * a hashmap mapping folder tabs to plugins
     */
    protected HashMap itemPlugins;
    private CTabItem pluginTabItem, flashTabItem;
    private PluginPanel pluginPanel;
    private FlashLoaderPanel flashPanel;
    private int tabViewIndex;
    protected PluginManager pluginManager;

    public PluginTabs(Composite parent, PluginManager manager, int tabViewIndex) {
        itemPlugins = new HashMap();
        this.tabViewIndex = tabViewIndex;
        this.pluginManager = manager;
        tabFolder = new CTabFolder(parent, SWT.TOP | SWT.CLOSE);
        tabFolder.setBorderVisible(true);
        tabFolder.setUnselectedCloseVisible(false);
        tabFolder.setUnselectedImageVisible(true);

    }

    public final void init(StatusLineManager statusLine) {

        // The Flash Loader tab is created only when tabViewIndex is 0, and it is then tab 0.
        if (tabViewIndex == 0) {
            flashTabItem = new CTabItem(this.tabFolder, SWT.NONE);
            flashTabItem.setText("Flash Loader");
            flashTabItem.setImage(IconTheme.lookup("document-save-as"));
            flashPanel = new FlashLoaderPanel(this, tabFolder, statusLine);
            flashTabItem.setControl(flashPanel);
        }

        pluginTabItem = new CTabItem(this.tabFolder, SWT.NONE);
        pluginTabItem.setText("Plugins (" + tabViewIndex + ")");
        pluginTabItem.setImage(IconTheme.lookup("applications-system"));
        pluginPanel = new PluginPanel(this, pluginManager, tabFolder);
        pluginTabItem.setControl(pluginPanel);

        // listener for the right click menu
        tabFolder.addListener(SWT.MenuDetect, new PluginTabMenuListener(this));

        // listener for tab folder events such as closing a tab
        tabFolder.addCTabFolder2Listener(new PluginTabListener(this));

        // Selects the first tab: Flash Loader if it exists, otherwise the Plugins tab.
        this.tabFolder.setSelection(0);
    }

    /**
     * add a tab for the plugin. The tab is placed among the plugin tabs
     * according to the ordering of the plugins.
     * @param plugin the plugin that requests a tab
     * @param title the title for the tab
     * @return a reference to the new CTabItem
     */
    public final CTabItem addTab(Plugin plugin, String title) {

        // The first tab is skipped without a comparison, and the walk stops before the last tab
        // (Plugins). With 5 tabs, maxPosition is 4, so the result is 1 to 4; with one tab it is 0.
        int position = 0;
        int maxPosition = tabFolder.getItemCount() - 1;
        for (CTabItem item : tabFolder.getItems()) {
            if (position >= maxPosition)
                break;
            if (position < 1) {
                position++;
                log.debug("position = " + position);
                continue;
            } else {
                Plugin p = (Plugin) itemPlugins.get(item);
                // Tabs missing from itemPlugins are passed over. On a tie, the new tab goes before
                // the existing one.
                if (p != null && plugin.compareTo(p) <= 0)
                    break;
                position++;
                log.debug("position = " + position);
            }

        }

        // The index form of the CTabItem constructor inserts the tab at that position.
        CTabItem tab = new CTabItem(tabFolder, SWT.NONE, position);
        tab.setText(title);
        itemPlugins.put(tab, plugin);

        return tab;
    }

    /**
     * remove the tab of a plugin
     * @param tab the CTabItem that has been created for this plugin
     */
    public final void removeTab(CTabItem tab) {
        // The map entry is dropped before dispose so that no disposed item stays as a key.
        itemPlugins.remove(tab);
        tab.dispose();
    }

    /**
     * helper function to get the tabfolder
     * @return reference to the tabfolder
     */
    public final CTabFolder getTabFolder() {
        return tabFolder;
    }

    /**
     * create a new composite for a tab and set the layout
     * @param tab the CTabItem that has been created for this plugin
     * @return the composite holding the stuff to draw in the tab
     */
    public final Composite createTabComposite(CTabItem tab) {
        // The caller gets a one-column grid composite that is already set as the tab's control.
        Composite composite = new Composite(this.tabFolder, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        tab.setControl(composite);
        return composite;
    }

    /**
     * @return the pluginPanel
     */
    public final PluginPanel getPluginPanel() {
        return pluginPanel;
    }

    /**
     * @return the tabViewIndex
     */
    public final int getTabViewIndex() {
        return tabViewIndex;
    }
}
