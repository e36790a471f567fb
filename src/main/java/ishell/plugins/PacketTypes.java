/*
 * Declares a public class with no members.
 */
package ishell.plugins;

public class PacketTypes {
}
