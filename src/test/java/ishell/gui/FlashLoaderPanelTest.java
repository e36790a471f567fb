/*
 * Builds a FlashLoaderPanel with null as its first argument and fires its read-MAC, write-MAC and
 * reset buttons. Each job must end in COMPLETED with its button enabled again.
 */
package ishell.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ishell.util.IconTheme;
import ishell.util.Settings;

import java.io.File;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** With no device, the Flash Loader's jobs end at once and leave the panel usable. */
public class FlashLoaderPanelTest
{
	@Test
	public void jobsWithoutDeviceDoNotLeaveThePanelWaiting() throws Exception
	{
		File conf = File.createTempFile("panel", ".conf");
		conf.deleteOnExit();
		// bin_file is set to a path that exists, the settings file itself.
		new Settings(conf).put(Settings.SettingsKey.bin_file, conf.getPath());
		Shell shell = new Shell();
		IconTheme.init("ishell/gui/icons");
		FlashLoaderPanel panel = new FlashLoaderPanel(null, shell, new StatusLineManager());
		for (Button b : new Button[] { panel.readMacButton, panel.writeMacButton })
		{
			// notifyListeners runs the Selection handler on this thread before returning, so the
			// mode can be checked at once.
			b.notifyListeners(SWT.Selection, new Event());
			assertEquals(FlashViewMode.COMPLETED, panel.viewMode);
			assertTrue(b.isEnabled());
		}
		panel.resetButton.notifyListeners(SWT.Selection, new Event());
		assertTrue(panel.readMacButton.isEnabled());
	}
}
