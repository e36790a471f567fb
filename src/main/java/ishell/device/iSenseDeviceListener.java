/*
 * Callbacks for received packets or plain text, and for an operation's cancellation, completion
 * and progress.
 */
package ishell.device;

public interface iSenseDeviceListener {
	
	public void receivePacket(MessagePacket p);
	
	public void receivePlainText(MessagePlainText p);

	public void operationCanceled(Operation operation);

	public void operationDone(Operation operation, Object result);

	public void operationProgress(Operation operation, float progress);
	
}
