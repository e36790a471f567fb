package ishell.device;

/**
* Enumeration of different operations that can be executed by a device
* 
*/
public enum Operation
{
	/**
	 * NullDevice always reports NONE.
	 */
	NONE,					// No operation
	READ_MAC,			// Used to read the MAC address in a device
	WRITE_MAC,		// Used to write the MAC address in a device
	PROGRAM,
	READ_FLASH,
	WRITE_FLASH,
	RESET;
}
