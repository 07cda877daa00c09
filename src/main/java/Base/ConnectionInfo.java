package Base;

/**
 * A server connection: name, host, port, http or https, and an optional path.
 */
public class ConnectionInfo
{
    private String name;
    private String ip;
    private Integer port;
    private boolean https;
    private String path;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public Integer getPort()
    {
        return port;
    }

    public void setPort(Integer port)
    {
        this.port = port;
    }

    public boolean isHttps()
    {
        return https;
    }

    public void setHttps(boolean https)
    {
        this.https = https;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    /** "name (host:port)" */
    public String getText()
    {
        return name + " (" + ip + ":" + port + ")";
    }

    /** The text of the recent-connections menu. */
    public String getHTMLText()
    {
        return "<html><b>" + name + "</b> " + ip + ":" + port + (https ? " (https)" : "") + "</html>";
    }

    /** The full URL, http[s]://host[:port][path]; a port of -1 or none is left out. */
    @Override
    public String toString()
    {
        return (https ? "https://" : "http://") + ip + ((port == null || port == -1) ? "" : ":" + port) + (path == null ? "" : path);
    }
}
