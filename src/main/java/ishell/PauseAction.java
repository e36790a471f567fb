package ishell;

import ishell.plugins.Plugin;
import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This class controls the pause-action in the toolbar
 * 
 * 
 */
public final class PauseAction extends Action
{

	// Member Variables.
	private Plugin plugin = null;
	private ImageDescriptor pauseIcon = IconTheme
			.lookupDescriptor("media-playback-pause");
	private ImageDescriptor playIcon = IconTheme
			.lookupDescriptor("media-playback-start");

	/**
	 * Constructor. It stores the plugin.
	 */
	public PauseAction(Plugin plugin)
	{
		this.plugin = plugin;

		// The icon shows what a click will do: play while paused, pause while running.
		setImageDescriptor((this.plugin.isPaused()) ? playIcon : pauseIcon);
		setText("Pause");

		setToolTipText("Pauses the plugin.");
	}

	/**
	 * This method toggles the pause state of the plugin.
	 */
	public final void run()
	{
		if (plugin.isPaused())
		{
			plugin.resume();
		}
		else
		{
			plugin.pause();
		}
		// Icon and tooltip are recomputed from the plugin's actual state after toggling, not
		// assumed. The text stays "Pause".
		setImageDescriptor((plugin.isPaused()) ? playIcon
				: pauseIcon);
		setToolTipText((plugin.isPaused()) ? "Resume"
				: "Pauses the plugin.");
	}
}
