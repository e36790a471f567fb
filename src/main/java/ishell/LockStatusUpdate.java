package ishell;

import ishell.plugins.seraerial.SerAerialPacket;
import ishell.util.Tools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

/**
 * A runnable which prints the lock status of a given <code>BaseStatusPanel</code>.
 * The use of a separate class is required in order to handle
 * {@link ishell.plugins.seraerial.SerAerialPacket} instances within the asynchronous
 * GUI event loop.
 * <br><br>
 *
 */

final class LockStatusUpdate implements Runnable
{       
	/** a stored <code>SerAerialPacket</code> instance */
    private SerAerialPacket packet;
    
    /** The panel holding the data */
    private BaseStatusPanel base;
    
    /** 
     * Construct the runnable
     * 
     * @param panel the panel holding the data
     * @param packet the packet the data came from
     */
    LockStatusUpdate(BaseStatusPanel panel, SerAerialPacket packet) 
    {
        this.base = panel;
        this.packet = packet;
    }

    /**
     * Prints the received information to the status log of the parent,
     * highlighted if the lock state is set.
     * 
     */
    public final void run()
    {
        StyleRange range = null;
        // The line is drawn green on white only when lockState is nonzero; otherwise a null range
        // gives plain text.
        if(base.lockState != 0)
        {
            range = new StyleRange();
            range.background = base.parent.container.getDisplay().getSystemColor(SWT.COLOR_WHITE);
            range.foreground = base.parent.container.getDisplay().getSystemColor(SWT.COLOR_GREEN);            
        }
        // The panel's fields are read when run executes; only the source address comes from this
        // packet.
        base.parent.gui.appendStyledMessage("Lock[" + Tools.toHexString(packet.getSrc()) + "]: V=" + base.lockSupplyVoltage + ", Truck=" + Tools.toHexString(base.lockPartner) + ", lockState=" + base.lockState, range);
    }
}
