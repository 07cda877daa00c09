/*
 * Holds a graph answer and reads it with a SAX state machine whose state and text buffer come from
 * BaseSAX. Each start tag is accepted only in its parent's state and appends to the most recent
 * container, so lastZone, lastAxis and lastSubset rely on zones, axes and subsets arriving nested
 * in document order; an end tag steps the state back one level. Elements inside toolbar go to the
 * ToolBar, and any tag no branch takes goes to the base handlers. Beyond parsing, the class lists
 * variable ids and devices, copies its definition without values, and lays a saved appearance over
 * a fresh answer by subset id.
 */
package Graphs;

import Base.ToolBar;

import Requests.BaseSAX;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The graph document from /services/logger/graph.xml, and the SAX handler that reads it:
 *
 * <pre>
 * &lt;graph&gt;
 *   &lt;title&gt;...&lt;/title&gt;&lt;tableAllowed&gt;true&lt;/tableAllowed&gt;&lt;begin&gt;ms&lt;/begin&gt;&lt;end&gt;ms&lt;/end&gt;
 *   &lt;zone type="0" title="..."&gt;
 *     &lt;axis name="V" min="..." max="..."&gt;
 *       &lt;subset id="meter1.V" name="Voltage" kind="0" color="ff0000" width="1.5" lineStyle="0" period="600000" decimals="1"&gt;
 *         &lt;v x="ms" y="230.1"/&gt;
 *       &lt;/subset&gt;
 *     &lt;/axis&gt;
 *   &lt;/zone&gt;
 *   &lt;toolbar&gt;...&lt;/toolbar&gt;
 * &lt;/graph&gt;
 * </pre>
 */
public class GraphXML extends BaseSAX {
    public String title;
    public ArrayList<ZoneXML> zones = new ArrayList<>();
    public ToolBar toolbar = null;
    public boolean tableAllowed = false;
    /** The x window in epoch ms; NaN = from the values. */
    public double begin = Double.NaN, end = Double.NaN;
    /** Null = Graph's defaults. */
    public Color background, foreground;

    // parsing states; the base's are 10000 and up
    private final static int STATE_GRAPH = 1;
    private final static int STATE_TEXT = 2;     // title, tableAllowed, begin, end
    private final static int STATE_ZONE = 3;
    private final static int STATE_AXIS = 4;
    private final static int STATE_SUBSET = 5;
    private final static int STATE_TOOLBAR = 6;
    /**
     * The names that enter STATE_TEXT; because only these do, endElement treats any name other
     * than the first three as end.
     */
    private final static List<String> TEXTS = Arrays.asList("title", "tableAllowed", "begin", "end");

    /** Variable id to name over all subsets, in order. */
    public LinkedHashMap<String, String> getVariableNames() {
        // A LinkedHashMap keeps the first order of the ids; a repeated id keeps its first place
        // but takes the later name.
        LinkedHashMap<String, String> names = new LinkedHashMap<>();

        for (ZoneXML zone : zones)
            for (AxisXML axis : zone.axis)
                for (SubsetXML subset : axis.subsets)
                    names.put(subset.id, subset.name);

        return names;
    }

    /** The distinct devices (the ids before their last '.'), in order. */
    public ArrayList<String> getDeviceNames() {
        ArrayList<String> devices = new ArrayList<>();

        for (String id : getVariableNames().keySet()) {
            // The device is everything before the last dot: "meter1.V" gives "meter1" and "a.b.c"
            // gives "a.b"; an id with no dot, or whose only dot is its first character such as
            // ".V", is taken whole.
            String device = (id.lastIndexOf('.') > 0) ? id.substring(0, id.lastIndexOf('.')) : id;

            // A linear check keeps each device once, at its first appearance.
            if (!devices.contains(device))
                devices.add(device);
        }

        return devices;
    }

    public void setDefaultBackground(Color color) {
        // Only fills a colour that the answer did not set itself.
        if (background == null)
            background = color;
    }

    public void setDefaultForeground(Color color) {
        if (foreground == null)
            foreground = color;
    }

    /** Lays the saved appearance of each subset with the same id over this answer. */
    public void addGraphXML(GraphXML saved) {
        // For each subset of this answer, every saved subset with the same id is applied, so with
        // repeated ids the last one in saved order wins; a subset with no match keeps its own
        // values, and a matched one takes the saved colour even when that colour is null.
        for (ZoneXML zone : zones)
            for (AxisXML axis : zone.axis)
                for (SubsetXML subset : axis.subsets)
                    for (ZoneXML z : saved.zones)
                        for (AxisXML a : z.axis)
                            for (SubsetXML s : a.subsets)
                                if (s.id != null && s.id.equals(subset.id)) {
                                    subset.color = s.color;
                                    subset.width = s.width;
                                    subset.lineStyle = s.lineStyle;
                                }
    }

    /** A copy of the definition without values and toolbar, for the setup. */
    public GraphXML getGraphInfoNew() {
        // begin, end, background, foreground and toolbar are not copied, so the copy keeps NaN,
        // null and null for them; each subset comes from copy(), which leaves its values list
        // empty.
        GraphXML graph = new GraphXML();

        graph.title = title;
        graph.tableAllowed = tableAllowed;

        for (ZoneXML zone : zones) {
            ZoneXML z = new ZoneXML();
            z.type = zone.type;
            z.title = zone.title;
            graph.zones.add(z);

            for (AxisXML axis : zone.axis) {
                AxisXML a = new AxisXML();
                a.name = axis.name;
                a.min = axis.min;
                a.max = axis.max;
                z.axis.add(a);

                for (SubsetXML subset : axis.subsets)
                    a.subsets.add(subset.copy());
            }
        }

        return graph;
    }

    public void resetAnnotationsVariables() {
        // This document keeps no annotations, so there is nothing to drop.
    }

    private static double toDouble(String s) {
        // Missing or empty text gives NaN; any other text that is not a number makes parseDouble
        // throw NumberFormatException out of the SAX callback.
        return (s == null || s.isEmpty()) ? Double.NaN : Double.parseDouble(s);
    }

    private static int toInt(String s, int def) {
        return (s == null || s.isEmpty()) ? def : Integer.parseInt(s);
    }

    private ZoneXML lastZone() {
        // Needs at least one zone; axes are only read in STATE_ZONE, which is entered just after a
        // zone is added.
        return zones.get(zones.size() - 1);
    }

    private AxisXML lastAxis() {
        return lastZone().axis.get(lastZone().axis.size() - 1);
    }

    private SubsetXML lastSubset() {
        return lastAxis().subsets.get(lastAxis().subsets.size() - 1);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Every element inside the toolbar, nested or not, goes to the ToolBar with the image
        // looked up from its image attribute.
        if (state == STATE_TOOLBAR)
            toolbar.startElement(qName, attributes, getImageById(attributes.getValue("image")));
        else if (state == 0 && qName.equals("graph"))
            state = STATE_GRAPH;
        else if (state == STATE_GRAPH && TEXTS.contains(qName)) {
            // The buffer is reset so that text from an earlier element is not carried in.
            textStr = "";
            state = STATE_TEXT;
        }
        else if (state == STATE_GRAPH && qName.equals("toolbar")) {
            toolbar = new ToolBar();
            state = STATE_TOOLBAR;
        }
        else if (state == STATE_GRAPH && qName.equals("zone")) {
            ZoneXML zone = new ZoneXML();
            zone.type = toInt(attributes.getValue("type"), 0);
            zone.title = attributes.getValue("title");
            zones.add(zone);
            state = STATE_ZONE;
        }
        else if (state == STATE_ZONE && qName.equals("axis")) {
            AxisXML axis = new AxisXML();
            axis.name = attributes.getValue("name");
            axis.min = toDouble(attributes.getValue("min"));
            axis.max = toDouble(attributes.getValue("max"));
            lastZone().axis.add(axis);
            state = STATE_AXIS;
        }
        else if (state == STATE_AXIS && qName.equals("subset")) {
            SubsetXML subset = new SubsetXML();
            subset.id = attributes.getValue("id");
            subset.name = attributes.getValue("name");
            subset.kind = toInt(attributes.getValue("kind"), 0);
            // The colour is six hex digits: "ff0000" parses to 16711680, pure red.
            if (attributes.getValue("color") != null)
                subset.color = new Color(Integer.parseInt(attributes.getValue("color"), 16));
            if (attributes.getValue("width") != null)
                subset.width = Float.parseFloat(attributes.getValue("width"));
            subset.lineStyle = toInt(attributes.getValue("lineStyle"), 0);
            subset.period = toDouble(attributes.getValue("period"));
            // Missing attributes fall back to the same defaults that SubsetXML starts with.
            subset.decimals = toInt(attributes.getValue("decimals"), 2);
            lastAxis().subsets.add(subset);
            state = STATE_SUBSET;
        }
        else if (state == STATE_SUBSET && qName.equals("v"))
            lastSubset().values.add(new GVal(toDouble(attributes.getValue("x")), toDouble(attributes.getValue("y"))));
        else
            baseStartElement(uri, localName, qName, attributes, state < STATE_TEXT);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Only the toolbar's own end returns to STATE_GRAPH; other ends inside it go to the
        // ToolBar.
        if (state == STATE_TOOLBAR) {
            if (qName.equals("toolbar"))
                state = STATE_GRAPH;
            else
                toolbar.endElement(qName);
        }
        else if (state == STATE_TEXT) {
            // Trimmed so that whitespace around the text does not reach title or the number
            // parsers.
            String value = textStr.trim();

            if (qName.equals("title"))
                title = value;
            else if (qName.equals("tableAllowed"))
                tableAllowed = value.equals("true");
            else if (qName.equals("begin"))
                begin = toDouble(value);
            else
                end = toDouble(value);

            state = STATE_GRAPH;
        }
        else if (state == STATE_SUBSET) {
            // a v element ends without changing the state
            if (qName.equals("subset"))
                state = STATE_AXIS;
        }
        else if (state == STATE_AXIS)
            state = STATE_ZONE;
        else if (state == STATE_ZONE)
            state = STATE_GRAPH;
        else if (state == STATE_GRAPH)
            state = 0;
        else
            baseEndElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one text in several calls, so the pieces are appended.
        if (state == STATE_TEXT)
            textStr += new String(ch, start, length);
        else
            baseCharacters(ch, start, length);
    }
}
