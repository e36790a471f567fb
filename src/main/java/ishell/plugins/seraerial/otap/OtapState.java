/*
 * States that the OTAP plugin's worker loops poll to know when to stop.
 */
package ishell.plugins.seraerial.otap;

/**
 * Plugin states; the dialog lays out OtapInit and Otap the same way.
 */
public enum OtapState {
	None, PresenceDetect, OtapInit, Otap
}
