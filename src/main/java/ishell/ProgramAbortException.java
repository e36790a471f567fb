/*
 * An unchecked exception with no fields or message of its own.
 */
package ishell;

public final class ProgramAbortException extends RuntimeException { }
