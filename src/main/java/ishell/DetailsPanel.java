/*
 * Builds a three-column SWT tab: a history combo with Remove, a message editor with Save, a Send
 * button, and a plugin list beside a read-only description. changeHandler parses the editor's text
 * into the type and payload fields. The Send listener reads those fields when it is clicked, and
 * updateView enables Send and Remove from them and from the messages map. The listener classes
 * reach the widgets and the map through this panel's package-visible fields. init builds the
 * widgets first and then runs a ReloadTask directly.
 */
package ishell;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * A message editor with a titled history, and the registered plugins with their descriptions.
 * <p>
 * A message is a packet for the node, written as its type and its payload in hex, e.g.
 * "4 04 03"; Send hands it to {@link Plugin#sendPacket(int, byte[])}. Save stores it under a
 * title (TitleValidator) in the "message_history" property, Remove drops the entry that holds the
 * message in the editor; picking a title puts its message into the editor.
 */
public class DetailsPanel extends Plugin
{
	/** The message editor. */
	Text messageField;

	/** Title to message, as stored in "message_history". */
	Map messages;

	/** The titles of the history. */
	Combo historyCombo;

	List itemList;

	Map descriptions = new HashMap();

	Text descriptionText;

	private Button sendButton, removeButton;

	/** The type and payload of the message in the editor; payload null when it is no packet. */
	private int type;
	private byte[] payload;

	/** Reads the editor's text as a packet on every change. */
	Runnable changeHandler = new Runnable()
	{
		public void run()
		{
			// Cleared first, so any failure below leaves payload null and Send disabled. In that
			// case type keeps its previous value.
			payload = null;
			// Splits only at the first run of whitespace, so the type is the first word and
			// everything else is payload. "4 04 03" gives "4" and "04 03".
			String[] parts = messageField.getText().trim().split("\\s+", 2);
			try
			{
				// Inner spaces are dropped, so "04 03" and "0403" read the same. With no second
				// word the payload is empty.
				String hex = parts.length > 1 ? parts[1].replaceAll("\\s", "") : "";
				// An odd digit count drops the last digit here; "040" makes one byte. The length
				// check below then rejects the message.
				byte[] b = new byte[hex.length() / 2];
				// A pair that is not hex throws NumberFormatException, which is caught below, so
				// payload stays null.
				for (int i = 0; i < b.length; i++)
					b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
				// Integer.decode accepts decimal, 0x hex and leading-0 octal, so "0x10" and "16"
				// are the same type and "010" is 8. An empty editor throws here.
				type = Integer.decode(parts[0]);
				// Accepted only with whole bytes and a type from 0 to 255. A lone type such as "5"
				// is a packet with an empty payload.
				if (hex.length() % 2 == 0 && type >= 0 && type <= 0xFF)
					payload = b;
			}
			catch (NumberFormatException e)
			{
			}
		}
	};

	@Override
	public int[] init()
	{
		getTabItem(getName());
		createContents(getTabContainer(false));
		// Runs on the calling thread, after every widget exists, rather than being posted.
		new ReloadTask(this).run();
		return null;
	}

	void createContents(Composite parent)
	{
		// Each row below adds exactly three widgets, using empty labels as fillers, so creation
		// order decides which cell a widget lands in.
		parent.setLayout(new GridLayout(3, false));
		new Label(parent, SWT.NONE).setText("History:");
		historyCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		historyCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		removeButton = new Button(parent, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.addListener(SWT.Selection, new RemoveHistoryListener(this));

		new Label(parent, SWT.NONE).setText("Message:");
		messageField = new Text(parent, SWT.BORDER);
		messageField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		messageField.addModifyListener(new TextChangeListener(this));
		Button save = new Button(parent, SWT.PUSH);
		save.setText("Save...");
		save.addListener(SWT.Selection, new EditMessageListener(this));

		new Label(parent, SWT.NONE);
		sendButton = new Button(parent, SWT.PUSH);
		sendButton.setText("Send");
		// The lambda reads type and payload at click time, so it sends whatever changeHandler last
		// parsed.
		sendButton.addListener(SWT.Selection, e -> sendPacket(type, payload));
		new Label(parent, SWT.NONE);

		itemList = new List(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		itemList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		itemList.addListener(SWT.Selection, new SelectionDescriptionListener(this));
		descriptionText = new Text(parent, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
		descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Button reload = new Button(parent, SWT.PUSH);
		reload.setText("Reload");
		reload.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		reload.addListener(SWT.Selection, new ReloadButtonListener(this));

		// The combo lists the titles in the map's key order.
		messages = getMapProperty("message_history");
		for (Object title : messages.keySet())
			historyCombo.add((String) title);
		// A read-only combo's text is the chosen title, so its message is looked up and put into
		// the editor. Setting the text in turn raises the editor's modify event.
		historyCombo.addListener(SWT.Selection,
				e -> messageField.setText((String) messages.get(historyCombo.getText())));
		// Must run after sendButton and removeButton exist and before updateView, which reads
		// payload.
		changeHandler.run();
		updateView();
	}

	/** The title whose message is the given text, or null. */
	String matchEntry(String text)
	{
		// Linear scan. When two titles hold the same message, the one found first in key order is
		// returned.
		for (Object title : messages.keySet())
			if (text.equals(messages.get(title)))
				return (String) title;
		return null;
	}

	/** Send only a message that is a packet, Remove only one that is in the history. */
	void updateView()
	{
		sendButton.setEnabled(payload != null);
		removeButton.setEnabled(matchEntry(messageField.getText()) != null);
	}

	@Override
	public void receivePacket(MessagePacket packet)
	{
	}

	@Override
	public void shutdown()
	{
	}

	@Override
	public String getName()
	{
		return "Details";
	}

	@Override
	public String getDescription()
	{
		return "Message editor with history, and the plugins' descriptions";
	}
}
