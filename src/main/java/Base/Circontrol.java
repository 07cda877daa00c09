package Base;

import Requests.helpers.UriToConnectionInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * The program's shared state: its settings, kept in memory and written to one XML settings file
 * on each save; the requests' shared members; and the helpers that read the servers' documents.
 */
public class Circontrol
{
    public static final SAXParserFactory factory = SAXParserFactory.newInstance();

    /** This is an application, not an applet. */
    public static boolean isApplet = false;

    /** PSThread inflates raw deflate answers. */
    public static String acceptEncoding = "deflate";

    /** The server's date format, in documents and in request parameters. */
    public static final String SERVER_DATE = "yyyy-MM-dd'T'HH:mm:ss";

    /** Per server URL, in memory only: the login, and whether the server already refused it. */
    private static final HashMap<String, String> usernames = new HashMap<String, String>();
    private static final HashMap<String, String> passwords = new HashMap<String, String>();
    private static final HashMap<String, Boolean> sessionStates = new HashMap<String, Boolean>();

    private static final Pattern ENTITY = Pattern.compile("&(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);");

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
            // an entry that does not parse has no host; one with no port takes its scheme's
            if (info.getIp() == null) continue;
            if (info.getPort() == -1) info.setPort(info.isHttps() ? 443 : 80);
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

    public static void cfgSaveVisibleInternalToolbar(boolean visible)
    {
        settings().setProperty("visibleInternalToolbar", String.valueOf(visible));
        saveSettings();
    }

    public static Image getApplicationImage()
    {
        return new ImageIcon(Circontrol.class.getResource("/resources/application.png")).getImage();
    }

    /** The animated icon of a view that is loading. */
    public static ImageIcon getLoadingIconSequence()
    {
        return new ImageIcon(Circontrol.class.getResource("/resources/loading.gif"));
    }

    public static Frame getParentFrame(Component component)
    {
        return JOptionPane.getFrameForComponent(component);
    }

    /** The polling period of the requests, in milliseconds. */
    public static long getSleepTimeApp()
    {
        return 2000;
    }

    public static synchronized String getUsernameAuth(String url)
    {
        return usernames.get(url);
    }

    public static synchronized void setUsernameAuth(String url, String username)
    {
        usernames.put(url, username);
    }

    public static synchronized String getPasswordAuth(String url)
    {
        return passwords.get(url);
    }

    public static synchronized void setPasswordAuth(String url, String password)
    {
        passwords.put(url, password);
    }

    public static synchronized boolean getSessionStateAuth(String url)
    {
        return Boolean.TRUE.equals(sessionStates.get(url));
    }

    public static synchronized void setSessionStateAuth(String url, boolean refused)
    {
        sessionStates.put(url, refused);
    }

    /** The client's environment as request parameters: its language. */
    public static String getEnvironmentParams(String parameters)
    {
        return "?lang=" + Locale.getDefault().getLanguage();
    }

    public static Double getDouble(String text, String tag) throws SAXException
    {
        try
        {
            return Double.valueOf(text.trim());
        }
        catch (NumberFormatException | NullPointerException e)
        {
            throw new SAXException(tag + ": not a number: " + text);
        }
    }

    public static Integer getInteger(String text, String tag) throws SAXException
    {
        try
        {
            return Integer.valueOf(text.trim());
        }
        catch (NumberFormatException | NullPointerException e)
        {
            throw new SAXException(tag + ": not an integer: " + text);
        }
    }

    public static boolean getBoolean(String text)
    {
        return text != null && (text.trim().equalsIgnoreCase("true") || text.trim().equals("1"));
    }

    public static Color getColor(String text, int radix, String tag) throws SAXException
    {
        try
        {
            return new Color(Integer.parseInt(text.trim(), radix));
        }
        catch (NumberFormatException | NullPointerException e)
        {
            throw new SAXException(tag + ": not a colour: " + text);
        }
    }

    /** A server date shown with the pattern, or yyyy-MM-dd HH:mm:ss when null; other text as it is. */
    public static String getTextDate(String date, String pattern)
    {
        try
        {
            return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern).format(new SimpleDateFormat(SERVER_DATE).parse(date));
        }
        catch (ParseException | NullPointerException e)
        {
            return date;
        }
    }

    public static ImageIcon getImageDXVMS(byte[] data)
    {
        return new ImageIcon(data);
    }

    /**
     * A number as text. Each option at -1 is unset: decimals (as many as needed when unset), integers
     * (the least number of integer digits, filled with zeros), leftPadding and rightPadding (the
     * width filled with spaces on the left or on the right); thousands adds the grouping separator.
     */
    public static String formatText(double value, int decimals, int integers, int leftPadding, int rightPadding, boolean thousands)
    {
        DecimalFormat format = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
        format.setMaximumFractionDigits(decimals < 0 ? 340 : decimals);
        format.setMinimumFractionDigits(Math.max(decimals, 0));
        format.setMinimumIntegerDigits(Math.max(integers, 1));
        format.setGroupingSize(3);
        format.setGroupingUsed(thousands);
        String text = format.format(value);
        if (leftPadding > 0) text = String.format("%" + leftPadding + "s", text);
        if (rightPadding > 0) text = String.format("%-" + rightPadding + "s", text);
        return text;
    }

    /** The number with that decimal separator (null keeps '.'), or "-" when the text is not a number. */
    public static String parseDoubleWithSeparator(String text, String decimalSeparator)
    {
        try
        {
            Double.parseDouble(text.trim());
        }
        catch (NumberFormatException | NullPointerException e)
        {
            return "-";
        }
        return decimalSeparator == null ? text.trim() : text.trim().replace(".", decimalSeparator);
    }

    /** Decodes the XML character entities of a text. */
    public static String XML2TXT(String text)
    {
        Matcher m = ENTITY.matcher(text);
        StringBuilder result = new StringBuilder();
        while (m.find())
        {
            String entity = m.group(1);
            int c = entity.startsWith("#x") ? Integer.parseInt(entity.substring(2), 16)
                : entity.startsWith("#") ? Integer.parseInt(entity.substring(1))
                : "&<>\"'".charAt(Arrays.asList("amp", "lt", "gt", "quot", "apos").indexOf(entity));
            m.appendReplacement(result, Matcher.quoteReplacement(new String(Character.toChars(c))));
        }
        m.appendTail(result);
        return result.toString();
    }

    /** A title as it goes into exported files and window titles: entities decoded, on one line. */
    public static String getTextToExport(String text)
    {
        return text == null ? null : XML2TXT(text).replaceAll("\\s*[\\r\\n]+\\s*", " ");
    }
}
