/*
 * Draws a pie chart inside the viewport given by setViewport, one slice per value from getSlices,
 * sized by the absolute y of each value and laid clockwise from the top. Subclasses supply the
 * slices, title, labels and colours. paint works out the pie's centre and radius and keeps them,
 * and isIn and getValues read those fields, so hit tests find nothing until a paint has run,
 * because radius starts at 0.
 */
package Graphs;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.util.ArrayList;

/**
 * A pie of values in its own viewport: slices proportional to |y|, clockwise from the top, with a
 * title above and a legend at the right.
 */
public abstract class GCheese {
    /**
     * While this is null, paint draws nothing.
     */
    protected GViewport viewport = null;
    protected ArrayList<GValSubset> values = new ArrayList<>();
    protected ZoneXML zone = null;
    // the pie, set by paint
    private int cx, cy, radius = 0;

    public void setViewport(GViewport viewport) {
        this.viewport = viewport;
    }

    public void setValues(ArrayList<GValSubset> values) {
        this.values = values;
    }

    public void setZone(ZoneXML zone) {
        this.zone = zone;
    }

    /** The values drawn as slices (NaN y are left out). */
    protected abstract ArrayList<GValSubset> getSlices();

    protected abstract String getTitle();

    protected abstract String getLabel(GValSubset slice);

    protected abstract Color getColor(GValSubset slice, int index, int count);

    /**
     * Negative values take space like positive ones: y of 3 and -1 give a total of 4, so the
     * slices get 270 and 90 degrees.
     */
    private double getTotal(ArrayList<GValSubset> slices) {
        double total = 0.0;

        for (GValSubset slice : slices)
            total += Math.abs(slice.y);

        return total;
    }

    /**
     * Tests against the circle of the last paint; with radius 0 before any paint, the result is
     * false.
     */
    public boolean isIn(int x, int y) {
        return radius > 0 && (x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius;
    }

    /** The slice under the point, as a list of one (empty when none). */
    public ArrayList<GValSubset> getValues(int x, int y) {
        ArrayList<GValSubset> list = new ArrayList<>();
        ArrayList<GValSubset> slices = getSlices();
        double total = getTotal(slices);

        // A total of zero or less covers an empty slice list or all-zero y, where no slice has an
        // angle.
        if (!isIn(x, y) || total <= 0.0)
            return list;

        // degrees clockwise from the top
        double angle = (450.0 - Math.toDegrees(Math.atan2(cy - y, x - cx))) % 360.0, start = 0.0;

        // atan2 uses cy - y because screen y grows downwards, and 450 minus that angle turns it
        // into degrees clockwise from the top: a point right of the centre gives 90, and one
        // straight above gives 0. Each slice's end angle is accumulated, and the first slice whose
        // end reaches the angle is the hit.
        for (GValSubset slice : slices) {
            start += Math.abs(slice.y) * 360.0 / total;

            if (angle <= start) {
                list.add(slice);
                break;
            }
        }

        return list;
    }

    public void paint(Graphics2D g, boolean needBlackForWhite) {
        if (viewport == null)
            return;

        // the zone's background left its foreground set
        Color fg = g.getColor();
        FontMetrics fm = g.getFontMetrics();
        ArrayList<GValSubset> slices = getSlices();
        double total = getTotal(slices);
        int line = fm.getHeight();
        int width = viewport.xMax - viewport.xMin, height = viewport.yMax - viewport.yMin;
        String title = (zone != null && zone.title != null) ? zone.title + " - " + getTitle() : getTitle();

        // Half of the height left after the title line and 12 px of margin, capped at 30% of the
        // width to leave room for the legend: a 300 by 200 viewport with a 16 px line gives
        // min(86, 90) = 86.
        radius = Math.max(0, Math.min((height - line - 12) / 2, width * 3 / 10));
        cx = viewport.xMin + 8 + radius;
        cy = viewport.yMin + line + 6 + (height - line - 6) / 2;

        g.setColor(fg);
        if (title != null)
            g.drawString(title, viewport.xMin + 8, viewport.yMin + fm.getAscent() + 4);

        // Arc2D measures angles counterclockwise from three o'clock, so 90 is the top, and a
        // negative extent runs clockwise, matching getValues.
        double start = 90.0;
        // The legend block is centred on the pie and starts no higher than the pie's top.
        int legendX = cx + radius + 12, legendY = cy - Math.min(radius, slices.size() * line / 2);

        for (int i = 0; i < slices.size(); i++) {
            GValSubset slice = slices.get(i);
            Color color = getColor(slice, i, slices.size());
            double extent = (total > 0.0) ? Math.abs(slice.y) * 360.0 / total : 0.0;

            g.setColor((needBlackForWhite && color.equals(Color.WHITE)) ? Color.BLACK : color);
            g.fill(new Arc2D.Double(cx - radius, cy - radius, radius * 2, radius * 2, start, -extent, Arc2D.PIE));
            start -= extent;

            // legend rows while they fit in the viewport
            if (legendY + line <= viewport.yMax) {
                // The swatch is filled in the slice colour still set on g.
                g.fillRect(legendX, legendY + 2, line - 4, line - 4);
                g.setColor(fg);
                g.drawString(getLabel(slice) + "  " + String.format("%." + slice.getSubset().yDecimals + "f", slice.y), legendX + line, legendY + fm.getAscent());
                legendY += line;
            }
        }

        g.setColor(fg);
        g.drawOval(cx - radius, cy - radius, radius * 2, radius * 2);
    }
}
