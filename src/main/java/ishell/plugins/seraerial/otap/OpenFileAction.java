/*
 * Provides a JFace action that lets the user pick a .bin file, stores the path in the otap_file
 * setting and fires a property change named after that key so listeners can react;
 * notifyFileChanged announces the stored path again without opening a dialog.
 */
package ishell.plugins.seraerial.otap;

import ishell.util.IconTheme;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * an action which opens a file dialog
 * 
 */

final class OpenFileAction extends Action {

    public OpenFileAction() {
        setText("Open file...");
        setToolTipText("Open file");
        setImageDescriptor(IconTheme.lookupDescriptor("document-open"));
    }

    /**
     * open a dialog to let the user select a file
     */
    public final void run() {
        final String old = Settings.instance().get(SettingsKey.otap_file);
        FileDialog fd = new FileDialog(Display.getDefault().getActiveShell());
        fd.setText("Open .bin file");
        String[] filterExt = { "*.bin" };
        fd.setFilterExtensions(filterExt);
        // The dialog starts at the previously stored path, which is also sent as the old value in
        // the change event.
        fd.setFileName(old);
        final String selected = fd.open();
        // Cancelling the dialog returns null, so the setting stays unchanged and no event fires.
        if (selected == null) {
            // no file selected
            return;
        }
        Settings.instance().put(SettingsKey.otap_file, selected);

        firePropertyChange(SettingsKey.otap_file.name(), old, selected);

    }

    public final void notifyFileChanged() {
        firePropertyChange(SettingsKey.otap_file.name(), null,
                Settings.instance().get(SettingsKey.otap_file));

    }

}
