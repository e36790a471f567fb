/*
 * Two serial port modes: normal operation and programming.
 */
package ishell.device.jennic;

enum ComPortMode {
	
	Normal,
	Program;
	
}
