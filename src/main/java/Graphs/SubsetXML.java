package Graphs;

import java.awt.Color;
import java.util.ArrayList;

/**
 * A variable drawn in a zone: its id ("device.VAR"), appearance and values.
 */
public class SubsetXML {
    public String id;
    public String name;
    /** 0 line, 1 step. */
    public int kind = 0;
    public Color color;
    public float width = 1;
    /** GSubsetColorLine.LINESTYLE_*. */
    public int lineStyle = 0;
    /** Largest gap in ms drawn joined; NaN = no gaps. */
    public double period = Double.NaN;
    public int decimals = 2;
    public ArrayList<GVal> values = new ArrayList<>();

    /** The same definition without values. */
    public SubsetXML copy() {
        SubsetXML subset = new SubsetXML();

        subset.id = id;
        subset.name = name;
        subset.kind = kind;
        subset.color = color;
        subset.width = width;
        subset.lineStyle = lineStyle;
        subset.period = period;
        subset.decimals = decimals;

        return subset;
    }
}
