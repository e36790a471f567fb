/*
 * Runs a device reset as an operation thread, finishing with Boolean true on success or null when
 * reset returns false or throws.
 */
package ishell.device.jennic;

import ishell.device.Operation;
import ishell.device.OperationThread;
import ishell.util.Logging;

import org.apache.log4j.Category;

public class ResetTask extends OperationThread {

    private static Category logger = Logging.get(ResetTask.class);

    public ResetTask(JennicConnection connection) {
	super(connection);
    }

    @Override
    public void run() {

	try {
	    boolean resetOk = this.getDevice().reset();

	    logger.info("Resetted device");

	    finish(resetOk ? new Boolean(true) : null);
	} catch (Throwable e) {
	    logger.warn("Error while resetting device: " + e, e);

	    // Because Throwable is caught, the operation is still finished after errors.
	    finish(null);
	}
    }

    @Override
    public final Operation getOperation() {
	return Operation.RESET;
    }
}
