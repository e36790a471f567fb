package ishell.gui;

final class DebugDisableListener implements org.eclipse.swt.widgets.Listener {

	private FlashLoaderPanel controller;

	DebugDisableListener(FlashLoaderPanel controller) {
		this.controller = controller;
	}

	public final void handleEvent(org.eclipse.swt.widgets.Event arg0) {
		// Reloads the current .or32 file without a dialog; DebugEnableListener opens another.
		controller.or32FileModel.openFile(false);
	}

}
