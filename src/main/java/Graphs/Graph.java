/*
 * Shows a graph document as a Swing component. build turns the document's zones, axes and subsets
 * into drawable zones, and doLayout stacks them in equal bands under an optional title.
 * paintComponent renders all of this once into an off-screen image, reuses it, and draws pointer
 * feedback over it on every repaint. Anything that changes the picture must call resetFrameBuffer
 * so the image is rebuilt, while pointer moves only repaint. Mouse events track the pointer, run
 * zoom drags across every zone that allows zoom, and open the popup that switches among the three
 * pointer modes.
 */
package Graphs;

import Base.Language;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

/**
 * Draws a graph document, its title above its zones stacked top to bottom, through an off-screen
 * buffer. The pointer shows the values under it (mode 0), zooms the line zones by dragging a
 * range (mode 1; a double click restores) or shows a magnifying glass (mode 2).
 */
public class Graph extends JComponent implements MouseListener, MouseMotionListener {
    public final static int MODE_VALUES = 0;
    public final static int MODE_ZOOM = 1;
    public final static int MODE_MAGNIFY = 2;
    /**
     * Pixels kept at the top for the title when there is one; doLayout and paintGraph both rely on
     * it.
     */
    private final static int TITLE_HEIGHT = 28;
    /**
     * Diameter of the lens circle in pixels; at twice the scale, it shows an area half this wide.
     */
    private final static int LENS_SIZE = 160;

    public GraphXML graph = null;
    private ArrayList<GCanvasZone> zones = new ArrayList<>();
    private int stateMode = MODE_VALUES;
    private boolean printing = false;
    /**
     * Null means stale; the next screen paint rebuilds it.
     */
    private BufferedImage frameBuffer = null;
    /**
     * The size used by the last layout; -1 forces a layout on the next paint.
     */
    private int layoutWidth = -1, layoutHeight = -1;
    private JPopupMenu popup = null;
    private JRadioButtonMenuItem[] modeItems = null;
    /** The pointer, null when outside. */
    private Point pointer = null;
    /** The zone where a zoom drag started, and its start x. */
    private GCanvasZone dragZone = null;
    /**
     * Meaningful only while dragZone is not null.
     */
    private int dragX;

    public Graph() {
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    private Color getBackgroundColor() {
        return (graph != null && graph.background != null) ? graph.background : Color.WHITE;
    }

    private Color getForegroundColor() {
        return (graph != null && graph.foreground != null) ? graph.foreground : Color.BLACK;
    }

    /** Builds the zones from the document; subsets without a colour get one of their own. */
    public void build(GraphXML xml) {
        ArrayList<GCanvasZone> list = new ArrayList<>();
        int count = 0;

        graph = xml;

        for (ZoneXML z : xml.zones) {
            // Type 0 gives a line zone; any other type gives a pie zone of that type.
            GCanvasZone zone = (z.type == 0) ? new GCanvasZone() : new GCheeseZone(z.type);

            zone.zone = z;
            zone.background = new GBackground(getBackgroundColor(), getForegroundColor());
            zone.setWindowX(xml.begin, xml.end);

            for (AxisXML a : z.axis) {
                GCanvas canvas = new GCanvas(a.name, a.min, a.max);

                for (SubsetXML s : a.subsets) {
                    // Only subsets without a colour advance count, across the whole document, and
                    // each one steps the hue by 0.29, so the third such subset gets hue 0.58.
                    Color color = (s.color != null) ? s.color : Color.getHSBColor(count++ * 0.29f, 0.8f, 0.8f);
                    // Kind 1 picks the square-line subset; every other kind picks a plain line.
                    GSubsetColorLine subset = (s.kind == 1) ? new GSubsetColorSquareLine(s.period, s.width, s.lineStyle, color)
                        : new GSubsetColorLine(s.period, s.width, s.lineStyle, color);

                    // Falls back to the id when the document gives no name.
                    subset.name = (s.name != null) ? s.name : s.id;
                    subset.setYDecimals(s.decimals);
                    for (GVal val : s.values)
                        subset.addValue(val);

                    canvas.data.subsets.add(subset);
                }

                zone.axis.add(canvas);
            }

            list.add(zone);
        }

        // a new list, so a paint under way keeps the old one
        zones = list;
        // Forces the new zones to be laid out at the next paint.
        layoutWidth = -1;
        resetFrameBuffer();
        repaint();
    }

    public void reset() {
        graph = null;
        zones = new ArrayList<>();
        pointer = null;
        dragZone = null;
        layoutWidth = -1;
        // Unlike build, this does not repaint.
        resetFrameBuffer();
    }

    /** The pointer mode follows the setup's. */
    public void setGraphSetup(GraphSetupView setup) {
        if (setup != null)
            setStateMode(setup.stateMode);
    }

    public void createPopup() {
        // The position of each id becomes the mode number, so this order must match MODE_VALUES,
        // MODE_ZOOM and MODE_MAGNIFY.
        String[] ids = {"IDS_20401", "IDS_20402", "IDS_20403"};
        ButtonGroup group = new ButtonGroup();

        popup = new JPopupMenu();
        modeItems = new JRadioButtonMenuItem[ids.length];

        for (int i = 0; i < ids.length; i++) {
            final int mode = i;

            // The item for the current mode starts selected.
            modeItems[i] = new JRadioButtonMenuItem(Language.get(ids[i]), i == stateMode);
            modeItems[i].addActionListener(e -> setStateMode(mode));
            group.add(modeItems[i]);
            popup.add(modeItems[i]);
        }

        JMenuItem restore = new JMenuItem(Language.get("IDS_20404"));
        restore.addActionListener(e -> restoreZoom());
        popup.addSeparator();
        popup.add(restore);
    }

    public int getStateMode() {
        return stateMode;
    }

    public void setStateMode(int stateMode) {
        this.stateMode = stateMode;
        // Drops any drag in progress so a mode change leaves no half-made zoom.
        dragZone = null;

        // A mode outside the items' range is still stored but selects no item.
        if (modeItems != null && stateMode >= 0 && stateMode < modeItems.length)
            modeItems[stateMode].setSelected(true);

        repaint();
    }

    /** A built document with at least one zone or a toolbar. */
    public boolean isGraphWellFormed() {
        return graph != null && (!graph.zones.isEmpty() || graph.toolbar != null);
    }

    public String getTitle() {
        return (graph != null) ? graph.title : null;
    }

    /** Printing paints straight onto the given graphics, in black on white. */
    public void setPrinting(boolean printing) {
        this.printing = printing;
        // Drops the buffer so the next screen paint is redrawn in screen colours.
        resetFrameBuffer();
    }

    public void resetFrameBuffer() {
        frameBuffer = null;
    }

    private void restoreZoom() {
        for (GCanvasZone zone : zones)
            zone.unzoom();

        resetFrameBuffer();
        repaint();
    }

    @Override
    public synchronized void doLayout() {
        int width = getWidth(), height = getHeight();
        int top = (getTitle() != null) ? TITLE_HEIGHT : 0;
        // A local reference, so a build that replaces zones meanwhile doesn't change the list
        // mid-loop.
        ArrayList<GCanvasZone> list = zones;

        layoutWidth = width;
        layoutHeight = height;
        resetFrameBuffer();

        for (int i = 0; i < list.size(); i++) {
            list.get(i).setViewport(new GViewport(0, top + (height - top) * i / list.size(), width - 1, top + (height - top) * (i + 1) / list.size() - 1));
            list.get(i).doLayout();
        }
    }

    private void paintGraph(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Printing ignores the document's colours and uses white, with black text.
        g.setColor(printing ? Color.WHITE : getBackgroundColor());
        g.fillRect(0, 0, getWidth(), getHeight());

        if (getTitle() != null) {
            Font font = g.getFont();

            g.setFont(font.deriveFont(Font.BOLD, font.getSize2D() + 4));
            g.setColor(printing ? Color.BLACK : getForegroundColor());
            // Centred across the width, with the baseline 8 px above the bottom of the title band.
            g.drawString(getTitle(), (getWidth() - g.getFontMetrics().stringWidth(getTitle())) / 2, TITLE_HEIGHT - 8);
            g.setFont(font);
        }

        for (GCanvasZone zone : zones)
            zone.paint(g, printing);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // A size change since the last layout lays out again, which also clears the buffer.
        if (getWidth() != layoutWidth || getHeight() != layoutHeight)
            doLayout();

        if (printing) {
            paintGraph((Graphics2D)g);
            return;
        }

        if (frameBuffer == null && getWidth() > 0 && getHeight() > 0) {
            frameBuffer = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D buffer = frameBuffer.createGraphics();
            // The buffer takes the component's font so text measures the same as on screen.
            buffer.setFont(g.getFont());
            paintGraph(buffer);
            buffer.dispose();
        }

        g.drawImage(frameBuffer, 0, 0, null);
        // Drawn straight onto g rather than into the buffer, so pointer moves need no rebuild.
        paintPointer((Graphics2D)g);
    }

    /**
     * Returns the first zone holding the point; null for a null point or a point in no zone.
     */
    private GCanvasZone getZone(Point p) {
        if (p != null)
            for (GCanvasZone zone : zones)
                if (zone.isIn(p.x, p.y))
                    return zone;

        return null;
    }

    /** What follows the pointer, over the buffer: the zoom range, the values or the glass. */
    private void paintPointer(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        if (dragZone != null && pointer != null) {
            // The drag end is clamped into the plot's x range of the zone where the drag started.
            int x = Math.max(dragZone.plot.xMin, Math.min(dragZone.plot.xMax, pointer.x));

            // A translucent band across every zoomable zone, since all of them zoom together; the
            // return skips values and lens during a drag.
            g.setColor(new Color(0, 0, 255, 50));
            for (GCanvasZone zone : zones)
                if (zone.hasZoom())
                    g.fillRect(Math.min(dragX, x), zone.getViewportYMin(), Math.abs(x - dragX), zone.getViewportYMax() - zone.getViewportYMin());
            return;
        }

        GCanvasZone zone = getZone(pointer);

        if (zone == null)
            return;

        if (stateMode == MODE_VALUES)
            paintValues(g, zone);
        else if (stateMode == MODE_MAGNIFY && zone.hasMagnifyingGlass()) {
            // the zone painted twice as big around the pointer, inside a circle
            Graphics2D lens = (Graphics2D)g.create();

            // Clipped to the lens circle; translating, scaling and translating back doubles the
            // size around the pointer, so the point under the pointer stays put.
            lens.clip(new Ellipse2D.Double(pointer.x - LENS_SIZE / 2, pointer.y - LENS_SIZE / 2, LENS_SIZE, LENS_SIZE));
            lens.translate(pointer.x, pointer.y);
            lens.scale(2.0, 2.0);
            lens.translate(-pointer.x, -pointer.y);
            zone.paint(lens, false);
            lens.dispose();

            g.setColor(getForegroundColor());
            g.setStroke(new BasicStroke(2.0f));
            g.drawOval(pointer.x - LENS_SIZE / 2, pointer.y - LENS_SIZE / 2, LENS_SIZE, LENS_SIZE);
        }
    }

    /** A line at the values' x and a box with their date and each subset's value. */
    private void paintValues(Graphics2D g, GCanvasZone zone) {
        ArrayList<GValSubset> values = zone.getValues(pointer.x, pointer.y);

        if (values.isEmpty())
            return;

        // The line is drawn only when the first value maps to a pixel position.
        ArrayList<GVal> at = zone.toViewport(values.get(0));

        g.setColor(getForegroundColor());
        if (!at.isEmpty())
            g.drawLine((int)Math.round(at.get(0).x), zone.getViewportYMin(), (int)Math.round(at.get(0).x), zone.getViewportYMax());

        ArrayList<String> lines = new ArrayList<>();
        FontMetrics fm = g.getFontMetrics();
        int line = fm.getHeight(), width = 0;

        // The first row is the first value's x as a date, blank when x is NaN.
        lines.add(Double.isNaN(values.get(0).getX()) ? "" : GCanvasZone.formatDate(values.get(0).getX(), "dd/MM/yyyy HH:mm:ss"));
        for (GValSubset val : values)
            lines.add(val.getSubset().name + ": " + String.format("%." + val.getSubset().yDecimals + "f", val.y));

        // Each row's width includes one line height for the colour swatch.
        for (String s : lines)
            width = Math.max(width, fm.stringWidth(s) + line);

        int x = pointer.x + 14, y = pointer.y + 14;
        int w = width + 10, h = lines.size() * line + 8;

        // The box flips to the left of the pointer when it would pass the right edge; a bottom
        // overflow pushes it up, but not above 0.
        if (x + w > getWidth())
            x = pointer.x - 14 - w;
        if (y + h > getHeight())
            y = Math.max(0, getHeight() - h);

        g.setColor(new Color(255, 255, 225));
        g.fillRect(x, y, w, h);
        g.setColor(Color.BLACK);
        g.drawRect(x, y, w, h);

        for (int i = 0; i < lines.size(); i++) {
            int top = y + 4 + i * line;

            // Row i > 0 shows values.get(i - 1), with a swatch only for subsets that have a
            // colour.
            if (i > 0 && values.get(i - 1).getSubset() instanceof GSubsetColor) {
                g.setColor(((GSubsetColor)values.get(i - 1).getSubset()).color);
                g.fillRect(x + 5, top + 3, line - 6, line - 6);
            }

            g.setColor(Color.BLACK);
            g.drawString(lines.get(i), x + 5 + ((i > 0) ? line : 0), top + fm.getAscent());
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Checked on both press and release, since platforms differ on which event is the popup
        // trigger.
        if (e.isPopupTrigger() && popup != null) {
            popup.show(this, e.getX(), e.getY());
            return;
        }

        GCanvasZone zone = getZone(e.getPoint());

        // A drag starts only in zoom mode, with the left button, over a zoomable zone.
        if (stateMode == MODE_ZOOM && SwingUtilities.isLeftMouseButton(e) && zone != null && zone.hasZoom()) {
            dragZone = zone;
            dragX = e.getX();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger() && popup != null) {
            popup.show(this, e.getX(), e.getY());
            return;
        }

        if (dragZone != null) {
            int x = Math.max(dragZone.plot.xMin, Math.min(dragZone.plot.xMax, e.getX()));

            // A drag of 3 px or less zooms nothing but still ends the drag.
            if (Math.abs(x - dragX) > 3) {
                // Both ends are converted through the start zone's x mapping.
                double a = dragZone.toWorldX(dragX), b = dragZone.toWorldX(x);

                // every line zone follows the same x window
                for (GCanvasZone zone : zones)
                    if (zone.hasZoom())
                        zone.zoom(a, b);

                resetFrameBuffer();
            }

            dragZone = null;
            repaint();
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A left double click in zoom mode undoes the zoom of every zone.
        if (stateMode == MODE_ZOOM && SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
            restoreZoom();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Clearing the pointer hides the values box and the lens.
        pointer = null;
        repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        pointer = e.getPoint();
        repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Tracking the pointer while dragging lets the zoom band follow it.
        pointer = e.getPoint();
        repaint();
    }
}
