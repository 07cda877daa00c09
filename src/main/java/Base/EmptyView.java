/*
 * Shows the setup's text beneath its icon in a centred label, over the setup's background image
 * stretched to the panel's size.
 */
package Base;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The placeholder a view shows while it loads, or with a message.
 */
public class EmptyView extends JPanel
{
    private final EmptySetupView setup;
    private final JLabel label;

    public EmptyView(EmptySetupView setup)
    {
        super(new BorderLayout());
        this.setup = setup;
        label = new JLabel(setup.text, setup.icon, JLabel.CENTER);
        label.setVerticalTextPosition(JLabel.BOTTOM);
        label.setHorizontalTextPosition(JLabel.CENTER);
        add(label, BorderLayout.CENTER);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // Drawn after super.paintComponent so the image covers the plain fill; the label, as a
        // child, paints afterwards on top of it.
        if (setup.background != null) g.drawImage(setup.background.getImage(), 0, 0, getWidth(), getHeight(), this);
    }

    /** Stops the icon's animation. */
    public void frozenView(boolean frozen)
    {
        label.setIcon(null);
    }
}
