/*
 * Stand-in for the monitoring server, so the client can run without it. The real server is a
 * monitoring engine that talks to field devices; it is not rebuilt here. This plain stand-in
 * computes every answer from its own small model (a few devices whose variables change with the
 * time) and from the request's parameters; it has no fixed response files. It is always in demo
 * mode, may ask for a Digest login and may serve HTTPS with a key made at start.
 *
 * Run without a build:  java stubs/server/StandInServer.java <port> [user:password] [https]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer
{
    static final String REALM = "standin";
    static final long NONCE_LIFE = 10 * 60 * 1000L;
    static final long DEMO_SECONDS = 30 * 24 * 3600L;
    static final long ENERGY_ORIGIN = 1704067200000L; // 2024-01-01T00:00Z

    // ---- The model: devices, their variables and the functions of time behind them ----

    static final String[] DEVICES = { "meter1", "meter2", "disc1", "disc2" };
    static final String[] DEVICE_NAMES = { "Meter 1", "Meter 2", "Tariff discriminator", "Tariff discriminator 2" };
    static final String[][] METER_VARS = { { "V", "Voltage", "V" }, { "I", "Current", "A" },
        { "P", "Power", "kW" }, { "E", "Energy", "kWh" } };
    static final String[][] COMMON_VARS = { { "STATUS", "Status", "" }, { "VDTTM", "Values time", "" } };
    static final Map<String, String> HOUR_TYPES = new LinkedHashMap<>();
    static final Map<String, String> IMAGES = new LinkedHashMap<>(); // image id -> Base64 PNG

    static
    {
        HOUR_TYPES.put("1", "Peak");
        HOUR_TYPES.put("2", "Standard");
        HOUR_TYPES.put("3", "Off-peak");
        IMAGES.put("alarm-green", png(new Color(0, 170, 0)));
        IMAGES.put("alarm-red", png(new Color(210, 0, 0)));
    }

    public static List<String> deviceIds()
    {
        return Arrays.asList(DEVICES);
    }

    /** The device's name, null for an unknown id. */
    public static String deviceName(String deviceId)
    {
        int i = deviceIds().indexOf(deviceId);
        return i < 0 ? null : DEVICE_NAMES[i];
    }

    /** The device's variables as { "device.VAR", name, unit }, or an empty list. */
    public static List<String[]> variables(String deviceId)
    {
        List<String[]> vars = new ArrayList<>();
        List<String[]> own = new ArrayList<>();
        if (deviceId.startsWith("meter"))
            own.addAll(Arrays.asList(METER_VARS));
        if (deviceId.equals("meter1"))
            own.add(new String[] { "ALARM", "Alarm", "" });
        if (deviceId.startsWith("disc"))
            own.add(new String[] { "HT", "Hour type", "" });
        if (deviceName(deviceId) != null)
            own.addAll(Arrays.asList(COMMON_VARS));
        for (String[] v : own)
            vars.add(new String[] { deviceId + "." + v[0], v[1], v[2] });
        return vars;
    }

    /** Hour type id from the local hour: 8-12 and 18-22 peak, 0-8 off-peak, else standard. */
    public static int hourType(long millis)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int h = c.get(Calendar.HOUR_OF_DAY);
        return (h >= 8 && h < 12) || (h >= 18 && h < 22) ? 1 : h < 8 ? 3 : 2;
    }

    /**
     * The value of a variable at any time. ALARM is 1 when red, VDTTM the time in seconds; NaN
     * for an unknown variable.
     */
    public static double value(String variableId, long millis)
    {
        int dot = variableId.indexOf('.');
        String device = dot < 0 ? "" : variableId.substring(0, dot);
        String var = variableId.substring(dot + 1);
        int k = deviceIds().indexOf(device) + 1; // 1 meter1, 2 meter2, 3 disc1
        double s = millis / 1000.0;
        double phase = 2.0 * (k - 1);
        boolean oddMinute = (millis / 60000) % 2 == 1;
        boolean meter = device.startsWith("meter");
        switch (var)
        {
            case "V":
                return meter ? 230 + 5 * Math.sin(s / 1200 + phase) : Double.NaN;
            case "I":
                return meter ? 8 * k + 3 * Math.sin(s / 1800 + phase) : Double.NaN;
            case "P":
                return meter ? value(device + ".V", millis) * value(device + ".I", millis) / 1000 : Double.NaN;
            case "E":
                return meter ? 1.84 * k * (millis - ENERGY_ORIGIN) / 3600000.0 : Double.NaN;
            case "STATUS":
                return k == 0 ? Double.NaN : device.equals("meter2") && oddMinute ? 1 : 0;
            case "VDTTM":
                return k == 0 ? Double.NaN : millis / 1000;
            case "ALARM":
                return device.equals("meter1") ? (oddMinute ? 0 : 1) : Double.NaN;
            case "HT":
                return device.startsWith("disc") && k > 0 ? hourType(millis) : Double.NaN;
            default:
                return Double.NaN;
        }
    }

    /** A variable's value as the XML of a deviceState variable: a text or an image element. */
    static String valueXml(String variableId, long millis)
    {
        double v = value(variableId, millis);
        if (variableId.endsWith(".ALARM"))
        {
            String img = v == 1 ? "alarm-red" : "alarm-green";
            return "<image><id>" + img + "</id><data>" + IMAGES.get(img) + "</data></image>";
        }
        String text;
        if (variableId.endsWith(".VDTTM"))
            text = date(millis);
        else if (variableId.endsWith(".STATUS") || variableId.endsWith(".HT"))
            text = String.valueOf((int) v);
        else
            text = String.format(Locale.ROOT, "%.2f", v);
        return "<text>" + esc(text) + "</text>";
    }

    static String date(long millis)
    {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(millis));
    }

    static String esc(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String png(Color color)
    {
        try
        {
            BufferedImage img = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
            for (int x = 0; x < 12; x++)
                for (int y = 0; y < 12; y++)
                    img.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    // ---- The server ----

    /** The HTTPS key's store, and the client's trust store with the password "standin". */
    public static final File STORE = new File(System.getProperty("java.io.tmpdir"), "standin.p12");

    private final long startMillis = System.currentTimeMillis();
    private final String systemId;
    private final String user;
    private final String password;
    private final String opaque;
    private final Map<String, Long> nonces = new ConcurrentHashMap<>(); // nonce -> time given
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    private StandInServer(String userPassword)
    {
        systemId = Long.toHexString(startMillis) + "-" + Integer.toHexString(random.nextInt());
        int colon = userPassword == null ? -1 : userPassword.indexOf(':');
        user = colon < 0 ? null : userPassword.substring(0, colon);
        password = colon < 0 ? null : userPassword.substring(colon + 1);
        opaque = Long.toHexString(random.nextLong());
    }

    /** Starts a stand-in; port 0 takes a free port, a null userPassword asks for no login. */
    public static StandInServer start(int port, String userPassword, boolean https) throws Exception
    {
        StandInServer s = new StandInServer(userPassword);
        InetSocketAddress address = new InetSocketAddress(port);
        if (https)
        {
            HttpsServer hs = HttpsServer.create(address, 0);
            hs.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            s.server = hs;
        }
        else
            s.server = HttpServer.create(address, 0);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Makes every nonce given so far stale. */
    public void expireNonces()
    {
        nonces.replaceAll((n, t) -> 0L);
    }

    public static void main(String[] args) throws Exception
    {
        String userPassword = null;
        boolean https = false;
        for (int i = 1; i < args.length; i++)
        {
            if (args[i].equals("https"))
                https = true;
            else
                userPassword = args[i];
        }
        StandInServer s = start(Integer.parseInt(args[0]), userPassword, https);
        System.out.println("Stand-in server listening on " + (https ? "https" : "http") + "://localhost:"
            + s.getPort() + (userPassword == null ? " (no login)" : " (Digest login)")
            + (https ? ", key in " + STORE : ""));
    }

    private void handle(HttpExchange ex)
    {
        try
        {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (user == null || authorized(ex, body))
            {
                String xml = answer(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body);
                if (xml == null)
                    ex.sendResponseHeaders(404, -1);
                else
                    send(ex, xml);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            ex.close();
        }
    }

    /** One case per service; each answers the XML text, or null for 404. */
    private String answer(String path, Map<String, List<String>> q, String body)
    {
        switch (path)
        {
            case "/services/system/systemStatus.xml":
                return systemStatus();
            case "/services/devices/deviceState.xml":
                return deviceState(first(q, "id"));
            case "/services/devices/varsSelection.xml":
                return varsSelection(first(q, "id"));
            case "/services/discriminators/getHourTypes.xml":
                return hourTypes(first(q, "id"));
            case "/services/devices/eventsTable.xml":
                return eventsTable(q);
            case "/services/logger/graph.xml":
                return graph(q);
            case "/services/scada/scadaState.xml":
                return scadaState(first(q, "name"));
            default:
                return null;
        }
    }

    private String systemStatus()
    {
        long now = System.currentTimeMillis();
        int events = 0;
        for (String d : DEVICES)
            if (value(d + ".STATUS", now) != 0)
                events++;
        long demo = Math.max(0, DEMO_SECONDS - (now - startMillis) / 1000);
        return "<systemStatus><deviceStatus>0</deviceStatus><activeEvents>" + events
            + "</activeEvents><demoTime>" + demo + "</demoTime><systemId>" + systemId
            + "</systemId><scadaId>scada-" + systemId + "</scadaId><reportId>report-" + systemId
            + "</reportId><deviceId>device-" + systemId + "</deviceId></systemStatus>";
    }

    private String deviceState(String id)
    {
        if (id == null || deviceName(id) == null)
            return null;
        long now = System.currentTimeMillis() / 1000 * 1000;
        StringBuilder sb = new StringBuilder("<deviceState><id>" + esc(id) + "</id><device>" + esc(id) + "</device>");
        for (String[] v : variables(id))
            sb.append("<variable><id>").append(esc(v[0])).append("</id>").append(valueXml(v[0], now)).append("</variable>");
        return sb.append("</deviceState>").toString();
    }

    /**
     * The device's variables layout: a group of those with a unit and a group of the others, one
     * confirmation message and one dependency (its second variable on its first).
     */
    private String varsSelection(String id)
    {
        if (id == null || deviceName(id) == null)
            return null;
        StringBuilder electric = new StringBuilder();
        StringBuilder state = new StringBuilder();
        for (String[] v : variables(id))
            (v[2].isEmpty() ? state : electric).append("<variable><id>").append(esc(v[0])).append("</id><text>")
                .append(esc(v[1] + (v[2].isEmpty() ? "" : " (" + v[2] + ")"))).append("</text></variable>");
        List<String[]> vars = variables(id);
        return "<varsSelection><id>" + esc(id) + "</id><device>" + esc(deviceName(id)) + "</device><type>"
            + (id.startsWith("disc") ? "discriminator" : "meter") + "</type>"
            + (electric.length() == 0 ? "" : "<group id=\"electric\"><text>Electrical</text>" + electric + "</group>")
            + "<group id=\"state\"><text>State</text>" + state + "</group>"
            + "<confirmationMessage>Read the selected variables of " + esc(deviceName(id)) + "?</confirmationMessage>"
            + "<dependency id=\"" + esc(vars.get(1)[0]) + "\" on=\"" + esc(vars.get(0)[0]) + "\"/></varsSelection>";
    }

    /** The hour types of disc1, the one discriminator whose hour types the stand-in has. */
    private String hourTypes(String id)
    {
        if (!"disc1".equals(id))
            return null;
        StringBuilder sb = new StringBuilder("<hourTypes>");
        for (Map.Entry<String, String> t : HOUR_TYPES.entrySet())
            sb.append("<hourType id=\"").append(t.getKey()).append("\">").append(esc(t.getValue())).append("</hourType>");
        return sb.append("</hourTypes>").toString();
    }

    /** The begin and end parameters (the last one given of each), else the last day; null when unreadable. */
    static long[] range(Map<String, List<String>> q, long now)
    {
        long[] range = { now - 24 * 3600000L, now };
        String[] names = { "begin", "end" };
        for (int i = 0; i < 2; i++)
        {
            try
            {
                if (q.containsKey(names[i]))
                    range[i] = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(q.get(names[i]).get(q.get(names[i]).size() - 1)).getTime();
            }
            catch (java.text.ParseException e)
            {
                return null;
            }
        }
        return range;
    }

    /**
     * The devices' events from begin to end (the last one given of each; the last day when absent),
     * of one device when device is given: every 20 minutes per device, the kinds in turn.
     */
    private String eventsTable(Map<String, List<String>> q)
    {
        String[] kinds = { "Overvoltage", "Communication lost", "Power on" };
        long now = System.currentTimeMillis();
        long[] range = range(q, now);
        String device = q.containsKey("device") ? q.get("device").get(q.get("device").size() - 1) : null;
        if (range == null)
            return null;
        String dev = device == null ? "" : "<param tag=\"device\" value=\"" + esc(device) + "\"/>";
        String range2 = "<param tag=\"begin\" value=\"" + date(range[0]) + "\"/><param tag=\"end\" value=\"" + date(range[1]) + "\"/>";
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        StringBuilder sb = new StringBuilder("<table><title color=\"ffffff\"><text>Device events" + (device == null ? "" : ": " + esc(String.valueOf(deviceName(device))))
            + "</text><font><name>Dialog</name><size>16</size><bold>true</bold></font><background><color>336699</color></background></title>"
            + "<drawVerticalLine>true</drawVerticalLine><drawHorizontalLine>false</drawHorizontalLine><visibleHeader>true</visibleHeader><allowInteraction>true</allowInteraction>"
            + "<header><column id=\"date\">Date</column><column id=\"device\">Device</column><column id=\"event\">Event</column><column id=\"value\">Value</column></header>"
            + "<rowPattern first=\"0\"><cell background=\"eef2f7\"/><cell background=\"ffffff\"/></rowPattern>"
            + "<columnPattern><cell color=\"333333\"/><cell color=\"000000\"/><cell color=\"000000\"/><cell color=\"003366\"/></columnPattern><rows>");
        // A 5-minute step gives each device its turn, and the fourth step none.
        for (long t = (range[0] + 299999) / 300000 * 300000; t <= Math.min(range[1], now); t += 300000)
        {
            long s = t / 300000;
            int k = (int) (s % 4);
            if (k == 3 || (device != null && !device.equals(DEVICES[k])))
                continue;
            String kind = kinds[(int) ((s / 4 + k) % 3)];
            double v = value(DEVICES[k] + (k < 2 ? ".V" : ".HT"), t);
            sb.append("<row><column id=\"date\">").append(date(t).replace('T', ' ')).append("</column><column id=\"device\">").append(esc(DEVICE_NAMES[k]))
                .append("</column><column id=\"event\"").append(kind.equals("Overvoltage") ? " color=\"cc0000\"" : "").append(">").append(kind)
                .append("</column><column id=\"value\">").append(String.format(Locale.ROOT, "%.2f", v)).append("</column></row>");
        }
        sb.append("</rows><toolbar><button text=\"Date range\" type=\"1\">").append(range2).append(dev)
            .append("</button><button text=\"Today\" type=\"0\"><param tag=\"begin\" value=\"").append(date(today.getTimeInMillis()))
            .append("\"/><param tag=\"end\" value=\"").append(date(today.getTimeInMillis() + 24 * 3600000L - 1000)).append("\"/>").append(dev)
            .append("</button><button text=\"Device\" type=\"0\">").append(range2)
            .append("<option text=\"All\" type=\"1\" checked=\"").append(device == null).append("\"/>");
        for (int i = 0; i < DEVICES.length; i++)
            sb.append("<option text=\"").append(esc(DEVICE_NAMES[i])).append("\" type=\"1\" checked=\"").append(DEVICES[i].equals(device))
                .append("\"><param tag=\"device\" value=\"").append(DEVICES[i]).append("\"/></option>");
        return sb.append("</button></toolbar></table>").toString();
    }

    /**
     * The logged values of the var parameters from begin to end (the last one given of each; the
     * last day when absent), one axis per unit: every 10 minutes, or every hour (4 hours past a
     * day) for cheeses, the period grown so a variable gets at most 2000 values. chart is line,
     * steps, cheese1 (per variable) or cheese2 (per period).
     */
    private String graph(Map<String, List<String>> q)
    {
        String[][] charts = { { "line", "Lines" }, { "steps", "Steps" }, { "cheese1", "Cheese per variable" }, { "cheese2", "Cheese per period" } };
        String[] colors = { "cc0000", "0055cc", "008800", "cc7700", "880088", "008888" };
        List<String> vars = q.getOrDefault("var", new ArrayList<>());
        String chart = q.containsKey("chart") ? q.get("chart").get(q.get("chart").size() - 1) : "line";
        long now = System.currentTimeMillis();
        long[] range = range(q, now);
        if (range == null)
            return null;
        int type = chart.equals("cheese1") ? 1 : chart.equals("cheese2") ? 2 : 0;
        long base = type == 0 ? 600000L : range[1] - range[0] <= 24 * 3600000L ? 3600000L : 4 * 3600000L;
        long period = base * ((range[1] - range[0]) / (2000 * base) + 1);
        Map<String, StringBuilder> axes = new LinkedHashMap<>(); // unit -> its subsets
        int n = 0;
        for (String id : vars)
        {
            String device = id.indexOf('.') < 0 ? id : id.substring(0, id.indexOf('.'));
            for (String[] v : variables(device))
            {
                if (!v[0].equals(id))
                    continue;
                StringBuilder sb = axes.computeIfAbsent(v[2], u -> new StringBuilder());
                sb.append("<subset id=\"").append(esc(id)).append("\" name=\"").append(esc(deviceName(device) + " " + v[1]))
                    .append("\" kind=\"").append(chart.equals("steps") ? 1 : 0).append("\" color=\"").append(colors[n++ % colors.length])
                    .append("\" width=\"1.5\" lineStyle=\"0\" period=\"").append(period).append("\" decimals=\"2\">");
                for (long t = (range[0] + period - 1) / period * period; t <= Math.min(range[1], now); t += period)
                    sb.append("<v x=\"").append(t).append("\" y=\"").append(String.format(Locale.ROOT, "%.2f", value(id, t))).append("\"/>");
                sb.append("</subset>");
            }
        }
        if (axes.isEmpty())
            return "<graph></graph>";
        StringBuilder sb = new StringBuilder("<graph><title>Logged values " + date(range[0]).replace('T', ' ') + " - " + date(range[1]).replace('T', ' ')
            + "</title><tableAllowed>true</tableAllowed><begin>" + range[0] + "</begin><end>" + range[1] + "</end><zone type=\"" + type + "\">");
        for (Map.Entry<String, StringBuilder> axis : axes.entrySet())
            sb.append("<axis name=\"").append(esc(axis.getKey())).append("\">").append(axis.getValue()).append("</axis>");
        String var = "";
        for (String id : vars)
            var += "<param tag=\"var\" value=\"" + esc(id) + "\"/>";
        String range2 = "<param tag=\"begin\" value=\"" + date(range[0]) + "\"/><param tag=\"end\" value=\"" + date(range[1]) + "\"/>";
        String chart2 = "<param tag=\"chart\" value=\"" + esc(chart) + "\"/>";
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        sb.append("</zone><toolbar><button text=\"Date range\" type=\"1\">").append(var).append(chart2).append(range2)
            .append("</button><button text=\"Today\" type=\"0\">").append(var).append(chart2).append("<param tag=\"begin\" value=\"").append(date(today.getTimeInMillis()))
            .append("\"/><param tag=\"end\" value=\"").append(date(today.getTimeInMillis() + 24 * 3600000L - 1000)).append("\"/>")
            .append("</button><button text=\"Chart\" type=\"0\">").append(var).append(range2);
        for (String[] c : charts)
            sb.append("<option text=\"").append(c[1]).append("\" type=\"1\" checked=\"").append(c[0].equals(chart))
                .append("\"><param tag=\"chart\" value=\"").append(c[0]).append("\"/></option>");
        return sb.append("</button></toolbar></graph>").toString();
    }

    /**
     * The one screen, "plant": its controls bound to the devices' variables (digit displays that
     * read 0 one minute in three, an alarm on meter 1's even minutes); null for another name.
     */
    private String scadaState(String name)
    {
        if (!"plant".equals(name))
            return null;
        long now = System.currentTimeMillis() / 1000 * 1000;
        long minute = now / 60000;
        boolean alarm = value("meter1.ALARM", now) == 1;
        String v = String.format(Locale.ROOT, "%.2f", value("meter1.V", now));
        String p = String.format(Locale.ROOT, "%.2f", value("meter2.P", now));
        String img = alarm ? "alarm-red" : "alarm-green";
        String digits = "<font><name>Monospaced</name><size>24</size><bold>true</bold></font><digitNumber>3</digitNumber>"
            + "<zeroColor>cc0000</zeroColor><background><color>000000</color></background>";
        return "<scadaState><id>scada-" + systemId + "</id><name>" + esc("Plant & feeders") + "</name><fromEngineId>engine-" + systemId + "</fromEngineId>"
            + "<control><id>voltage</id><text>Meter 1 voltage</text><value>" + v + "</value><date>" + date(now) + "</date>"
            + "<font><name>Dialog</name><size>16</size><bold>true</bold><color>003366</color></font><background><color>e8f0f8</color></background>"
            + "<horizontalAlign>center</horizontalAlign><verticalAlign>middle</verticalAlign>"
            + "<variable><id>meter1.V</id><text>Voltage</text><value>" + v + "</value></variable></control>"
            + "<control><id>power</id><text>Meter 2 power</text><value>" + p + "</value><font><name>Serif</name><size>14</size><italic>true</italic></font>"
            + "<image><id>alarm-green</id><data>" + IMAGES.get("alarm-green") + "</data></image><horizontalAlign>left</horizontalAlign><verticalAlign>top</verticalAlign>"
            + "<variable><id>meter2.P</id><text>Power</text><value>" + p + "</value></variable>"
            + "<variable><id>meter2.STATUS</id><text>Status</text><value>" + (value("meter2.STATUS", now) == 0 ? "ok" : "event") + "</value></variable></control>"
            + "<control><id>placesA</id><text>Free places A</text><value>" + (minute % 3 == 0 ? 0 : Math.round(value("meter1.I", now))) + "</value>"
            + digits + "<digitColor>00cc00</digitColor><zeroText>FULL</zeroText></control>"
            + "<control><id>placesB</id><text>Free places B</text><value>" + (minute % 3 == 1 ? 0 : Math.round(value("meter2.I", now))) + "</value>"
            + digits + "<digitColor>ffcc00</digitColor><zeroCharacter>-</zeroCharacter></control>"
            + "<control><id>notice</id><text>Notice</text><showFreeText>true</showFreeText><freeText>Maintenance at 18:00</freeText>"
            + "<freeTextColor>ff6600</freeTextColor><background><color>222222</color></background>"
            + "<horizontalAlign>right</horizontalAlign><verticalAlign>bottom</verticalAlign></control>"
            + "<control><id>feeder1</id><text>Feeder 1</text><type>feeder</type><state>" + (alarm ? "alarm" : "normal") + "</state><mode>automatic</mode>"
            + "<busyTime>" + (now / 1000 % 3600) + "</busyTime><busyDate>" + date(now - now % 3600000) + "</busyDate><alarm>" + alarm + "</alarm>"
            + "<image><id>" + img + "</id><data>" + IMAGES.get(img) + "</data></image>"
            + "<background><color>" + (alarm ? "ffdddd" : "ddffdd") + "</color></background></control>"
            + "<control><id>sign</id><text>Entrance sign</text><imageDXVMS>" + png(new Color(255, 160, 0)) + "</imageDXVMS></control></scadaState>";
    }

    // ---- Protocol helpers ----

    /** Parameters split on both '?' and '&', decoded, repeated names kept in order. */
    static Map<String, List<String>> query(String raw)
    {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw == null)
            return q;
        for (String part : raw.split("[?&]"))
        {
            if (part.isEmpty())
                continue;
            int eq = part.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String val = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            q.computeIfAbsent(name, n -> new ArrayList<>()).add(val);
        }
        return q;
    }

    static String first(Map<String, List<String>> q, String name)
    {
        List<String> l = q.get(name);
        return l == null ? null : l.get(0);
    }

    private void send(HttpExchange ex, String xml) throws Exception
    {
        byte[] data = xml.getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("deflate"))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true)))
            {
                d.write(data);
            }
            data = out.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "deflate");
        }
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody())
        {
            os.write(data);
        }
    }

    /** Checks the Digest Authorization; when it fails, answers 401 with a challenge and gives false. */
    private boolean authorized(HttpExchange ex, String body) throws Exception
    {
        boolean stale = false;
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("Digest "))
        {
            Map<String, String> p = new LinkedHashMap<>();
            Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(header.substring(7));
            while (m.find())
                p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
            String uri = p.getOrDefault("uri", "");
            String qop = p.getOrDefault("qop", "");
            Long given = nonces.get(p.get("nonce"));
            String ha1 = md5(user + ":" + REALM + ":" + password);
            String ha2 = md5(ex.getRequestMethod() + ":" + uri + (qop.equals("auth-int") ? ":" + md5(body) : ""));
            String expected = md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + qop + ":" + ha2);
            boolean ok = given != null && user.equals(p.get("username")) && REALM.equals(p.get("realm"))
                && (qop.equals("auth") || qop.equals("auth-int")) && expected.equals(p.get("response"))
                && uri.split("\\?", 2)[0].equals(ex.getRequestURI().getRawPath());
            if (ok && System.currentTimeMillis() - given <= NONCE_LIFE)
                return true;
            stale = ok;
        }
        String nonce = Long.toHexString(random.nextLong());
        nonces.put(nonce, System.currentTimeMillis());
        // The client looks this header up by its exact name; set() would send "Www-authenticate",
        // putAll keeps the case (JDK 17).
        ex.getResponseHeaders().putAll(Map.of("WWW-Authenticate", List.of("Digest realm=\"" + REALM + "\", nonce=\""
            + nonce + "\", opaque=\"" + opaque + "\", qop=\"auth,auth-int\"" + (stale ? ", stale=true" : ""))));
        ex.sendResponseHeaders(401, -1);
        return false;
    }

    static String md5(String s) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * A self-signed key for CN=localhost, made anew with keytool into the PKCS12 store STORE, which
     * the client takes as its trust store (see the README).
     */
    static SSLContext sslContext() throws Exception
    {
        File store = STORE;
        store.delete();
        char[] pass = "standin".toCharArray();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
            "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", store.getPath(),
            "-storepass", "standin", "-keypass", "standin").inheritIO().start();
        if (p.waitFor() != 0)
            throw new IllegalStateException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store))
        {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
