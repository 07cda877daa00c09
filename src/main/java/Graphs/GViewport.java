package Graphs;

/**
 * A pixel rectangle; y grows downwards, so world y is mapped upside down.
 */
public class GViewport {
    public int xMin, yMin, xMax, yMax;

    public GViewport(int xMin, int yMin, int xMax, int yMax) {
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
    }

    /** Maps [min, max] onto xMin..xMax. */
    public double toViewportX(double min, double max, double v) {
        return xMin + (v - min) * (xMax - xMin) / (max - min);
    }

    /** Maps min to the bottom (yMax) and max to the top (yMin). */
    public double toViewportY(double min, double max, double v) {
        return yMax - (v - min) * (yMax - yMin) / (max - min);
    }

    /** The inverse of toViewportX. */
    public double toWorldX(double min, double max, int x) {
        return min + (x - xMin) * (max - min) / (xMax - xMin);
    }

    public GVal toViewport(GWindow window, GVal val) {
        return new GVal(toViewportX(window.xMin, window.xMax, val.x), toViewportY(window.yMin, window.yMax, val.y));
    }

    public boolean contains(int x, int y) {
        return x >= xMin && x <= xMax && y >= yMin && y <= yMax;
    }
}
