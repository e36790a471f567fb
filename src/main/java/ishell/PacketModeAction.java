/*
 * Radio-style toolbar action that writes the packet message mode into the shared settings and
 * keeps its check mark in step with that setting. Running it only stores the mode. The settings
 * then call back the int variant of settingChanged, and that is where the check mark is set, so a
 * mode change made anywhere else is shown here too.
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
 * Toolbar action to select the packet message mode.
 */
public class PacketModeAction extends Action implements SettingsListener {
private static Category log = Logging.get(PacketModeAction.class);

public PacketModeAction() {
	super("&Packet mode", Action.AS_RADIO_BUTTON);

	setToolTipText("Use packet messaging for input monitoring");
	setImageDescriptor(IconTheme.lookupDescriptor("packet-mode"));

	// Registered without a key filter, so the int callback below checks the key itself.
	Settings.instance().addSettingsListener(this);
}

/**
 * Store the packet message mode in the settings.
 */
public void run() { Settings.instance().putInt(SettingsKey.message_mode, MessageMode.PACKETS.ordinal()); }

@Override
public void settingChanged(SettingsKey key, boolean value) { }

@Override
public void settingChanged(SettingsKey key, String value) { }

@Override
public void settingChanged(SettingsKey key, int value) {
	if( key != SettingsKey.message_mode ) return;

	// The stored int is an ordinal of MessageMode, so it indexes values() directly; any other mode
	// unchecks this item.
	setChecked(MessageMode.values()[value] == MessageMode.PACKETS);
	log.debug("Adapted " + this + ", checked = " + isChecked());
}
}
