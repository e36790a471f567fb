/*
 * Tests the main window, its log appender, command-line parsing and the preferences dialog on one
 * shared Display. settings() writes the given properties text to a new temporary file and loads it
 * through the Settings constructor before a window or dialog is built. find() and fire() reach
 * nested widgets and trigger their listeners directly. The preferences test ends connected by
 * socket to a gateway on the ishell.gateway port, 9077 by default, and clears the global device
 * afterwards.
 */
package ishell.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ishell.DebugNodeFilter;
import ishell.SocketConnection;
import ishell.device.iSenseDevice;
import ishell.util.IconTheme;
import ishell.util.Settings;
import ishell.util.SettingsAdapter;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainWindowTest
{
	/**
	 * Kept so a test can reread what the window wrote back on close.
	 */
	static File config;

	@BeforeClass
	public static void display()
	{
		// Created once on the test thread before any Shell and never disposed.
		new Display();
	}

	static void settings(String text) throws Exception
	{
		config = File.createTempFile("ishell", ".properties");
		config.deleteOnExit();
		FileWriter w = new FileWriter(config);
		w.write(text);
		w.close();
		new Settings(config);
		IconTheme.init("ishell/gui/icons");
	}

	/** The first control of the type (and text, for buttons) under the composite. */
	static <T extends Control> T find(Composite c, Class<T> type, String text)
	{
		for (Control child : c.getChildren())
		{
			// The text test casts to Button, so a non-null text is only valid when type is Button
			// or a subclass.
			if (type.isInstance(child) && (text == null || ((Button) child).getText().equals(text)))
				return type.cast(child);
			// Depth-first, so a match nested under an earlier child wins over a later sibling.
			T found = child instanceof Composite ? find((Composite) child, type, text) : null;
			if (found != null) return found;
		}
		return null;
	}

	static void fire(Widget w, int type)
	{
		w.notifyListeners(type, new org.eclipse.swt.widgets.Event());
	}

	@Test
	public void opensWithTabsAndTitleAndSavesBounds() throws Exception
	{
		settings("serial_port=/dev/ttyX\nwindow_x=40\nwindow_y=30\nwindow_width=700\nwindow_height=500\n");
		MainWindow window = new MainWindow();
		window.open();
		// The title carries the serial_port value in brackets.
		assertEquals("iShell [/dev/ttyX] - Example Labs", window.getShell().getText());
		assertEquals(new Rectangle(40, 30, 700, 500), window.getShell().getBounds());
		List<String> tabs = new ArrayList<String>();
		for (CTabItem item : find(window.getShell(), CTabFolder.class, null).getItems())
			tabs.add(item.getText());
		assertEquals("[Flash Loader, Serial Monitor, Plugins (0)]", tabs.toString());

		// Closing the shell must write the new bounds to the settings file, which is reread here
		// with plain Properties.
		window.getShell().setBounds(60, 70, 640, 480);
		window.getShell().close();
		Properties saved = new Properties();
		saved.load(new FileReader(config));
		assertEquals("60 70 640 480", saved.getProperty("window_x") + " " + saved.getProperty("window_y") + " "
				+ saved.getProperty("window_width") + " " + saved.getProperty("window_height"));
	}

	@Test
	public void logViewDrainsWhileAnotherThreadLogs() throws Exception
	{
		SWTAppender appender = new SWTAppender();
		// The producer logs 200000 events while the test thread drains them, so appends and reads
		// overlap and every drained message must arrive intact.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200000; i++)
				appender.doAppend(new LoggingEvent("x", Logger.getRootLogger(), Level.INFO, "m", null));
		});
		t.start();
		// Drains only while the producer runs; messages left after it ends are not read.
		while (t.isAlive())
			while (appender.hasMessages())
				assertEquals("m", appender.nextMessage());
		t.join();
	}

	@Test
	public void commandLine() throws Exception
	{
		// -c and -p take values, and -i is a flag.
		CommandLine c = MainWindow.parseCommandLine(new String[] { "-c", "x.conf", "-i", "-p", "/dev/ttyS9" });
		assertEquals("x.conf /dev/ttyS9 true", c.getOptionValue('c') + " " + c.getOptionValue('p') + " " + c.hasOption('i'));

		// no display for the child: the help dialog cannot open, the help goes to stdout and it ends with 1
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), MainWindow.class.getName(), "-x");
		pb.environment().remove("DISPLAY");
		// stderr is merged, so the usage text is found on whichever stream it is printed.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		// All output is read before waitFor, so a full pipe cannot stall the child.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(1, p.waitFor());
		assertTrue(out, out.contains("usage: ishell"));
	}

	@Test
	public void preferencesCancelKeepsAndOkSavesAndReconnects() throws Exception
	{
		settings("connection_type=serial\nserial_port=/dev/ttyX\n");
		Settings.instance().addSettingsListener(new SettingsAdapter());
		// Remembered to show that Cancel leaves the main node as it was.
		int mainNode = DebugNodeFilter.getInstance().getMainNode();

		PreferencesDialog d = new PreferencesDialog(null);
		d.setBlockOnOpen(false);
		d.open();
		assertEquals(d.okButton, d.getShell().getDefaultButton());
		fire(find(d.getShell(), Button.class, "Use TCP/IP"), SWT.Selection);
		d.mainNodeSpinner.setSelection(42);
		fire(d.mainNodeSpinner, SWT.Selection);
		// A range whose end is below its start disables Ok and explains why; 5-7 enables Ok again.
		d.debugNodesText.setText("5-3");
		assertFalse(d.okButton.isEnabled());
		assertEquals("3 smaller than 5. Change order.", d.debugNodesLabel.getText());
		d.debugNodesText.setText("5-7");
		assertTrue(d.okButton.isEnabled());
		// Cancel must discard both the TCP/IP choice and main node 42.
		fire(d.cancelButton, SWT.Selection);
		assertEquals("serial", Settings.instance().get(SettingsKey.connection_type));
		assertEquals(mainNode, DebugNodeFilter.getInstance().getMainNode());

		d = new PreferencesDialog(null);
		d.setBlockOnOpen(false);
		d.open();
		fire(find(d.getShell(), Button.class, "Use TCP/IP"), SWT.Selection);
		d.serverAddressText.setText("127.0.0.1");
		// FocusOut is fired by hand because no real focus change happens here.
		fire(d.serverAddressText, SWT.FocusOut);
		d.socketPortSpinner.setSelection(Integer.getInteger("ishell.gateway", 9077));
		fire(d.socketPortSpinner, SWT.FocusOut);
		d.mainNodeSpinner.setSelection(1);
		fire(d.mainNodeSpinner, SWT.Selection);
		fire(d.okButton, SWT.Selection);
		assertEquals("socket", Settings.instance().get(SettingsKey.connection_type));
		assertEquals(1, DebugNodeFilter.getInstance().getMainNode());
		// Reconnecting happens off this thread, so the test polls up to 50 × 100 ms = 5 s for the
		// global device to become a socket connection, and again for it to connect.
		for (int i = 0; i < 50 && !iSenseDevice.getISenseDevice().toString().contains("Socket"); i++)
			Thread.sleep(100);
		SocketConnection link = (SocketConnection) iSenseDevice.getISenseDevice();
		for (int i = 0; i < 50 && !link.isConnected(); i++)
			Thread.sleep(100);
		assertTrue(link.isConnected());
		// Clears the global device so later tests do not inherit the socket.
		iSenseDevice.setISenseDevice(null);
	}
}
