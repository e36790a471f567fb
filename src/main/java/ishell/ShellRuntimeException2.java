/*
 * Unchecked exception with no fields or message of its own.
 */
package ishell;

@SuppressWarnings("serial")
public final class ShellRuntimeException2 extends RuntimeException {}
