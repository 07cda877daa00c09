package Graphs;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Zone type 1: its one value (x and y NaN) stands for a whole subset; one slice per value of it.
 */
public class GCheeseVariable extends GCheese {
    private GSubset getSubset() {
        return values.isEmpty() ? null : values.get(0).getSubset();
    }

    @Override
    protected ArrayList<GValSubset> getSlices() {
        ArrayList<GValSubset> slices = new ArrayList<>();

        if (getSubset() != null)
            for (GVal val : getSubset().values)
                if (!Double.isNaN(val.y))
                    slices.add(new GValSubset(val.x, val.y, getSubset()));

        return slices;
    }

    @Override
    protected String getTitle() {
        return (getSubset() != null) ? getSubset().name : null;
    }

    @Override
    protected String getLabel(GValSubset slice) {
        return GCanvasZone.formatDate(slice.x, "dd/MM/yyyy HH:mm");
    }

    /** Hues spread round the colour wheel. */
    @Override
    protected Color getColor(GValSubset slice, int index, int count) {
        return Color.getHSBColor((float)index / count, 0.6f, 0.9f);
    }
}
