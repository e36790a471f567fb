/*
 * Treats every reported setting change as a file path, whatever its key: the dialog's loader loads
 * the value, then the dialog refreshes.
 */
package ishell.plugins.seraerial.otap;

import ishell.util.Settings.SettingsKey;
import ishell.util.SettingsAdapter;

final class SettingChangeListener extends SettingsAdapter {
    private OtapConfigDialog owner;

    SettingChangeListener(OtapConfigDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void settingChanged(SettingsKey key, String value) {
        owner.fileLoader.loadFile(value);
        owner.refresh();

    }
}
