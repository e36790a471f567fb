/*
 * Declares an unchecked exception with no members of its own, so it can be thrown without a throws
 * clause and only through its default constructor.
 */
package ishell;

public final class ApplicationRuntimeException extends RuntimeException {

}
