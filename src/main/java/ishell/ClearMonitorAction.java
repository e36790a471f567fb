/*
 * A toolbar action labelled Clear; running it empties the logText widget of the serial monitor
 * plugin passed to the constructor.
 */
package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

public final class ClearMonitorAction extends Action {
	
	private SerialMonitorPlugin monitor;
	
	public ClearMonitorAction(SerialMonitorPlugin monitor) {
		super();
		
		this.monitor = monitor;
		this.setImageDescriptor(IconTheme.lookupDescriptor("edit-clear"));
		this.setText("Clear");
		this.setToolTipText("Clear monitor window");
	}
	
	public final void run() {
		monitor.logText.setText("");
	}
}
