/*
 * Message modes; a settings index selects one by its position.
 */
package ishell.device;

public enum MessageMode
{
	PACKETS, PLAIN;
}
