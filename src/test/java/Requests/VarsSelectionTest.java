/*
 * Checks VarsSelectionThread's layout request for two devices, one whose answer has hour types and
 * one without. It also checks that DeviceStateThread leaves a field alone when given no values.
 * layout configures a thread and calls run directly, so the request finishes on the test thread
 * before it returns.
 */
package Requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JControls.JValue;

import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.StandInServer;
import support.Ui;

class VarsSelectionTest
{
    @TempDir
    Path settings;

    static VarsSelectionThread layout(String url, String device)
    {
        VarsSelectionThread t = new VarsSelectionThread();
        t.setURL(url);
        t.setRequest("/services/devices/varsSelection.xml");
        t.setParameters("?id=" + device);
        t.setup("varsSelection", device);
        t.run();
        return t;
    }

    @Test
    void withoutHourTypesTheLayoutRequestCarriesTheDiscriminator() throws Exception
    {
        StandInServer server = StandInServer.start(0, null, false);
        String url = Ui.connectTo(settings, server.getPort(), false);
        try
        {
            // Hour types arrive for disc1, so its parameters are left as they were set.
            VarsSelectionThread disc1 = layout(url, "disc1");
            assertEquals("Peak", disc1.getHourTypes().get("1"));
            assertFalse(disc1.parameters.contains("discriminator"));

            VarsSelectionThread disc2 = layout(url, "disc2");
            assertNull(disc2.getHourTypes());
            // Without hour types, a discriminator parameter for the same device follows the id
            // parameter, and the monitor id and type follow from it.
            assertTrue(disc2.parameters.startsWith("?id=disc2?discriminator=disc2"));
            assertEquals("disc2", disc2.getMonitorId());
            assertEquals("discriminator", disc2.getMonitorType());
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    void aFieldWithNoValueKeepsItsValue()
    {
        JValue field = new JValue("meter1.X", "X");
        field.setValue("5");
        Vector<JValue> fields = new Vector<JValue>();
        fields.add(field);
        // With a null set of values, the field's label must keep its text of 5.
        new DeviceStateThread().actualizeFields(fields, null);
        assertEquals("5", Ui.findAll(field, JLabel.class, l -> true).get(0).getText());
    }
}
