package ishell;

import java.util.Comparator;

/**
 * Compares device IDs.
 *
 */
final class DeviceIdComparator implements Comparator {

    /**
     * {@inheritDoc}
     * 
     * <p>
     * Compares according to the the device IDs of the given DeviceLog objects.
     * </p>
     */
    public final int compare(Object one, Object other) {

        DeviceLog left = (DeviceLog) one;
        DeviceLog right = (DeviceLog) other;
        // Negative, zero or positive as the left device ID is below, equal to or above the right
        // one.
        return left.getDeviceId() - right.getDeviceId();
    }

}
