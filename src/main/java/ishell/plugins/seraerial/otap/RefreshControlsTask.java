/*
 * Brings the status label, buttons and filename label in line with the plugin's current state;
 * because it touches SWT widgets, it must run on the display thread.
 */
package ishell.plugins.seraerial.otap;

final class RefreshControlsTask implements Runnable {

	private OtapConfigDialog view;

	RefreshControlsTask(final OtapConfigDialog view) {
		this.view = view;
	}

	public void run() {
		// Nothing is updated until both buttons have been created.
		if (this.view.presenceButton == null
				|| this.view.actionButton == null)
			return;

		this.view.statusLabel.setText(this.view.plugin.getStatusText());
		this.view.statusLabel.pack(true);
		this.view.statusLabel.getParent().layout();

		switch (this.view.plugin.getState()) {

		case None:

			this.view.presenceButton.setEnabled(true);
			this.view.presenceButton.setText("Start presence detection");

			this.view.actionButton.setEnabled(false);
			this.view.actionButton.setText("[Presence detect first]");
			// A null filename leaves the label showing only its prefix.
			if (this.view.plugin.getFilename() != null) {
				this.view.filenameLabel.setText("Filename: "
						+ this.view.plugin.getFilename());
			} else {
				this.view.filenameLabel.setText("Filename: ");

			}
			this.view.filenameLabel.pack();
			this.view.filenameLabel.getParent().layout();
			break;

		case PresenceDetect:

			this.view.presenceButton.setEnabled(true);
			this.view.presenceButton.setText("Stop presence detection");

			// With no devices yet, the action button keeps whatever state it had before.
			if (this.view.getDevices().size() > 0) {
				this.view.actionButton.setEnabled(true);
				this.view.actionButton.setText("Start");
			}

			break;

		// During either transfer state, presence detection is locked and the action button offers
		// only Stop.
		case OtapInit:
		case Otap:

			this.view.presenceButton.setEnabled(false);
			this.view.presenceButton.setText("[Presence detection disabled]");

			this.view.actionButton.setEnabled(true);
			this.view.actionButton.setText("Stop");

			break;

		default:
			break;
		}
	}
}
