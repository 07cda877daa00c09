/*
 * Checks the line, square-line and cheese renderers by painting them into BufferedImages and
 * sampling pixels or laid-out viewports. draw maps the fixed window x 0..20, y 0..10 onto a 200 x
 * 100 viewport, so red turns a data point into a pixel by multiplying by ten and flipping y.
 * values fills a subset from flat x,y pairs. cheeses puts GSubsetColor subsets on one canvas of a
 * GCheeseZone and lays the zone out on a 300 x 200 viewport before the test reads its cheeses.
 */
package Graphs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class GraphEngineTest
{
    /** Draws the subset over x 0..20, y 0..10 onto 201 x 101 pixels: one pixel a tenth of x. */
    static BufferedImage draw(GSubsetColorLine subset)
    {
        // One pixel more than the viewport each way, because the viewport's far edges at 200 and
        // 100 are pixel indices too: x = 20 maps to column 200.
        BufferedImage image = new BufferedImage(201, 101, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        GWindow window = new GWindow(0, 20, 0, 10);
        subset.paint(g, new GViewport(0, 0, 200, 100), window, false);
        return image;
    }

    static boolean red(BufferedImage image, double x, double y)
    {
        // Row 0 of an image is its top, so y is flipped; for example (6, 3.5) samples column 60,
        // row 65.
        return image.getRGB((int) Math.round(x * 10), (int) Math.round(100 - y * 10)) == Color.RED.getRGB();
    }

    static GSubsetColorLine values(GSubsetColorLine subset, double... xy)
    {
        // Pairs are read two at a time; an odd count of numbers throws
        // ArrayIndexOutOfBoundsException on the last x.
        for (int i = 0; i < xy.length; i += 2)
            subset.addValue(new GVal(xy[i], xy[i + 1]));
        return subset;
    }

    @Test
    void aLineBreaksWhereValuesAreFurtherApartThanThePeriod()
    {
        // With period 1.5, the points 0, 1 and 2 are joined. The gaps 2 to 10 and 10 to 18 are 8,
        // so the line breaks there. 18 and 19 are joined, giving the runs {0,1,2}, {10} and
        // {18,19}.
        BufferedImage image = draw(values(new GSubsetColorLine(1.5, 1, GSubsetColorLine.LINESTYLE_SOLID, Color.RED), 0, 5, 1, 5, 2, 5, 10, 2, 18, 8, 19, 8));
        assertEquals(true, red(image, 0.5, 5));
        // (6, 3.5) lies midway on the segment from (2,5) to (10,2), which must not be drawn across
        // the break.
        assertEquals(false, red(image, 6, 3.5));
        // a run of one point is drawn as its own mark
        assertEquals(true, red(image, 10, 2));
        assertEquals(true, red(image, 18.5, 8));
        // A NaN period joins everything, so the midpoint (10,5) of the segment from (0,0) to
        // (20,10) is red.
        assertEquals(true, red(draw(values(new GSubsetColorLine(Double.NaN, 1, 0, Color.RED), 0, 0, 20, 10)), 10, 5));
        // with no window the values are drawn at their own coordinates
        BufferedImage raw = new BufferedImage(201, 101, BufferedImage.TYPE_INT_RGB);
        // (30,20) is the midpoint of the segment from (10,20) to (50,20) in raw pixel coordinates.
        values(new GSubsetColorLine(Double.NaN, 1, 0, Color.RED), 10, 20, 50, 20).paint(raw.createGraphics(), false);
        assertEquals(Color.RED.getRGB(), raw.getRGB(30, 20));
    }

    @Test
    void aSquareLineStepsAcrossThenUp()
    {
        // The step goes along y = 2 to x = 10 and then up x = 10 to y = 8, so (5,5) on the
        // straight diagonal stays unpainted.
        BufferedImage image = draw(values(new GSubsetColorSquareLine(Double.NaN, 1, 0, Color.RED), 0, 2, 10, 8));
        assertEquals(true, red(image, 5, 2));
        assertEquals(true, red(image, 10, 5));
        assertEquals(false, red(image, 5, 5));
    }

    static GCheeseZone cheeses(int type, double[]... subsets)
    {
        GCheeseZone zone = new GCheeseZone(type);
        GCanvas canvas = new GCanvas("", Double.NaN, Double.NaN);
        for (double[] xs : subsets)
        {
            GSubsetColor s = new GSubsetColor(Color.RED);
            for (double x : xs)
                s.addValue(new GVal(x, 1));
            canvas.data.subsets.add(s);
        }
        zone.axis.add(canvas);
        zone.setWindowX(Double.NaN, Double.NaN);
        zone.setViewport(new GViewport(0, 0, 300, 200));
        // Layout must follow setViewport, since the cheeses' viewports are cut from the zone's.
        zone.doLayout();
        return zone;
    }

    @Test
    void cheesesFillANearSquareGridAndSweepTheDistinctX()
    {
        double[] one = { 0 };
        // Six subsets give five cheeses, so the empty sixth adds none. Each cell is 300/3 by
        // 200/2, that is 100 x 100.
        GCheeseZone five = cheeses(1, one, one, one, one, one, new double[0]);
        assertEquals(5, five.cheeses.size());
        // 5 groups: 3 columns, 2 rows; the fourth starts the second row
        assertEquals(200, five.cheeses.get(2).viewport.xMin);
        assertEquals(0, five.cheeses.get(3).viewport.xMin);
        assertEquals(100, five.cheeses.get(3).viewport.yMin);

        // Type 2 makes one cheese per distinct x: 0, 10, 20 and 30 give four. The cheese for x =
        // 10 holds one value from each subset.
        GCheeseZone periods = cheeses(2, new double[] { 0, 10, 20 }, new double[] { 10, 30 });
        assertEquals(4, periods.cheeses.size());
        assertEquals(2, periods.cheeses.get(1).values.size());
        assertEquals(30.0, periods.cheeses.get(3).values.get(0).getX(), 1e-9);
    }
}
