/*
 * Toolbar action that asks the SerialMonitorPlugin to switch logging of incoming data on or off
 * and shows the current state through its icon, text and tooltip.
 */
package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Toolbar action to toggle logging.
 */
public final class LogToggleAction extends Action {
private boolean recording = false;
private ImageDescriptor recordIcon = IconTheme.lookupDescriptor("media-record");
private ImageDescriptor stopIcon = IconTheme.lookupDescriptor("media-playback-stop");
private SerialMonitorPlugin toggler;

public LogToggleAction(SerialMonitorPlugin monitor) {
	super();
	
	toggler = monitor;
	
	this.setImageDescriptor(recordIcon);
	setText("Log on");
	setToolTipText("Writes incoming data to a file.");
}

/**
 * Toggle logging of incoming data to a file.
 */
public final void run() {
	// The local state and the labels change only when the plugin reports success for the requested
	// state; on failure the action stays as it was.
	if( toggler.toggleLogFile(!recording) ) {
		recording = !recording;
		setImageDescriptor(recording ? stopIcon : recordIcon);
		setText(recording ? "Log off" : "Log on");
		setToolTipText(recording ? "Stops logging" : "Writes incoming data to a file");
	}
}
}
