package JControls;

import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One variable's field: a check box with its name, to select it, and its value, a text or an image.
 */
public class JValue extends JPanel
{
    private final String id;
    private final JCheckBox check;
    private final JLabel value = new JLabel();

    public JValue(String id, String name)
    {
        super(new GridLayout(1, 2));
        this.id = id;
        check = new JCheckBox(name);
        add(check);
        add(value);
    }

    public String getId()
    {
        return id;
    }

    /** The variable's name. */
    public String getText()
    {
        return check.getText();
    }

    public boolean isSelected()
    {
        return check.isSelected();
    }

    public void setValue(String text)
    {
        value.setIcon(null);
        value.setText(text);
    }

    public void setValue(ImageIcon icon)
    {
        value.setText(null);
        value.setIcon(icon);
    }
}
