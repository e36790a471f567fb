/*
 * Drives DetailsPanel's message history through its listeners and checks that it persists through
 * Settings. Making a new Settings on the same file acts as a restart, and panel() then builds a
 * fresh panel on it.
 */
package ishell;

import static org.junit.Assert.*;

import ishell.util.Settings;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class DetailsPanelTest
{
	private static DetailsPanel panel()
	{
		DetailsPanel p = new DetailsPanel();
		p.createContents(new Shell(Display.getDefault()));
		return p;
	}

	/**
	 * Depth-first search for the first Text; on a match the nested call runs twice, once to test
	 * and once to return.
	 */
	private static Text findText(Composite c)
	{
		for (Control child : c.getChildren())
		{
			if (child instanceof Text) return (Text) child;
			if (child instanceof Composite && findText((Composite) child) != null) return findText((Composite) child);
		}
		return null;
	}

	@Test
	public void historySaveAndRemoveSurviveRestart() throws Exception
	{
		File file = File.createTempFile("details", ".conf");
		// Deleted so the first Settings starts from nothing; each save writes the file afresh.
		file.delete();
		new Settings(file);
		DetailsPanel p = panel();
		p.messageField.setText("4 04 03");
		// answers the title dialog: title "photo", OK
		Display.getDefault().timerExec(300, () -> {
			for (Shell s : Display.getDefault().getShells())
				if ("Message Title".equals(s.getText()))
				{
					findText(s).setText("photo");
					s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
				}
		});
		new EditMessageListener(p).handleEvent(null);
		Settings.instance().save();

		// Reloading shows the title and message were written to the file, not only held in memory.
		new Settings(file);
		p = panel();
		assertArrayEquals(new String[] { "photo" }, p.historyCombo.getItems());
		assertEquals("4 04 03", p.messages.get("photo"));
		p.messageField.setText("4 04 03");
		new RemoveHistoryListener(p).handleEvent(null);
		Settings.instance().save();

		new Settings(file);
		// After the remove is saved, a reload finds no history.
		assertEquals(0, panel().historyCombo.getItemCount());
	}

	@Test
	public void titleValidatorKeepsTheStoredFormReadable() throws Exception
	{
		File file = File.createTempFile("details", ".conf");
		new Settings(file);
		DetailsPanel p = panel();
		// An existing title, so reusing it is rejected below.
		p.messages.put("old", "1 00");
		TitleValidator v = new TitleValidator(p);
		p.messageField.setText("4 04 03");
		// isValid returns null for an acceptable title and a message otherwise; blank titles,
		// commas, colons and duplicates are refused.
		assertNull(v.isValid("new"));
		assertNotNull(v.isValid(" "));
		assertNotNull(v.isValid("a,b"));
		assertNotNull(v.isValid("a:b"));
		assertNotNull(v.isValid("old"));
		// A colon in the message text makes even a new title invalid.
		p.messageField.setText("4 0a:0b");
		assertNotNull(v.isValid("new"));
	}
}
