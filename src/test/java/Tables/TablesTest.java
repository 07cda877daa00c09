package Tables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Base.Circontrol;
import Base.EmptyView;
import Base.Language;

import Controls.Table.RowControl;

import DeviceEvents.DeviceEventsSetupView;
import DeviceEvents.DeviceEventsView;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.StandInServer;
import support.Ui;

class TablesTest
{
    @TempDir
    Path settings;
    StandInServer server;
    JFrame frame = new JFrame();
    DeviceEventsView view;

    @AfterEach
    void close()
    {
        // The null checks are needed because close also runs when open failed, and it is called by
        // hand in the middle of one test.
        Ui.edt(() -> {
            if (view != null) view.frozenView(true);
            frame.dispose();
        });
        if (server != null) server.stop();
    }

    void open(String userPassword, String request) throws Exception
    {
        server = StandInServer.start(0, userPassword, false);
        DeviceEventsSetupView setup = new DeviceEventsSetupView();
        setup.setUrl(Ui.connectTo(settings, server.getPort(), false));
        Ui.edt(() -> {
            view = new DeviceEventsView(setup);
            // The request field is overwritten before the view is added, so the first load already
            // uses it.
            if (request != null) view.request = request;
            frame.add(view);
            frame.setSize(900, 600);
            frame.setVisible(true);
        });
    }

    String message()
    {
        // A message shows in place of a table, so the wait is for no table and at least one label
        // with text; the first such label is returned.
        Ui.waitUntil(() -> view.table == null && !Ui.findAll(view, JLabel.class, l -> l.getText() != null).isEmpty(), 10000);
        return Ui.findAll(view, JLabel.class, l -> l.getText() != null).get(0).getText();
    }

    /** Waits for the table that follows a request. */
    TableXML reloaded(Runnable press)
    {
        // The comparison is by identity: any new TableXML object counts as a reload, even one
        // equal to the last.
        TableXML before = view.table == null ? null : view.table.getTableXML();
        // The press is queued on the event thread so the wait below runs here while the view
        // loads. An empty Runnable just waits for the first table.
        SwingUtilities.invokeLater(press);
        Ui.waitUntil(() -> view.table != null && view.table.getTableXML() != before && view.table.isShowing(), 15000);
        return view.table.getTableXML();
    }

    @Test
    void theEventsShowAfterTheirPlaceholderAndTheToolbarReloads() throws Exception
    {
        open(null, null);
        assertEquals(1, Ui.findAll(view, EmptyView.class, e -> true).size());
        // The first table replaces the single EmptyView placeholder.
        TableXML day = reloaded(() -> { });
        assertEquals("Device events", day.getTitle().getText());
        assertEquals("Date", day.getHeader().get(0).getText());
        assertTrue(day.getRows().size() > 100);
        assertEquals(new Color(0x336699), view.table.title.getBackground());
        assertEquals(Language.get("IDS_10129") + " - Device events", view.getTitle());

        // %tF formats the calendar as year-month-day, so the first row of today's table must start
        // with today's date.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        TableXML today = reloaded(() -> Ui.button(view, "Today").doClick());
        assertTrue(today.getRows().get(0).getColumn("date").getText().startsWith(String.format("%tF", midnight)));

        Ui.edt(() -> Ui.button(view, "Device").doClick());
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        // The third item of the device popup selects Meter 2, and every row of the reloaded table
        // must show it.
        TableXML meter2 = reloaded(() -> ((JMenuItem) popup.getComponent(2)).doClick());
        for (RowControl r : meter2.getRows())
            assertEquals("Meter 2", r.getColumn("device").getText());

        // a range longer than 366 days is refused; a shorter one reloads
        SwingUtilities.invokeLater(() -> Ui.button(view, "Date range").doClick());
        JDialog dates = Ui.dialog();
        JSpinner from = Ui.findAll(dates.getContentPane(), JSpinner.class, s -> true).get(0);
        // 400L keeps the product in long: 400 times 86,400,000 milliseconds is 34,560,000,000,
        // which is past the int maximum of 2,147,483,647.
        Ui.edt(() -> from.setValue(new Date(System.currentTimeMillis() - 400L * 24 * 3600 * 1000)));
        SwingUtilities.invokeLater(() -> Ui.button(dates.getContentPane(), Language.get("IDS_10050")).doClick());
        // The refusal opens a window owned by the date dialog. Ui.answer then clicks OK on it and
        // returns its text, which must name the 366-day limit.
        Ui.waitUntil(() -> Arrays.stream(dates.getOwnedWindows()).anyMatch(Window::isShowing), 5000);
        assertTrue(Ui.answer(UIManager.getString("OptionPane.okButtonText")).contains("366"));
        TableXML twoHours = reloaded(() -> {
            // Two hours is 7,200,000 milliseconds, which fits in an int. This range is accepted,
            // and the confirm button triggers the reload.
            from.setValue(new Date(System.currentTimeMillis() - 2 * 3600 * 1000));
            Ui.button(dates.getContentPane(), Language.get("IDS_10050")).doClick();
        });
        // The device choice survives the date change, so the rows are still Meter 2's.
        assertTrue(twoHours.getRows().size() < 30);
        assertEquals("Meter 2", twoHours.getRows().get(0).getColumn("device").getText());
    }

    @Test
    void refusedAndUnknownRequestsShowTheirMessages() throws Exception
    {
        open(null, "/services/devices/nothing.xml");
        assertEquals(Language.get("IDS_10186"), message());
        // close disposed the frame, so the second view needs a new one.
        close();
        frame = new JFrame();
        open("user:pw", null);
        Ui.login(null, null);
        assertEquals(Language.get("IDS_10141"), message());
    }

    @Test
    void thePrintedPageShowsTheTable() throws Exception
    {
        open(null, null);
        reloaded(() -> { });
        BufferedImage page = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        PageFormat pf = new PageFormat();
        Ui.edt(() -> {
            // Only page 0 exists; a request for page 1 is refused.
            assertEquals(Printable.PAGE_EXISTS, view.print(page.createGraphics(), pf, 0));
            assertEquals(Printable.NO_SUCH_PAGE, view.print(page.createGraphics(), pf, 1));
        });
        // A pixel five points inside the corner of the imageable area must carry the title's
        // 0x336699 background.
        assertEquals(0x336699, page.getRGB((int) pf.getImageableX() + 5, (int) pf.getImageableY() + 5) & 0xffffff);
    }

    static Table build(String rows) throws Exception
    {
        // Builds a two-column table with a row pattern starting at row 1 and a two-cell column
        // pattern, then lays out the given rows.
        TableXML xml = new TableXML();
        Circontrol.factory.newSAXParser().parse(new ByteArrayInputStream(("<table><title><text>T</text></title>"
            + "<header><column id=\"a\">A</column><column id=\"b\">B</column></header>"
            + "<rowPattern first=\"1\"><cell background=\"111111\"/><cell background=\"222222\"/></rowPattern>"
            + "<columnPattern><cell background=\"aaaaaa\"/><cell background=\"bbbbbb\"/></columnPattern><rows>" + rows + "</rows></table>")
            .getBytes(StandardCharsets.UTF_8)), xml);
        Table table = new Table();
        table.build(xml);
        return table;
    }

    static Color background(Table t, int row, String column)
    {
        // Reads the background the table gave that cell after applying the patterns.
        return t.getTableXML().getRows().get(row).getColumn(column).getCellInfoControl().getBackground().getColor();
    }

    @Test
    void patternsFillTheCellsThatHaveNoColourOfTheirOwn() throws Exception
    {
        Table t = build("<row><column id=\"a\">1</column><column id=\"b\">2</column></row>"
            + "<row><column id=\"a\" color=\"ff0000\">3</column><column id=\"b\">4</column></row>"
            + "<row><column id=\"a\">5</column><column id=\"b\">6</column></row>"
            + "<row><column id=\"a\">7</column><column id=\"b\" background=\"00ff00\">8</column></row>");
        // row 0 is before the row pattern: the column pattern cycles over its cells
        assertEquals(new Color(0xaaaaaa), background(t, 0, "a"));
        assertEquals(new Color(0xbbbbbb), background(t, 0, "b"));
        // from row 1 the row pattern alternates; a cell keeps its own colour and background
        assertEquals(new Color(0x111111), background(t, 1, "a"));
        assertEquals(new Color(0xff0000), t.getTableXML().getRows().get(1).getColumn("a").getCellInfoControl().getColor());
        // Counting from row 1, rows 1 and 3 take the first row-pattern cell, 111111, and row 2
        // takes the second, 222222, whatever the column.
        assertEquals(new Color(0x222222), background(t, 2, "b"));
        assertEquals(new Color(0x111111), background(t, 3, "a"));
        assertEquals(new Color(0x00ff00), background(t, 3, "b"));
    }

    @Test
    void exportsWriteTitleHeaderAndNumbersWithTheirSeparator() throws Exception
    {
        Table t = build("<row><column id=\"a\">230.5</column><column id=\"b\">Overvoltage</column></row>");
        // The txt export writes the title line, the header and each row, with cells joined by SEP
        // and each line ended by LF.
        t.setExportProperty("LF", "\n");
        t.setExportProperty("SEP", "\t");
        assertEquals("T\nA\tB\n230.5\tOvervoltage\n", t.exportToTxt());
        // The csv export holds only the rows, and DECSEP replaces the decimal point in numbers, so
        // 230.5 becomes 230,5.
        t.setExportProperty("SEP", ";");
        t.setExportProperty("DECSEP", ",");
        assertEquals("230,5;Overvoltage\n", t.exportToCsv());
    }
}
