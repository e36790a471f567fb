package ishell.plugins.seraerial.otap;

/**
 * Plugin states; the dialog lays out OtapInit and Otap the same way.
 */
public enum PluginOtap$State {
	None, PresenceDetect, OtapInit, Otap
}
