/*
 * Forwards any widget event to the panel's or32FileModel as openFile(true); nothing in the event
 * itself is read.
 */
package ishell.gui;

final class OpenOr32FileListener implements org.eclipse.swt.widgets.Listener {

	private FlashLoaderPanel controller;

	OpenOr32FileListener(FlashLoaderPanel controller) {
		this.controller = controller;
	}

	public final void handleEvent(org.eclipse.swt.widgets.Event arg0) {
		// Opens an .or32 file through the dialog; ReloadOr32FileListener reloads the current one.
		controller.or32FileModel.openFile(true);
	}

}
