/*
 * Builds the device panel with three groups. The flash group chooses a binary image, flashes and
 * resets the device. The file information group shows the symbols of a chosen ELF file. The MAC
 * address group reads and writes the address. The panel listens to the shared device object, and
 * device callbacks reach the UI thread through syncExec runnables that change the viewMode field
 * and then call updateButtons. Property change events from the two file actions update the file
 * labels and the symbol view.
 */
package ishell.gui;

import ishell.OpenBinFileAction;
import ishell.OpenOr32FileAction;
import ishell.device.MessagePacket;
import ishell.device.MessagePlainText;
import ishell.device.Operation;
import ishell.device.iSenseDevice;
import ishell.device.iSenseDeviceListener;
import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;

import org.apache.log4j.Category;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Implements the device listener callbacks, an identity-only Comparable order and
 * IPropertyChangeListener for the two file actions.
 */
public class FlashLoaderPanel extends Composite implements iSenseDeviceListener, Comparable, IPropertyChangeListener {
    protected static Category log = Logging.get(FlashLoaderPanel.class);
    private CLabel filenameLabel;
    /**
     * Current state of the flash and MAC operations. The progress and completion runnables change
     * it on the UI thread, and updateButtons reads it to pick button labels and enabled states.
     */
    protected FlashViewMode viewMode;
    /**
     * Fed by FlashProgressUpdater with the percentage computed in operationProgress, and set back
     * to 0 by updateButtons in COMPLETED mode.
     */
    protected ProgressBar flashProgress;
    private Button flashButton;
    protected MacAddressEditor macAddressField;
    protected ProgressBar macProgress;
    protected Button readMacButton;
    protected Button writeMacButton;
    protected Button resetButton;
    private CLabel orFileLabel;
    private ElfSymbolView orFileWidget;
    /**
     * Both file actions report through propertyChange, which tells them apart only by property
     * name, bin_file or or32_file, not by the event source.
     */
    protected OpenBinFileAction binFileModel = new OpenBinFileAction();
    protected OpenOr32FileAction or32FileModel = new OpenOr32FileAction();
    /**
     * Used by the progress runnables to show messages such as a read percentage.
     */
    protected StatusLineManager statusLine;

    /**
     * Cancellation events are ignored here, so they do not change viewMode.
     */
    @Override
    public void operationCanceled(Operation op) {

    }

    @Override
    public void operationDone(final Operation op, final Object o) {
        // Hands the finished operation and its result to OperationCompletion on the UI thread;
        // syncExec blocks the caller until that runnable returns.
        flashButton.getDisplay().syncExec(new OperationCompletion(this, op, o));
    }

    /**
     * Called when an operation progresses; the progress is passed on to the
     * UI thread.
     * @param op operation that is in progress
     * @param progress fraction of the operation that is done
     */
    @Override
    public void operationProgress(Operation op, final float progress) {
        // Turns the fraction into a whole percentage by truncation, matching the 0 to 100 progress
        // bars: 0.457 becomes 45, 1.0 becomes 100.
        final int progressbar = (int) (progress * 100);

        // Only MAC reads, MAC writes and programming have progress runnables; progress for any
        // other operation is dropped. Each runnable runs synchronously on the display thread,
        // where SWT widgets may be changed.
        if (op == Operation.READ_MAC)
            flashButton.getDisplay().syncExec(
                    new ReadMacProgressRunnable(this, progressbar));

        else if (op == Operation.WRITE_MAC)
            flashButton.getDisplay().syncExec(
                    new WriteProgressUpdater(this, progressbar));

        else if (op == Operation.PROGRAM)
            flashButton.getDisplay().syncExec(
                    new FlashProgressUpdater(this, progressbar));
    }

    /**
     * Packets and plain text from the device are not shown by this panel.
     */
    @Override
    public void receivePacket(MessagePacket packet) {
    }

    @Override
    public void receivePlainText(MessagePlainText text) {
    }

    @Override
    public int compareTo(Object o) {
        // Orders by identity only: the same instance compares as 0, and null or any other object
        // as -1.
        if (o == null)
            return -1;

        if (o == this)
            return 0;

        return -1;
    }

    /**
     * Changes widgets, so it must run on the UI thread. Callers are the constructor,
     * propertyChange and runnables passed through syncExec. Each mode sets labels and enabled
     * states of the four buttons.
     */
    protected final void updateButtons() {
        String file;
        switch (viewMode) {
        // Idle state: both progress bars return to 0 and every button is enabled, except that
        // flashing needs a saved bin_file naming an existing file. With no bin_file saved, or one
        // naming a deleted file, the flash button is disabled and reads Select file first.
        case COMPLETED:

            macProgress.setSelection(0);
            flashProgress.setSelection(0);

            if (((file = Settings.instance().get(SettingsKey.bin_file)) != null)
                    && (new File(file).exists())) {
                flashButton.setEnabled(true);
                flashButton.setText("Start");
            } else {
                flashButton.setEnabled(false);
                flashButton.setText("Select file first");
            }

            writeMacButton.setText("Write MAC Address");
            readMacButton.setText("Read MAC Address");
            writeMacButton.setEnabled(true);
            readMacButton.setEnabled(true);
            resetButton.setEnabled(true);

            log.debug("enableActins flashMode.completed");
            break;
        // While flashing, the flash button stays enabled under a Cancel label and both MAC buttons
        // are locked; the reset button keeps its previous state.
        case FLASH_WAITING:

            flashButton.setEnabled(true);
            flashButton.setText("Cancel (Waiting...)");
            writeMacButton.setEnabled(false);
            readMacButton.setEnabled(false);

            log.debug("enableActins flashMode.Waiting");
            break;
        case FLASH_RUNNING:

            flashButton.setEnabled(true);
            flashButton.setText("Cancel (Flashing...)");
            writeMacButton.setEnabled(false);
            readMacButton.setEnabled(false);

            log.debug("enableActins flashMode.Running");
            break;
        // During a MAC write only the write button stays enabled, labelled as cancel; flashing,
        // reset and reading are blocked.
        case WRITE_WAITING:
            flashButton.setEnabled(false);
            resetButton.setEnabled(false);
            readMacButton.setEnabled(false);
            writeMacButton.setEnabled(true);
            writeMacButton.setText("Cancel write MAC (Waiting...)");

            break;
        case WRITE_RUNNING:
            readMacButton.setEnabled(false);
            flashButton.setEnabled(false);
            resetButton.setEnabled(false);
            writeMacButton.setEnabled(true);
            writeMacButton.setText("Cancel write MAC (Running...)");

            break;
        // The read modes mirror the write modes, with the read button labelled as cancel.
        case READ_WAITING:
            resetButton.setEnabled(false);
            flashButton.setEnabled(false);
            writeMacButton.setEnabled(false);
            readMacButton.setEnabled(true);
            readMacButton.setText("Cancel read MAC (Waiting...)");

            break;
        case READ_RUNNING:

            resetButton.setEnabled(false);
            flashButton.setEnabled(false);
            writeMacButton.setEnabled(false);
            readMacButton.setEnabled(true);
            readMacButton.setText("Cancel read MAC (Running...)");
            break;
        }

        // A new label changes a button's preferred size, so each button is packed and its parent
        // laid out again to fit texts such as Cancel write MAC (Running...).
        flashButton.pack();
        flashButton.getParent().layout();

        resetButton.pack();
        resetButton.getParent().layout();

        writeMacButton.pack();
        writeMacButton.getParent().layout();

        readMacButton.pack();
        readMacButton.getParent().layout();
    }

    /**
     * Order matters: listeners are registered first, the widgets are built group by group, and
     * updateButtons runs last because it touches every button and progress bar.
     */
    public FlashLoaderPanel(PluginTabs tabs, Composite parent,
            StatusLineManager statusLine) {
        super(parent, SWT.NONE);
        // Starts idle so the closing updateButtons call applies the COMPLETED layout.
        viewMode = FlashViewMode.COMPLETED;
        macAddressField = null;
        // Makes this panel receive device operation callbacks; the dispose listener below removes
        // it again so no callbacks reach disposed widgets.
        iSenseDevice.getISenseDevice().registerListener(this);
        addDisposeListener(e -> iSenseDevice.getISenseDevice().deregisterListener(this));
        this.statusLine = statusLine;
        // Both file actions report their changes back through propertyChange.
        binFileModel.addPropertyChangeListener(this);
        or32FileModel.addPropertyChangeListener(this);

        /*
         * ui layout
         */

        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 6;
        layout.marginWidth = 6;
        layout.horizontalSpacing = 6;
        layout.verticalSpacing = 6;
        setLayout(layout);

        // The flash group takes the full width of the panel but no extra height.
        Group flashGroup = new Group(this, SWT.SHADOW_IN);
        GridData gridData = new GridData(SWT.FILL);
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        flashGroup.setLayoutData(gridData);

        // Five columns. Row one is the Filename label, the file name spanning three columns and
        // the file button (1 + 3 + 1). Row two is the progress bar spanning two columns, the check
        // box, the flash button and the reset button (2 + 1 + 1 + 1).
        layout = new GridLayout(5, false);
        layout.horizontalSpacing = 6;
        layout.verticalSpacing = 6;
        flashGroup.setLayout(layout);
        flashGroup.setText("Flash Loader");

        Label label = new Label(flashGroup, SWT.NONE);
        label.setText("Filename:");
        label.setLayoutData(new GridData());

        filenameLabel = new CLabel(flashGroup, SWT.NONE);
        String file;
        // The saved bin_file path is shown only when it is set and not empty; otherwise the label
        // stays blank until a property change fills it.
        if (((file = Settings.instance().get(SettingsKey.bin_file)) != null)
                && (!"".equals(file))) {
            filenameLabel.setText(file);
            filenameLabel.pack();
            filenameLabel.getParent().layout();
        }

        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 3;
        filenameLabel.setLayoutData(gridData);

        Button filenameButton = new Button(flashGroup, SWT.NONE);
        // The image is created from the action's descriptor, so this panel owns it and frees it
        // when the button is disposed.
        filenameButton.setImage(binFileModel.getImageDescriptor().createImage());
        filenameButton.addDisposeListener(e -> filenameButton.getImage().dispose());
        filenameButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        filenameButton.addListener(SWT.Selection, new  OpenBinFileListener(this));
        

        flashProgress = new ProgressBar(flashGroup, SWT.NONE);
        gridData = new GridData(SWT.FILL);
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 2;

        flashProgress.setLayoutData(gridData);

        final Button rebootCheckBox = new Button(flashGroup, SWT.CHECK);
        // Starts from the saved reboot_after_flashing setting; RebootOptionListener handles later
        // clicks.
        rebootCheckBox.setSelection(Settings.instance().getBoolean(
                SettingsKey.reboot_after_flashing));
        rebootCheckBox.setText("Trigger programming mode");
        rebootCheckBox.setLayoutData(new GridData());
        rebootCheckBox
                .addListener(SWT.Selection, new RebootOptionListener());

        flashButton = new Button(flashGroup, SWT.NONE);
        flashButton.setText("Flash device");
        flashButton.setImage(IconTheme.lookup("document-save-as"));
        flashButton.setLayoutData(new GridData());
        // The same button starts flashing and, in the FLASH modes, carries the Cancel label set by
        // updateButtons.
        flashButton.addListener(SWT.Selection, new FlashButtonListener(this));

        resetButton = new Button(flashGroup, SWT.NONE);
        resetButton.setText("Reset device");
        resetButton.setImage(IconTheme.lookup("view-refresh"));
        resetButton.setLayoutData(new GridData());
        resetButton.addListener(SWT.Selection, new RebootListener());

        // This is the only group that grabs extra vertical space, so the symbol view grows with
        // the window.
        Group orFileGroup = new Group(this, SWT.SHADOW_IN);
        gridData = new GridData(SWT.FILL);
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = SWT.FILL;
        gridData.grabExcessVerticalSpace = true;
        orFileGroup.setLayoutData(gridData);
        orFileGroup.setText("File Information");
        // Four columns: Filename label, file name, open button and Reload button, with the symbol
        // view spanning all four on the next row.
        orFileGroup.setLayout(new GridLayout(4, false));

        label = new Label(orFileGroup, SWT.NONE);
        label.setText("Filename:");
        label.setLayoutData(new GridData());

        orFileLabel = new CLabel(orFileGroup, SWT.NONE);
        String or32File;
        if (((or32File = Settings.instance().get(SettingsKey.or32_file)) != null)
                || ("".equals(or32File))) {
            orFileLabel.setText(or32File);
            orFileLabel.pack();
            orFileLabel.getParent().layout();
        }
        gridData = new GridData(SWT.FILL);
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        orFileLabel.setLayoutData(gridData);

        Button orFileButton = new Button(orFileGroup, SWT.NONE);
        // As with the bin file button, this icon is created here and freed together with its
        // button.
        orFileButton.setImage(or32FileModel.getImageDescriptor().createImage());
        orFileButton.addDisposeListener(e -> orFileButton.getImage().dispose());
        orFileButton.setLayoutData(new GridData());
        orFileButton.addListener(SWT.Selection, new OpenOr32FileListener(this));

        Button resetOrFileButton = new Button(orFileGroup, SWT.NONE);
        resetOrFileButton.setImage(IconTheme.lookup("view-refresh"));
        resetOrFileButton.setText("Reload");
        resetOrFileButton.setLayoutData(new GridData());
        resetOrFileButton.addListener(SWT.Selection, new ReloadOr32FileListener(
                this));

        orFileWidget = new ElfSymbolView(orFileGroup, SWT.NONE);
        gridData = new GridData(SWT.FILL);
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalSpan = 4;
        orFileWidget.setLayoutData(gridData);

        Group macGroup = new Group(this, SWT.SHADOW_IN);
        gridData = new GridData(SWT.FILL);
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        macGroup.setLayoutData(gridData);
        macGroup.setText("MAC address");
        // Ten columns; the progress bar spans all ten, so it takes a full row below the editor and
        // buttons.
        macGroup.setLayout(new GridLayout(10, false));

        macAddressField = new MacAddressEditor(macGroup, "MAC Address");

        readMacButton = new Button(macGroup, SWT.NONE);
        readMacButton.setText("Read MAC address");
        readMacButton.addListener(SWT.Selection, new ReadMacButtonListener(this));

        writeMacButton = new Button(macGroup, SWT.NONE);
        writeMacButton.setText("Write MAC address");
        writeMacButton.addListener(SWT.Selection, new WriteMacButtonListener(
                this));

        macProgress = new ProgressBar(macGroup, SWT.NONE);
        gridData = new GridData(SWT.FILL);
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalSpan = 10;
        macProgress.setLayoutData(gridData);
        // The range 0 to 100 matches the percentages produced in operationProgress.
        macProgress.setMinimum(0);
        macProgress.setMaximum(100);

        updateButtons();
    }

    /**
     * The bin_file label changes only when the event has a non-null old value that differs from
     * the new one. The or32 label changes only when loadElf accepts the new path. updateButtons
     * runs for every event, so a newly chosen existing bin file enables flashing in COMPLETED
     * mode.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String file, property = event.getProperty();

        if (property.equals(SettingsKey.bin_file.name())) {
            if ((event.getOldValue() != null)
                    && !event.getOldValue().equals(event.getNewValue())) {
                file = (String) event.getNewValue();
                filenameLabel.setText(file);
                filenameLabel.getParent().layout();
            }

        } else if (property.equals(SettingsKey.or32_file.name())) {

            log.debug("property change for " + SettingsKey.or32_file.name()
                    + " received");
            // A path that loadElf rejects leaves the previous label and symbols in place.
            if (orFileWidget.loadElf((String) event.getNewValue())) {
                orFileLabel.setText((String) event.getNewValue());
                orFileLabel.getParent().layout();
            }
        }

        updateButtons();
    }
}
