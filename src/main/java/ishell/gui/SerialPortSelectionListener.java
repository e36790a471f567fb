/*
 * Copies the serial port combo's text into the dialog's serialPort field whenever an entry is
 * selected. The dialog reference is the only state the listener holds, and the other selection
 * events fall back to SelectionAdapter's empty handlers.
 */
package ishell.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * An event listener that reacts to the user choosing a serial port.
 *
 * The chosen text is stored as the panel's serial port.
 */
public final class SerialPortSelectionListener extends SelectionAdapter {
    /** The panel this component is a part of. */
    private PreferencesDialog panel;

    /**
     * Creates a SelectionListener for the serial port selection.
     *
     * @param panel the panel this component is a part of
     */
    public SerialPortSelectionListener(PreferencesDialog panel) {
        // The adapter supplies an empty widgetDefaultSelected, so only widgetSelected is
        // overridden.
        super();
        this.panel = panel;
    }

    /**
     * Called when an item is selected.
     *
     * @param e event
     */
    public final void widgetSelected(SelectionEvent e) {
        // The text is copied only when an entry is selected. Text typed into the combo without a
        // selection event does not reach the panel.
        panel.serialPort = panel.serialPortCombo.getText();
    }
}
