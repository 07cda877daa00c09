/*
 * Checks how DeviceStateSAX turns a deviceState document into values: texts keyed by variable id,
 * the device's status and date variables read out separately, images decoded once and shared by
 * id, and images named without any data collected as unknown. Each test feeds a string through the
 * shared SAX factory and then asserts on the handler's getters.
 */
package Requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import Base.Circontrol;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class DeviceStateSAXTest
{
    /**
     * Parses the UTF-8 bytes of the string into a fresh handler, so no state carries over between
     * tests.
     */
    static DeviceStateSAX parse(String xml) throws Exception
    {
        DeviceStateSAX sax = new DeviceStateSAX();
        Circontrol.factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), sax);
        return sax;
    }

    @Test
    void textsAndImagesInlineByIdAndUnknown() throws Exception
    {
        // A 3 by 2 PNG is base64-encoded into the first image, so the decoded icon's width can be
        // checked as 3.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // The variable inside extra must be ignored. A carries image data under id red, B only
        // names red and so must reuse A's icon, and C names blue, which has no data anywhere.
        DeviceStateSAX sax = parse("<deviceState><id>w1</id><device>meter1</device>"
            + "<extra><variable><id>meter1.X</id><text>skipped</text></variable></extra>"
            + "<variable><id>meter1.V</id><text>230.5</text></variable>"
            + "<variable><id>meter1.STATUS</id><text>2</text></variable>"
            + "<variable><id>meter1.VDTTM</id><text>2026-12-16T10:00:00</text></variable>"
            + "<variable><id>meter1.A</id><image><id>red</id><data>" + Base64.getEncoder().encodeToString(png.toByteArray()) + "</data></image></variable>"
            + "<variable><id>meter1.B</id><image><id>red</id></image></variable>"
            + "<variable><id>meter1.C</id><image><id>blue</id></image></variable></deviceState>");
        assertEquals("w1", sax.getId());
        assertEquals("230.5", sax.getValues().get("meter1.V"));
        assertEquals(2, sax.getStatus());
        assertEquals("2026-12-16T10:00:00", sax.getVdttm());
        assertEquals(3, ((ImageIcon) sax.getValues().get("meter1.A")).getIconWidth());
        // The same instance, not an equal copy: the second reference to red is resolved from the
        // image already decoded.
        assertSame(sax.getValues().get("meter1.A"), sax.getValues().get("meter1.B"));
        assertFalse(sax.getValues().containsKey("meter1.C"));
        assertEquals("blue", sax.unknownImages.get(0).getId());
        assertFalse(sax.getValues().containsKey("meter1.X"));
    }

    @Test
    void statusAndDateKeysFollowTheDevice() throws Exception
    {
        // The device is m2, so meter1.STATUS is not its status variable and the defaults stay: -1
        // for the status and null for the date.
        DeviceStateSAX sax = parse("<deviceState><device>m2</device><variable><id>meter1.STATUS</id><text>3</text></variable></deviceState>");
        assertEquals(-1, sax.getStatus());
        assertEquals(null, sax.getVdttm());
    }
}
