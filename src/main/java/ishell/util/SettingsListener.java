/*
 * Callbacks for setting changes: the key plus its new value, overloaded for string, boolean and
 * int.
 */
package ishell.util;

public interface SettingsListener {
    public void settingChanged(Settings.SettingsKey key, String value);

    public void settingChanged(Settings.SettingsKey key, boolean value);

    public void settingChanged(Settings.SettingsKey key, int value);

}
