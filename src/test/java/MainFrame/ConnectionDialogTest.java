/*
 * Tests IPConnectionFrame, the dialog that takes a connection's name, host and port before
 * MainFrame is shown. open points Circontrol's settings at a temporary folder and loads the saved
 * URLs before each frame is built, so every test starts from its own settings. openFrame builds
 * the frame and its MainFrame and keeps the three text fields in order name, host, port. clickOk
 * fills them, presses the IDS_10050 button later on the event thread and answers the message that
 * follows, returning its text.
 */
package MainFrame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Base.Circontrol;
import Base.ConnectionInfo;
import Base.Language;

import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.Ui;

class ConnectionDialogTest
{
    /**
     * Option pane button texts come from the look and feel, so answers match whatever labels the
     * dialogs show.
     */
    static final String YES = UIManager.getString("OptionPane.yesButtonText");
    static final String NO = UIManager.getString("OptionPane.noButtonText");
    static final String OK = UIManager.getString("OptionPane.okButtonText");

    @TempDir
    Path settings;
    IPConnectionFrame frame;
    MainFrame main;
    List<JTextField> fields;

    @BeforeEach
    void open()
    {
        // The folder must be set before loadLastUrls, which reads from it.
        System.setProperty(Circontrol.SETTINGS_DIR, settings.toString());
        Circontrol.loadLastUrls();
        openFrame();
    }

    void openFrame()
    {
        Ui.edt(() -> {
            frame = new IPConnectionFrame(new ArrayList<String>());
            main = new MainFrame(frame);
            MainFrame.showConnectionFrame(frame);
            fields = Ui.findAll(frame.getContentPane(), JTextField.class, f -> true);
        });
    }

    @AfterEach
    void close()
    {
        Ui.edt(() -> {
            frame.dispose();
            main.dispose();
        });
    }

    List<String> texts()
    {
        List<String> texts = new ArrayList<String>();
        // Field texts are read on the event thread into a list the test thread then returns.
        Ui.edt(() -> fields.forEach(f -> texts.add(f.getText())));
        return texts;
    }

    String clickOk(String name, String host, String port, String answer)
    {
        Ui.edt(() -> {
            fields.get(0).setText(name);
            fields.get(1).setText(host);
            fields.get(2).setText(port);
        });
        // The press leads to a dialog that Ui.answer must find and answer from this thread, so it
        // runs later.
        SwingUtilities.invokeLater(() -> Ui.button(frame.getContentPane(), Language.get("IDS_10050")).doClick());
        return Ui.answer(answer);
    }

    @Test
    void okChecksTheFieldsAsksAndConnects()
    {
        // An empty settings folder gives localhost, localhost and 80.
        assertEquals(Arrays.asList("localhost", "localhost", "80"), texts());
        assertTrue(clickOk("Plant", "server1", "", OK).contains(Language.get("IDS_10038")));
        // An empty port and one above 65535 both give the IDS_10038 message; a host of ab gives
        // IDS_10037.
        assertTrue(clickOk("Plant", "server1", "70000", OK).contains(Language.get("IDS_10038")));
        assertTrue(clickOk("Plant", "ab", "8080", OK).contains(Language.get("IDS_10037")));
        // Answering no to the question naming "Plant (server1:8080)" leaves the dialog open with
        // the fields as typed.
        assertTrue(clickOk("Plant", "server1", "8080", NO).contains("Plant (server1:8080)"));
        assertTrue(frame.isVisible());
        assertEquals(Arrays.asList("Plant", "server1", "8080"), texts());

        // Answering yes hides the dialog, shows the main window titled with host:port and saves
        // that connection as the last one.
        clickOk("Plant", "server1", "8080", YES);
        Ui.waitUntil(() -> main.isVisible(), 5000);
        assertFalse(frame.isVisible());
        assertTrue(main.getTitle().endsWith("server1:8080"));
        assertEquals("server1:8080", Circontrol.cfgLoadLastUrlConnection().getIp() + ":" + Circontrol.cfgLoadLastUrlConnection().getPort());

        // the same name replaces the saved connection, and a new dialog starts from the last one
        close();
        Circontrol.loadLastUrls();
        openFrame();
        assertEquals(Arrays.asList("Plant", "server1", "8080"), texts());
        clickOk("Plant", "server2", "81", YES);
        Ui.waitUntil(() -> main.isVisible(), 5000);
        ArrayList<ConnectionInfo> recent = Circontrol.cfgLoadListLastUrlConnections();
        // Connecting again as Plant leaves a single saved entry, now with the new host.
        assertEquals(1, recent.size());
        assertEquals("server2", recent.get(0).getIp());
    }

    @Test
    void escapeAndCancelHide()
    {
        // Escape is tested through the action that the root pane binds to it for the focused
        // window, fired with a null event.
        Ui.edt(() -> frame.getRootPane().getActionMap().get(frame.getRootPane().getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))).actionPerformed(null));
        assertFalse(frame.isVisible());
        Ui.edt(() -> {
            frame.setVisible(true);
            // The IDS_10051 button hides the dialog as Escape does.
            Ui.button(frame.getContentPane(), Language.get("IDS_10051")).doClick();
        });
        assertFalse(frame.isVisible());
    }

    JPopupMenu openRecent()
    {
        // The button with empty text opens the recent-connections popup, read from the menu
        // selection path.
        Ui.edt(() -> Ui.button(frame.getContentPane(), "").doClick());
        return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    }

    @Test
    void recentConnectionsFillTheFieldsAndCanBeDeleted()
    {
        ConnectionInfo a = new ConnectionInfo();
        a.setName("A");
        a.setIp("hosta");
        a.setPort(80);
        ConnectionInfo b = new ConnectionInfo();
        b.setName("B");
        b.setIp("hostb");
        b.setPort(443);
        b.setHttps(true);
        // Saving alone does not refresh an open frame, so the frame is rebuilt to read the two
        // entries.
        Circontrol.cfgSaveListLastUrlConnections(new ArrayList<ConnectionInfo>(Arrays.asList(a, b)));
        close();
        openFrame();

        JPopupMenu popup = openRecent();
        // One item per saved connection, in saved order. Item 1 is B, which fills the fields and
        // selects Https.
        assertEquals(2, popup.getComponentCount());
        Ui.edt(() -> ((JMenuItem) popup.getComponent(1)).doClick());
        assertEquals(Arrays.asList("B", "hostb", "443"), texts());
        assertTrue(Ui.findAll(frame.getContentPane(), JRadioButton.class, r -> r.getText().equals("Https")).get(0).isSelected());

        JPopupMenu again = openRecent();
        // The first button in the popup deletes the first entry, A, after a question that names
        // it.
        JButton delete = Ui.findAll(again, JButton.class, x -> true).get(0);
        SwingUtilities.invokeLater(() -> delete.doClick());
        assertTrue(Ui.answer(YES).contains("A (hosta:80)"));
        // A one-element array lets the event-thread lambda hand the count back; the wait ends once
        // one entry is left.
        int[] left = new int[1];
        Ui.waitUntil(() -> {
            Ui.edt(() -> left[0] = Circontrol.cfgLoadListLastUrlConnections().size());
            return left[0] == 1;
        }, 5000);
        // Reloading from disk shows the deletion was saved, not only kept in memory.
        Circontrol.loadLastUrls();
        assertEquals("B", Circontrol.cfgLoadListLastUrlConnections().get(0).getName());
    }
}
