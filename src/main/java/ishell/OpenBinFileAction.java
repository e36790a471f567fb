/*
 * Toolbar action that lets the user pick a .bin file. It stores the choice under the bin_file
 * setting and fires a property change from the previous value to the new path.
 */
package ishell;

import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.Settings;

import org.apache.log4j.Category;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class OpenBinFileAction extends Action {

    private static Category log = Logging.get(OpenBinFileAction.class);

    public OpenBinFileAction() {

        setText("Open .bin file...");
        setToolTipText("Open .bin file");
        setImageDescriptor(IconTheme.lookupDescriptor("document-open"));

    }

    public void run() {

        // The previous path serves both as the dialog's starting name and as the old value in the
        // change event.
        String prev = Settings.instance().get(
                Settings.SettingsKey.bin_file);

        FileDialog fd = new FileDialog(Display.getDefault().getActiveShell());

        fd.setText("Open .bin file");
        fd.setFilterExtensions(new String[] { "*.bin" });
        fd.setFileName(prev);

        String file = fd.open();

        // Cancelling leaves the setting unchanged and fires no event.
        if (file == null) {
            log.warn("No .bin file selected.");
            return;
        }

        // Stored before the event fires, so listeners that read the setting see the new path.
        Settings.instance().put(Settings.SettingsKey.bin_file, file);

        // Trigger property change
        this.firePropertyChange(Settings.SettingsKey.bin_file.name(), prev, file);

    }

}
