package Graphs;

import java.util.ArrayList;

/**
 * A zone of the graph document: type 0 line, 1 cheese per variable, 2 cheese per period.
 */
public class ZoneXML {
    public int type = 0;
    public String title;
    public ArrayList<AxisXML> axis = new ArrayList<>();
}
