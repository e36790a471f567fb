package ishell.gui;

final class DebugEnableListener implements org.eclipse.swt.widgets.Listener {

	private FlashLoaderPanel controller;

	DebugEnableListener(FlashLoaderPanel controller) {
		this.controller = controller;
	}

	public final void handleEvent(org.eclipse.swt.widgets.Event arg0) {
		// Turns debugging on in the or32 file model; DebugDisableListener turns it back off.
		controller.or32FileModel.openFile(true);
	}

}
