package ishell.plugins.NanoRangeCheck;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/** Dialog listener. */
final class OkCancelListener implements Listener
{

	/** The shell. */
	private Shell shell;

	/** The dialog. */
	private RangeDialog dialog;

	/**
	 * Instantiates a new ok cancel listener.
	 * 
	 * @param dialog
	 *            the dialog
	 * @param shell
	 *            the shell
	 */
	OkCancelListener(RangeDialog dialog, Shell shell)
	{
		this.dialog = dialog;
		this.shell = shell;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public final void handleEvent(Event event)
	{

		/* maybe someone has pressed the cancel button anyways */
		if (event.widget == dialog.cancelButton)
			dialog.entry = null;

		// On Cancel the entry is null and nothing is added, so the caller gets whatever results
		// already held.
		if (event.widget == dialog.okButton)
		{
			// A range that does not read as numbers keeps the dialog open and the entry as it was.
			try
			{
				for (String part : dialog.rangeText.getText().split(":"))
					Double.parseDouble(part);
			}
			catch (NumberFormatException e)
			{
				return;
			}
			dialog.entry.setNodeId(dialog.idText.getText());
			dialog.entry.setType(dialog.typeText.getText());
			dialog.entry.setMacAddress(dialog.macAddressField.readMacAddress());

			
			// "a:b:c" adds one entry per range from a up to b in steps of c. For example,
			// "1:3:0.5" gives 1, 1.5, 2, 2.5 and 3. Any other part count, or a step that is not
			// positive, adds nothing.
			if (dialog.rangeText.getText().contains(":")){

				String[] rangeParts = dialog.rangeText.getText().split(":");

				if (rangeParts.length == 3){
					dialog.firstRange = Double.parseDouble(rangeParts[0]);
					dialog.lastRange = Double.parseDouble(rangeParts[1]);
					dialog.stepRange = Double.parseDouble(rangeParts[2]);

					System.out.println(dialog.firstRange  +":"+ dialog.lastRange +":"+ dialog.stepRange);

					for (double i = dialog.firstRange ; dialog.stepRange > 0 && i <= dialog.lastRange; i+= dialog.stepRange){				

						dialog.entry.setNodeId(dialog.idText.getText());
						dialog.entry.setType(dialog.typeText.getText());
						dialog.entry.setMacAddress(dialog.macAddressField.readMacAddress());
						dialog.entry.setRealRange(i);
						dialog.results.add(new NodeEntry(dialog.entry));
					}
				}

			} else{
				// A plain number adds the edited entry itself, not a copy.
				dialog.entry.setRealRange(Double.parseDouble(dialog.rangeText.getText()));
				dialog.results.add(dialog.entry);

			}



		}

		// Closing disposes the shell, which ends the event loop in openDialog.
		shell.close();

	}
}
