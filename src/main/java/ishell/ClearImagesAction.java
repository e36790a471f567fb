/*
 * Toolbar action that empties the JpegPlugin's image list and redraws its view.
 */
package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

/**
 * Toolbar action that removes all images from the Jpeg Illustrator.
 */
public final class ClearImagesAction extends Action {
	private JpegPlugin owner;

	public ClearImagesAction(JpegPlugin owner) {
		this.owner = owner;
		setText("Clear");
		setToolTipText("Remove all images");
		setImageDescriptor(IconTheme.lookupDescriptor("edit-clear"));
	}

	public final void run() {
		// Only finished images are removed. The chunk buffer of an image that is still arriving is
		// left as it is.
		owner.items.clear();
		owner.refresh();
	}
}
