package ishell.plugins.NanoRangeCheck;

/**
 * Three states: off, recording, or waiting.
 */
public enum NanoRangeCheckState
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
