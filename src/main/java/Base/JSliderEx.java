package Base;

import java.awt.Dimension;

import javax.swing.JSlider;

/**
 * A JSlider whose preferred length along its orientation is given in millimetres.
 */
public class JSliderEx extends JSlider
{
    public JSliderEx(int orientation, int min, int max, int value, int millimetres)
    {
        super(orientation, min, max, value);
        Dimension d = getPreferredSize();
        if (orientation == HORIZONTAL) d.width = XCLayout.toPixels(millimetres);
        else d.height = XCLayout.toPixels(millimetres);
        setPreferredSize(d);
    }
}
