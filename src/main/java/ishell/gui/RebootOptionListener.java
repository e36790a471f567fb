/*
 * Stores the reboot_after_flashing option from the selection state of the Button that raised the
 * event and saves Settings at once; the cast needs the widget to be a Button.
 */
package ishell.gui;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.eclipse.swt.widgets.Button;

final class RebootOptionListener implements org.eclipse.swt.widgets.Listener {

	public final void handleEvent(org.eclipse.swt.widgets.Event arg0) {
		Settings.instance().putBool(Settings.SettingsKey.reboot_after_flashing,
				((Button) arg0.widget).getSelection());
		Settings.instance().save();
	}

}
