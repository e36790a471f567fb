package ishell.plugins;

import ishell.AuxiliaryPlugin;
import ishell.DetailsPanel;
import ishell.DeviceTable;
import ishell.GraphPlotPlugin;
import ishell.SupplementaryPlugin;
import ishell.WirelessMonitorPlugin;
import ishell.SerialMonitorPlugin;
import ishell.CurveIllustratorPlugin;
import ishell.JpegPlugin;
import ishell.PirVisualizerPlugin;
import ishell.AudioPlugin;
import ishell.RangeCheckPlugin;
import ishell.TruckPlugin;
import ishell.TimeProviderPlugin;
import ishell.device.iSenseDevice;
import ishell.gui.PluginPanel;
import ishell.gui.PluginTabs;
import ishell.plugins.NanoRangeCheck.NanoRangeCheckPlugin;
import ishell.plugins.seraerial.otap.OtapPlugin;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;

/**
 * PluginManager keeps track of all available plug-in's.
 */
public class PluginManager
{

	/** The log. */
	private static Category log = Logging.get(PluginManager.class);

	/** The plugins set. */
	private Set<Plugin> plugins = new HashSet<Plugin>();

	/** The tab views. */
	private LinkedList<PluginTabs> tabViews = new LinkedList<PluginTabs>();

	/** The status line manager. */
	private StatusLineManager statusLineManager;

	/**
	 * Instantiates a new plugin manager.
	 * 
	 * @param statusLineManager
	 *            the status line manager
	 * @param tabView
	 *            the tab view
	 */
	public PluginManager(StatusLineManager statusLineManager, SashForm tabView)
	{
		// Kept so every plugin registered later, built in or loaded, gets the same status line
		// manager.
		this.statusLineManager = statusLineManager;

		// One horizontal sash per configured subwindow. getTabView(0) below needs at least one tab
		// view.
		final int tabViewCounter=Settings.instance().getInt(SettingsKey.subwindow_counter);
		LinkedList weightList = new LinkedList();
		for (int i = 0; i < tabViewCounter; i++)
		{
			SashForm sF = new SashForm(tabView, SWT.HORIZONTAL);
			PluginTabs tmpTabView = new PluginTabs(sF,this,i);
			addTabView(tmpTabView);
			// Every pane gets the same weight, so 3 subwindows give {100,100,100}, a third each.
			weightList.push(100);
		}
		int[] weights = new int[weightList.size()];
		int i = 0;
		for (Object weight : weightList)
		{
			weights[i++] = (Integer) weight;
		}
		tabView.setWeights(weights);
		// Plugins must be registered before the tab views are initialised. The serial monitor is
		// started before loadPlugins restores the user's saved set.
		registerPlugins();
		loadPluginClasses();
		for (PluginTabs tabV : tabViews)
		{
			tabV.init(statusLineManager);
		}
		// The serial monitor always lives in the first tab view and is activated on every start.
		serialMonitorPlugin.setTabView(getTabView(0));
		log.debug("This is the serial monitor plug-in, activating it by default");
		activatePlugin(serialMonitorPlugin);
		loadPlugins();
	}

	/** The serial monitor plugin never get persisted, but is supposed to always be present. */
	private SerialMonitorPlugin serialMonitorPlugin;

	/**
	 * This method registers all available plugins.
	 */
	public void registerPlugins()
	{
		
		/*
		 * add the serialmonitor, to get a serial communication with the device.
		 */
		register(serialMonitorPlugin = new SerialMonitorPlugin());


		register(new DetailsPanel());

		register(new WirelessMonitorPlugin());

		/*
		 * add the OTAP plugin
		 */
		register(new OtapPlugin());
		
		/*
		 * add the graph plot
		 */
		register(new GraphPlotPlugin());

		/*
		 * add DeviceTable plugin
		 */
		register(new DeviceTable());

		/*
		 * add the auxiliary plugin
		 */
		register(new AuxiliaryPlugin());
		
		/*
		 * add the truck plugin
		 */
		register(new TruckPlugin());

		/*
		 * add RangeCheck
		 */
		register(new RangeCheckPlugin());

		/*
		 * add Camera
		 */
		register(new JpegPlugin());

		/*
		 * add CurveIllustrator
		 */
		register(new CurveIllustratorPlugin());
	
		/*
		 * add TimeProviderPlugin
		 */
		register(new TimeProviderPlugin());

		/*
		 * add NanoRangeCheck
		 */
		register(new NanoRangeCheckPlugin());

		/*
		 *add PirVisualizer
		 */
		register(new PirVisualizerPlugin());

		/*
		 *add the supplementary plugin
		 */
		register(new SupplementaryPlugin());
		
		/*
		 * add AudioPlugin
		 */
		register(new AudioPlugin());

	}

	/**
	 * Parent is this class's loader, so external classes resolve the same Plugin type and the cast
	 * below succeeds.
	 */
	private URLClassLoader pluginClassLoader=null;
	
	/**
	 * Load additional external plugins.
	 */
	private void loadPluginClasses()
	{
		final String classpath=Settings.instance().get(SettingsKey.plugin_classpath);
		LinkedList pc;
		// Nothing is listed in plugin_classes, so the classpath is never read or split.
		if((pc=Settings.instance().getEnumeratedProperty(SettingsKey.plugin_classes)).size()<=0)
		{
			log.debug("No plug-ins to load. Done.");
			return;
		}
		log.debug("Using plug-in classpath: "+classpath);
		
		// Entries are separated by the platform path separator. An entry that does not exist, or
		// cannot become a URL, leaves a null slot that is filtered out below.
		final String classpathEntries[]=classpath.split(File.pathSeparator);
		final URL[] cp=new URL[classpathEntries.length];
		for(int i=0; i<classpathEntries.length; i++)
		{
			final File cpFile;
			if((cpFile=new File(classpathEntries[i])).exists())
			{
				try
				{
					cp[i]=cpFile.toURI().toURL();
					log.debug("Using classpath entry: "+cp[i]);
				}
				catch(MalformedURLException e)
				{
					log.warn("Mal formed plug-in class path entry: "+cpFile, e);
				}
			}
			else
			{
				log.warn("Skipping plug-in class path entry: "+cpFile);
				continue;
			}
		}
		
		/* skipped entries leave gaps, which the class loader does not accept */
		final LinkedList<URL> validCp=new LinkedList<URL>();
		for(URL url:cp)
		{
			if(url!=null)
				validCp.add(url);
		}
		
		if(validCp.isEmpty())
		{
			log.warn("No plug-in class path available. Not loading plug-ins");
			return;
		}
		
		pluginClassLoader=new URLClassLoader(validCp.toArray(new URL[validCp.size()]), PluginManager.class.getClassLoader());
		for(String pl:(LinkedList<String>)pc)
		{
			try
			{
				log.debug("Trying to register plugin: "+pl+" using the classloader ("+pluginClassLoader+")");
				// Class.forName runs static initialisers, and newInstance needs an accessible
				// no-argument constructor. Each failure, an exception or error thrown by the class
				// itself included, is logged and only that class is skipped.
				final Plugin p=(Plugin)Class.forName(pl, true, pluginClassLoader).newInstance();
				register(p);
				log.debug("Done. Registered plugin: "+pl);
			}
			catch(ClassCastException cE)
			{
				log.error("Illegal class castfor plug-in "+pl+":"+cE, cE);
				continue;
			}
			catch(ClassNotFoundException cNfE)
			{
				log.error("Plug-in class "+pl+" not found in (plug-in) classpath("+classpath+"): "+cNfE, cNfE);
				continue;
			}
			catch(InstantiationException iE)
			{
				log.error("Unable to instantiate plug-in class "+pl+":"+iE, iE);
				continue;
			}
			catch(IllegalAccessException aE)
			{
				log.error("Illegal class access "+pl+":"+aE, aE);
				continue;
			}
			catch(Throwable t)
			{
				log.error("Unable to load plug-in class "+pl+":"+t, t);
				continue;
			}
		}
	}
	
	/**
	 * Register a plugin.
	 * 
	 * @param plug
	 *            the plug
	 */
	public void register(Plugin plug)
	{
		log.debug("Registering plugin " + plug);
		plug.setPluginManager(this);
		plug.setStatusLineManager(statusLineManager);

		// Every plugin starts inactive. Activation only happens through activatePlugin.
		plug.setActive(false);

		// The serial monitor stays out of the set, so it is never listed, saved, restored or
		// counted as active.
		if (!(plug instanceof SerialMonitorPlugin))
		{
			plugins.add(plug);
		}
	}

	/**
	 * De-register a plug in completely. 
	 * 
	 * @param plug
	 *            the plug
	 */
	public void deregister(Plugin plug)
	{
		log.debug("De-Registering plugin " + plug);
		plug.pause();
		plug.setActive(false);
		plugins.remove(plug);
	}

	/**
	 * Gets the SerialMonitorPlugin.
	 * @return the SerialMonitorPlugin
	 */
	public SerialMonitorPlugin getSerialMonitorPlugin()
	{
		assert(serialMonitorPlugin!=null);
		return serialMonitorPlugin;
	}

	
	/**
	 * Gets the available plug-ins.
	 * 
	 * @return the plugins
	 */
	public Set getPlugins()
	{
		// Returns the live set, not a copy.
		return plugins;
	}

	/**
	 * Gets the active plugins.
	 * 
	 * @return the active plugins
	 */
	public Set getActivePlugins()
	{
		// A new set is built on each call, so callers may iterate it while plugins change state.
		Set active = new HashSet();
		for (Object o : plugins)
		{
			Plugin p = (Plugin) o;
			if (p.isActive())
			{
				active.add(p);
			}
		}

		return active;
	}

	/**
	 * Try to activate a plugin.
	 * 
	 * @param plugin
	 *            the plugin
	 */
	public void activatePlugin(Plugin plugin)
	{
		log.debug("Activating plug-in: " + plugin);
		try
		{
			int listenTo[] = plugin.init();
			plugin.setActive(true);
			if (plugin.isPaused())
			{
				plugin.resume();
			}

			// A null or empty id list means the plugin listens to everything. Otherwise it is
			// registered once per id.
			if (listenTo == null || listenTo.length == 0)
			{
				iSenseDevice.getISenseDevice().registerListener(plugin);
			}
			else
			{
				for (int id : listenTo)
				{
					iSenseDevice.getISenseDevice().registerListener(plugin, id);
				}
			}

			for(PluginTabs tabV : tabViews)
			{
				tabV.getPluginPanel().refreshTable();
			}
		}
		catch (Throwable t)
		{
			log.fatal("Unable to activate plug-in " + plugin+": "+t, t);
			return;
		}
	}
	
	/**
	 * Try to de-active a plugin.
	 * 
	 * @param plugin
	 *            the plugin
	 * @return a boolean indicating if the de-activation has been performed
	 */
	public boolean deactivatePlugin(Plugin plugin)
	{
		// The serial monitor can never be deactivated. Callers get false.
		if (plugin instanceof SerialMonitorPlugin)
		{
			log.debug("Preventing to close the Serial Monitor plugin");
			return false;
		}

		log.debug("De-Activating plug-in: " + plugin);
		plugin.pause();

		/*
		 * finally, we shutdown the plugin...
		 */
		plugin.shutdown();

		/*
		 * remove the gui
		 */
		plugin.removeTabItem();

		plugin.setActive(false);
		// The listener is removed only after shutdown, so the plugin can still receive data while
		// it stops.
		iSenseDevice.getISenseDevice().deregisterListener(plugin);

		for(PluginTabs tabV : tabViews)
		{
			PluginPanel pluginPanel = tabV.getPluginPanel();
			this.savePlugins();
			pluginPanel.refreshTable();
		}
		return true;
	}

	/**
	 * Shutdown the plugin manager and with it all active plugins.
	 */
	public void shutdown()
	{
		// State is saved first, so the plugins active at exit are the ones restored next time.
		savePlugins();

		for (Plugin plug : (Set<Plugin>) getActivePlugins())
		{
			plug.shutdown();
		}
		getSerialMonitorPlugin().shutdown();
	}

	/**
	 * Add a tab view.
	 * 
	 * @param tabView
	 *            the tab view
	 */
	public void addTabView(PluginTabs tabView)
	{
		tabViews.add(tabView);
	}

	/**
	 * Gets the tab view, falling back to the first one.
	 * 
	 * @return the tab view
	 */
	public PluginTabs getTabView(Integer i)
	{
		PluginTabs v = null;
		// Any index out of range falls back to the first view. For example, saved tab 5 with two
		// views gives view 0. i must not be null.
		if (i >= 0 && i < tabViews.size())
			v = tabViews.get(i);
		if (v == null)
			v = tabViews.get(0);
		return v;
	}

	/**
	 * Save the activation state and the tab number of each plugin.
	 */
	public void savePlugins()
	{
		Map<String, Integer> pState = new HashMap<String, Integer>();
		for (Object o : plugins)
		{
			Plugin p = (Plugin) o;
			if (p != null)
			{
				// Keyed by name, so two plugins with the same name overwrite each other. Stored as
				// 1 for active, 0 for inactive.
				pState.put(p.getName(), p.isActive() ? 1 : 0);
			}
		}
		log.debug(pState);
		Settings.instance().putStringToIntegerMap(SettingsKey.active_plugins, pState);
		Settings.instance().save();

		Map<String, Integer> pTabNumber = new HashMap<String, Integer>();
		for (Object o : plugins)
		{
			Plugin p = (Plugin) o;
			if (p != null)
			{
				// Active plugins store their tab view's getTabViewIndex(). Inactive ones store 0.
				// loadPlugins reads this value back as a tab view index.
				pTabNumber.put(p.getName(), p.isActive() ? p.getTabView().getTabViewIndex() : 0);
			}
		}
		log.debug(pTabNumber);
		Settings.instance().putStringToIntegerMap(SettingsKey.plugin_tabNumbers, pTabNumber);
		Settings.instance().save();

	}

	/**
	 * Activate plugins the user had active.
	 */
	public void loadPlugins()
	{
		Map<String, Integer> pTabNumber = Settings.instance().getStringToIntegerMap(SettingsKey.plugin_tabNumbers);
		// Every plugin gets a tab view before any activation. Unknown names go to the first view.
		for (Plugin o : plugins)
		{
			if (pTabNumber.containsKey(o.getName()))
			{
				o.setTabView(getTabView(pTabNumber.get(o.getName())));
			} else
			{
				o.setTabView(getTabView(0));
			}
		}

		Map<String, Integer> pState = Settings.instance().getStringToIntegerMap(SettingsKey.active_plugins);
		for (Plugin o : plugins)
		{
			if (pState.containsKey(o.getName()))
			{
				// Only stored values above 0 activate. Plugins missing from the settings stay
				// inactive.
				if (pState.get(o.getName()) > 0)
				{
					activatePlugin(o);
				}
			}
		}
	}
}
