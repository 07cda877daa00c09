/*
 * Draws a subset as a step line: between consecutive points it runs horizontally at the earlier y
 * to the new x, then vertically to the new y. Styling, period gaps and painting follow the parent
 * line, and only the building of vertices in drawPolyline differs.
 */
package Graphs;

import java.awt.Color;
import java.awt.Graphics2D;

public class GSubsetColorSquareLine extends GSubsetColorLine {
    public GSubsetColorSquareLine() {
        super();
    }

    public GSubsetColorSquareLine(double period) {
        super(period);
    }

    public GSubsetColorSquareLine(double period, float lsize) {
        super(period, lsize);
    }

    public GSubsetColorSquareLine(double period, float lsize, int lineStyle) {
        super(period, lsize, lineStyle);
    }

    public GSubsetColorSquareLine(double period, float lsize, int lineStyle, Color color) {
        super(period, lsize, lineStyle, color);
    }

    public GSubsetColorSquareLine(double period, Color color) {
        super(period, color);
    }

    @Override
    public GSubsetColorSquareLine clone() {
        // Built as this class so the copy keeps drawing steps.
        GSubsetColorSquareLine subset = new GSubsetColorSquareLine();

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

    @Override
    protected void drawPolyline(Graphics2D g, GViewport viewport, GWindow window) {
        // With no window every value is drawn.
        int min = (window != null) ? getIndex(window.xMin) : 0;
        GVal orig;

        if (!(min >= 0 && min < values.size()))
            return;

        orig = values.get(min);

        int xPoints_Max = 0;

        // As in the parent, the range widens to the nearest values with a different x on each
        // side.
        while (min > 0 && values.get(min).x == orig.x)
            min--;

        int max = (window != null) ? getIndex(window.xMax) : values.size() - 1;

        if (!(max >= 0 && max < values.size()))
            return;

        orig = values.get(max);

        while (values.get(max).x == orig.x && max < (values.size() - 1))
            max++;

        // each point after the first adds a horizontal and a vertical step
        int[] xPoints = new int[((max - min) * 2) + 1];
        int[] yPoints = new int[((max - min) * 2) + 1];

        for (int index_num = min; index_num <= max; index_num++) {
            // A gap restarts the run, so no step joins the points on either side of it.
            if (index_num > 0 && !Double.isNaN(period))
                if (checkPeriod(values.get(index_num).x - values.get(index_num - 1).x - 0.000001 > period)) {
                    if (xPoints_Max > 1)
                        g.drawPolyline(xPoints, yPoints, xPoints_Max);
                    else
                        values.get(index_num - 1).paint(g, viewport, window);

                    xPoints_Max = 0;
                }

            orig = (viewport != null) ? viewport.toViewport(window, values.get(index_num)) : values.get(index_num);

            // The first point of a run starts the path, and each later point adds two vertices:
            // (0, 0) then (2, 5) gives (0, 0), (2, 0), (2, 5).
            if (xPoints_Max == 0) {
                xPoints[xPoints_Max] = (int)Math.round(orig.x);
                yPoints[xPoints_Max] = (int)Math.round(orig.y);

                xPoints_Max++;
            }
            else {
                xPoints[xPoints_Max] = (int)Math.round(orig.x);
                // Horizontal step: the new x at the previous vertex's y.
                yPoints[xPoints_Max] = yPoints[xPoints_Max - 1];

                xPoints_Max++;

                // Vertical step to the new y at the same x.
                xPoints[xPoints_Max] = xPoints[xPoints_Max - 1];
                yPoints[xPoints_Max] = (int)Math.round(orig.y);

                xPoints_Max++;
            }
        }

        if (xPoints_Max > 1)
            g.drawPolyline(xPoints, yPoints, xPoints_Max);
        else
            if (xPoints_Max == 1)
                values.get(max).paint(g, viewport, window);
    }
}
