package ishell.plugins;

import ishell.device.MessagePacket;
import ishell.device.iSenseDevice;
import ishell.device.iSenseDeviceListenerAdapter;
import ishell.gui.PluginTabs;
import ishell.util.Logging;
import ishell.util.Settings;

import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Category;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Plugin superclass.
 */
public abstract class Plugin extends iSenseDeviceListenerAdapter implements Comparable {
	/**
	 * Log4J logger.
	 */
	private static Category logger;

	static {
		// The logger is created once and shared by all plugin instances.
		logger = Logging.get(Plugin.class);
	}

	/**
	 * Indicates whether this plugin is paused.
	 */
	private boolean paused = false;

	/**
	 * Indicates whether this plugin is active. 
	 */
	private boolean active = false;

	/**
	 * The tab area where plugins are displayed.
	 */
	protected PluginTabs tabView = null;

	/**
	 * Set by setStatusLineManager. setStatusText dereferences it, so it must be set before any
	 * status text is written.
	 */
	private StatusLineManager statusLineManager = null;

	/**
	 * The tab item allocated for this plugin. Is created on first access.
	 */
	private CTabItem tabItem = null;

	/**
	 * The composite into which the contents of the tabs are placed. Is created on first access.
	 */
	private Composite tabContainer = null;

	/**
	 * The child composite into which the contents of the tabs are placed. Is created on first access.
	 */
	private Composite contentComposite = null;

	/**
	 * The coolbar which can be displayed in the tab container.
	 */
	private CoolBar coolBar = null;

	/**
	 * The toolbar which can be displayed in the tab container.
	 */
	private ToolBar toolBar = null;

	/**
	 * The manager for the toolbar, needed for easily adding actions (IContributionItem).
	 */
	private ToolBarManager toolBarManager = null;

	/**
	 * Holds the toolbar inside the coolbar. It is created only when getTabContainer is first
	 * called with includeToolBar true.
	 */
	private CoolItem coolItem = null;

	/**
	 * The plugin manager responsible for this plugin.
	 */
	protected PluginManager pluginManager = null;
	
	/**
	 * Initializes the plugin.
	 * 
	 * @return the handled packet types
	 */
	public abstract int[] init();

	/**
	 * Shuts down the plugin.
	 */
	public abstract void shutdown();

	/**
	 * Returns the name of this plugin.
	 * 
	 * @return the name of the plug-in
	 */
	public abstract String getName();

	/**
	 * Returns a one line description of this plugin.
	 * 
	 * @return the description of the plug-in
	 */
	public abstract String getDescription();

	/**
	 * Sends the specified packet using the iSense device implementation. This plugin method is just a shortcut for the
	 * iSenseDevice.send() implementation. If you don't need to treat exceptions case-by-case and just have the message
	 * logged you can use this shortcut.
	 * 
	 * @param aType
	 *            the packet type
	 * @param aPayload
	 *            the payload to be sent
	 */
	public final synchronized void sendPacket(int aType, byte[] aPayload) {
		// A null payload or a type above 0xFF is dropped with a warning instead of an exception. A
		// negative type passes this check and is masked below, so -1 is sent as 255.
		if (aPayload == null || aType > 0xFF) {
			logger.warn("Skipping empty packet or type > 0xFF.");
			return;
		}
		// Send failures are only logged, so callers get no signal that the packet was not sent.
		try {
			MessagePacket packet = new MessagePacket(aType & 0xFF, aPayload);
			iSenseDevice.getISenseDevice().send(packet);
		} catch (Exception e) {
			logger.warn("Unable to send packet:" + e, e);
		}
	}

	/**
	 * Assigns this plugin to a certain view.
	 * 
	 * @param aTabPanel
	 *            the tab view
	 */
	public final void setTabView(PluginTabs aTabPanel) {
		this.tabView = aTabPanel;
	}

	/**
	 * Sets the status line manager.
	 * 
	 * @param aStatusLineManager
	 *            the status line manager
	 */
	public final void setStatusLineManager(StatusLineManager aStatusLineManager) {
		this.statusLineManager = aStatusLineManager;
	}

	/**
	 * Updates the status line with the given text.
	 * 
	 * @param aText
	 *            the text to display on the status line
	 */
	public final void setStatusText(String aText) {
		statusLineManager.setMessage(aText);
	}

	/**
	 * Gets the parent tab item for a given plugin. The tab item is created on the first check. If one already exists
	 * the current instance is returned
	 * 
	 * @return The tab item owned by this plugin. If this particular plugin don't have a tab yet then created and
	 *         returned.
	 */
	public final CTabItem getTabItem(String aName) {
		// The name is used only when the tab is first created. Later calls return the existing tab
		// and ignore it.
		if (tabItem == null) {
			tabItem = tabView.addTab(this, aName);
		}
		return tabItem;
	}

	/**
	 * Removes the tab item for a given plugin if it exists.
	 */
	public final void removeTabItem() {
		// The container is disposed together with the tab, so the next getTabContainer call builds
		// a fresh one.
		if (tabItem != null) {
			tabView.removeTab(tabItem);
			tabItem = null;
			if (tabContainer != null) {
				tabContainer.dispose();
				tabContainer = null;
			}
		}
	}

	/**
	 * Gets the parent tab container for a given plugin. The tab container is created on the first check. If one already
	 * exists the current instance is returned
	 * 
	 * @return The tab container owned by this plugin. If this particular plugin don't have a tab yet then created and
	 *         returned.
	 */
	public Composite getTabContainer(boolean includeToolBar) {
		// This runs only once. includeToolBar matters only on the first call, and later calls
		// return the existing content composite whatever is passed.
		if (tabContainer == null) {
			// The container is built for the tab item from getTabItem, so that method is called
			// first.
			tabContainer = tabView.createTabComposite(tabItem);
			if (includeToolBar) {
				coolBar = new CoolBar(tabContainer, SWT.NONE);
				GridData gd = new GridData();
				gd.horizontalAlignment = SWT.FILL;
				gd.grabExcessHorizontalSpace = true;
				coolBar.setLayoutData(gd);

				toolBar = new ToolBar(coolBar, SWT.FLAT);
				toolBarManager = new ToolBarManager(toolBar);

				coolItem = new CoolItem(coolBar, SWT.NONE);
				coolItem.setControl(toolBar);
			}
			// The content composite fills the remaining space in both directions, below the
			// coolbar if there is one.
			contentComposite = new Composite(tabContainer, SWT.NONE);
			GridData gd = new GridData();
			gd.horizontalAlignment = SWT.FILL;
			gd.grabExcessHorizontalSpace = true;
			gd.verticalAlignment = SWT.FILL;
			gd.grabExcessVerticalSpace = true;
			contentComposite.setLayoutData(gd);
		}
		return contentComposite;
	}

	/**
	 * Adds the action and resizes the toolbar and its cool item to fit. The toolbar must have been
	 * created by getTabContainer(true).
	 */
	public void addToolBarAction(IAction anAction) {
		toolBarManager.add(anAction);
		toolBarManager.update(true);
		// The catch covers a container built without a toolbar, where toolBar and coolItem are
		// still null.
		try {
			Point size = toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			toolBar.setSize(size);
			size = coolItem.computeSize (size.x, size.y);
			coolItem.setSize(size);
		} catch (NullPointerException e) {
			logger.error("The main container has to be initialised before you can make use of the toolbar.");
		}
	}

	public ToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * Refits the cool item to the toolbar's preferred size after its contents change. It has the
	 * same precondition as addToolBarAction.
	 */
	public void updateToolBar() {
		try {
			Point size = toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			toolBar.setSize(size);
	
			size = coolItem.computeSize (size.x, size.y);
			coolItem.setSize(size);
		} catch (NullPointerException e) {
			logger.error("The main container has to be initialised before you can make use of the toolbar.");
		}
	}

	public CoolBar getCoolBar() {
		return coolBar;
	}

	/**
	 * Pause this plugin.
	 */
	public final void pause() {
		// Only the flag changes; nothing in this class reads it.
		paused = true;
	}

	/**
	 * Returns whether the this plugin is running or not.
	 * 
	 * @return <code>true</code> if paused else running
	 */
	public final boolean isPaused() {
		return paused;
	}

	/**
	 * Resume this plugin.
	 */
	public final void resume() {
		paused = false;
	}

	/**
	 * Timeout callback; does nothing.
	 */
	public final void notifyTimeout() {
	}

	/**
	 * Compares this plugin to another object.
	 * 
	 * <p>
	 * Plugins are compared by name.
	 * 
	 * @param anObject
	 *            The object to compare with
	 * 
	 * @return the name comparison result for plugins, -1 for null or other objects
	 */
	public int compareTo(Object anObject) {
		// A null or non-plugin argument gives -1, so this plugin sorts before it.
		if (anObject == null) {
			return -1;
		} else if (anObject instanceof Plugin) {
			// Plugins with equal names compare as 0, so a sorted set keeps only one of them.
			int result = this.getName().compareTo(((Plugin) anObject).getName());
			logger.debug("Comparing " + getName() + " to " + ((Plugin) anObject).getName() + ", result: " + result);
			return result;
		} else {
			logger.debug("Comparing this(" + this + ") to non-plugin " + anObject + ", returning -1");
			if (anObject != this)
				return -1;
			else
				return 0;
		}
	}

	/**
	 * Sets the manager for this plugin.
	 * 
	 * @param aPluginManager
	 *            The plugin manager
	 */
	public void setPluginManager(PluginManager aPluginManager) {
		pluginManager = aPluginManager;
	}

	/**
	 * Returns the plugin manager of this plugin.
	 * 
	 * @return plugin manager
	 */
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Stores an integer property in the settings, prefixed with the plugin name.
	 * 
	 * @param aName The name for the property.
	 * @param aValue The value for the property.
	 */
	public void setIntProperty(String aName, int aValue) {
		// Keys are the plugin name, an underscore and the property name. For example, plugin "Foo"
		// with "rate" gives "Foo_rate", which keeps plugins' settings apart.
		Settings.instance().putInt(this.getName() + "_"+aName, aValue);
	}
	
	/**
	 * Stores a string property in the settings, prefixed with the plugin name.
	 * @param aName The name for the property.
	 * @param aValue The value for the property.
	 */
	public void setProperty(String aName, String aValue) {
		Settings.instance().put(this.getName() + "_"+aName, aValue);
	}
	
	/**
	 * Stores a Map property in the settings, prefixed with the plugin name.
	 * 
	 * @param aName The name for the property.
	 * @param aHashMap The map for the property.
	 */
	public void setMapProperty(String aName, Map aHashMap) {
		Settings.instance().putStringToStringMap(this.getName() + "_"+aName, aHashMap);
	}

	/**
	 * Saves an enumerated property list to the settings.
	 * 
	 * @param aName The name for the enumerated property.
	 * @param aList The entries for the enumerated property.
	 */
	public void setEnumeratedProperty(String aName, LinkedList aList) {
		// Unlike the other setters, the name is stored without the plugin prefix, so two plugins
		// using the same name share the entry.
		Settings.instance().putEnumeratedProperty(aName, aList);
	}
	
	/**
	 * Get the value of a previously set integer property.
	 * 
	 * @param aName The name of the parameter to retrieve.
	 * @return The value of the property.
	 */
	public int getIntProperty(String aName) {
		// Reads use the same prefixed key as setIntProperty. What an unset key returns is decided
		// by Settings.
		return Settings.instance().getInt(this.getName() + "_"+aName);
	}
	
	/**
	 * Get the value of a previously set string property.
	 * @param aName The name of the parameter to retrieve.
	 * @return The value of the property.
	 */
	public String getProperty(String aName) {
		return Settings.instance().get(this.getName() + "_"+aName);
	}

	/**
	 * Get the value of a previously set Map property.
	 * 
	 * @param aName The name of the parameter to retrieve.
	 * @return The value of the property.
	 */
	public Map getMapProperty(String aName) {
		return Settings.instance().getStringToStringMap(this.getName() + "_"+aName);
	}
	
	/**
	 * Check if the plugin is currently active.
	 * @return True if active, false if not.
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Sets whether the plugin is active or not.
	 * 
	 * @param anActive True for active.
	 */
	public void setActive(boolean anActive) {
		active = anActive;
	}
	
	/**
	 * Returns the tab view of this plugin.
	 * @return The tab view.
	 */
	public PluginTabs getTabView() {
		return tabView;
	}
}
