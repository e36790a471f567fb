/*
 * Holds a fixed array of Swing buttons that are labelled and wired one index at a time, then laid
 * into a new panel on each createPanel call.
 */
package ishell;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A fixed number of Swing buttons. Each button's action command is its label, the same String
 * object, since NodeController compares commands with ==.
 */
public final class ButtonPanel
{
	private JButton[] buttons;

	public ButtonPanel(int count)
	{
		buttons = new JButton[count];
		for (int i = 0; i < count; i++)
			buttons[i] = new JButton();
	}

	/**
	 * i must be below the count given to the constructor, or the array access throws. Calling this
	 * twice for the same index adds a second listener, which then fires as well.
	 */
	public void configureButton(int i, String label, ActionListener listener)
	{
		buttons[i].setText(label);
		buttons[i].setActionCommand(label);
		buttons[i].addActionListener(listener);
	}

	/**
	 * @param style 0: the buttons in one row, otherwise in rows of two
	 */
	public JPanel createPanel(int style)
	{
		// GridLayout(1, 0) puts every button in one row. GridLayout(0, 2) adds rows as needed, for
		// example five buttons give three rows with one cell empty.
		JPanel panel = new JPanel(style == 0 ? new GridLayout(1, 0) : new GridLayout(0, 2));
		for (JButton b : buttons)
			panel.add(b);
		return panel;
	}
}
