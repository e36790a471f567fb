package ishell.gui;

/**
 * Updates the MAC write progress of a flash loader dialog.
 */
final class WriteProgressUpdater implements Runnable {
	/**
	 * The current progress.
	 */
	private int progress;

	/** Flash loader dialog running this write process. */
	private FlashLoaderPanel owner;

	/**
	 * Constructor creating a WriteProgressUpdater object given as parameters both a dialog and a progress.
	 */
	WriteProgressUpdater(FlashLoaderPanel owner, int progress) {
		this.owner = owner;
		this.progress = progress;
	}

	/**
	 * Updates the MAC write progress bar and status line; on the first progress the dialog switches from waiting to
	 * running.
	 */
	public final void run() {
		// A progress of 0 leaves the dialog waiting. Only a positive value switches it to running
		// and refreshes the buttons.
		if (this.progress > 0 && owner.viewMode == FlashViewMode.WRITE_WAITING) {
			owner.viewMode = FlashViewMode.WRITE_RUNNING;
			owner.updateButtons();
		}
		owner.macProgress.setSelection(this.progress);
		// For example, progress 42 shows "MAC write progress: 42%".
		String msg = String.format("MAC write progress: %d%%", this.progress);
		owner.statusLine.setMessage(msg);
	}
}
