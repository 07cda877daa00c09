package Base;

import javax.swing.ImageIcon;

/**
 * What every view's setup holds: the server (host:port) it asks, and the image behind its
 * placeholder (none by default).
 */
public abstract class AbstractSetupView
{
    protected String url = null;
    protected ImageIcon backgroundEmptyImage = null;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public ImageIcon getBackgroundEmptyImage()
    {
        return backgroundEmptyImage;
    }
}
