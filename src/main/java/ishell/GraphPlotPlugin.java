package ishell;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.util.IconTheme;
import ishell.util.Logging;

import java.util.Random;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Plugin drawing three curves for each device.
 * 
 * 
 */
public class GraphPlotPlugin extends Plugin
{

	// Debug stuff.
	static
	{
		// This static block only obtains the logger for the class; no reference is kept.
		Logging.get(GraphPlotPlugin.class);
	}

	// GUI.
	private Composite container = null;

	// Local helpers.
	DataManager plotter = null;
	private Random random = null;

	/**
	 * Default Constructor.
	 */
	public GraphPlotPlugin()
	{
		random = new Random();
	}

	/**
	 * Initialize the plugin.
	 * 
	 */
	@Override
	public int[] init()
	{
		// Each init hands DataManager a fresh random value in 0..999.
		plotter = new DataManager(this, random.nextInt(1000));
		getTabItem("GraphPlot").setImage(
				IconTheme.lookup("utilities-system-monitor"));
		container = getTabContainer(true);
		container.setLayout(new FillLayout());

		// SWT.EMBEDDED lets an AWT/Swing frame be attached to this composite.
		Composite swing = new Composite(container, SWT.EMBEDDED);
		swing.setLayout(new FillLayout());

		// Toolbar.
		addToolBarAction(new ClearCurvesAction(plotter));
		addToolBarAction(new PauseAction(this));
		addToolBarAction(new ExportAction(plotter, false));

		return new int[]
		{ 105 };
	}

	/**
	 * This method is called as a packet is received.
	 * 
	 * @param packet
	 *            The new packet.
	 */
	@Override
	public void receivePacket(MessagePacket packet)
	{
		// Packets received while paused are dropped, not queued.
		if (isPaused())
		{
			return;
		}
		// run() is called directly, so dispatch happens synchronously on the caller's thread.
		new PacketDispatchTask(this, packet).run();
	}

	/**
	 * Clears the plotter and disposes the container.
	 */
	@Override
	public void shutdown()
	{
		// This assumes init has run; otherwise plotter and container are null.
		plotter.clearAll();
		container.dispose();
	}

	/**
	 * Returns the human-readable name of this plugin.
	 * 
	 * @return name of the plugin.
	 */
	@Override
	public String getName()
	{
		return "Graphical curves illustrator";
	}

	/**
	 * Returns a description for this GUI extension.
	 * 
	 * @return The plugin description.
	 */
	@Override
	public String getDescription()
	{
		return "Draws three curves for each device in one window";
	}

	public final Composite getContainer()
	{
		return container;
	}
}
