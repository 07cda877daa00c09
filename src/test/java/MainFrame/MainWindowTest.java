/*
 * Drives MainFrame through its connection dialog, menus and tabs against a StandInServer. connect
 * starts the server, writes its address with Ui.connectTo, presses the IDS_10050 button of a new
 * IPConnectionFrame and answers yes; tabs then holds the main JTabbedPane. close freezes every
 * tab's view, disposes the window and stops the server. menu finds an item by its Language text
 * across all menus, waits until it is enabled and clicks it. Tests cover the login, toolbar
 * toggling, reloading when the server restarts, the device and scada dialogs and graph creation.
 */
package MainFrame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Base.AbstractView;
import Base.JDefinedToolBar;
import Base.Language;

import Graphs.GraphView;

import JControls.JValue;

import Tables.Table;

import java.awt.Component;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.StandInServer;
import support.Ui;

/** The main window as a user drives it, against the stand-in. */
class MainWindowTest
{
    @TempDir
    Path settings;
    StandInServer server;
    MainFrame main;
    JTabbedPane tabs;

    void connect(String userPassword) throws Exception
    {
        server = StandInServer.start(0, userPassword, false);
        Ui.connectTo(settings, server.getPort(), false);
        // A one-element array lets the event-thread lambda hand the frame back.
        IPConnectionFrame[] frame = new IPConnectionFrame[1];
        Ui.edt(() -> {
            frame[0] = new IPConnectionFrame(new ArrayList<String>());
            main = new MainFrame(frame[0]);
            frame[0].setVisible(true);
        });
        SwingUtilities.invokeLater(() -> Ui.button(frame[0].getContentPane(), Language.get("IDS_10050")).doClick());
        // Yes answers the question that follows the press.
        Ui.answer(UIManager.getString("OptionPane.yesButtonText"));
        tabs = Ui.findAll(main.getContentPane(), JTabbedPane.class, t -> true).get(0);
    }

    @AfterEach
    void close()
    {
        Ui.edt(() -> {
            for (int i = 0; i < tabs.getTabCount(); i++)
                ((AbstractView) tabs.getComponentAt(i)).frozenView(true);
            main.dispose();
        });
        server.stop();
    }

    /** Clicks a menu item, later when it opens a dialog. */
    void menu(String textId, boolean later)
    {
        JMenuItem item = null;
        for (int m = 0; m < main.getJMenuBar().getMenuCount(); m++)
            for (Component c : main.getJMenuBar().getMenu(m).getMenuComponents())
                if (c instanceof JMenuItem && Language.get(textId).equals(((JMenuItem) c).getText())) item = (JMenuItem) c;
        JMenuItem found = item;
        Ui.waitUntil(found::isEnabled, 5000);
        if (later) SwingUtilities.invokeLater(found::doClick);
        else Ui.edt(found::doClick);
    }

    String status()
    {
        // The status is the first label placed directly in the content pane, not inside a tab.
        return Ui.findAll(main.getContentPane(), JLabel.class, l -> l.getParent() == main.getContentPane()).get(0).getText();
    }

    Table table()
    {
        // Waits up to 15 seconds for a showing Table in any tab, then returns the first Table
        // found.
        Ui.waitUntil(() -> !Ui.findAll(tabs, Table.class, t -> t.isShowing()).isEmpty(), 15000);
        return Ui.findAll(tabs, Table.class, t -> true).get(0);
    }

    @Test
    void theEventsOpenAfterTheLoginAndThenTheStatusShowsTheServer() throws Exception
    {
        connect("user:pw");
        // Before the login the status reads IDS_10030. After it, the events tab opens and the
        // status changes to IDS_10032.
        Ui.waitUntil(() -> status().equals(Language.get("IDS_10030")), 5000);
        Ui.login("user", "pw");
        table();
        Ui.waitUntil(() -> tabs.getTitleAt(0).equals(Language.get("IDS_10129") + " - Device events"), 5000);
        Ui.waitUntil(() -> status().startsWith(Language.get("IDS_10032")), 10000);
    }

    @Test
    void theToolbarHidesViewsReloadOnANewSystemAndClose() throws Exception
    {
        connect(null);
        Table first = table();
        JDefinedToolBar toolbar = Ui.findAll(tabs, JDefinedToolBar.class, t -> true).get(0);
        assertTrue(toolbar.isVisible());
        // The IDS_20017 item toggles the toolbar: once hides it, twice shows it again.
        menu("IDS_20017", false);
        assertFalse(toolbar.isVisible());
        menu("IDS_20017", false);

        // while the stand-in is gone past three status cycles the view keeps its table; a restarted
        // stand-in has a new system id: the views load again, once
        int port = server.getPort();
        server.stop();
        Ui.waitUntil(() -> status().equals(Language.get("IDS_10030")), 10000);
        Thread.sleep(12000);
        assertTrue(first.isShowing());
        server = StandInServer.start(port, null, false);
        // The tables are compared by identity to see the reload. The five-second pause then checks
        // that the new table is not replaced again.
        Ui.waitUntil(() -> table() != first, 20000);
        Table second = table();
        Thread.sleep(5000);
        assertTrue(second.isShowing());

        // IDS_20020 closes every tab; IDS_10129 opens one again.
        menu("IDS_20020", false);
        assertEquals(0, tabs.getTabCount());
        menu("IDS_10129", false);
        assertEquals(1, tabs.getTabCount());
    }

    /** Answers an input dialog. */
    static void input(String text)
    {
        // Ui.dialog waits for the dialog. The first text field takes the answer, then the test
        // waits until the dialog has closed.
        JDialog d = Ui.dialog();
        Ui.edt(() -> {
            Ui.findAll(d.getContentPane(), JTextField.class, f -> true).get(0).setText(text);
            Ui.button(d.getContentPane(), UIManager.getString("OptionPane.okButtonText")).doClick();
        });
        Ui.waitUntil(() -> !d.isShowing(), 5000);
    }

    boolean selectedShows(String text)
    {
        // Looks only in the selected tab for a label with exactly this text.
        return Ui.findAll((JComponent) tabs.getSelectedComponent(), JLabel.class, l -> text.equals(l.getText())).size() > 0;
    }

    @Test
    void theDeviceAndScadaDialogsOpenTheirViewsAndRefuseAnEmptyName() throws Exception
    {
        connect(null);
        menu("IDS_20012", true);
        // An empty name is refused with a message containing IDS_20021. The input dialog then
        // comes back and takes meter1 without reopening the menu.
        input("");
        assertTrue(Ui.answer(UIManager.getString("OptionPane.okButtonText")).contains(Language.get("IDS_20021")));
        input("meter1");
        Ui.waitUntil(() -> tabs.getTitleAt(tabs.getSelectedIndex()).equals("Meter 1"), 15000);
        menu("IDS_20012", true);
        input("nothing");
        // An unknown name still opens a tab, which shows IDS_10186.
        Ui.waitUntil(() -> selectedShows(Language.get("IDS_10186")), 15000);
        menu("IDS_20013", true);
        input("plant");
        // Events, meter1, the unknown device and the scada view make four tabs, the last titled by
        // the server.
        Ui.waitUntil(() -> tabs.getTabCount() == 4 && tabs.getTitleAt(3).equals("Plant & feeders"), 15000);
    }

    @Test
    void aDevicesCheckedVariablesMakeAGraphWhoseDevicesOpenAgain() throws Exception
    {
        connect(null);
        menu("IDS_20012", true);
        input("meter1");
        // Waits for at least two showing JValues, then ticks the check box of each of the first
        // two.
        Ui.waitUntil(() -> Ui.findAll(tabs, JValue.class, v -> v.isShowing()).size() > 1, 15000);
        Ui.edt(() -> Ui.findAll(tabs, JValue.class, v -> v.isShowing()).subList(0, 2)
            .forEach(v -> Ui.findAll(v, JCheckBox.class, c -> true).get(0).doClick()));
        // IDS_20014 opens and selects a graph at index 2, after the events and device tabs; its
        // title starts with IDS_10047.
        menu("IDS_20014", false);
        assertTrue(tabs.getSelectedComponent() instanceof GraphView);
        Ui.waitUntil(() -> tabs.getTitleAt(2).startsWith(Language.get("IDS_10047") + " - "), 15000);
        // IDS_20015 opens the graph's device as a fourth tab.
        menu("IDS_20015", false);
        assertEquals(4, tabs.getTabCount());
        Ui.waitUntil(() -> tabs.getTitleAt(3).equals("Meter 1"), 15000);
    }
}
