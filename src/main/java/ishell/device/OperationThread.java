package ishell.device;

import ishell.util.Logging;

import org.apache.log4j.Category;

/**
* Base class for different operation threads
* 
*
*/
public abstract class OperationThread extends Thread
{
	private static Category logger = Logging.get(OperationThread.class);

	private volatile boolean stopRequested = false;

	private Device device;

	/**
	 * Returns the type of operation that is performed in this thread
	 * @return Operation
	 */
	public abstract Operation getOperation();
	
	public abstract void run();
	
	public OperationThread(Device device)
	{
		this.device = device;	
	}

	/**
	 * Only sets the flag. run() must poll isStopRequested() for the thread to end.
	 */
	public final void requestStop()
	{
		stopRequested = true;
	}
		
	public final boolean isStopRequested()
	{
		return stopRequested;
	}
	
	/**
	 * Subclasses call this to hand the result to the device via operationDone, tagged with
	 * getOperation().
	 */
	protected final void finish(Object result)
	{
		logger.debug("Operation is done " + getOperation() + ", result: " + result);
		device.operationDone(getOperation(), result);		
	}

	protected final Device getDevice()
	{
		return device;
	}
	
}
