package ishell;

import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Action to open a dialog for .or32 file.
 *
 */
public class OpenOr32FileAction extends Action {

    private boolean showDialog;

    /**
     * Creates a new instance.
     */
    public OpenOr32FileAction() {
        Logging.get(OpenOr32FileAction.class);
        showDialog = true;
        setText("Open .or32 file...");
        setToolTipText("Open .or32 file");
        setImageDescriptor(IconTheme.lookupDescriptor("document-open"));
    }

    /**
     * Opens the dialog or .or32.
     * 
     * @param showDialog
     *            true when .or32 file dialog shall be used.
     */
    public final void openFile(boolean showDialog) {
        // The flag stays set for later run calls, such as from a toolbar, not only for this one.
        this.showDialog = showDialog;

        run();

    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * Shows a new Dialog to open a .or32 file
     * </p>
     */
    public void run() {
        String oldFile = Settings.instance().get(SettingsKey.or32_file);
        String newFile = oldFile;

        if (showDialog) {
            FileDialog fd = new FileDialog(Display.getDefault()
                    .getActiveShell());
            fd.setText("Open .or32 file");
            String[] filterExt = { "*.or32" };
            fd.setFilterExtensions(filterExt);
            // The dialog starts with the previously stored file.
            fd.setFileName(oldFile);

            newFile = fd.open();
            // Aborted.
            if (newFile == null)
                return;

            // The setting changes only when the user picks a file.
            Settings.instance().put(SettingsKey.or32_file, newFile);
        }

        // Without the dialog, old and new value are the same stored path, and listeners are still
        // notified under the name or32_file.
        firePropertyChange(SettingsKey.or32_file.name(), oldFile, newFile);
    }
}
