/*
 * World ranges of x and y, which GViewport's conversions map onto pixels.
 */
package Graphs;

/**
 * The world range drawn.
 */
public class GWindow {
    public double xMin, xMax, yMin, yMax;

    public GWindow(double xMin, double xMax, double yMin, double yMax) {
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
    }
}
