/*
 * One-method callback through which OtapPlugin hands a Device and its kind of change to the view.
 */
package ishell.plugins.seraerial.otap;

/**
 * Told by OtapPlugin when a node answers for the first time (Added), when its status or progress
 * changes (Updated) and when it stopped answering (Removed). Called from the plugin's threads.
 */
public interface PresenceDetectListener {
	void presenceChanged(Device device, PresenceChange change);
}
