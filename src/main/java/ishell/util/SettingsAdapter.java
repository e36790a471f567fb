/*
 * Gives empty bodies to all three settingChanged overloads, so a subclass overrides only the value
 * types it handles.
 */
package ishell.util;

public class SettingsAdapter implements SettingsListener {

    @Override
    public void settingChanged(Settings.SettingsKey key, String value) {
    }

    @Override
    public void settingChanged(Settings.SettingsKey key, boolean value) {
    }

    @Override
    public void settingChanged(Settings.SettingsKey key, int value) {
    }
}
