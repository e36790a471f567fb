package ishell.gui;

/**
 * Updates the flash progress of a flash loader dialog.
 */
final class FlashProgressUpdater implements Runnable {
	/**
	 * The current progress.
	 */
	private int progress;

	/* Flash loader dialog running this flash process. */
	private FlashLoaderPanel owner;

	/**
	 * Constructor creating a FlashProgressUpdater object given as parameters both a dialog and a progress.
	 */
	FlashProgressUpdater(FlashLoaderPanel owner, int progress) {
		this.owner = owner;
		this.progress = progress;
	}

	/**
	 * Updates the flash progress bar and status line; on the first progress the dialog switches from waiting to
	 * running.
	 */
	public final void run() {
		// A progress of 0 leaves the dialog waiting. Only a positive value switches it to running
		// and refreshes the buttons.
		if (this.progress > 0 && owner.viewMode == FlashViewMode.FLASH_WAITING) {
			owner.viewMode = FlashViewMode.FLASH_RUNNING;
			owner.updateButtons();
		}
		owner.flashProgress.setSelection(this.progress);
		// For example, progress 42 shows "Flash progress: 42%".
		String msg = String.format("Flash progress: %d%%", this.progress);
		owner.statusLine.setMessage(msg);
	}
}
