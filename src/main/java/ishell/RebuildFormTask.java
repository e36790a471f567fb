/*
 * Rebuilds the JpegPlugin's scrolled form of image buttons. It disposes any earlier form, creates
 * a new one in a layout of at most two columns, and adds one bordered button per ImageItem in
 * owner.items, each with a SaveImageListener. It replaces the owner's form field and creates SWT
 * widgets, so it has to run on the display thread.
 */
package ishell;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.forms.widgets.ColumnLayout;

final class RebuildFormTask implements Runnable
{
	final JpegPlugin owner;
	
	RebuildFormTask(JpegPlugin owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Called by GUI to rebuild image-button-form
	 */
	public final void run()
	{
		// Disposing the old form also disposes its buttons, and with them their images.
		if(owner.form != null) owner.form.dispose();
		owner.form = owner.toolkit.createScrolledForm(owner.container);
    	owner.form.setLayoutData(new GridData(GridData.FILL_BOTH));
    	ColumnLayout layout = new ColumnLayout();
    	layout.maxNumColumns = 2;
    	owner.form.getBody().setLayout(layout);
        for (Iterator iter = owner.items.iterator(); iter.hasNext();)
        {
            ImageItem element = (ImageItem) iter.next();
            Button button = owner.toolkit.createButton(owner.form.getBody(), "", SWT.BORDER);                     
            Image image = new Image(owner.container.getDisplay(), element.getImage());
			button.setImage(image);
			// The image goes with its button when a rebuild disposes the old form.
			button.addDisposeListener(e -> image.dispose());
            button.setSize(new Point(image.getBounds().width, image.getBounds().height));
            button.addMouseListener(new SaveImageListener(this, element));
        }            
        // Layout, redraw and update make the new buttons show at once.
        owner.container.layout();
        owner.container.redraw();
        owner.container.update();        
	}
	
}
