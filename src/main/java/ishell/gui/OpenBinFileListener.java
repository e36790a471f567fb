/*
 * Hands a widget event to the panel's binFileModel by calling its run method; nothing in the event
 * itself is read.
 */
package ishell.gui;

import org.eclipse.swt.widgets.Listener;

final class OpenBinFileListener implements Listener {

	private FlashLoaderPanel controller;

	OpenBinFileListener(FlashLoaderPanel controller) {
		this.controller = controller;
	}

	/**
	 * run() is called directly, so it executes on the thread that delivers the event.
	 */
	public final void handleEvent(org.eclipse.swt.widgets.Event arg0) {
		// Run the model
		controller.binFileModel.run();
	}

}
