/*
 * Lists the plugin manager's plugins in a checkable table with Plugin, Tab and Description
 * columns. Rows are built once in the constructor, each holding its plugin under the data key
 * plugin. PluginActivationListener handles selection events, and refreshTable copies each plugin's
 * active state and tab index back into the rows.
 */
package ishell.gui;

import ishell.plugins.Plugin;
import ishell.plugins.PluginManager;
import ishell.util.Logging;

import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class PluginPanel extends Composite {
    private TableViewer pluginTable;
    PluginTabs tabs;
    PluginManager pluginManager;

    public PluginPanel(PluginTabs tabs, PluginManager plugins, Composite parent) {
        super(parent, SWT.NONE);
        Logging.get(PluginPanel.class);
        this.tabs = tabs;
        this.pluginManager = plugins;
        setLayout(new GridLayout(2, false));

        pluginTable = new TableViewer(this, SWT.MULTI | SWT.CHECK
                | SWT.V_SCROLL | SWT.BORDER);

        pluginTable.getTable().setLayoutData(
                new GridData(GridData.FILL_BOTH));

        pluginTable.getTable().setHeaderVisible(true);
        pluginTable.getTable().setLinesVisible(true);

        pluginTable.getTable().addListener(SWT.Selection,
                new PluginActivationListener(this));

        TableColumn column = new TableColumn(pluginTable.getTable(), SWT.LEFT);
        column.setText("Plugin");
        column.pack();
        column.setWidth(250);
        pluginTable.getTable().setSortColumn(column);

        column = new TableColumn(pluginTable.getTable(), SWT.LEFT);
        column.setText("Tab");
        column.pack();
        column.setWidth(40);

        column = new TableColumn(pluginTable.getTable(), SWT.LEFT);
        column.setText("Description");
        column.pack();
        column.setWidth(400);

        // The TreeSet orders plugins by their own compareTo and keeps only one of any plugins that
        // compare as equal, so those get a single row.
        SortedSet sortedPlugins = new TreeSet();
        for (Plugin p : (Set<Plugin>) plugins.getPlugins())
            sortedPlugins.add(p);

        for (Iterator pi = sortedPlugins.iterator(); pi.hasNext();) {
            Plugin p = (Plugin) pi.next();
            TableItem item = new TableItem(pluginTable.getTable(), SWT.NONE);
            item.setData("plugin", p);
            // The Tab column starts at 0 for every row until refreshTable fills it.
            item.setText(new String[] { p.getName(), "0", p.getDescription() });
            item.setChecked(p.isActive());
        }
    }

    /**
     * Only existing rows are updated. An active plugin shows its tab view's index, for example 1,
     * and an inactive one an empty Tab cell.
     */
    public final void refreshTable() {
        for (TableItem item : pluginTable.getTable().getItems()) {
            Plugin p = (Plugin) item.getData("plugin");
            item.setChecked(p.isActive());
            if (p.isActive())
                item.setText(new String[] { p.getName(),
                        Integer.valueOf(p.getTabView().getTabViewIndex()).toString(),
                        p.getDescription() });
            else
                item.setText(new String[] { p.getName(), "",
                        p.getDescription() });
        }
    }
}
