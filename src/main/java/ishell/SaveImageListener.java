/*
 * On mouse release, asks for a save path and hands it to a SavableImage; the other mouse events
 * are ignored.
 */
package ishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.FileDialog;

final class SaveImageListener implements MouseListener {
	private SavableImage target;
	private RebuildFormTask owner;
	
	SaveImageListener(RebuildFormTask owner, SavableImage target) {
		this.owner = owner;
		this.target = target;
	}
	
	public final void mouseDoubleClick(MouseEvent event) { /*ignore*/ }
	public final void mouseDown(MouseEvent event) { /*ignore*/ }
	public final void mouseUp(MouseEvent event) {
        // The dialog's shell comes from the owner's owner's container.
        FileDialog fd = new FileDialog(owner.owner.container.getShell(), SWT.SAVE);
        fd.setText("Save image or cancel");
		fd.setFileName("image.jpg");
		String filePath = fd.open();
		// A cancelled dialog returns null, so nothing is saved.
		if(filePath != null) {
			target.saveImage(filePath);
		}
	}
}
