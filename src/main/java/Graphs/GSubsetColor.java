/*
 * A subset with one colour, black by default, that paints a mark for each value. Both shorter
 * paint overloads call the first one, which draws nothing for a null colour and swaps white for
 * black when needBlackForWhite is set.
 */
package Graphs;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A subset drawn in one colour; this one draws each value's mark.
 */
public class GSubsetColor extends GSubset {
    public Color color = Color.BLACK;

    public GSubsetColor() {
        super();
    }

    public GSubsetColor(Color color) {
        super();
        this.color = color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void paint(Graphics2D g, GViewport viewport, GWindow window, Color color, boolean needBlackForWhite) {
        if (color == null)
            return;

        g.setColor((needBlackForWhite && color.equals(Color.WHITE)) ? Color.BLACK : color);

        for (GVal val : values)
            val.paint(g, viewport, window);
    }

    public void paint(Graphics2D g, GViewport viewport, GWindow window, boolean needBlackForWhite) {
        paint(g, viewport, window, color, needBlackForWhite);
    }

    public void paint(Graphics2D g, boolean needBlackForWhite) {
        // With no viewport or window, each value is painted at its own x and y, as pixels.
        paint(g, null, null, color, needBlackForWhite);
    }
}
