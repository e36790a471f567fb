/*
 * Refreshes the main window title after every setting change, ignoring which key changed and its
 * new value.
 */
package ishell.gui;

import ishell.util.Settings.SettingsKey;
import ishell.util.SettingsAdapter;

final class SettingsChangeListener extends SettingsAdapter {
	/**
	 * Main GUI window. 
	 */
	private MainWindow owner;
	
	SettingsChangeListener(MainWindow owner) {
		this.owner = owner;
	}
	
	@Override
	public final void settingChanged(SettingsKey aKey, String aNewValue) {
		owner.updateTitle();
	}
}
