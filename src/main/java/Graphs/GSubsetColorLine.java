/*
 * Draws a subset's values as a connected line in its colour, with a width and a dash pattern
 * chosen by one of five line styles. setLineStyle rebuilds the dash array from the current dash,
 * dot and space lengths, and the length setters patch that array in place. Each paint method sets
 * the colour and stroke, calls drawPolyline and then restores the previous stroke. drawPolyline
 * splits the line wherever consecutive x values lie further apart than the period, unless period
 * is NaN or behaviour is nonzero.
 */
package Graphs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class GSubsetColorLine extends GSubsetColor {
    public final static int LINESTYLE_SOLID = 0;        // solid
    public final static int LINESTYLE_DASH = 1;         // dashed 10 4
    public final static int LINESTYLE_DOT = 2;          // dotted 2 4
    public final static int LINESTYLE_DASH_DOT = 3;     // dashed dotted 10 4 2 4
    public final static int LINESTYLE_DASH_DOT_DOT = 4; // dashed dotted dotted 10 4 2 4 2 4

    /**
     * Dash pattern for BasicStroke, alternating drawn and blank lengths; null gives a solid line.
     */
    private float[] dash = null;

    private float spaceLength = 4.0f;
    private float dashLength = 10.0f;
    private float dotLength = 2.0f;

    protected int lineStyle = LINESTYLE_SOLID;
    /**
     * A width of 0 gives BasicStroke's thinnest line.
     */
    protected float width = 0.0f;

    /**
     * 0 lets the period split the line at gaps; any other value joins all points, see checkPeriod.
     */
    protected int behaviour = 0;

    public GSubsetColorLine() {
        super();
    }

    public GSubsetColorLine(double period) {
        super();
        this.period = period;
    }

    public GSubsetColorLine(double period, float lsize) {
        super();
        this.period = period;
        this.width = lsize;
    }

    public GSubsetColorLine(double period, float lsize, int lineStyle) {
        super();
        this.period = period;
        this.width = lsize;
        setLineStyle(lineStyle);
    }

    public GSubsetColorLine(double period, float lsize, int lineStyle, Color color) {
        super(color);
        this.period = period;
        this.width = lsize;
        setLineStyle(lineStyle);
    }

    public GSubsetColorLine(double period, Color color) {
        super(color);
        this.period = period;
    }

    @Override
    public GSubsetColorLine clone() {
        // The segment lengths are not copied, so setLineStyle builds the copy's dash array from
        // its default lengths.
        GSubsetColorLine subset = new GSubsetColorLine();

        for (GVal val : values)
            subset.addValue(val.clone());

        subset.setColor(color);
        subset.setLineStyle(lineStyle);
        subset.setPeriod(period);
        subset.setYDecimals(yDecimals);
        subset.setWidth(width);
        subset.setBehaviour(behaviour);

        return subset;
    }

    public void setBehaviour(int behaviour) {
        this.behaviour = behaviour;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Gaps sit at every odd index of every pattern; returns whether the length changed.
     */
    public boolean setSpaceLength(float length) {
        if (spaceLength != length) {
            spaceLength = length;

            if (dash != null)
                for (int i = 1;i < dash.length;i += 2)
                    dash[i] = spaceLength;

            return true;
        }

        return false;
    }

    /**
     * The dash comes first in every pattern that has one, so only index 0 changes.
     */
    public boolean setDashLength(float length) {
        if (dashLength != length) {
            dashLength = length;

            // the dotted pattern has no dash
            if (dash != null && lineStyle != LINESTYLE_DOT)
                dash[0] = dashLength;

            return true;
        }

        return false;
    }

    /**
     * Dots sit at index 0 in the dotted pattern and at 2 and 4 after a dash; solid and dashed
     * patterns have none to update.
     */
    public boolean setDotLength(float length) {
        if (dotLength != length) {
            dotLength = length;

            switch (lineStyle) {
                case LINESTYLE_DOT:
                    dash[0] = dotLength;
                    break;

                case LINESTYLE_DASH_DOT:
                    dash[2] = dotLength;
                    break;

                case LINESTYLE_DASH_DOT_DOT:
                    dash[2] = dotLength;
                    dash[4] = dotLength;
                    break;
            }

            return true;
        }

        return false;
    }

    /**
     * Setting the current style again returns false and leaves the array untouched; an unknown
     * style is stored but draws solid.
     */
    public boolean setLineStyle(int style) {
        if (lineStyle != style) {
            lineStyle = style;

            switch (lineStyle) {
                case LINESTYLE_SOLID:
                    dash = null;
                    break;
                case LINESTYLE_DASH:
                    dash = new float[2];
                    dash[0] = dashLength;
                    dash[1] = spaceLength;
                    break;
                case LINESTYLE_DOT:
                    dash = new float[2];
                    dash[0] = dotLength;
                    dash[1] = spaceLength;
                    break;
                case LINESTYLE_DASH_DOT:
                    dash = new float[4];
                    dash[0] = dashLength;
                    dash[1] = spaceLength;
                    dash[2] = dotLength;
                    dash[3] = spaceLength;
                    break;
                case LINESTYLE_DASH_DOT_DOT:
                    dash = new float[6];
                    dash[0] = dashLength;
                    dash[1] = spaceLength;
                    dash[2] = dotLength;
                    dash[3] = spaceLength;
                    dash[4] = dotLength;
                    dash[5] = spaceLength;
                    break;
                default:
                    dash = null;
                    break;
            }

            return true;
        }

        return false;
    }

    /**
     * Passes the gap test through only when behaviour is 0; otherwise no gap splits the line.
     */
    protected boolean checkPeriod(boolean periodic) {
        return (behaviour == 0) ? periodic : false;
    }

    /**
     * Draws the values of the window's x range as one polyline per run without period gaps; a run
     * of a single point is painted by the value itself.
     */
    protected void drawPolyline(Graphics2D g, GViewport viewport, GWindow window) {
        int xPoints_Max = 0;

        // With no window every value is drawn.
        int min = (window != null) ? getIndex(window.xMin) : 0;
        GVal orig;

        if (!(min >= 0 && min < values.size()))
            return;

        orig = values.get(min);

        // Steps back past values sharing the start x to the first earlier value with a different
        // x, so the line enters from just outside the window: for x values [1, 2, 2, 3] and min 2
        // it stops at index 0.
        while (min > 0 && values.get(min).x == orig.x)
            min--;

        int max = (window != null) ? getIndex(window.xMax) : values.size() - 1;

        if (!(max >= 0 && max < values.size()))
            return;

        orig = values.get(max);

        // Likewise steps forward to the first later value with a different x, or to the last
        // value.
        while (values.get(max).x == orig.x && max < (values.size() - 1))
            max++;

        // Sized for the whole range, since a run never holds more points.
        int[] xPoints = new int[(max - min) + 1];
        int[] yPoints = new int[(max - min) + 1];

        for (int index_num = min; index_num <= max; index_num++) {
            if (index_num > 0 && !Double.isNaN(period))
                if (checkPeriod(values.get(index_num).x - values.get(index_num - 1).x - 0.000001 > period)) {
                    if (xPoints_Max > 1)
                        g.drawPolyline(xPoints, yPoints, xPoints_Max);
                    else
                        values.get(index_num - 1).paint(g, viewport, window);

                    xPoints_Max = 0;
                }

            // Without a viewport the raw value coordinates are drawn.
            orig = (viewport != null) ? viewport.toViewport(window, values.get(index_num)) : values.get(index_num);

            xPoints[xPoints_Max] = (int)Math.round(orig.x);
            yPoints[xPoints_Max] = (int)Math.round(orig.y);

            xPoints_Max++;
        }

        // Flushes the last run the same way as at a gap.
        if (xPoints_Max > 1)
            g.drawPolyline(xPoints, yPoints, xPoints_Max);
        else
            if (xPoints_Max == 1)
                values.get(max).paint(g, viewport, window);
    }

    /**
     * Draws in the given colour instead of the subset's own, though a null own colour still skips
     * painting.
     */
    @Override
    public void paint(Graphics2D g, GViewport viewport, GWindow window, Color color, boolean needBlackForWhite) {
        if (values == null || color == null)
            return;

        // White is drawn as black when needBlackForWhite is set.
        g.setColor((needBlackForWhite && color.equals(Color.WHITE)) ? Color.BLACK : color);

        // The caller's stroke is restored afterwards, so this width and dash pattern do not carry
        // into later drawing.
        Stroke backup = g.getStroke();
        g.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));

        drawPolyline(g, viewport, window);
        g.setStroke(backup);
    }

    @Override
    public void paint(Graphics2D g, GViewport viewport, GWindow window, boolean needBlackForWhite) {
        if (values == null || color == null)
            return;

        g.setColor((needBlackForWhite && color.equals(Color.WHITE)) ? Color.BLACK : color);

        Stroke backup = g.getStroke();
        g.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));

        drawPolyline(g, viewport, window);
        g.setStroke(backup);
    }

    /**
     * With no viewport or window, every value is drawn at its raw coordinates.
     */
    @Override
    public void paint(Graphics2D g, boolean needBlackForWhite) {
        if (values == null || color == null)
            return;

        g.setColor((needBlackForWhite && color.equals(Color.WHITE)) ? Color.BLACK : color);

        Stroke backup = g.getStroke();
        g.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));

        drawPolyline(g, null, null);
        g.setStroke(backup);
    }
}
