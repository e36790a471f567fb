package ishell;

/** Checked failure. */
public final class CheckedFailure extends Exception {
}
