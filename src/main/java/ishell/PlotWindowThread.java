package ishell;

import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * The plot window thread is the base for the window drawing the plot.
 * 
 * 
 */
public class PlotWindowThread extends Thread
{

	// Debug stuff
	static Category log = Logging.get(PlotWindowThread.class);
	// Members
	private Composite container;
	DeviceLog curves;
	/**
	 * The program's Display (GTK allows one per process); run builds the shell on its thread.
	 */
	Display display;
	Shell shell;
	private Frame frame;
	private JPanel panel = new JPanel();
	Timer timer = new Timer();
	/**
	 * The poll timer first fires 100 ms after scheduling. The 200 ms period is replaced by the
	 * settings value in the constructor.
	 */
	private int initialDelay = 100;
	private int period = 200;
	boolean splitView = false;

	/**
	 * The constructor creates the PlotWindowThread object. It makes the
	 * DeviceLog object accessible for the window. The DeviceLog is the source
	 * of all data which is drawn in the window.
	 * 
	 * @param curves
	 *            The DeviceLog object of the corresponding device
	 */
	public PlotWindowThread(DeviceLog curves)
	{
		this.curves = curves;
		// The update interval is read once, at construction; later settings changes do not affect
		// this window.
		period = Settings.instance().getInt(
				SettingsKey.plotter_update_interval);
	}

	/**
	 * Redraw the panel without user interaction.
	 */
	protected final void refreshImage()
	{
		// The chart image is rebuilt only when the log reports changes; otherwise the frame is
		// just packed and shown.
		if (curves.isChanged())
		{
			int splitParts = 1;
			if (splitView)
			{
				splitParts = 2;
			}

			int width = shell.getSize().x;
			int height = shell.getSize().y;

			panel.removeAll();
			// Height is shell height / parts - 50, at least 50. For example, 600 split gives 250,
			// and 80 unsplit gives 50.
			BufferedImage image = curves.getOwner().createChart(curves).createBufferedImage(width,
					Math.max((height / splitParts) - 50, 50));
			JLabel label = new JLabel();
			label.setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
			label.setIcon(new ImageIcon(image));
			panel.add(label);
			// Clearing the flag prevents the next tick from rebuilding an unchanged chart.
			curves.clearChanged();
		}
		frame.pack();
		frame.setVisible(true);
	}

	@Override
	public void run()
	{
		// Create the shell on the Display's thread.
		display = Display.getDefault();
		if (display.getThread() != Thread.currentThread())
		{
			display.asyncExec(this);
			return;
		}
		shell = new Shell(display);
		shell.setText("Device " + curves.getDeviceId());

		// Create the container.
		shell.setLayout(new FillLayout());
		container = new Composite(shell, SWT.EMBEDDED);
		// SWT_AWT bridges the embedded composite to an AWT frame that holds the Swing panel.
		frame = SWT_AWT.new_Frame(container);
		frame.add(panel);
		panel.setLayout(new GridLayout(0, 1));

		// update timer schedule:
		TimerTask plotterTask = new GuiPollTask(this);
		// GuiPollTask runs on the java.util.Timer thread, not on this thread.
		timer.schedule(plotterTask, initialDelay, period);

		// Draw the menu.
		{
			Menu bar = new Menu(shell, SWT.BAR);
			shell.setMenuBar(bar);

			// Build the 'File' menu.
			MenuItem fileItem = new MenuItem(bar, SWT.CASCADE);
			fileItem.setText("&File");

			Menu fileMn = new Menu(shell, SWT.DROP_DOWN);
			fileItem.setMenu(fileMn);

			MenuItem saveFileAction = new MenuItem(fileMn, SWT.PUSH);
			MenuItem saveView = new MenuItem(fileMn, SWT.PUSH);
			MenuItem quitItem = new MenuItem(fileMn, SWT.PUSH);

			saveFileAction.addListener(SWT.Selection,
					new SaveAllDataListener(this));
			saveFileAction.setText("Save all data");

			saveView.addListener(SWT.Selection, new SaveViewListener(this));
			saveView.setText("Save view");

			quitItem.addListener(SWT.Selection, new StopAndDisposeListener(this));
			quitItem.setText("Exit");

			// Build the 'Edit' menu.
			MenuItem editItem = new MenuItem(bar, SWT.CASCADE);
			editItem.setText("&Edit");

			Menu editMenu = new Menu(shell, SWT.DROP_DOWN);
			editItem.setMenu(editMenu);

			MenuItem clearData = new MenuItem(editMenu, SWT.PUSH);
			clearData.addListener(SWT.Selection, new ClearPlotListener(this));
			clearData.setText("Clear");
			
			// Build the 'view' menu.
			MenuItem viewItem = new MenuItem(bar, SWT.CASCADE);
			viewItem.setText("&View");

			Menu viewMenu = new Menu(shell, SWT.DROP_DOWN);
			viewItem.setMenu(viewMenu);

			MenuItem toggleShowFFT = new MenuItem(viewMenu, SWT.CHECK);
			toggleShowFFT.addListener(SWT.Selection, new ToggleListener(this));
			toggleShowFFT.setText("Show FFT");
		}

		// The program's event loop serves this shell.
		shell.open();
	}
}
