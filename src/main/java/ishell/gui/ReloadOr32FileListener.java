/*
 * Forwards any widget event to the panel's or32FileModel as openFile(false); nothing in the event
 * itself is read.
 */
package ishell.gui;

final class ReloadOr32FileListener implements org.eclipse.swt.widgets.Listener {

	private FlashLoaderPanel controller;

	ReloadOr32FileListener(FlashLoaderPanel controller) {
		this.controller = controller;
	}

	public final void handleEvent(org.eclipse.swt.widgets.Event arg0) {
		// Reloads the current .or32 file without a dialog; OpenOr32FileListener opens another.
		controller.or32FileModel.openFile(false);
	}

}
