/*
 * Toolbar action that asks for a project file with an SWT open dialog and loads it into the owning
 * plugin through openProject.
 */
package ishell.plugins.NanoRangeCheck;

import ishell.util.IconTheme;
import ishell.util.Logging;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Opens ranging project
 */
public final class OpenProjectAction extends Action
{
  private NanoRangeCheckPlugin owner;

  /**
   * Constructs action
   */
  public OpenProjectAction(NanoRangeCheckPlugin owner)
  {
    this.owner = owner;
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
    FileDialog dialog = new FileDialog(owner.container.getShell(), SWT.OPEN);
    // The first filter shows the .properties files that saveProject writes; "*" shows all files.
    dialog.setFilterExtensions(new String[] { "*.properties", "*" });
    String path = dialog.open();
    // A null path means the dialog was cancelled, and nothing is changed.
    if (path != null)
    {
      try
      {
        owner.openProject(new File(path));
      }
      catch (Exception e)
      {
        // Every exception, parse errors included, is logged with the path and not passed to the
        // UI.
        Logging.get(this).error("Project file " + path + ": " + e, e);
      }
    }
  }
}
