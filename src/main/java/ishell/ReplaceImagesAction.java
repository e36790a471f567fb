package ishell;

import org.eclipse.jface.action.Action;

/**
 * Toolbar action to switch between replacing and adding images.
 */
public final class ReplaceImagesAction extends Action {
private JpegPlugin owner;

public ReplaceImagesAction(JpegPlugin owner) {
	super("Replace images", Action.AS_CHECK_BOX);
	
	this.owner = owner;
}

/**
 * Update the text and the image mode of the plugin.
 */
public final void run() {
	// JFace flips the check state before run, so this sees the new state. The label names the
	// other mode.
	if( isChecked() ) {
		setText("Add images");
		owner.replaceImages = true;
	} else {
		setText("Replace images");
		owner.replaceImages = false;
	}
}
}
