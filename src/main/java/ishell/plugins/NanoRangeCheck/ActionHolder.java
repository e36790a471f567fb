package ishell.plugins.NanoRangeCheck;

/**
 * Creates one instance of each NanoRangeCheck action and exposes them through public fields.
 */
public final class ActionHolder
{
	public ClearDataAction clearAction;
	public OpenProjectAction fileAction;
	public SaveProjectAction saveAction;
	public NewProjectAction newProjectAction;

	public ActionHolder()
	{
		/* Local menu element assignment. */
		clearAction = new ClearDataAction();
		fileAction = new OpenProjectAction();
		saveAction = new SaveProjectAction();
		newProjectAction = new NewProjectAction();
	}
}
