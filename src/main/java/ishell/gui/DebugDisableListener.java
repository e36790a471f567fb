package ishell.gui;

final class DebugDisableListener implements org.eclipse.swt.widgets.Listener {

	private FlashLoaderPanel controller;

	DebugDisableListener(FlashLoaderPanel controller) {
		this.controller = controller;
	}

	public final void handleEvent(org.eclipse.swt.widgets.Event arg0) {
		// Turns debugging off in the or32 file model; DebugEnableListener turns it on.
		controller.or32FileModel.openFile(false);
	}

}
