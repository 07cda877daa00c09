package Graphs;

/**
 * A value together with the subset it belongs to.
 */
public class GValSubset extends GVal {
    private GSubset subset;

    public GValSubset(double x, double y, GSubset subset) {
        super(x, y);
        this.subset = subset;
    }

    public double getX() {
        return x;
    }

    public GSubset getSubset() {
        return subset;
    }
}
