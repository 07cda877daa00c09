package Graphs;

import java.awt.Graphics2D;

/**
 * One point of a subset, in world coordinates (x is epoch milliseconds).
 */
public class GVal {
    public double x, y;

    public GVal(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public GVal clone() {
        return new GVal(x, y);
    }

    /**
     * A 3-px dot where the value falls; filled, so the line's dash pattern doesn't hide it.
     */
    public void paint(Graphics2D g, GViewport viewport, GWindow window) {
        GVal val = (viewport != null) ? viewport.toViewport(window, this) : this;

        g.fillRect((int)Math.round(val.x) - 1, (int)Math.round(val.y) - 1, 3, 3);
    }
}
