/*
 * Makes a pie of the subsets' values at one x, keeping values whose y isn't NaN, titled with the
 * first value's x as a date, labelled by subset name and coloured by subset colour, or grey when a
 * subset has none.
 */
package Graphs;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Zone type 2: the subsets' values at one x, in the subsets' colours.
 */
public class GCheesePeriod extends GCheese {
    @Override
    protected ArrayList<GValSubset> getSlices() {
        ArrayList<GValSubset> slices = new ArrayList<>();

        for (GValSubset val : values)
            if (!Double.isNaN(val.y))
                slices.add(val);

        return slices;
    }

    @Override
    protected String getTitle() {
        return values.isEmpty() ? null : GCanvasZone.formatDate(values.get(0).getX(), "dd/MM/yyyy HH:mm");
    }

    @Override
    protected String getLabel(GValSubset slice) {
        return slice.getSubset().name;
    }

    @Override
    protected Color getColor(GValSubset slice, int index, int count) {
        return (slice.getSubset() instanceof GSubsetColor) ? ((GSubsetColor)slice.getSubset()).color : Color.GRAY;
    }
}
