/*
 * Radio toolbar action that selects plain text messaging by storing the ordinal of
 * MessageMode.PLAIN under message_mode in the shared Settings. It registers itself as a settings
 * listener in its constructor, so every change of message_mode, whether from this action or
 * elsewhere, sets its checked state; changes to other keys and boolean or String settings are
 * ignored.
 */
package ishell;

import ishell.device.MessageMode;
import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;
import ishell.util.SettingsListener;

import org.apache.log4j.Category;
import org.eclipse.jface.action.Action;

/**
 * Toolbar action to select the plain text message mode.
 */
public class PlainTextModeAction extends Action implements SettingsListener {
private static Category log = Logging.get(PlainTextModeAction.class);

public PlainTextModeAction() {
	super("Pla&in text mode", Action.AS_RADIO_BUTTON);

	setToolTipText("Use plain text messaging for input monitoring");
	setImageDescriptor(IconTheme.lookupDescriptor("plain-text-mode"));

	// Registration with the singleton keeps this action referenced by Settings.
	Settings.instance().addSettingsListener(this);
}

/**
 * Store the plain text message mode in the settings.
 */
public void run() { Settings.instance().putInt(SettingsKey.message_mode, MessageMode.PLAIN.ordinal()); }

/******************************************************************************************
 * Settings Listener Implementation
 *****************************************************************************************/

@Override
public void settingChanged(SettingsKey key, boolean value) { }

@Override
public void settingChanged(SettingsKey key, String value) { }

@Override
public void settingChanged(SettingsKey key, int value) {
	if( key != SettingsKey.message_mode ) return;

	// The value is taken as a MessageMode ordinal; one outside the enum's range throws
	// ArrayIndexOutOfBoundsException.
	setChecked(MessageMode.values()[value] == MessageMode.PLAIN);
	log.debug("Adapted " + this + ", checked = " + isChecked());
}
}
