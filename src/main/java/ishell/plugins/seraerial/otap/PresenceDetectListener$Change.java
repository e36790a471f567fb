package ishell.plugins.seraerial.otap;

/**
 * Kinds of change a presence detect listener is told about.
 */
public enum PresenceDetectListener$Change {
	Added, Updated, Removed
}
