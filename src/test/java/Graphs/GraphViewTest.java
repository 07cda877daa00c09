/*
 * Drives a GraphView against a StandInServer, with all Swing work on the event thread. open starts
 * the server, points the GraphSetupView at it and adds tag/value parameters before the view is
 * built. close freezes the view, disposes the frame and stops the server after each test. reloaded
 * records the GraphXML currently shown, runs an action later on the event thread and waits until
 * the showing Graph holds a different GraphXML object, so toolbar options, date ranges and
 * property changes are each checked against the graph they cause. Pointer modes are compared by
 * painting into images.
 */
package Graphs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Base.EmptyView;
import Base.Language;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.StandInServer;
import support.Ui;

class GraphViewTest
{
    /**
     * Per-test folder for the settings that Ui.connectTo writes.
     */
    @TempDir
    Path settings;
    StandInServer server;
    JFrame frame = new JFrame();
    GraphSetupView setup = new GraphSetupView();
    GraphView view;

    @AfterEach
    void close()
    {
        Ui.edt(() -> {
            view.frozenView(true);
            frame.dispose();
        });
        server.stop();
    }

    void open(String userPassword, String... params) throws Exception
    {
        // Port 0 here, with the port actually used read back through getPort. A non-null
        // user:password makes the server ask for a login.
        server = StandInServer.start(0, userPassword, false);
        setup.setUrl(Ui.connectTo(settings, server.getPort(), false));
        // Parameters come in tag, value pairs; the same tag may repeat, as var does for several
        // variables.
        for (int i = 0; i < params.length; i += 2)
            setup.addTagValue(params[i], params[i + 1]);
        Ui.edt(() -> {
            view = new GraphView(setup);
            frame.add(view);
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
    }

    Graph graph()
    {
        // Only a showing Graph that already holds a GraphXML counts, so this is null until the
        // first reply has been drawn.
        List<Graph> found = Ui.findAll(view, Graph.class, g -> g.isShowing() && g.graph != null);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Waits for the graph that follows a request. */
    GraphXML reloaded(Runnable press)
    {
        // Compared by identity below, so a new but equal GraphXML still ends the wait; before is
        // null when nothing has been drawn yet.
        GraphXML before = graph() == null ? null : graph().graph;
        // invokeLater keeps this thread free to poll while the press runs on the event thread; the
        // wait gives up after 15 seconds.
        SwingUtilities.invokeLater(press);
        Ui.waitUntil(() -> graph() != null && graph().graph != before, 15000);
        return graph().graph;
    }

    /** On the event thread: presses a button and its option. */
    void option(String button, String option)
    {
        Ui.button(view, button).doClick();
        // Clicking the button opens a popup menu, which becomes the first element of the menu
        // selection path. The option is the first item with that exact text.
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        Ui.findAll(popup, JMenuItem.class, i -> i.getText().equals(option)).get(0).doClick();
    }

    List<String> tags()
    {
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < setup.getNumberOfParams(); i++)
            tags.add(setup.getTag(i) + "=" + setup.getValue(i).substring(0, Math.min(8, setup.getValue(i).length())));
        return tags;
    }

    @Test
    void aGraphOfTwoVariablesReloadsFromItsToolbar() throws Exception
    {
        open(null, "var", "meter1.V", "var", "meter2.V");
        // Before the first reply the view shows exactly one EmptyView.
        assertEquals(1, Ui.findAll(view, EmptyView.class, e -> true).size());
        // An empty action just waits for the first graph.
        GraphXML day = reloaded(() -> { });
        assertEquals(Arrays.asList("meter1.V", "meter2.V"), List.copyOf(day.getVariableNames().keySet()));
        assertTrue(view.getTitle().startsWith(Language.get("IDS_10047") + " - Logged values"));

        GraphXML steps = reloaded(() -> option("Chart", "Steps"));
        // the option's params go first, then its button's
        assertEquals(Arrays.asList("chart=steps", "var=meter1.V", "var=meter2.V", "begin=" + day.getGraphInfoNew().title.substring(14, 22)), tags().subList(0, 4));
        // Steps gives the first subset kind 1; the two cheese options give zone types 1 and 2, the
        // types GCheeseZone is built with in GraphEngineTest.
        assertEquals(1, steps.zones.get(0).axis.get(0).subsets.get(0).kind);
        assertEquals(1, reloaded(() -> option("Chart", "Cheese per variable")).zones.get(0).type);
        assertEquals(2, reloaded(() -> option("Chart", "Cheese per period")).zones.get(0).type);
        GraphXML today = reloaded(() -> Ui.button(view, "Today").doClick());
        // %tF formats today's date as yyyy-MM-dd, matching the pattern passed to formatDate.
        assertEquals(String.format("%tF", new Date()), GCanvasZone.formatDate(today.begin, "yyyy-MM-dd"));

        // Pressed later so that this thread can pick up the dialog with Ui.dialog while the press
        // is under way.
        SwingUtilities.invokeLater(() -> Ui.button(view, "Date range").doClick());
        JDialog dates = Ui.dialog();
        // Three hours before now; the new begin must match it to within a second.
        long from = System.currentTimeMillis() - 3 * 3600 * 1000;
        GraphXML hours = reloaded(() -> {
            Ui.findAll(dates.getContentPane(), JSpinner.class, s -> true).get(0).setValue(new Date(from));
            Ui.button(dates.getContentPane(), Language.get("IDS_10050")).doClick();
        });
        assertTrue(Math.abs(hours.begin - from) < 1000);
        // The date range keeps the cheese-per-period type chosen before it.
        assertEquals(2, hours.zones.get(0).type);
    }

    BufferedImage paint(Graph g, int id, int x, int y, int clicks)
    {
        BufferedImage image = new BufferedImage(g.getWidth(), g.getHeight(), BufferedImage.TYPE_INT_RGB);
        Ui.edt(() -> {
            // Id 0 only repaints. A drag carries BUTTON1_DOWN_MASK, as a real drag with the left
            // button would.
            if (id != 0) g.dispatchEvent(new MouseEvent(g, id, 0, id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, clicks, false, MouseEvent.BUTTON1));
            // The frame buffer is reset so that paint draws afresh and shows the effect of the
            // event.
            g.resetFrameBuffer();
            g.paint(image.createGraphics());
        });
        return image;
    }

    /**
     * Compares pixel by pixel over a's size, so b must be at least as large.
     */
    static boolean same(BufferedImage a, BufferedImage b)
    {
        for (int x = 0; x < a.getWidth(); x++)
            for (int y = 0; y < a.getHeight(); y++)
                if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
        return true;
    }

    @Test
    void thePointerModesShowValuesZoomAndMagnify() throws Exception
    {
        open(null, "var", "meter1.V");
        reloaded(() -> { });
        Graph g = graph();
        int x = g.getWidth() / 2, y = g.getHeight() / 2;
        // Moving out first gives a picture with no pointer overlay; moving over the centre must
        // change it.
        BufferedImage plain = paint(g, MouseEvent.MOUSE_EXITED, x, y, 0);
        assertTrue(!same(plain, paint(g, MouseEvent.MOUSE_MOVED, x, y, 0)));
        paint(g, MouseEvent.MOUSE_EXITED, x, y, 0);

        Ui.edt(() -> g.setStateMode(Graph.MODE_ZOOM));
        // A drag from 100 pixels left of the centre to 100 right selects the zoom range; the
        // double click afterwards must restore the plain picture.
        paint(g, MouseEvent.MOUSE_PRESSED, x - 100, y, 1);
        paint(g, MouseEvent.MOUSE_DRAGGED, x + 100, y, 0);
        paint(g, MouseEvent.MOUSE_RELEASED, x + 100, y, 1);
        BufferedImage zoomed = paint(g, MouseEvent.MOUSE_EXITED, x, y, 0);
        assertTrue(!same(plain, zoomed));
        paint(g, MouseEvent.MOUSE_CLICKED, x, y, 2);
        assertTrue(same(plain, paint(g, MouseEvent.MOUSE_EXITED, x, y, 0)));

        Ui.edt(() -> g.setStateMode(Graph.MODE_MAGNIFY));
        assertTrue(!same(plain, paint(g, MouseEvent.MOUSE_MOVED, x, y, 0)));
    }

    @Test
    void propertiesRebuildLocallyOrAskAgainAndKeepTheMode() throws Exception
    {
        open(null, "var", "meter1.V", "var", "meter2.V");
        GraphXML first = reloaded(() -> { });
        Ui.edt(() -> {
            graph().setStateMode(Graph.MODE_MAGNIFY);
            view.launchProperties();
        });
        // The properties frame is its own window, found among all showing windows; get fails if
        // none is open.
        GraphPropertiesFrame props = (GraphPropertiesFrame) Arrays.stream(Window.getWindows()).filter(w -> w instanceof GraphPropertiesFrame && w.isShowing()).findFirst().get();
        Ui.edt(() -> {
            Ui.findAll(props.getContentPane(), javax.swing.JColorChooser.class, c -> true).get(0).setColor(Color.GREEN);
            Ui.findAll(props.getContentPane(), JComboBox.class, c -> true).get(0).setSelectedIndex(GSubsetColorLine.LINESTYLE_DASH);
            Ui.button(props.getContentPane(), Language.get("IDS_10050")).doClick();
        });
        // The same GraphXML object is still shown: colour and line style are applied without a new
        // request.
        assertEquals(first, graph().graph);
        SubsetXML changed = first.zones.get(0).axis.get(0).subsets.get(0);
        assertEquals(Color.GREEN, changed.color);
        assertEquals(GSubsetColorLine.LINESTYLE_DASH, changed.lineStyle);

        GraphXML fewer = reloaded(() -> {
            view.launchProperties();
            // After the IDS_20414 button only meter2.V is left, so applying sends a new request.
            Ui.button(props.getContentPane(), Language.get("IDS_20414")).doClick();
            Ui.button(props.getContentPane(), Language.get("IDS_10050")).doClick();
        });
        assertEquals(List.of("meter2.V"), List.copyOf(fewer.getVariableNames().keySet()));
        assertEquals(3, fewer.toolbar.getNumberOfButtons());
        // The magnify mode set before the first change survives the reload.
        assertEquals(Graph.MODE_MAGNIFY, view.getStateMode());
    }

    @Test
    void theExportIsAPngOfTheGraphsSizeAndThePrintAPage() throws Exception
    {
        open(null, "var", "meter1.V");
        reloaded(() -> { });
        // the path keeps its capitals; ".png" is added unless it ends so, in any case
        Path folder = Files.createDirectories(settings.resolve("Exports/Second"));
        // Two exports into the same folder: one name already ends in .PNG and is kept, the other
        // gets .png.
        for (String name : new String[] { "Chart.PNG", "Graph" })
        {
            // The chooser is found through Ui.dialog, so launchExport runs later on the event
            // thread.
            SwingUtilities.invokeLater(() -> view.launchExport());
            JFileChooser chooser = Ui.findAll(Ui.dialog().getContentPane(), JFileChooser.class, c -> true).get(0);
            Ui.edt(() -> {
                chooser.setSelectedFile(folder.resolve(name).toFile());
                chooser.approveSelection();
            });
        }
        File png = folder.resolve("Graph.png").toFile();
        Ui.waitUntil(png::exists, 5000);
        assertTrue(folder.resolve("Chart.PNG").toFile().exists());
        // The file can exist before its image is fully written, so reading waits a little longer.
        Thread.sleep(500);
        BufferedImage image = ImageIO.read(png);
        assertEquals(graph().getWidth(), image.getWidth());
        assertEquals(graph().getHeight(), image.getHeight());

        BufferedImage page = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        PageFormat pf = new PageFormat();
        Ui.edt(() -> {
            try
            {
                // The graph prints on one page: page 0 exists and page 1 does not. Checked
                // exceptions are wrapped, because the lambda cannot throw them.
                assertEquals(Printable.PAGE_EXISTS, view.print(page.createGraphics(), pf, 0));
                assertEquals(Printable.NO_SUCH_PAGE, view.print(page.createGraphics(), pf, 1));
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        // A new RGB image starts black, so a non-zero colour just inside the imageable area shows
        // that something was printed there.
        assertNotEquals(0, page.getRGB((int) pf.getImageableX() + 10, (int) pf.getImageableY() + 10) & 0xffffff);
    }

    String message() throws Exception
    {
        // Waits for any showing label with text, then returns the first label that has text,
        // showing or not.
        Ui.waitUntil(() -> !Ui.findAll(view, JLabel.class, l -> l.getText() != null && l.isShowing()).isEmpty(), 15000);
        return Ui.findAll(view, JLabel.class, l -> l.getText() != null).get(0).getText();
    }

    @Test
    void refusedUnknownAndEmptyGraphsShowTheirMessages() throws Exception
    {
        // Each case needs a fresh server, frame and setup, so close is called in the middle of the
        // test. The last case is closed by the @AfterEach.
        open(null, "begin", "never");
        assertEquals(Language.get("IDS_10186"), message());
        close();
        frame = new JFrame();
        setup = new GraphSetupView();
        open(null);
        assertEquals(Language.get("IDS_10066"), message());
        close();
        frame = new JFrame();
        setup = new GraphSetupView();
        // The server wants user:pw, and the login is answered with no user or password.
        open("user:pw", "var", "meter1.V");
        Ui.login(null, null);
        assertEquals(Language.get("IDS_10141"), message());
    }
}
