package ishell.gui;

import ishell.device.MacAddress;
import ishell.util.Logging;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * A widget to edit a MAC address.
 *
 * To get/set the MAC address, call the appropriate getter/setter methods.
 *
 * Note how the focus moves to the next byte field when the user types in
 * two hex digits. After that, all text is written into the next
 * Text field.
 */
public final class MacAddressEditor extends Composite {
    /** The log & debug system. */
    Category logger = Logging.get(this);

    /** The text fields that hold the bytes of the MAC address. */
    Text[] byteFields = new Text[8];

    /** Title of the group (Box). */
    private String groupTitle = "MAC Address";

    /** Current MAC address stored in the text fields of this widget. */
    private MacAddress macAddress = new MacAddress();

    /**
     * Creates a new MacAddressEditor.
     *
     * groupTitle is used as the title in the Group box containing the
     * byte fields.
     *
     * @param parent the parent composite
     * @param groupTitle title of the groupbox containing the byte fields
     */
    public MacAddressEditor(Composite parent, String groupTitle) {
        super(parent, SWT.NONE);
        this.groupTitle = groupTitle;

        buildUi();
    }

    /**
     * Reads the bytes from the byteFields array and returns the current
     * MAC address.
     *
     * @return the current MAC address
     */
    public final MacAddress readMacAddress() {
        byte[] macBytes = new byte[8];
        for (int i = 0; i < byteFields.length; i++) {
            try {
                // Hex "ff" parses to 255, and the byte cast stores it as -1.
                macBytes[i] = (byte) Integer.parseInt(byteFields[i].getText(), 16);
            } catch (NumberFormatException e) {
                // ignore that, macbytes are zeroed by default...
            }
        }

        // The stored instance is overwritten and returned, so every holder of it, including
        // whoever passed it to setMacAddress, sees the new bytes.
        macAddress.setMacBytes(macBytes);

        return macAddress;
    }

    /**
     * Sets the MAC address by filling the individual fields with the
     * MAC address's bytes.
     *
     * @param mac MAC address to apply
     */
    public final void setMacAddress(MacAddress mac) {
        macAddress = mac;
        // The array must hold at least eight bytes, one per field.
        byte[] macBytes = mac.getMacBytes();
        for (int i = 0; i < byteFields.length; i++) {
            // A byte of -1 formats as "ff", so a round trip through readMacAddress keeps the
            // value.
            byteFields[i].setText(String.format("%02x", macBytes[i]));
        }
    }

    /**
     * Adds all widgets to the view.
     */
    private void buildUi() {
        Group macAddressGroup = new Group(this, SWT.SHADOW_IN);
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        macAddressGroup.setLayoutData(gd);
        macAddressGroup.setText(groupTitle);

        // Ten columns keep all eight byte fields on one row.
        GridLayout gl = new GridLayout(10, false);
        macAddressGroup.setLayout(gl);

        for (int i = 0; i < byteFields.length; i++) {
            byteFields[i] = new Text(macAddressGroup, SWT.BORDER | SWT.SINGLE);
            // Two characters per field hold one byte; the Verify listener rejects anything but hex
            // digits.
            byteFields[i].setTextLimit(2);
            byteFields[i].addFocusListener(new SelectAllFocusListener());
            byteFields[i].addListener(SWT.Verify, new HexByteFieldListener(this));

            gd = new GridData();
            gd.verticalAlignment = SWT.FILL;
            gd.grabExcessVerticalSpace = true;
            gd.minimumHeight = 20;
            gd.widthHint = 20;
            byteFields[i].setLayoutData(gd);
        }

        this.setSize(new Point(300, 200));
        GridLayout gridLayout = new GridLayout();
        this.setLayout(gridLayout);
    }
}
