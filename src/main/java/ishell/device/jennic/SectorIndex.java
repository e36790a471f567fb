/*
 * Indices of four sectors, from first to fourth.
 */
package ishell.device.jennic;

public enum SectorIndex{
    FIRST,
    SECOND,
    THIRD,
    FOURTH
}
