package Base;

/**
 * What every view's setup holds: the server (host:port) it asks.
 */
public abstract class AbstractSetupView
{
    protected String url = null;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
