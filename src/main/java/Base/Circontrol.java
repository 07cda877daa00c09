package Base;

import Requests.helpers.UriToConnectionInfo;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * The program's shared state: its settings, kept in memory and written to one XML settings file
 * on each save.
 */
public class Circontrol
{
    /** This client's version. */
    public static String clientVersion = "1.1.0";

    /** Rows of a toolbar popup before its "..." submenu. */
    public static final int POPUP_ROWS = 15;

    /** The system property naming the settings file's folder; the user's home when unset. */
    public static final String SETTINGS_DIR = "client.settings.dir";

    private static Properties settings = null;

    private static File getSettingsFile()
    {
        return new File(System.getProperty(SETTINGS_DIR, System.getProperty("user.home")), ".monitoring-client.xml");
    }

    private static synchronized Properties settings()
    {
        if (settings == null) loadLastUrls();
        return settings;
    }

    /** Reloads the settings, and with them the recent connections, from the file. */
    public static synchronized void loadLastUrls()
    {
        settings = new Properties();
        try (InputStream in = new FileInputStream(getSettingsFile()))
        {
            settings.loadFromXML(in);
        }
        catch (IOException e)
        {
            // no settings file yet
        }
    }

    private static synchronized void saveSettings()
    {
        try (OutputStream out = new FileOutputStream(getSettingsFile()))
        {
            settings().storeToXML(out, null);
        }
        catch (IOException e)
        {
            System.out.println("Circontrol : " + e.getMessage());
        }
    }

    /**
     * The version that wrote the settings file: 0.0.0 when it has no version tag, and 1.0.0 when it
     * has none but holds that version's plain URL list.
     */
    public static VersionClient loadVersionXML()
    {
        VersionClient version = new VersionClient();
        version.setVersion(settings().getProperty("version", settings().getProperty("lastUrls") == null ? null : "1.0.0"));
        return version;
    }

    public static void addTagVersion()
    {
        settings().setProperty("version", clientVersion);
        saveSettings();
    }

    /** Version 1.0.0's saved URLs, one "host:port" a line, as connections named by their URL. */
    public static ArrayList<ConnectionInfo> urlsToConnectionInfos()
    {
        ArrayList<ConnectionInfo> list = new ArrayList<ConnectionInfo>();
        for (String url : settings().getProperty("lastUrls", "").trim().split("\\s+"))
        {
            if (url.isEmpty()) continue;
            ConnectionInfo info = new UriToConnectionInfo().convert(url);
            info.setName(url);
            list.add(info);
        }
        return list;
    }

    public static ArrayList<ConnectionInfo> cfgLoadListLastUrlConnections()
    {
        ArrayList<ConnectionInfo> list = new ArrayList<ConnectionInfo>();
        for (int i = 0; settings().getProperty("connection." + i + ".host") != null; i++)
        {
            ConnectionInfo info = new ConnectionInfo();
            info.setName(settings().getProperty("connection." + i + ".name"));
            info.setIp(settings().getProperty("connection." + i + ".host"));
            info.setPort(Integer.valueOf(settings().getProperty("connection." + i + ".port")));
            info.setHttps(Boolean.parseBoolean(settings().getProperty("connection." + i + ".https")));
            list.add(info);
        }
        return list;
    }

    public static synchronized void cfgSaveListLastUrlConnections(ArrayList<ConnectionInfo> list)
    {
        settings().keySet().removeIf(key -> ((String) key).startsWith("connection."));
        for (int i = 0; i < list.size(); i++)
        {
            settings().setProperty("connection." + i + ".name", list.get(i).getName());
            settings().setProperty("connection." + i + ".host", list.get(i).getIp());
            settings().setProperty("connection." + i + ".port", list.get(i).getPort().toString());
            settings().setProperty("connection." + i + ".https", String.valueOf(list.get(i).isHttps()));
        }
        saveSettings();
    }

    public static synchronized void cfgSaveLastUrlConnection(String hostPort, boolean https)
    {
        settings().setProperty("lastConnection", hostPort);
        settings().setProperty("lastConnection.https", String.valueOf(https));
        saveSettings();
    }

    /** The last connection, named as in the recent list; null when none was saved. */
    public static ConnectionInfo cfgLoadLastUrlConnection()
    {
        String hostPort = settings().getProperty("lastConnection");
        if (hostPort == null) return null;
        ConnectionInfo info = new UriToConnectionInfo().convert(hostPort);
        info.setName(hostPort);
        info.setHttps(Boolean.parseBoolean(settings().getProperty("lastConnection.https")));
        for (ConnectionInfo recent : cfgLoadListLastUrlConnections())
            if (hostPort.equals(recent.getIp() + ":" + recent.getPort()) && recent.isHttps() == info.isHttps()) info.setName(recent.getName());
        return info;
    }

    /** The last connection, else localhost:80 over http. */
    public static ConnectionInfo loadLastURLConnection()
    {
        ConnectionInfo info = cfgLoadLastUrlConnection();
        if (info == null)
        {
            info = new ConnectionInfo();
            info.setName("localhost");
            info.setIp("localhost");
            info.setPort(80);
        }
        return info;
    }

    public static boolean cfgLoadVisibleInternalToolbar()
    {
        return Boolean.parseBoolean(settings().getProperty("visibleInternalToolbar", "true"));
    }

    public static Image getApplicationImage()
    {
        return new ImageIcon(Circontrol.class.getResource("/resources/application.png")).getImage();
    }
}
