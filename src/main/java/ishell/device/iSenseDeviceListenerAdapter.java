/*
 * Listener base whose subclasses need only implement receivePacket; the plain-text and operation
 * callbacks do nothing by default.
 */
package ishell.device;

public abstract class iSenseDeviceListenerAdapter implements iSenseDeviceListener {

	public abstract void receivePacket(MessagePacket p);
	
	public void receivePlainText(MessagePlainText p) {}

	public void operationCanceled(Operation operation) {}
	
	public void operationProgress(Operation operation, float progress) {}
	
	public void operationDone(Operation operation, Object result) {}
	
}
