package ishell.plugins.NanoRangeCheck;

/**
 * Three states: off, recording, or waiting.
 */
public enum PluginNanoRangeCheck$State
	{
		/**
		 * Off.
		 */
		None,

		/**
		 * Currently recording.
		 */
		Recording,

		/**
		 * Waiting.
		 */
		Waiting,
	}
