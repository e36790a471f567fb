/*
 * Shows a dialog reporting an unexpected error. It has one text field where the user describes the
 * last action and a second field filled with the error message given to the constructor. The
 * button bar is left empty.
 */
package ishell.gui;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ErrorDialog extends TitleAreaDialog {

	private static Logger log = Logger.getLogger(ErrorDialog.class);
	private StyledText errorText = null;
	private StyledText descriptionText = null;
	private String errorMessage;

	public ErrorDialog(Shell shell, String errorMessage) {
		super(shell);
		this.errorMessage = errorMessage;
		log.debug("Error message is: " + errorMessage);
	}

	@Override
	public void create() {
		// The shell and title area exist only after super.create(), so the window title, title and
		// message must be set after this call.
		super.create();

		getShell().setText("iShell error reporting");
		setTitle("An unexpected error has occured.");
		setMessage("Sorry for the inconvenience, the application has been terminated. Please provide this information by e-mail to bugs@support.example\n\n");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		area.setLayout(layout);

		Label label = new Label(area, SWT.NONE);
		label
				.setText("\nInsert a description of your last action that lead to this error");
		descriptionText = new StyledText(area, SWT.MULTI | SWT.WRAP | SWT.BORDER
				| SWT.V_SCROLL);
		// Width and height hints of 500 by 100 and, below, 500 by 200 fix the text fields'
		// preferred sizes rather than letting the content size them.
		descriptionText.setLayoutData(new GridData(500, 100));

		label = new Label(area, SWT.NONE);
		label.setText("This is the reported error");
		errorText = new StyledText(area, SWT.MULTI | SWT.WRAP | SWT.BORDER
				| SWT.V_SCROLL);
		errorText.setLayoutData(new GridData(500, 200));
		errorText.setText(errorMessage);

		return area;
	}

	/**
	 * Creating no buttons replaces the default OK and Cancel pair, so the dialog shows no buttons
	 * at all.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	}

	@Override
	public void okPressed() {
		super.okPressed();
	}
}
