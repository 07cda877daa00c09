package JControls;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * A menu item that carries an object of its own.
 */
public class JMenuItemEx extends JMenuItem
{
    private final Object info;

    public JMenuItemEx(String text, Icon icon, Object info)
    {
        super(text, icon);
        this.info = info;
    }

    public Object getInfo()
    {
        return info;
    }
}
