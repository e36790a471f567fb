/*
 * Creates the plugin's clear, open, save and new-project actions once, each bound to the same
 * owner, and exposes them as public fields.
 */
package ishell.plugins.NanoRangeCheck;

public final class ActionHolder
{
	public ClearDataAction clearAction;
	public OpenProjectAction openAction;
	public SaveProjectAction saveAction;
	public NewProjectAction newProjectAction;

	public ActionHolder(NanoRangeCheckPlugin owner)
	{
		/* Local menu element assignment. */
		clearAction = new ClearDataAction(owner);
		openAction = new OpenProjectAction(owner);
		saveAction = new SaveProjectAction(owner);
		newProjectAction = new NewProjectAction(owner);
	}
}
