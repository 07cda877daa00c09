/*
 * Lays out a grid of cheese charts inside the zone viewport and paints them over the zone
 * background. doLayout fills the values list only while it is empty. With type 1 it makes one list
 * per non-empty subset of every canvas. With type 2 it makes one list per step that groups the
 * entries sharing the smallest x, starting from the window's x-min. Each inner list goes to one
 * cheese in a near-square grid, and hit tests and point lookups go to the first cheese that
 * contains the point.
 */
package Graphs;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;

public class GCheeseZone extends GCanvasZone {
    protected int type = 1;
    /**
     * Filled only while empty, so later layouts reuse it.
     */
    private ArrayList<ArrayList<GValSubset>> values = new ArrayList<>();  // la lista di coppie di dati di ciascun cheese
    protected ArrayList<GCheese> cheeses = new ArrayList<>();

    public GCheeseZone() {
        super();
    }

    public GCheeseZone(int type) {
        super();
        this.type = type;
    }

    /**
     * Copies only the type; values and cheeses start empty and are rebuilt on the first layout.
     */
    public GCheeseZone(GCheeseZone zone) {
        super(zone);

        this.type = zone.type;
    }

    @Override
    public GCheeseZone clone() {
        return new GCheeseZone(this);
    }

    @Override
    public boolean hasZoom() {
        return false;
    }

    @Override
    public boolean hasMagnifyingGlass() {
        return false;
    }

    /**
     * Replaces each entry with the smallest x by its next values, or drops it when it has none,
     * and keeps every other entry after them; for x values [1, 3, 1] both x=1 entries step forward
     * and the x=3 entry stays.
     */
    private ArrayList<GValSubset> advance(ArrayList<GValSubset> from) {
        ArrayList<GValSubset> minimum = new ArrayList<>();
        ArrayList<GValSubset> dest = new ArrayList<>();

        for (GValSubset val : from) {
            if (minimum.isEmpty())
                minimum.add(val);
            else
                if (minimum.get(0).getX() == val.getX())
                    minimum.add(val);
                else
                    if (minimum.get(0).getX() > val.getX()) {
                        minimum.clear();
                        minimum.add(val);
                    }
        }

        for (GValSubset val : minimum)
            if (hasNextValue(val))
                dest.addAll(getNextValue(val));

        for (GValSubset val : from)
            if (!minimum.contains(val))
                dest.add(val);

        return dest;
    }

    @Override
    public ArrayList<GVal> toViewport(GVal val) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<GValSubset> getValues(int x, int y) {
        for (GCheese cheese : cheeses)
            if (cheese.isIn(x, y))
                return cheese.getValues(x, y);

        return new ArrayList<>();
    }

    public ArrayList<GValSubset> getValues(double x) {
        ArrayList<GValSubset> values = new ArrayList<>();

        for (GCanvas canvas : axis)
            values.addAll(canvas.getValues(x));

        return values;
    }

    @Override
    public int getViewportYMin() {
        return 0;
    }

    @Override
    public int getViewportYMax() {
        return 0;
    }

    /**
     * Returns every entry sharing the smallest x: for x values [3, 1, 1, 2] the 3 is dropped when
     * a 1 appears and both 1s are returned; entries with NaN x fail the comparison and are
     * skipped.
     */
    private ArrayList<GValSubset> getOnlyMinimumX(ArrayList<GValSubset> from) {
        ArrayList<GValSubset> dest = new ArrayList<>();
        double min = Double.MAX_VALUE;

        for (GValSubset val : from)
            if (val.getX() <= min) {
                if (val.getX() < min) {
                    dest.clear();
                    min = val.getX();
                }

                dest.add(val);
            }

        return dest;
    }

    private void getDifferentX() {
        values.clear();

        ArrayList<GValSubset> source = getValues(getWindowXMin());

        // Each pass records one group and then advances, so the loop ends only when advance leaves
        // nothing, as entries with no next value are dropped.
        while (!source.isEmpty()) {
            ArrayList<GValSubset> val = getOnlyMinimumX(source);
            values.add(val);
            source = advance(source);
        }
    }

    public void getSubsets() {
        values.clear();

        for (GCanvas canvas : axis)
            for (GSubset subset : canvas.data.subsets)
                if (!subset.isEmpty()) {
                    // NaN coordinates give an entry that carries only its subset, not a point.
                    GValSubset val = new GValSubset(Double.NaN, Double.NaN, subset);
                    values.add(new ArrayList<>(Arrays.asList(val)));
                }
    }

    @Override
    public boolean isIn(int x, int y) {
        if (viewport == null)
            return false;

        for (GCheese cheese : cheeses)
            if (cheese.isIn(x, y))
                return true;

        return false;
    }

    @Override
    public void doLayout() {
        if (viewport == null)
            return;

        // A type other than 1 or 2 builds nothing and so ends with no cheeses.
        switch (type) {
            case 1:
                if (values.isEmpty())
                    getSubsets();
                break;

            case 2:
                if (values.isEmpty())
                    getDifferentX();
                break;
        }

        if (values.isEmpty()) {
            cheeses.clear();
            return;
        }

        int size = values.size();
        int rows, columns;

        // Columns equal the ceiling of the square root of size, and rows hold the rest: size 5
        // gives 3 columns and 2 rows, size 4 gives 2 by 2, size 1 gives 1 by 1.
        columns = (int)Math.sqrt(size - 1) + 1;

        if (size % columns == 0)
            rows = size / columns;
        else
            rows = (size / columns) + 1;

        for (int row = 0, index = 0; row < rows; row++) {
            int cheeseViewportYMin, cheeseViewportYMax;

            cheeseViewportYMin = (int)Math.round(viewport.toViewportY(rows, 0.0, row));
            cheeseViewportYMax = (int)Math.round(viewport.toViewportY(rows, 0.0, row + 1));

            for (int col = 0; col < columns; col++) {
                // Stops the last row once size cells are filled, so row*columns+col stays below
                // size.
                if (index >= size)
                    break;
                else
                    index++;

                int cheeseViewportXMin, cheeseViewportXMax;

                cheeseViewportXMin = (int)Math.round(viewport.toViewportX(0.0, columns, col));
                cheeseViewportXMax = (int)Math.round(viewport.toViewportX(0.0, columns, col + 1));

                // Cheeses are reused by position; a new one is added only when the list is too
                // short, and its kind is set by type.
                if (((row * columns) + col) >= cheeses.size())
                    cheeses.add((type == 2) ? new GCheesePeriod() : new GCheeseVariable());

                cheeses.get((row * columns) + col).setViewport(new GViewport(cheeseViewportXMin, cheeseViewportYMin, cheeseViewportXMax, cheeseViewportYMax));
                cheeses.get((row * columns) + col).setValues(values.get((row * columns) + col));
                cheeses.get((row * columns) + col).setZone(zone);
            }
        }
    }

    @Override
    public void paint(Graphics2D g, boolean needBlackForWhite) {
        if (viewport == null)
            return;

        if (background != null)
            background.paint(g, viewport, needBlackForWhite);

        for (GCheese cheese : cheeses)
            cheese.paint(g, needBlackForWhite);
    }
}
