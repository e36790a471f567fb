/*
 * Checks how SerialMonitorPlugin renders plain text and packets into its log text, how its pause
 * behaves, and that its log file holds received lines after the PluginManager shuts down. Both
 * tests need a fresh Settings file and the icon theme before any plugin is built.
 */
package ishell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ishell.device.MessagePacket;
import ishell.device.MessagePlainText;
import ishell.gui.PluginTabs;
import ishell.plugins.PluginManager;
import ishell.util.IconTheme;
import ishell.util.Settings;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;

import org.eclipse.jface.action.StatusLineManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class SerialMonitorPluginTest
{
	@Test
	public void rendersPacketsAndPlainTextAndPausesInStep() throws Exception
	{
		File f = File.createTempFile("ishell", ".properties");
		f.deleteOnExit();
		new Settings(f);
		Display display = Display.getDefault();
		IconTheme.init("ishell/gui/icons");
		SerialMonitorPlugin monitor = new SerialMonitorPlugin();
		monitor.setTabView(new PluginTabs(new Shell(display), null, 1));
		monitor.init();

		// Control bytes are shown by name and 0xff in hex, while printable characters and the
		// newline pass through unchanged.
		monitor.receivePlainText(new MessagePlainText(new byte[] { 'o', 'k', 0x10, 2, 3, (byte) 0xff, '\n' }));
		assertEquals("ok DLE  STX  ETX  0xff \n", monitor.logText.getText());

		monitor.logText.setText("");
		monitor.receivePacket(new MessagePacket(104, new byte[] { 1, 'h', 'i' }));
		// Only the type-104 packet is shown. The type-5 packet adds nothing, and the first content
		// byte of the 104 packet is not printed, leaving a timestamped "hi".
		monitor.receivePacket(new MessagePacket(5, new byte[] { 0, 'x' }));
		String line = monitor.logText.getText();
		assertTrue(line, line.matches("\\[\\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\] hi\n"));
		// The line of a packet whose first byte is 1 gets a red background.
		assertEquals(display.getSystemColor(SWT.COLOR_RED), monitor.logText.getStyleRangeAtOffset(0).background);

		// toolbar Pause, then the tab menu's Resume (which sets the plugin's flag), then the toolbar again
		PauseMonitorAction pause = new PauseMonitorAction(monitor);
		// While paused, the first "no" packet is dropped. After resume, the toolbar action pauses
		// again rather than resuming, so the second "no" is dropped too and the text is unchanged.
		pause.run();
		monitor.receivePacket(new MessagePacket(104, new byte[] { 0, 'n', 'o' }));
		monitor.resume();
		pause.run();
		assertTrue(monitor.isPaused());
		monitor.receivePacket(new MessagePacket(104, new byte[] { 0, 'n', 'o' }));
		assertEquals(line, monitor.logText.getText());
	}

	@Test
	public void logFileHoldsTheLineAfterThePluginManagerShutsDown() throws Exception
	{
		File f = File.createTempFile("ishell", ".properties");
		f.deleteOnExit();
		new Settings(f);
		IconTheme.init("ishell/gui/icons");
		Shell shell = new Shell(Display.getDefault());
		StatusLineManager status = new StatusLineManager();
		status.createControl(shell);
		PluginManager manager = new PluginManager(status, new SashForm(shell, SWT.HORIZONTAL));
		SerialMonitorPlugin monitor = manager.getSerialMonitorPlugin();
		File log = File.createTempFile("serialmonitor", ".txt");
		log.deleteOnExit();
		// The log file and its writer are set directly on the plugin.
		monitor.logFile = log;
		monitor.logWriter = new PrintWriter(log);

		monitor.receivePacket(new MessagePacket(104, new byte[] { 1, 'h', 'i' }));
		// The manager's shutdown covers the monitor, after which the file holds the complete line.
		manager.shutdown();
		String text = new String(Files.readAllBytes(log.toPath()));
		assertTrue(text, text.matches("\\[\\d\\d:\\d\\d:\\d\\d\\.\\d{3}\\] hi\n"));
	}
}
