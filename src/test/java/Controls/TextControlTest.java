/*
 * Checks by example how TextControl formats a numeric value, fills a format with parameters and
 * shows a date.
 */
package Controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextControlTest
{
    @Test
    void valuesAreFormattedWithTheirOptions()
    {
        TextControl t = new TextControl();
        // With no value, or with one that is not a number, the text is "?".
        assertEquals("?", t.getTextValue());
        t.setTextValue("n/a");
        assertEquals("?", t.getTextValue());
        t.setTextValue("1234.5");
        assertEquals("1234.5", t.getTextValue());
        t.setTextDecimals(2);
        t.setTextThousandSeparator(true);
        // Two decimals with the thousand separator turn 1234.5 into 1,234.50.
        assertEquals("1,234.50", t.getTextValue());
        // After resetTextValue the earlier decimals and separator no longer apply, so 7 with three
        // integer digits is 007.
        t.resetTextValue();
        t.setTextValue("7");
        t.setTextIntegers(3);
        assertEquals("007", t.getTextValue());
        t.setTextLeftPadding(5);
        assertEquals("  007", t.getTextValue());
        // With the left padding at -1, only the right padding to five characters is applied.
        t.setTextLeftPadding(-1);
        t.setTextRightPadding(5);
        assertEquals("007  ", t.getTextValue());
    }

    @Test
    void paramsKeepDoublePercentAsOnePercent()
    {
        TextControl t = new TextControl();
        t.setTextParams("%d%% of %d");
        t.addParam(5);
        t.addParam(10);
        assertEquals("5% of 10", t.getTextParams());
        // a "%%" after the last specifier, with one parameter and with one too many
        t.resetTextParams();
        t.setTextParams("%d%%");
        t.addParam(5);
        assertEquals("5%", t.getTextParams());
        // A parameter beyond the specifiers is ignored, and text with no specifier keeps its "%%"
        // as written.
        t.addParam(6);
        assertEquals("5%", t.getTextParams());
        t.resetTextParams();
        t.setTextParams("100%%");
        assertEquals("100%%", t.getTextParams());
    }

    @Test
    void datesAreShownWithThePatternOrTheDefault()
    {
        TextControl t = new TextControl();
        t.setTextDate("2026-12-16T10:05:00");
        // The default output replaces the T with a space; a pattern then picks the fields shown.
        assertEquals("2026-12-16 10:05:00", t.getTextDate());
        t.setTextPattern("dd/MM/yyyy");
        assertEquals("16/12/2026", t.getTextDate());
    }
}
