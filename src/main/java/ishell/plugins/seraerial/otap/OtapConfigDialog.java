/*
 * Builds the OTAP view in one constructor: a file row, two scales for retries and timeout
 * multiplier, a checkable three-column node table and a button row, each wired to a listener that
 * gets this dialog. Presence changes come in through presenceChanged on any thread and become row
 * tasks queued on the display, while refresh runs RefreshControlsTask directly on the UI thread
 * and queues it otherwise. Each row keeps its device under "device" and its progress editor under
 * "editor", which findRow, getDevices, clear and layoutDialog read back.
 */
package ishell.plugins.seraerial.otap;

import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Category;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The OTAP plugin's view: the file, the transfer settings, a row per node (check box, id, status,
 * progress bar) and the buttons. Changes from the plugin's threads reach the widgets through
 * asyncExec.
 */
public class OtapConfigDialog implements PresenceDetectListener {

	static Category log = Logging.get(OtapConfigDialog.class);

	OtapPlugin plugin;

	/** Loads the file the otap_file setting names: the plugin. */
	OtapPlugin fileLoader;

	/** One viewer under two names. */
	TableViewer deviceTable, tableViewer;

	Button presenceButton, actionButton;

	Label statusLabel, filenameLabel, maxRetriesLabel, timeoutMultiplierLabel;

	Composite fileComposite;

	OpenFileAction openFileAction = new OpenFileAction();

	Scale maxRetriesSelector, timeoutMultiplierSelector;

	/**
	 * Must run on the UI thread, since it creates widgets; the plugin serves both as controller
	 * and as file loader.
	 */
	OtapConfigDialog(final OtapPlugin plugin, Composite parent) {
		this.plugin = this.fileLoader = plugin;
		parent.setLayout(new GridLayout(1, false));

		fileComposite = new Composite(parent, SWT.NONE);
		fileComposite.setLayout(new GridLayout(2, false));
		// The button text comes from openFileAction, but clicks go to RunAndPackListener.
		button(fileComposite, openFileAction.getText(), new RunAndPackListener(this));
		filenameLabel = new Label(fileComposite, SWT.NONE);

		Group settings = new Group(parent, SWT.NONE);
		settings.setText("Transfer");
		settings.setLayout(new GridLayout(2, false));
		maxRetriesSelector = new Scale(settings, SWT.HORIZONTAL);
		maxRetriesSelector.setLayoutData(new GridData(200, SWT.DEFAULT));
		maxRetriesSelector.setMaximum(100);
		maxRetriesSelector.setSelection(Settings.instance().getInt(SettingsKey.max_retries));
		maxRetriesSelector.addListener(SWT.Selection, new MaxRetriesListener(this));
		maxRetriesLabel = new Label(settings, SWT.NONE);
		timeoutMultiplierSelector = new Scale(settings, SWT.HORIZONTAL);
		timeoutMultiplierSelector.setLayoutData(new GridData(200, SWT.DEFAULT));
		timeoutMultiplierSelector.setMinimum(1);
		timeoutMultiplierSelector.setMaximum(500);
		// The range is set before the saved value because a Scale clamps its selection to the
		// current range: a saved 300 would otherwise become 100, the default maximum.
		timeoutMultiplierSelector.setSelection(Settings.instance().getInt(
				SettingsKey.timeout_multiplier));
		timeoutMultiplierSelector.addListener(SWT.Selection, new TimeoutMultiplierListener(this));
		timeoutMultiplierLabel = new Label(settings, SWT.NONE);
		// The listeners write the setting too: no change yet, so only the labels are set.
		maxRetriesLabel.setText("Maximum retries: " + maxRetriesSelector.getSelection());
		timeoutMultiplierLabel.setText("Timeout multiplier: "
				+ timeoutMultiplierSelector.getSelection());

		// SWT.CHECK gives each row a check box in its first column, and FULL_SELECTION highlights
		// the whole row.
		tableViewer = deviceTable = new TableViewer(parent, SWT.CHECK | SWT.BORDER
				| SWT.FULL_SELECTION);
		Table table = deviceTable.getTable();
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		String[] titles = { "Node", "Status", "Progress" };
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(titles[i]);
			column.setWidth(150);
		}
		tableViewer.addSelectionChangedListener(new SelectionRefreshListener(this));

		Composite buttons = new Composite(parent, SWT.NONE);
		buttons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buttons.setLayout(new RowLayout());
		// Created with empty text; the refresh at the end of the constructor runs
		// RefreshControlsTask, which sets the button texts.
		presenceButton = button(buttons, "", new Listener() {
			public void handleEvent(Event e) {
				// From None it starts presence detection; from any other state, a running transfer
				// included, it stops.
				if (plugin.getState() == OtapState.None)
					plugin.startPresenceDetect();
				else
					plugin.stop();
			}
		});
		actionButton = button(buttons, "", new UpdateListener(this));
		button(buttons, "Check all", new CheckAllListener(this));
		button(buttons, "Uncheck all", new UncheckAllListener(this));
		button(buttons, "Clear", new ClearListener(this));
		statusLabel = new Label(buttons, SWT.NONE);

		Settings.instance().addSettingsListener(new SettingChangeListener(this),
				SettingsKey.otap_file);
		// An empty setting means no file has been chosen, so nothing is loaded.
		if (Settings.instance().get(SettingsKey.otap_file).length() > 0)
			fileLoader.loadFile(Settings.instance().get(SettingsKey.otap_file));
		// On the UI thread this runs at once, so the buttons are labelled before the view first
		// shows.
		refresh();
	}

	private static Button button(Composite parent, String text, Listener listener) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(text);
		b.addListener(SWT.Selection, listener);
		return b;
	}

	/**
	 * Called from plugin threads, so no widget is touched here; any change other than Added or
	 * Updated removes the row.
	 */
	public void presenceChanged(Device device, PresenceChange change) {
		switch (change) {
		case Added:
			exec(new AddDeviceRow(this, device));
			break;
		case Updated:
			exec(new UpdateDeviceRow(this, device));
			break;
		default:
			exec(new RemoveDeviceRow(this, device));
		}
	}

	/**
	 * Skips the queue once the table is disposed, because getDisplay on a disposed widget throws.
	 */
	private void exec(Runnable r) {
		if (!deviceTable.getTable().isDisposed())
			deviceTable.getTable().getDisplay().asyncExec(r);
	}

	/**
	 * Linear scan comparing with equals against each row's stored device; gives null when no row
	 * matches.
	 */
	TableItem findRow(Device device) {
		TableItem[] items = deviceTable.getTable().getItems();
		for (TableItem ti : items)
			if (device.equals(ti.getData("device")))
				return ti;
		return null;
	}

	/** Fills a new row. */
	void registerDevice(Device device) {
		// Runs the task directly, so the caller must be on the UI thread.
		new UpdateDeviceRow(this, device).run();
	}

	/**
	 * The TreeSet sorts the devices and merges equal ones, so every row must hold a Comparable,
	 * non-null device or add throws.
	 */
	Set getDevices() {
		Set devices = new TreeSet();
		TableItem[] items = deviceTable.getTable().getItems();
		for (TableItem ti : items)
			devices.add(ti.getData("device"));
		return devices;
	}

	/**
	 * At once on the UI thread (RunAndPackListener packs after it), else queued. The button row is
	 * laid out again after the task has changed the button texts.
	 */
	void refresh() {
		// The view of an earlier activation keeps its settings listener: it has nothing to show.
		if (statusLabel.isDisposed())
			return;
		Runnable r = new Runnable() {
			public void run() {
				new RefreshControlsTask(OtapConfigDialog.this).run();
				statusLabel.getParent().layout();
			}
		};
		if (Display.getCurrent() != null)
			r.run();
		else
			exec(r);
	}

	/**
	 * getItems returns an array, so rows can be removed while looping over it; each removal uses
	 * the same task as a presence removal.
	 */
	void clear() {
		TableItem[] items = deviceTable.getTable().getItems();
		for (TableItem ti : items)
			new RemoveDeviceRow(this, (Device) ti.getData("device")).run();
		refresh();
	}

	/** Moves the progress bars to their rows (a removed row moves the rows below it). */
	void layoutDialog() {
		// Disposed rows are skipped; every live row needs a TableEditor under "editor", or the
		// call fails on null.
		TableItem[] items = deviceTable.getTable().getItems();
		for (TableItem ti : items)
			if (!ti.isDisposed())
				((TableEditor) ti.getData("editor")).layout();
	}

	/** The action button: Start sends the image to the checked nodes, Stop ends the transfer. */
	void performUpdate() {
		// Only in PresenceDetect does the button start a transfer, with the checked devices
		// gathered into a sorted set on this thread; in any other state, None included, it calls
		// stop.
		if (plugin.getState() == OtapState.PresenceDetect) {
			Set devices = new TreeSet();
			new CollectCheckedDevices(this, devices).run();
			plugin.startOtap(devices);
		} else {
			plugin.stop();
		}
	}
}
