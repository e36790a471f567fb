package ishell;

/** Unchecked failure. */
public final class RuntimeFailure extends RuntimeException {
}
