package Graphs;

import java.util.ArrayList;

/**
 * A series of values sorted by x.
 */
public class GSubset {
    public ArrayList<GVal> values = new ArrayList<>();
    public String name;
    /** Largest step between two values drawn joined; NaN = no gaps. */
    public double period = Double.NaN;
    public int yDecimals = 2;

    public void addValue(GVal val) {
        values.add(val);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public void setPeriod(double period) {
        this.period = period;
    }

    public void setYDecimals(int yDecimals) {
        this.yDecimals = yDecimals;
    }

    /** The index of the first value whose x is at or after x (size() when none). */
    public int getFirstIndex(double x) {
        int low = 0, high = values.size();

        while (low < high) {
            int mid = (low + high) / 2;

            if (values.get(mid).x < x)
                low = mid + 1;
            else
                high = mid;
        }

        return low;
    }

    /** The index of the value nearest x, clamped into the list; -1 when empty. */
    public int getIndex(double x) {
        if (values.isEmpty())
            return -1;

        int index = getFirstIndex(x);

        if (index == values.size())
            return index - 1;

        if (index > 0 && x - values.get(index - 1).x < values.get(index).x - x)
            return index - 1;

        return index;
    }
}
