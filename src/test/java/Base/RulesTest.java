/*
 * Checks some small rules of the base package by example: how VersionClient reads and orders
 * version text, how DeviceSetupView joins its filter into a query, and how a URI becomes a
 * ConnectionInfo and is escaped for the web.
 */
package Base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Devices.DeviceSetupView;

import Requests.helpers.UriToConnectionInfo;
import Requests.helpers.UriToWebHelper;

import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;

class RulesTest
{
    /**
     * Builds a VersionClient from text, null included.
     */
    static VersionClient version(String text)
    {
        VersionClient v = new VersionClient();
        v.setVersion(text);
        return v;
    }

    @Test
    void versionsParseAndOrder()
    {
        assertEquals("2.1.0 BETA", version("2.1 BETA").toString());
        // An empty middle part reads as 0, giving 1.0.3; a part with letters attached gives 1.0.0
        // as a whole; null gives 0.0.0.
        assertEquals("1.0.3", version("1..3").toString());
        assertEquals("1.0.0", version("1.2beta").toString());
        assertEquals("0.0.0", version(null).toString());
        // A BETA build orders before the same numbers without it; equals with a string compares
        // the three-part form, so "1.0" equals "1.0.0".
        assertTrue(version("1.2.0 BETA").isLessThan(version("1.2.0")));
        assertTrue(version("1.0.9").isLessThan(version("1.1.0")));
        assertFalse(version("2.0.0").isLessThan(version("1.9.9")));
        assertTrue(version("1.0").equals("1.0.0"));
        assertFalse(version("1.0.0 BETA").equals("1.0.0"));
    }

    @Test
    void filterParamsJoinWithQuestionMarkThenAmpersand()
    {
        DeviceSetupView setup = new DeviceSetupView();
        // With no filter the result is empty; the entries follow the map's insertion order.
        assertEquals("", setup.getFilterParams());
        LinkedHashMap<String, String> filter = new LinkedHashMap<String, String>();
        filter.put("a", "1");
        filter.put("b", "2");
        setup.setFilter(filter);
        assertEquals("?a=1&b=2", setup.getFilterParams());
    }

    @Test
    void urisConvertAndEscape()
    {
        ConnectionInfo info = new UriToConnectionInfo().convert("host:8080/services/x.xml?id=1");
        assertEquals("host", info.getIp());
        assertEquals(8080, info.getPort());
        assertFalse(info.isHttps());
        assertEquals("/services/x.xml?id=1", info.getPath());
        ConnectionInfo secure = new UriToConnectionInfo().convert("https://h");
        assertTrue(secure.isHttps());
        assertEquals("https://h", secure.toString());
        assertEquals("http://host:8080/services/x.xml", new UriToConnectionInfo().convert("host:8080/services/x.xml").toString());

        // The space, the bar and the non-ASCII letter are percent-encoded as UTF-8 bytes, while ?,
        // = and & in the query are left as they are.
        assertEquals("/a%20b%7C%C3%B1?x=1&y", new UriToWebHelper().Transform("/a b|ñ?x=1&y"));
    }
}
