package Base;

import javax.swing.ImageIcon;

/**
 * What the placeholder view shows: a text and an icon (either may be null) over a background image.
 */
public class EmptySetupView extends AbstractSetupView
{
    protected String text;
    protected ImageIcon icon;
    protected ImageIcon background;

    public EmptySetupView(String text, ImageIcon icon, ImageIcon background)
    {
        this.text = text;
        this.icon = icon;
        this.background = background;
    }
}
