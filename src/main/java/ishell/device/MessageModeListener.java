package ishell.device;

import ishell.util.Settings.SettingsKey;
import ishell.util.SettingsAdapter;

/**
* This class listens for changes in the message_mode setting
*/
final class MessageModeListener extends SettingsAdapter
{
	private Device device;
	
	MessageModeListener(Device device)
	{
		this.device = device;
	}
	
	// Change message mode in the device
	public final void settingChanged(SettingsKey key, int index)
	{
		if (key == SettingsKey.message_mode)
		{
			// index is used as a MessageMode ordinal. An index outside the enum throws
			// ArrayIndexOutOfBoundsException.
			device.messageMode = MessageMode.values()[index];
			Device.logger.debug("Setting message mode to " + device.messageMode);
		}
	}
}
