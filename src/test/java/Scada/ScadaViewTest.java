package Scada;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Base.JZoomControl;
import Base.Language;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.StandInServer;
import support.Ui;

class ScadaViewTest
{
    @TempDir
    Path settings;
    StandInServer server;
    JFrame frame = new JFrame();
    ScadaSetupView setup;
    ScadaView view;

    @AfterEach
    void close()
    {
        Ui.edt(() -> {
            view.frozenView(true);
            frame.dispose();
        });
        server.stop();
    }

    void open(String name) throws Exception
    {
        server = StandInServer.start(0, null, false);
        setup = new ScadaSetupView(name);
        setup.setUrl(Ui.connectTo(settings, server.getPort(), false));
        Ui.edt(() -> {
            view = new ScadaView(setup);
            frame.add(view);
            frame.setSize(800, 500);
            frame.setVisible(true);
        });
    }

    /** The control whose tooltip holds that text, once shown. */
    JLabel control(String tip)
    {
        // Each pass searches on the event thread for showing labels whose tooltip contains the
        // text, for up to fifteen seconds; the first match is returned.
        List<JLabel> found = new ArrayList<JLabel>();
        Ui.waitUntil(() -> {
            Ui.edt(() -> found.addAll(Ui.findAll(view, JLabel.class, l -> l.isShowing() && l.getToolTipText() != null && l.getToolTipText().contains(tip))));
            return !found.isEmpty();
        }, 15000);
        return found.get(0);
    }

    @Test
    void theScreenShowsItsControlsAsTheyChange() throws Exception
    {
        open("plant");
        JLabel voltage = control("Meter 1 voltage");
        assertEquals("Plant & feeders", view.getTitle());
        assertTrue(voltage.getToolTipText().contains("Voltage: 2"));
        // the feeder's busy time counts the seconds
        String first = control("Feeder 1").getToolTipText();
        Ui.waitUntil(() -> !control("Feeder 1").getToolTipText().equals(first), 15000);
        assertNotNull(control("Entrance sign").getIcon());
        assertEquals("Maintenance at 18:00", control("Notice").getText());
        // The text is either a three-digit count or FULL; the B variant allows --- instead of
        // FULL.
        assertTrue(control("Free places A").getText().matches("\\d{3}|FULL"));
        assertTrue(control("Free places B").getText().matches("\\d{3}|---"));
        assertTrue(control("Feeder 1").getToolTipText().contains(Language.get("IDS_20802") + ": automatic"));
    }

    @Test
    void theZoomScalesTheControlsAndAutoAdjustFitsThem() throws Exception
    {
        open("plant");
        JLabel voltage = control("Meter 1 voltage");
        JZoomControl zoom = Ui.findAll(view, JZoomControl.class, z -> true).get(0);
        // The voltage label is 86 wide at zoom 50, 176 at 100 and 356 at 200, so the scaling is
        // not exactly proportional to the zoom.
        Ui.edt(() -> zoom.setValue(50));
        assertEquals(86, voltage.getWidth());
        Ui.edt(() -> zoom.setValue(200));
        assertEquals(356, voltage.getWidth());
        // Auto adjust disables the slider and is saved in the setup. It also sizes the content so
        // that its preferred width fits within the width of its parent's parent.
        Ui.edt(() -> zoom.setAutoAdjust(true));
        assertFalse(Ui.findAll(zoom, JSlider.class, s -> true).get(0).isEnabled());
        assertTrue(setup.isAutoAdjust());
        assertTrue(voltage.getParent().getPreferredSize().width <= voltage.getParent().getParent().getWidth());
        // Turning auto adjust off returns to the last zoom, 200, with the same width as before.
        Ui.edt(() -> zoom.setAutoAdjust(false));
        assertEquals(356, voltage.getWidth());
        assertEquals(200, setup.getZoom());

        // The first button in the zoom control without text opens a popup. That menu is the first
        // element of the selected path, and its item for zoom 100 % is pressed.
        Ui.edt(() -> Ui.findAll(zoom, JButton.class, b -> b.getText() == null || b.getText().isEmpty()).get(0).doClick());
        JPopupMenu options = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        Ui.edt(() -> Ui.button(options, " " + Language.get("IDS_10128") + " (100 %) ").doClick());
        assertEquals(176, voltage.getWidth());
    }

    @Test
    void anUnknownScreenShowsItsMessage() throws Exception
    {
        // An unknown screen name shows the IDS_10186 label; otherwise the wait fails after fifteen
        // seconds.
        open("nothing");
        Ui.waitUntil(() -> !Ui.findAll(view, JLabel.class, l -> Language.get("IDS_10186").equals(l.getText())).isEmpty(), 15000);
    }
}
