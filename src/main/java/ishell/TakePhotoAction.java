package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

/**
 * Action to take a photo from the camera.
 * 
 * @see JpegPlugin
 *
 */
public final class TakePhotoAction extends Action {

    /** The Plugin this Action works with. */
    private JpegPlugin owner;

    /**
     * Creates a new Action.
     * 
     * @param owner
     *            The Plugin this Action works with, must not be null
     */
    public TakePhotoAction(JpegPlugin owner) {
        super();
        this.owner = owner;
        setText("Take photo");
        setToolTipText("Take a picture");
        setImageDescriptor(IconTheme.lookupDescriptor("camera-photo"));
    }

    /**
     * {@inheritDoc}
     * 
     * <p>
     * Sends the take photo command to the attached device.
     * </p>
     */
    public final void run() {

        // Send Take Photo-Command
        byte[] command = new byte[2];
        // The packet type 4 passed to sendPacket also appears as the first command byte.
        command[0] = 4;
        command[1] = 3;
        owner.sendPacket(4, command);
    }
}
