/*
 * Checks that ScadaStateSAX builds monitor state controls from a scadaState document. It covers
 * the scada name with its escaped text; each control's id, text, alignments and numeric value; its
 * variables' texts and values; and an image whose base64 data is very long. parse wraps the given
 * control elements in a fixed header that carries an id and a name.
 */
package Requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import Base.Circontrol;

import Controls.MonitorStateControl;
import Controls.VariableControl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

class ScadaStateSAXTest
{
    static ScadaStateSAX parse(String controls) throws Exception
    {
        ScadaStateSAX sax = new ScadaStateSAX();
        // The name is escaped twice. After the parser removes one level, the handler still sees a
        // numeric character reference and a plain ampersand, and the test expects both turned into
        // characters.
        Circontrol.factory.newSAXParser().parse(new ByteArrayInputStream(("<scadaState><id>s1</id><name>Caf&amp;#233; &amp; bar</name>"
            + controls + "</scadaState>").getBytes(StandardCharsets.UTF_8)), sax);
        return sax;
    }

    @Test
    void variablesKeepTheirTextAndAlignmentsReturnToTheControl() throws Exception
    {
        // The alignments come before the id, so they must be stored on the control even though its
        // id is not yet known. The variable's value stays text, while the control's own value must
        // parse as a number.
        ScadaStateSAX sax = parse("<control><horizontalAlign>left</horizontalAlign><verticalAlign>top</verticalAlign><id>c1</id><text>Pump</text>"
            + "<variable><id>m.V</id><value>n/a</value><text>Voltage</text></variable><value>2.5</value></control>");
        assertEquals("Café & bar", sax.getScadaName());
        MonitorStateControl c = sax.getMonitorStateControls().get(0);
        assertEquals("c1", c.getId());
        assertEquals("Pump", c.getText());
        assertEquals("left", c.getHorizontalAlign());
        assertEquals("top", c.getVerticalAlign());
        assertEquals(2.5, c.getValue());
        VariableControl v = c.getVariables().get(0);
        assertEquals("Voltage", v.getText());
        assertEquals("n/a", v.getValueText());
        // n/a as a control's own value is not a number, so the parse fails with SAXException.
        assertThrows(SAXException.class, () -> parse("<control><value>n/a</value></control>"));
    }

    @Test
    void anImageLongerThanTheBufferIsRead() throws Exception
    {
        // Random pixels from a fixed seed keep the PNG from compressing well. Its base64 text is
        // therefore the same on every run and longer than 512 KiB characters, which the next
        // assertion checks.
        BufferedImage noise = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int x = 0; x < 500; x++)
            for (int y = 0; y < 500; y++)
                noise.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(noise, "png", png);
        String data = Base64.getEncoder().encodeToString(png.toByteArray());
        assertEquals(true, data.length() > 512 * 1024);
        ScadaStateSAX sax = parse("<control><imageDXVMS>" + data + "</imageDXVMS></control>");
        assertEquals(500, sax.getMonitorStateControls().get(0).getImage().getIcon().getIconWidth());
    }
}
