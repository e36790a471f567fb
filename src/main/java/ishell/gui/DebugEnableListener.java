package ishell.gui;

final class DebugEnableListener implements org.eclipse.swt.widgets.Listener {

	private FlashLoaderPanel controller;

	DebugEnableListener(FlashLoaderPanel controller) {
		this.controller = controller;
	}

	public final void handleEvent(org.eclipse.swt.widgets.Event arg0) {
		// Opens an .or32 file through the dialog; DebugDisableListener reloads the current one.
		controller.or32FileModel.openFile(true);
	}

}
