/*
 * Drives a JDefinedToolBar in a shown frame and records the ids its listener receives. Each id
 * codes the button in thousands and the option or value in the rest, offset by 1999. The test then
 * checks that enabling or disabling the bar reaches its buttons.
 */
package Base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;

import support.Ui;

class ToolBarEventsTest
{
    @Test
    void buttonsOptionsAndZoomRaiseTheirIds()
    {
        List<Integer> ids = new ArrayList<Integer>();
        // One-element arrays let the lambdas passed to Ui.edt set the bar and the zoom control.
        JDefinedToolBar[] bar = new JDefinedToolBar[1];
        JZoomControl[] zoom = new JZoomControl[1];
        JFrame frame = new JFrame();
        Ui.edt(() -> {
            bar[0] = new JDefinedToolBar();
            bar[0].addDefinedToolButtonListener(e -> ids.add(e.getID()));
            bar[0].addButton(null, "A", true, 0);
            bar[0].addButton(null, "B", true, 0);
            bar[0].addOption("one", true, false, 0);
            bar[0].addOption("two", true, false, 2);
            // addPopup ties the two options just added to button B.
            bar[0].addPopup("B");
            zoom[0] = new JZoomControl(3, 0, 25, 400, 100, false);
            bar[0].addButton(zoom[0], true);
            frame.add(bar[0]);
            frame.pack();
            frame.setVisible(true);
        });
        Ui.edt(() -> {
            // Button 1 raises 1999 + 1000 = 2999; later, option 2 of button 2 raises 1999 + 2000 +
            // 2 = 4001.
            Ui.button(bar[0], "A").doClick();
            Ui.button(bar[0], "B").doClick();
        });
        // Clicking B opened its popup, which is read back as the first element of the menu
        // selection path.
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        Ui.edt(() -> {
            ((JMenuItem) popup.getComponent(0)).doClick();
            ((JMenuItem) popup.getComponent(1)).doClick();
            // The zoom is button 3, so at 75 % it raises 1999 + 3000 + 75 = 5074, and auto-adjust
            // raises 4999, the button with no value.
            zoom[0].setValue(75);
            zoom[0].setAutoAdjust(true);
            frame.dispose();
        });
        // button 1; button 2 only opens its popup; its options 1 and 2; zoom 3 at 75 %, then auto-adjust
        assertEquals(Arrays.asList(2999, 4000, 4001, 5074, 4999), ids);
        boolean[] enabled = new boolean[2];
        Ui.edt(() -> {
            bar[0].setEnabled(false);
            enabled[0] = Ui.button(bar[0], "A").isEnabled();
            bar[0].setEnabled(true);
            enabled[1] = Ui.button(bar[0], "A").isEnabled();
        });
        // the bar's state reaches its buttons
        assertArrayEquals(new boolean[] { false, true }, enabled);
    }
}
