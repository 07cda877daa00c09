/*
 * Opens a DeviceView for one device of a StandInServer that runs on its own port, and checks what
 * the view shows as values arrive. The checks cover the group tabs, the title, changing values and
 * status, an alarm icon, and the variables and device picked by ticking check boxes. Each test
 * builds its view through open. The shared teardown freezes the view on the event thread, disposes
 * the frame and stops the server.
 */
package Devices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Base.DeviceInfo;
import Base.Language;

import JControls.JStatus;
import JControls.JValue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.StandInServer;
import support.Ui;

class DeviceViewTest
{
    /**
     * A new settings directory for each test, which Ui.connectTo uses together with the server's
     * port to give the setup its URL.
     */
    @TempDir
    Path settings;
    StandInServer server;
    JFrame frame = new JFrame();
    DeviceView view;

    @BeforeEach
    void start() throws Exception
    {
        // Port 0 lets the server take a free port, which is read back with getPort when a view
        // connects.
        server = StandInServer.start(0, null, false);
    }

    @AfterEach
    void stop()
    {
        // view is set by open, which every test calls; it is frozen before the frame is disposed.
        Ui.edt(() -> {
            view.frozenView(true);
            frame.dispose();
        });
        server.stop();
    }

    List<JValue> open(String id)
    {
        DeviceSetupView setup = new DeviceSetupView();
        setup.setUrl(Ui.connectTo(settings, server.getPort(), false));
        setup.setDeviceInfo(new DeviceInfo(id, id));
        Ui.edt(() -> {
            view = new DeviceView(setup);
            frame.add(view);
            frame.setSize(600, 500);
            frame.setVisible(true);
        });
        // The fields appear some time after the view is shown, so the test waits up to 15 s for
        // any JValue instead of reading them at once.
        Ui.waitUntil(() -> !Ui.findAll(view, JValue.class, v -> true).isEmpty(), 15000);
        return Ui.findAll(view, JValue.class, v -> true);
    }

    static JLabel value(JValue field)
    {
        // A field's first label carries its value, as text or as an icon.
        return Ui.findAll(field, JLabel.class, l -> true).get(0);
    }

    static String text(java.awt.Container c)
    {
        StringBuilder all = new StringBuilder();
        // Every label that has text, one per line, so a test can search the whole view with
        // contains.
        Ui.findAll(c, JLabel.class, l -> l.getText() != null).forEach(l -> all.append(l.getText()).append('\n'));
        return all.toString();
    }

    @Test
    void aDeviceShowsItsGroupsAndItsValuesAsTheyChange()
    {
        List<JValue> fields = open("meter1");
        // meter1's groups show as two tabs.
        assertEquals(2, Ui.findAll(view, JTabbedPane.class, t -> true).get(0).getTabCount());
        assertEquals("Meter 1", view.getTitle());
        JValue voltage = fields.stream().filter(f -> f.getId().equals("meter1.V")).findFirst().get();
        Ui.waitUntil(() -> value(voltage).getText() != null && value(voltage).getText().startsWith("2"), 10000);
        assertNotNull(value(fields.stream().filter(f -> f.getId().equals("meter1.ALARM")).findFirst().get()).getIcon());
        // the state and the time of the values follow the stand-in's
        JStatus status = Ui.findAll(view, JStatus.class, s -> true).get(0);
        assertTrue(text(status).contains(Language.get("IDS_20603")));
        String first = text(status);
        Ui.waitUntil(() -> !text(status).equals(first), 10000);

        Ui.edt(() -> {
            // Only the V and P check boxes are ticked, and the selected variables come back in
            // that order, with meter1 as the selected device.
            for (JValue f : fields)
                if (f.getId().equals("meter1.V") || f.getId().equals("meter1.P"))
                    Ui.findAll(f, JCheckBox.class, c -> true).get(0).doClick();
        });
        assertEquals(Arrays.asList("meter1.V", "meter1.P"), List.copyOf(view.getSelectedVariables().keySet()));
        assertEquals("meter1", view.getSelectedDevices().get(0).getId());
    }

    @Test
    void aDiscriminatorShowsItsHourTypesAndAMeterNone()
    {
        open("disc1");
        Ui.waitUntil(() -> text(view).contains(Language.get("IDS_20605") + " 1 Peak, 2 Standard, 3 Off-peak"), 10000);
        // The first view is frozen and cleared from the frame so that open can show the meter in
        // the same frame; the teardown then freezes only the second view.
        Ui.edt(() -> {
            view.frozenView(true);
            frame.getContentPane().removeAll();
        });
        open("meter2");
        // A meter shows no hour-type line.
        assertTrue(!text(view).contains(Language.get("IDS_20605")));
    }
}
