/*
 * An unchecked exception type with no members beyond the default constructor.
 */
package ishell;

public final class ShellRuntimeException extends RuntimeException 
{

}
