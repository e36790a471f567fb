/*
 * The three change kinds OtapPlugin reports with each listener call.
 */
package ishell.plugins.seraerial.otap;

/**
 * Kinds of change a presence detect listener is told about.
 */
public enum PresenceChange {
	Added, Updated, Removed
}
