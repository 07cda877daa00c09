package Graphs;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A zone's colours: fills the zone and leaves the foreground set for what is drawn on it.
 */
public class GBackground {
    public Color background, foreground;

    public GBackground(Color background, Color foreground) {
        this.background = background;
        this.foreground = foreground;
    }

    /** Printing draws on white in black. */
    public Color getForeground(boolean needBlackForWhite) {
        return needBlackForWhite ? Color.BLACK : foreground;
    }

    public void paint(Graphics2D g, GViewport viewport, boolean needBlackForWhite) {
        g.setColor(needBlackForWhite ? Color.WHITE : background);
        g.fillRect(viewport.xMin, viewport.yMin, viewport.xMax - viewport.xMin + 1, viewport.yMax - viewport.yMin + 1);
        g.setColor(getForeground(needBlackForWhite));
    }
}
