/*
 * Shows errors as a balloon tooltip on a system tray item and hides it again from a timer. One
 * instance is reached through getInstance, and init must receive the shell and display first;
 * until then nothing is shown. showMessage disposes any earlier notification, creates a new
 * tooltip and tray item, and resets timeDiff. The timer callback hides the notification once
 * enough time has passed, handing the disposal to the UI thread.
 */
package ishell.gui;

import ishell.ShellException;
import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.TimeDiff;
import ishell.util.TimerService;
import ishell.util.TimerServiceSink;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

public class TrayNotifier implements TimerServiceSink  {

	private static Category log = Logging.get(TrayNotifier.class);
	private static TrayNotifier instance = null;
	TimeDiff timeDiff = new TimeDiff();
	private Display display = null;
	private Shell shell = null;
	private Tray tray = null;
	/**
	 * Package-visible so HideNotificationRunnable and ToolTipSelectionListener can reach them;
	 * null before the first notification and again after each hide.
	 */
	ToolTip toolTip = null;
	TrayItem trayItem = null;
	private TimerService timerService = new TimerService(this);

	private TrayNotifier() {
	}

	public final void init(Shell shell, Display display) {
		this.shell = shell;
		this.display = display;
		tray = display.getSystemTray();

		timerService.start(4000, 4000);	
	}

	/**
	 * Creates the single instance lazily; synchronized so concurrent first calls share one object.
	 */
	public synchronized static TrayNotifier getInstance() {
		if (instance == null)
			instance = new TrayNotifier();
		return instance;
	}

	@Override
	public void timerServiceTimeout() {
		// timeDiff is reset by HideNotificationRunnable and by showMessage, so this measures the
		// time since the last hide or show, or since construction.
		if (timeDiff.ms() > 4000L)  {
			hideNotification();
		}
	}

	private void hideNotification() {
		// Nothing to hide before init or when no notification exists. syncExec runs the disposal
		// on the display thread and blocks until it is done.
		if (display == null || toolTip == null || trayItem == null)
			return;

		display.syncExec(new HideNotificationRunnable(this));
	}

	public final void showError(Throwable error) {
		// A null error is only logged. An error with a null message shows nothing, because
		// showMessage returns on a null message.
		if (error == null) {
			log.fatal("Unable to log error: " + error, error);
			return;
		}

		if (error instanceof ShellException)
			showMessage(error.getMessage());
		else
			showMessage(error.getMessage());
	}

	private void showMessage(String message) {
		if ((display == null) || (shell == null) || (tray == null)
				|| (message == null))
			return;

		// Disposing the previous notification first keeps at most one tooltip and tray item alive.
		hideNotification();
		
		toolTip = new ToolTip(shell, SWT.BALLOON | SWT.ICON_ERROR);
		toolTip.setMessage(message);

		trayItem = new TrayItem(tray, SWT.NONE);
		trayItem.setToolTip(toolTip);
		trayItem.setImage(IconTheme.lookup("ishell"));
		
		if (tray != null) {
			trayItem.setImage(IconTheme.lookup("ishell"));
			toolTip.setText("iShell warning");
			toolTip.setVisible(true);
			trayItem.setVisible(true);
			toolTip.setAutoHide(true);
			
			toolTip.addSelectionListener(new ToolTipSelectionListener(this));
		}
		timeDiff.touch();
	}
}
