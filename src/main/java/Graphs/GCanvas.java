package Graphs;

import java.util.ArrayList;

/**
 * One y axis of a zone and the subsets drawn against it.
 */
public class GCanvas {
    public static class Data {
        public ArrayList<GSubset> subsets = new ArrayList<>();
    }

    public Data data = new Data();
    public String name;
    /** The range given by the document; NaN = from the values. */
    private double min, max;

    public GCanvas(String name, double min, double max) {
        this.name = name;
        this.min = min;
        this.max = max;
    }

    /** The y range: the given one, else the values' with a 5% margin. Returns {min, max}. */
    public double[] getRangeY() {
        double low = Double.MAX_VALUE, high = -Double.MAX_VALUE;

        for (GSubset subset : data.subsets)
            for (GVal val : subset.values)
                if (!Double.isNaN(val.y)) {
                    low = Math.min(low, val.y);
                    high = Math.max(high, val.y);
                }

        if (low > high) {
            low = 0.0;
            high = 1.0;
        }

        double margin = (high > low) ? (high - low) * 0.05 : Math.max(Math.abs(low) * 0.05, 1.0);

        low = Double.isNaN(min) ? low - margin : min;
        high = Double.isNaN(max) ? high + margin : max;

        return (high > low) ? new double[] {low, high} : new double[] {low, low + 1.0};
    }

    /** The largest decimals of its subsets, for the axis labels. */
    public int getDecimals() {
        int decimals = 0;

        for (GSubset subset : data.subsets)
            decimals = Math.max(decimals, subset.yDecimals);

        return decimals;
    }

    /** Per subset, the first value at or after x. */
    public ArrayList<GValSubset> getValues(double x) {
        ArrayList<GValSubset> values = new ArrayList<>();

        for (GSubset subset : data.subsets) {
            int index = subset.getFirstIndex(x);

            if (index < subset.values.size())
                values.add(new GValSubset(subset.values.get(index).x, subset.values.get(index).y, subset));
        }

        return values;
    }
}
