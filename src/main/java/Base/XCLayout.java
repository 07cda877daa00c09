package Base;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.util.ArrayList;

/**
 * Lays the children along one axis, one size per child in adding order, and fills the other axis.
 * A negative size is fixed, in millimetres at the screen's resolution (-3 is 3 mm); a positive
 * size is a share of what the fixed sizes leave, in proportion to the other positive sizes (so
 * sizes adding up to 100 are percentages).
 */
public class XCLayout implements LayoutManager
{
    /** true lays the children left to right, false top to bottom. */
    private final boolean horizontal;
    private final ArrayList<Double> sizes = new ArrayList<Double>();

    public XCLayout(boolean horizontal)
    {
        this.horizontal = horizontal;
    }

    public void addSize(double size)
    {
        sizes.add(size);
    }

    /** Pixels of a length in millimetres at the screen's resolution. */
    public static int toPixels(double millimetres)
    {
        return (int) Math.round(millimetres * Toolkit.getDefaultToolkit().getScreenResolution() / 25.4);
    }

    @Override
    public void layoutContainer(Container parent)
    {
        Insets in = parent.getInsets();
        int length = horizontal ? parent.getWidth() - in.left - in.right : parent.getHeight() - in.top - in.bottom;
        int across = horizontal ? parent.getHeight() - in.top - in.bottom : parent.getWidth() - in.left - in.right;
        int count = Math.min(sizes.size(), parent.getComponentCount());
        double shares = 0;
        int free = length;
        for (int i = 0; i < count; i++)
        {
            if (sizes.get(i) < 0) free -= toPixels(-sizes.get(i));
            else shares += sizes.get(i);
        }
        double position = 0;
        for (int i = 0; i < count; i++)
        {
            double size = sizes.get(i) < 0 ? toPixels(-sizes.get(i)) : (shares == 0 ? 0 : Math.max(free, 0) * sizes.get(i) / shares);
            int from = (int) Math.round(position);
            position += size;
            int to = (int) Math.round(position);
            if (horizontal) parent.getComponent(i).setBounds(in.left + from, in.top, to - from, across);
            else parent.getComponent(i).setBounds(in.left, in.top + from, across, to - from);
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent)
    {
        int length = 0;
        int across = 0;
        for (int i = 0; i < Math.min(sizes.size(), parent.getComponentCount()); i++)
        {
            Dimension d = parent.getComponent(i).getPreferredSize();
            length += sizes.get(i) < 0 ? toPixels(-sizes.get(i)) : (horizontal ? d.width : d.height);
            across = Math.max(across, horizontal ? d.height : d.width);
        }
        Insets in = parent.getInsets();
        if (horizontal) return new Dimension(length + in.left + in.right, across + in.top + in.bottom);
        return new Dimension(across + in.left + in.right, length + in.top + in.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent)
    {
        return new Dimension(0, 0);
    }

    @Override
    public void addLayoutComponent(String name, Component comp)
    {
    }

    @Override
    public void removeLayoutComponent(Component comp)
    {
    }
}
