package ishell;

import ishell.plugins.seraerial.SerAerialPacket;
import ishell.util.Tools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

/**
 * A runnable which prints the base status of a given <code>BaseStatusPanel</code>.
 * The use of a separate class is required in order to handle
 * {@link ishell.plugins.seraerial.SerAerialPacket} instances within the asynchronous
 * GUI event loop.
 * <br><br>
 *
 */

final class BaseStatusUpdate implements Runnable
{       
    
    /** a stored <code>SerAerialPacket</code> instance */
    private SerAerialPacket packet;
    
    /** The panel holding the data */
    private BaseStatusPanel base;
    
    /** 
     * Construct the runnable
     * 
     * @param base the panel holding the data
     * @param packet the packet the data came from
     */
    BaseStatusUpdate(BaseStatusPanel base, SerAerialPacket packet) 
    {
        this.base = base;
        this.packet = packet;
    }

    /**
     * Prints the received information to the status log of the parent,
     * highlighted if one of the IO lines is set.
     * 
     */
    public final void run()
    {
    	// insert the received information into the GUI
        StyleRange range = null;
        // The line is drawn red on white only when either IO line is nonzero; otherwise a null
        // range gives plain text.
        if(base.io0 != 0 || base.io1 != 0)
        {
            range = new StyleRange();
            range.background = base.parent.container.getDisplay().getSystemColor(SWT.COLOR_WHITE);
            range.foreground = base.parent.container.getDisplay().getSystemColor(SWT.COLOR_RED);
        }
        // The panel's fields are read when run executes, not when the task is created, so they may
        // be newer than this packet. Only the source address comes from the packet.
        base.parent.gui.appendStyledMessage("Base[" + Tools.toHexString(packet.getSrc()) + "]: V=" + base.baseSupplyVoltage + ", Lock=" + Tools.toHexString(base.partner) + ", Io0=" + base.io0 + ", Io1=" + base.io1
        		+ ", trailerMV=" + base.trailerMillivolt + ", trailerThresh=" + base.trailerThreshold, range);
    }
}
