package ishell;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * An array of label/field tuples.
 *
 */
public final class FieldGrid
{
    private JLabel[]       labels     = null;
    private JTextField[]   fields     = null;
    /**
     * The row count is fixed at 14, so the indices 0..13 are valid for getField, setField and
     * setLabel. Other indices throw ArrayIndexOutOfBoundsException.
     */
    private int            rowCount   = 14;

    /**
     * Creates the labels and text fields of all rows.
     */
    public FieldGrid(int deviceId)
    {
        labels	= new JLabel[rowCount];
        fields	= new JTextField[rowCount];

        for (int i = 0; i < rowCount; i++)
        {
            labels[i] = new JLabel();
            fields[i] = new JTextField();
        }
	}

	/**
	 * Accessor
	 */
	public final String getField(int i)
	{
		return fields[i].getText();
	}

	/**
	 * Accessor
	 */
	public final void setField(int i, String text)
	{
		fields[i].setText(text);
	}


    /**
     * Accessor
     */
    public final void setLabel(int i, String label)
    {
        labels[i].setText(label);
        // Setting a label also fixes the preferred size of that row's label and field to 400x200.
        labels[i].setPreferredSize(new Dimension(400,200));
        fields[i].setPreferredSize(new Dimension(400,200));
    }

    /**
     * This method creates a panel holding all labels and text fields.
     *
     * @return Swing panel displaying labels and text fields
     */
    public final JPanel buildPanel(int width, int height)
    {
        JPanel panel = new JPanel();

        for (int i = 0; i < rowCount; i++)
        {
            panel.add(labels[i]);
            panel.add(fields[i]);
        }

        // The grid has rowCount rows and 2 columns. The label-then-field add order puts each label
        // left of its field.
        panel.setLayout(new GridLayout(rowCount,2));
        panel.setPreferredSize(new Dimension(width,height));
        return panel;
    }
}
