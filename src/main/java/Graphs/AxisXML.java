package Graphs;

import java.util.ArrayList;

/**
 * A y axis of a zone: its label and range (NaN = from the values).
 */
public class AxisXML {
    public String name;
    public double min = Double.NaN, max = Double.NaN;
    public ArrayList<SubsetXML> subsets = new ArrayList<>();
}
