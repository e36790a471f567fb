package ishell.plugins.NanoRangeCheck;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

/**
 * Opens ranging project
 */
public final class OpenProjectAction extends Action
{

  /**
   * Constructs action
   */
  public OpenProjectAction()
  {
    // Label, tooltip and the themed "document-open" icon this action shows on the toolbar.
    this.setText("Open Project");
    this.setToolTipText("Open Project File");
    this.setImageDescriptor(IconTheme.lookupDescriptor("document-open"));
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.action.Action#run()
   */
  public final void run()
  {
  }
}
