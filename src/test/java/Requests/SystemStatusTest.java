package Requests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Base.Language;

import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import MainFrame.IPConnectionFrame;
import MainFrame.MainFrame;
import server.StandInServer;
import support.Ui;

class SystemStatusTest
{
    @TempDir
    Path settings;

    @Test
    void theStatusBarFollowsTheServer() throws Exception
    {
        StandInServer server = StandInServer.start(0, null, false);
        int port = server.getPort();
        Ui.connectTo(settings, port, false);
        IPConnectionFrame[] frame = new IPConnectionFrame[1];
        MainFrame[] main = new MainFrame[1];
        // Swing components are built and shown on the event thread, and the arrays let the lambda
        // hand them back.
        Ui.edt(() -> {
            frame[0] = new IPConnectionFrame(new ArrayList<String>());
            main[0] = new MainFrame(frame[0]);
            frame[0].setVisible(true);
        });
        // The click is queued on the event thread because it opens a confirmation dialog that
        // Ui.answer must find and answer from this thread.
        SwingUtilities.invokeLater(() -> Ui.button(frame[0].getContentPane(), Language.get("IDS_10050")).doClick());
        Ui.answer(UIManager.getString("OptionPane.yesButtonText"));
        // The status label is the first JLabel whose parent is the main content pane itself.
        JLabel status = Ui.findAll(main[0].getContentPane(), JLabel.class, l -> l.getParent() == main[0].getContentPane()).get(0);
        try
        {
            Ui.waitUntil(() -> status.getText().startsWith(Language.get("IDS_10032") + " ("), 10000);
            server.stop();
            Ui.waitUntil(() -> status.getText().equals(Language.get("IDS_10030")), 10000);
            // The server starts again on the same port, so the url the main frame holds reaches it
            // again.
            server = StandInServer.start(port, null, false);
            Ui.waitUntil(() -> status.getText().startsWith(Language.get("IDS_10032") + " ("), 10000);
        }
        finally
        {
            server.stop();
            Ui.edt(() -> main[0].dispose());
        }
    }

    @Test
    void idsRaiseTheirChangeFlags() throws Exception
    {
        StandInServer server = StandInServer.start(0, null, false);
        int port = server.getPort();
        SystemStatusThread status = new SystemStatusThread();
        status.setURL(Ui.connectTo(settings, port, false));
        status.setRequest("/services/system/systemStatus.xml");
        status.start();
        try
        {
            Ui.waitUntil(status::getServerFound, 10000);
            // the first system id only fills the empty one; the other ids start empty, so they change
            assertFalse(status.getSystemIdChanged());
            // Reading the scada flag clears it: it is true on the first read and false on the
            // next.
            assertTrue(status.getScadaChanged());
            assertFalse(status.getScadaChanged());
            server.stop();
            server = StandInServer.start(port, null, false);
            // The test expects the restarted server to report a system id that differs from the
            // stored one, and waits for that to raise the flag.
            Ui.waitUntil(status::getSystemIdChanged, 10000);
        }
        finally
        {
            status.interrupt();
            server.stop();
        }
    }
}
