package Base;

/**
 * The setup of a view that shows a screen: its zoom in percent, and whether it fits the view.
 */
public abstract class AbstractScreenSetupView extends AbstractSetupView
{
    protected int zoom = 100;
    protected boolean autoAdjust = false;

    public AbstractScreenSetupView()
    {
    }

    public AbstractScreenSetupView(AbstractScreenSetupView source)
    {
        url = source.url;
        zoom = source.zoom;
        autoAdjust = source.autoAdjust;
    }

    public int getZoom()
    {
        return zoom;
    }

    public void setZoom(int zoom)
    {
        this.zoom = zoom;
    }

    public boolean isAutoAdjust()
    {
        return autoAdjust;
    }

    public void setAutoAdjust(boolean autoAdjust)
    {
        this.autoAdjust = autoAdjust;
    }
}
