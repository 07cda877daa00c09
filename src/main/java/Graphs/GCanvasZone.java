/*
 * Draws one time-chart zone. doLayout cuts a plot area out of the viewport, leaving margins for
 * the title and the y axes. paint then fills the background, draws the title, an x grid labelled
 * in local time and one y scale per axis, and finally the coloured subsets, clipped to the plot.
 * The x window comes from the zoom if one is set, else from setWindowX, else from the data, while
 * each axis keeps its own y range. doLayout must run after setViewport and before painting,
 * because plot is null until then and paint, isIn and the pixel lookups do nothing without it.
 */
package Graphs;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * A line/step zone: one or more y axes (GCanvas) over one x window of epoch milliseconds.
 */
public class GCanvasZone {
    private final static int AXIS_WIDTH = 60;
    /** Candidate x grid steps in ms: seconds up to a year. */
    private final static long[] STEPS = {1000L, 2000L, 5000L, 10000L, 15000L, 30000L, 60000L, 120000L, 300000L, 600000L,
        900000L, 1800000L, 3600000L, 7200000L, 10800000L, 21600000L, 43200000L, 86400000L, 172800000L, 604800000L,
        1209600000L, 2592000000L, 7776000000L, 31536000000L};

    public ArrayList<GCanvas> axis = new ArrayList<>();
    public GViewport viewport = null;
    public GBackground background = null;
    public ZoneXML zone = null;
    /** The plotting area inside the viewport, set by doLayout. */
    protected GViewport plot = null;
    /** The window given by the document and the zoomed one; NaN = not set. */
    private double beginX = Double.NaN, endX = Double.NaN;
    private double zoomMin = Double.NaN, zoomMax = Double.NaN;

    public GCanvasZone() {
    }

    /** The copy shares the axes and their subsets. */
    public GCanvasZone(GCanvasZone zone) {
        // A new list holding the same GCanvas objects, so adding an axis to the copy leaves the
        // original unchanged, but changing an axis affects both.
        axis = new ArrayList<>(zone.axis);
        viewport = zone.viewport;
        background = zone.background;
        this.zone = zone.zone;
        plot = zone.plot;
        beginX = zone.beginX;
        endX = zone.endX;
        zoomMin = zone.zoomMin;
        zoomMax = zone.zoomMax;
    }

    public boolean hasZoom() {
        return true;
    }

    public boolean hasMagnifyingGlass() {
        return true;
    }

    public void setViewport(GViewport viewport) {
        this.viewport = viewport;
    }

    public void setWindowX(double begin, double end) {
        beginX = begin;
        endX = end;
    }

    /**
     * Arguments may come in either order; zoom(500, 200) gives the window 200..500.
     */
    public void zoom(double a, double b) {
        zoomMin = Math.min(a, b);
        zoomMax = Math.max(a, b);
    }

    public void unzoom() {
        zoomMin = zoomMax = Double.NaN;
    }

    /** The x window: zoomed, else the document's, else the values' (half an hour each side of a single x). */
    private double[] getRangeX() {
        // Testing zoomMin alone is enough, since zoom always sets both ends and unzoom clears
        // both.
        if (!Double.isNaN(zoomMin))
            return new double[] {zoomMin, zoomMax};

        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;

        for (GCanvas canvas : axis)
            for (GSubset subset : canvas.data.subsets)
                if (!subset.isEmpty()) {
                    // Each subset's first and last x are taken as its extent, so values are
                    // expected in ascending x.
                    min = Math.min(min, subset.values.get(0).x);
                    max = Math.max(max, subset.values.get(subset.values.size() - 1).x);
                }

        if (!Double.isNaN(beginX))
            min = beginX;
        if (!Double.isNaN(endX))
            max = endX;

        // With no data and no document window, min stays at MAX_VALUE above max, which gives the
        // placeholder 0..1.
        if (min > max)
            return new double[] {0.0, 1.0};

        // A single instant becomes a one-hour window: x = T gives T - 1,800,000 to T + 1,800,000
        // ms.
        return (max > min) ? new double[] {min, max} : new double[] {min - 1800000.0, max + 1800000.0};
    }

    public double getWindowXMin() {
        return getRangeX()[0];
    }

    /** The world x under a pixel column. */
    public double toWorldX(int x) {
        double[] range = getRangeX();

        return plot.toWorldX(range[0], range[1], x);
    }

    private GWindow getWindow(GCanvas canvas) {
        double[] x = getRangeX();
        double[] y = canvas.getRangeY();

        return new GWindow(x[0], x[1], y[0], y[1]);
    }

    /** The value's position against each axis. */
    public ArrayList<GVal> toViewport(GVal val) {
        ArrayList<GVal> list = new ArrayList<>();

        if (plot != null)
            for (GCanvas canvas : axis)
                list.add(plot.toViewport(getWindow(canvas), val));

        return list;
    }

    /** The values at the x nearest the pixel's. */
    public ArrayList<GValSubset> getValues(int x, int y) {
        if (!isIn(x, y))
            return new ArrayList<>();

        // Finds, over every subset, the value whose x is nearest the pixel's world x, then gathers
        // all subsets' values at that x; negative indexes are skipped.
        double world = toWorldX(x), best = Double.NaN;

        for (GCanvas canvas : axis)
            for (GSubset subset : canvas.data.subsets) {
                int index = subset.getIndex(world);

                if (index >= 0 && (Double.isNaN(best) || Math.abs(subset.values.get(index).x - world) < Math.abs(best - world)))
                    best = subset.values.get(index).x;
            }

        return Double.isNaN(best) ? new ArrayList<>() : getValues(best);
    }

    public ArrayList<GValSubset> getValues(double x) {
        ArrayList<GValSubset> values = new ArrayList<>();

        for (GCanvas canvas : axis)
            values.addAll(canvas.getValues(x));

        return values;
    }

    /** The index of the first value after val's x in its subset. */
    private int nextIndex(GValSubset val) {
        ArrayList<GVal> values = val.getSubset().values;
        int index = val.getSubset().getFirstIndex(val.x);

        // The first index can land on values equal to val.x; this skips all of them, so the result
        // is strictly after.
        while (index < values.size() && values.get(index).x <= val.x)
            index++;

        return index;
    }

    public boolean hasNextValue(GValSubset val) {
        return nextIndex(val) < val.getSubset().values.size();
    }

    /** The values at the next x of val's subset. */
    public ArrayList<GValSubset> getNextValue(GValSubset val) {
        ArrayList<GValSubset> list = new ArrayList<>();
        ArrayList<GVal> values = val.getSubset().values;

        // Collects every value that shares the next x, so values with duplicate x come back
        // together.
        for (int index = nextIndex(val); index < values.size() && values.get(index).x == values.get(nextIndex(val)).x; index++)
            list.add(new GValSubset(values.get(index).x, values.get(index).y, val.getSubset()));

        return list;
    }

    public int getViewportYMin() {
        return (plot != null) ? plot.yMin : 0;
    }

    public int getViewportYMax() {
        return (plot != null) ? plot.yMax : 0;
    }

    public boolean isIn(int x, int y) {
        return plot != null && plot.contains(x, y);
    }

    /** Axes alternate left and right of the plot; the top keeps room for the title and the axis names. */
    public void doLayout() {
        if (viewport == null)
            return;

        // Even positions go left and odd ones right: with 3 axes, left holds 2 (2 * 60 + 10 = 130
        // px) and right holds 1 (60 + 15 = 75 px).
        int left = ((axis.size() + 1) / 2) * AXIS_WIDTH + 10;
        int right = (axis.size() / 2) * AXIS_WIDTH + 15;
        // 24 px for the axis names, plus 18 px when a title is shown.
        int top = ((zone != null && zone.title != null) ? 18 : 0) + 24;

        // The max calls keep the plot at least 10 px wide and 10 px high even in a tiny viewport.
        plot = new GViewport(viewport.xMin + left, viewport.yMin + top, Math.max(viewport.xMin + left + 10, viewport.xMax - right),
            Math.max(viewport.yMin + top + 10, viewport.yMax - 24));
    }

    public static String formatDate(double x, String pattern) {
        // Formats in the default time zone, matching the local-time alignment of the ticks in
        // paint.
        return new SimpleDateFormat(pattern).format(new Date((long)x));
    }

    private static String xPattern(long step) {
        // Steps under a minute show seconds, steps under a day show the day and time, and longer
        // steps show only the date.
        return (step < 60000L) ? "HH:mm:ss" : (step < 86400000L) ? "dd/MM HH:mm" : "dd/MM/yy";
    }

    public void paint(Graphics2D g, boolean needBlackForWhite) {
        if (viewport == null || plot == null)
            return;

        if (background != null)
            background.paint(g, viewport, needBlackForWhite);

        Color fg = (background != null) ? background.getForeground(needBlackForWhite) : Color.BLACK;
        Color bg = (background != null && !needBlackForWhite) ? background.background : Color.WHITE;
        // The grid colour is one fifth foreground and four fifths background: black on white gives
        // (204, 204, 204).
        Color grid = new Color((fg.getRed() + bg.getRed() * 4) / 5, (fg.getGreen() + bg.getGreen() * 4) / 5, (fg.getBlue() + bg.getBlue() * 4) / 5);
        FontMetrics fm = g.getFontMetrics();
        double[] range = getRangeX();
        int width = plot.xMax - plot.xMin, height = plot.yMax - plot.yMin;

        g.setColor(fg);
        if (zone != null && zone.title != null)
            g.drawString(zone.title, (viewport.xMin + viewport.xMax - fm.stringWidth(zone.title)) / 2, viewport.yMin + fm.getAscent() + 2);

        // x grid: the smallest step whose labels fit, aligned on local time
        long step = STEPS[STEPS.length - 1];
        // A step fits when its pixel width, s * width / span, is at least the label width plus 16
        // px; if none fits, the year step is kept. For example, with a 600 px plot over one day
        // and a 60 px label, 3 h gives 75 px (too small) and 6 h gives 150 px, so 6 h is chosen.
        for (long s : STEPS)
            if (s * width / (range[1] - range[0]) >= fm.stringWidth(formatDate(range[0], xPattern(s))) + 16) {
                step = s;
                break;
            }

        // Shifting by the zone offset puts the ticks on local boundaries, so a 6 h step with a +1
        // h offset ticks at 00:00 and 06:00 local time rather than UTC.
        long offset = TimeZone.getDefault().getOffset((long)range[0]);
        for (double t = Math.ceil((range[0] + offset) / step) * step - offset; t <= range[1]; t += step) {
            int px = (int)Math.round(plot.toViewportX(range[0], range[1], t));
            String label = formatDate(t, xPattern(step));

            g.setColor(grid);
            g.drawLine(px, plot.yMin, px, plot.yMax);
            g.setColor(fg);
            g.drawLine(px, plot.yMax, px, plot.yMax + 3);
            g.drawString(label, px - fm.stringWidth(label) / 2, plot.yMax + 4 + fm.getAscent());
        }

        // one y axis per canvas; the first one also draws the grid
        for (int i = 0; i < axis.size(); i++) {
            GCanvas canvas = axis.get(i);
            double[] y = canvas.getRangeY();
            boolean leftSide = (i % 2 == 0);
            // Axis i sits i / 2 axis widths out on its side: index 2 is 60 px left of the plot's
            // edge, and index 3 is 60 px right of it.
            int ax = leftSide ? plot.xMin - (i / 2) * AXIS_WIDTH : plot.xMax + (i / 2) * AXIS_WIDTH;
            // Aims for a tick about every 30 px, rounding the raw step up to 1, 2 or 5 times a
            // power of ten; a range of 0..230 over 300 px gives raw 23, magnitude 10, norm 2.3 and
            // a step of 50.
            double raw = (y[1] - y[0]) / Math.max(1, height / 30);
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double norm = raw / magnitude;
            double ystep = ((norm <= 1) ? 1 : (norm <= 2) ? 2 : (norm <= 5) ? 5 : 10) * magnitude;

            g.setColor(fg);
            g.drawLine(ax, plot.yMin, ax, plot.yMax);

            if (canvas.name != null)
                g.drawString(canvas.name, leftSide ? ax - fm.stringWidth(canvas.name) : ax, plot.yMin - 6);

            // Ticks start at the first multiple of the step at or above the low end, so the labels
            // are round numbers.
            for (long k = (long)Math.ceil(y[0] / ystep); k * ystep <= y[1]; k++) {
                double v = k * ystep;
                int py = (int)Math.round(plot.toViewportY(y[0], y[1], v));
                String label = String.format("%." + canvas.getDecimals() + "f", v);

                // Only the first axis draws horizontal grid lines; later axes add ticks and labels
                // only.
                if (i == 0) {
                    g.setColor(grid);
                    g.drawLine(plot.xMin, py, plot.xMax, py);
                    g.setColor(fg);
                }

                g.drawLine(leftSide ? ax - 3 : ax, py, leftSide ? ax : ax + 3, py);
                g.drawString(label, leftSide ? ax - 5 - fm.stringWidth(label) : ax + 5, py + fm.getAscent() / 2 - 1);
            }
        }

        Shape clip = g.getClip();
        // Clipping to the plot keeps data lines off the axes and labels; the previous clip is
        // restored afterwards.
        g.clipRect(plot.xMin, plot.yMin, width + 1, height + 1);

        for (GCanvas canvas : axis) {
            GWindow window = getWindow(canvas);

            for (GSubset subset : canvas.data.subsets)
                if (subset instanceof GSubsetColor)
                    ((GSubsetColor)subset).paint(g, plot, window, needBlackForWhite);
        }

        g.setClip(clip);
        g.setColor(fg);
        // The border is drawn last, so it lies over the data.
        g.drawRect(plot.xMin, plot.yMin, width, height);
    }
}
