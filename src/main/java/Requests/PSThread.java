/*
 * Runs HTTP exchanges against a list of base URLs on a worker thread and answers HTTP Digest
 * challenges along the way. A caller sets the URLs, request path, parameters, method and optional
 * body, then calls getURLConnection to build a connection and tryToConnect or
 * tryToConnectWithoutLogin to send it; for non-GET requests, writeBody sends the body and reads
 * the real response code. On a 401 or 203, Authorization parses the WWW-Authenticate header and
 * takes credentials stored through Circontrol for the first URL, or asks for them in a login
 * dialog. GetAuthorizationLine then builds the header, which is kept in authorizationLine and
 * added to every later connection. getInputStream inflates deflate-encoded bodies, and closeAll
 * releases the stream and the connection.
 */
package Requests;

import Base.Circontrol;
import Base.ConnectionInfo;
import Base.MD5;

import Dialogs.LoginDialog;

import Requests.helpers.CreateHttpURLConnectionHelper;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Holds the request settings and the one live connection that the synchronized connect methods
 * replace in turn. The md5 object lives as long as the instance, so the server nonce and its use
 * count carry over from one challenge to the next.
 */
public class PSThread extends Thread {
    /**
     * Base URLs; the entry at index 0 keys the stored credentials and session flag, and it is the
     * one reconnected to during every authentication retry.
     */
    protected ArrayList<String> url;
    protected boolean https;
    protected String request;
    protected String parameters;
    protected String method;
    protected String body;
    protected boolean paused;
    /**
     * Starts at 200, is overwritten by each connect or write, and is set to 500 when one of those
     * fails with an IOException.
     */
    protected int responsecode;
    protected HttpURLConnection httpURLCon;
    /**
     * Digest header from the last challenge; once set, every later getURLConnection on this
     * instance adds it to the new connection.
     */
    protected String authorizationLine;
    private String paramApplet = "?isApplet=true";
    /**
     * Keeps the last server nonce and its count between challenges, which GetNC needs to number
     * repeated uses of the same nonce.
     */
    private MD5 md5;
    private CreateHttpURLConnectionHelper createHttpURLConnectionHelper;

    /**
     * Both constructors set the same defaults: GET, no body, response code 200, and empty
     * parameters, or only the applet flag when Circontrol.isApplet is set.
     */
    public PSThread() {
        super();

        url = new ArrayList<>();

        https = false;
        request = null;
        parameters = "";
        method = "GET";
        body = null;
        paused = false;
        responsecode = 200;
        httpURLCon = null;
        authorizationLine = null;

        md5 = new MD5();
        createHttpURLConnectionHelper = new CreateHttpURLConnectionHelper();

        if (Circontrol.isApplet)
            parameters = paramApplet;
    }

    public PSThread(String name) {
        super(name);

        url = new ArrayList<>();

        https = false;
        request = null;
        parameters = "";
        method = "GET";
        body = null;
        paused = false;
        responsecode = 200;
        httpURLCon = null;
        authorizationLine = null;

        md5 = new MD5();
        createHttpURLConnectionHelper = new CreateHttpURLConnectionHelper();

        if (Circontrol.isApplet) this.parameters = paramApplet;
    }

    /**
     * Within this class only the retry loop in writeBody reads this flag; setting it does not stop
     * the thread.
     */
    public void pauseThread(boolean pause) {
        this.paused = pause;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public int getResponseCode() {
        return this.responsecode;
    }

    /**
     * Appends rather than replaces, so repeated calls build a list whose entries getURLConnection
     * picks by index.
     */
    public void setURL(String url) {
        this.url.add(url);
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to that list are
     * seen here.
     */
    public void setURL(ArrayList<String> url) {
        this.url = url;
    }

    public void setRequest(String request) {
        try {
            // A round trip through UTF-8; for a well-formed string the stored value equals the
            // argument.
            byte[] b = request.getBytes("UTF-8");
            this.request = new String(b, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            System.out.println(ex);
        }
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    /**
     * Replaces the previous parameters; in applet mode the flag is appended after the given text,
     * so null leaves only the flag.
     */
    public void setParameters(String parameters) {
        this.parameters = "";
        if (parameters != null) {
            this.parameters = parameters;
        }
        if (Circontrol.isApplet)
            this.parameters += paramApplet;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setBody(String body) {
        try {
            // Same UTF-8 round trip as setRequest; the body is later hashed for auth-int and
            // written by writeBody.
            byte[] b = body.getBytes("UTF-8");
            this.body = new String(b, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            System.out.println(ex);
        }
    }

    /**
     * Returns the value of param in a challenge line, or "" when it is absent. For line Digest
     * realm="r", nonce="n" and param nonce, the name is found, '=' follows, the text up to the
     * next ", " or the end is "n" with quotes, and the quotes are stripped to give n.
     */
    private String GetParam(String line, String param) {
        boolean stop = false;
        String temp = "";
        int offset;
        int start = 0;

        while (!stop) {
            offset = line.indexOf(param, start);

            if (offset < 0)
                stop = true;
            else {
                start = offset + param.length();
                // A match that is not followed by '=' is only part of other text, so the search
                // resumes just after it.
                if (line.charAt(start) == '=') {
                    start++;
                    if (line.indexOf(", ", start) < 0)
                        temp = line.substring(start);
                    else
                        temp = line.substring(start, line.indexOf(", ", start));
                    // A quoted value loses its first and last characters, which are taken to be
                    // the two quotes.
                    if (temp.charAt(0) == '"')
                        temp = temp.substring(1, temp.length() - 1);
                    stop = true;
                }
            }
        }

        return temp;
    }

    /**
     * Gives the 8-digit lowercase hex nonce count. A first challenge with nonce a yields 00000001,
     * a second challenge with the same nonce yields 00000002, and a new nonce resets the count to
     * 00000001.
     */
    private String GetNC(String newnonce) {
        if (md5.nonce == null) //first time using nonce
            md5.noncecount = 1;
        else if (new String(md5.nonce).equals(newnonce)) //reusing nonce
            md5.noncecount++;
        else //nonce changed
            md5.noncecount = 1;


        String temp = Integer.toHexString(md5.noncecount).toLowerCase();
        while (temp.length() < 8) {
            temp = "0" + temp;
        }

        // The nonce is saved only after the comparison, so the next call compares against this
        // challenge's nonce.
        md5.nonce = newnonce.getBytes();
        return temp;
    }

    /**
     * Builds a client nonce from the current date text: each character's low 8 bits become two
     * uppercase hex digits, high nibble first. For example 'M' (0x4D) gives 4D, so the result is
     * twice as long as the date string.
     */
    private String GetNonce() {
        int high = 0;
        String Nonce = "";


        String s = new Date().toString();

        for (int i = 0; i < s.length(); i++) {
            // Masks the upper four bits of the low byte; the shift below turns them into 0 to 15.
            high = s.charAt(i) & 0xF0;

            switch (high >> 4) { //Test for first (high) 4 bit digit
                case 0:
                    Nonce = Nonce + "0";
                    break;
                case 1:
                    Nonce = Nonce + "1";
                    break;
                case 2:
                    Nonce = Nonce + "2";
                    break;
                case 3:
                    Nonce = Nonce + "3";
                    break;
                case 4:
                    Nonce = Nonce + "4";
                    break;
                case 5:
                    Nonce = Nonce + "5";
                    break;
                case 6:
                    Nonce = Nonce + "6";
                    break;
                case 7:
                    Nonce = Nonce + "7";
                    break;
                case 8:
                    Nonce = Nonce + "8";
                    break;
                case 9:
                    Nonce = Nonce + "9";
                    break;
                case 10:
                    Nonce += "A";
                    break;
                case 11:
                    Nonce += "B";
                    break;
                case 12:
                    Nonce = Nonce + "C";
                    break;
                case 13:
                    Nonce = Nonce + "D";
                    break;
                case 14:
                    Nonce = Nonce + "E";
                    break;
                case 15:
                    Nonce = Nonce + "F";
                    break;
            }

            switch (s.charAt(i) & 0x0F) { //Test for second (low) 4 bit digit
                case 0:
                    Nonce = Nonce + "0";
                    break;
                case 1:
                    Nonce = Nonce + "1";
                    break;
                case 2:
                    Nonce = Nonce + "2";
                    break;
                case 3:
                    Nonce = Nonce + "3";
                    break;
                case 4:
                    Nonce = Nonce + "4";
                    break;
                case 5:
                    Nonce = Nonce + "5";
                    break;
                case 6:
                    Nonce = Nonce + "6";
                    break;
                case 7:
                    Nonce = Nonce + "7";
                    break;
                case 8:
                    Nonce = Nonce + "8";
                    break;
                case 9:
                    Nonce = Nonce + "9";
                    break;
                case 10:
                    Nonce = Nonce + "A";
                    break;
                case 11:
                    Nonce = Nonce + "B";
                    break;
                case 12:
                    Nonce = Nonce + "C";
                    break;
                case 13:
                    Nonce = Nonce + "D";
                    break;
                case 14:
                    Nonce = Nonce + "E";
                    break;
                case 15:
                    Nonce = Nonce + "F";
                    break;
            }
        }

        return Nonce;
    }

    /**
     * Expects the layout built by Authorization: 0 username, 1 password, 2 realm, 3 method, 4 uri,
     * 5 nonce, 6 opaque, 7 nc, 8 cnonce, 9 qop, 10 body. HA1 is MD5 of username:realm:password,
     * HA2 is MD5 of method:uri, and the response is MD5 of HA1:nonce:nc:cnonce:qop:HA2, each as
     * hex text.
     */
    private String GetAuthorizationLine(ArrayList<String> valuesAuth) {
        String HA1 = "";
        String HA2 = "";
        String Response = "";

        //compute HA1
        md5.Init();
        md5.Update(valuesAuth.get(0).getBytes());
        md5.Update(":".getBytes());
        md5.Update(valuesAuth.get(2).getBytes());
        md5.Update(":".getBytes());
        md5.Update(valuesAuth.get(1).getBytes());
        HA1 = md5.asHex();

        //compute HA2
        md5.Init();
        md5.Update(valuesAuth.get(3).getBytes()); //method or GET or POST
        md5.Update(":".getBytes());
        md5.Update(valuesAuth.get(4).getBytes()); //digest-uri-value
        // Under auth-int with a non-null body, HA2 also covers the hex MD5 of the body, appended
        // after another colon.
        if (valuesAuth.get(9).equals("auth-int") && valuesAuth.get(10) != null) {
            //compute H(entitybody)
            MD5 Hentity = new MD5();
            Hentity.Init();
            Hentity.Update(valuesAuth.get(10).getBytes());

            md5.Update(":".getBytes());
            md5.Update(Hentity.asHex().getBytes());
        }
        HA2 = md5.asHex();

        //compute response
        md5.Init();
        // md5 is reinitialised before each of the three hashes because the same instance also
        // carries the nonce state.
        md5.Update(HA1.getBytes());
        md5.Update(":".getBytes());
        md5.Update(valuesAuth.get(5).getBytes());
        md5.Update(":".getBytes());
        md5.Update(valuesAuth.get(7).getBytes());
        md5.Update(":".getBytes());
        md5.Update(valuesAuth.get(8).getBytes());
        md5.Update(":".getBytes());
        md5.Update(valuesAuth.get(9).getBytes());
        md5.Update(":".getBytes());
        md5.Update(HA2.getBytes());
        Response = md5.asHex();

        //get authorization line
        String authorization = "Digest username=\"" + valuesAuth.get(0) + "\"" +
                ", realm=\"" + valuesAuth.get(2) + "\"" +
                ", nonce=\"" + valuesAuth.get(5) + "\"" +
                ", uri=\"" + valuesAuth.get(4) + "\"" +
                ", response=\"" + Response + "\"" +
                ", algorithm=\"MD5\"" +
                ", opaque=\"" + valuesAuth.get(6) + "\"" +
                ", qop=\"" + valuesAuth.get(9) + "\"" +
                ", cnonce=\"" + valuesAuth.get(8) + "\"" +
                ", nc=" + valuesAuth.get(7); //nonce-count

        return authorization;
    }

    /**
     * Builds the Authorization header for the current challenge, or returns CANCEL when there is
     * no challenge, a login is blocked by the session flag, or the user closes the dialog without
     * a login. The three branches differ only in where the credentials come from; each then fills
     * the same eleven values and copies realm, username, password and opaque into md5.
     */
    protected String Authorization(boolean pideclave) {
        String WWWAuthenticate = "";
        String username = null;
        String passwd = null;
        ArrayList<String> valuesAuth = new ArrayList<>();
        String stale = "";

        // Only the first WWW-Authenticate value is parsed; without one there is nothing to answer.
        List<String> challenges = httpURLCon.getHeaderFields().get("WWW-Authenticate");
        // Without a WWW-Authenticate header there is nothing to answer, so the caller gets CANCEL.
        if (challenges == null)
            return "CANCEL";
        WWWAuthenticate = challenges.get(0);
        // Empty when the challenge has no stale parameter, so only the exact text true counts as a
        // stale nonce.
        stale = GetParam(WWWAuthenticate, "stale");

        username = Circontrol.getUsernameAuth(url.get(0));
        passwd = Circontrol.getPasswordAuth(url.get(0));

        // Set by the connect and write methods after a failed or cancelled login; while it is true
        // for this URL, no login dialog is shown.
        boolean sessionFlagged = Circontrol.getSessionStateAuth(url.get(0));

        // A stale nonce with stored credentials reuses them without prompting, because only the
        // nonce needs renewing.
        if (stale.equals("true") && (username != null) && (passwd != null)) {

            valuesAuth.add(username);                            //0. username
            valuesAuth.add(passwd);                            //1. passwd
            valuesAuth.add(GetParam(WWWAuthenticate, "realm")); //2. realm
            valuesAuth.add(method); //3. method
            valuesAuth.add(request + parameters); //4. digest-uri-value
            valuesAuth.add(GetParam(WWWAuthenticate, "nonce")); //5. nonce
            valuesAuth.add(GetParam(WWWAuthenticate, "opaque")); //6. opaque
            valuesAuth.add(GetNC(valuesAuth.get(5))); //7. nc
            valuesAuth.add(GetNonce()); //8. cnonce
            valuesAuth.add(valuesAuth.get(3).equals("GET") ? "auth" : "auth-int"); //9. qop
            valuesAuth.add(body); //10. body request (Hentity)

            md5.realm = valuesAuth.get(2).getBytes();
            md5.username = valuesAuth.get(0).getBytes();
            md5.password = valuesAuth.get(1).getBytes();
            md5.opaque = valuesAuth.get(6).getBytes();

        } else if (!stale.equals("true") && (pideclave || username == null || passwd == null)) {
            //Mostramos un dialogo de login para ver usuario y password
            if (sessionFlagged)
                return "CANCEL";
            else {
                LoginDialog lgDlg = new LoginDialog(null, null);
                lgDlg.pack();
                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                // Centres a 400 by 260 dialog; on a 1920 by 1080 screen it is placed at x 760, y
                // 410.
                lgDlg.setBounds((d.width - 400) / 2,
                        (d.height - 260) / 2,
                        400,
                        260);
                lgDlg.setVisible(true);
                // A null login means the dialog was closed without entering one.
                if (lgDlg.getLogin() == null)
                    return "CANCEL";

                // Stores the entered credentials under the first URL so that later challenges and
                // requests reuse them without a dialog.
                Circontrol.setUsernameAuth(url.get(0), lgDlg.getLogin());
                Circontrol.setPasswordAuth(url.get(0), lgDlg.getPassword());

                valuesAuth.add(Circontrol.getUsernameAuth(url.get(0))); //0. username
                valuesAuth.add(Circontrol.getPasswordAuth(url.get(0))); //1. passwd
                valuesAuth.add(GetParam(WWWAuthenticate, "realm")); //2. realm
                valuesAuth.add(method); //3. method
                valuesAuth.add(request + parameters); //4. digest-uri-value
                valuesAuth.add(GetParam(WWWAuthenticate, "nonce")); //5. nonce
                valuesAuth.add(GetParam(WWWAuthenticate, "opaque")); //6. opaque
                valuesAuth.add(GetNC(valuesAuth.get(5))); //7. nc
                valuesAuth.add(GetNonce()); //8. cnonce
                valuesAuth.add(valuesAuth.get(3).equals("GET") ? "auth" : "auth-int"); //9. qop
                valuesAuth.add(body); //10. body request (Hentity)

                md5.realm = valuesAuth.get(2).getBytes();
                md5.username = valuesAuth.get(0).getBytes();
                md5.password = valuesAuth.get(1).getBytes();
                md5.opaque = valuesAuth.get(6).getBytes();
            }
        } else {
            // Reached when credentials are stored and no login is forced, or when the nonce is
            // stale.
            valuesAuth.add(username);								//0. username
            valuesAuth.add(passwd);  								//1. passwd
            valuesAuth.add(GetParam(WWWAuthenticate, "realm")); //2. realm
            valuesAuth.add(method); 			         			//3. method 
            valuesAuth.add(request + parameters);   				//4. digest-uri-value
            valuesAuth.add(GetParam(WWWAuthenticate, "nonce")); //5. nonce
            valuesAuth.add(GetParam(WWWAuthenticate, "opaque"));//6. opaque
            valuesAuth.add(GetNC(valuesAuth.get(5))); 	//7. nc
            valuesAuth.add(GetNonce()); 			   	   			//8. cnonce
            valuesAuth.add(valuesAuth.get(3).equals("GET") ? "auth" : "auth-int"); //9. qop
            valuesAuth.add(body); //10. body request (Hentity)

            md5.realm = valuesAuth.get(2).getBytes();
            md5.username = valuesAuth.get(0).getBytes();
            md5.password = valuesAuth.get(1).getBytes();
            md5.opaque = valuesAuth.get(6).getBytes();
        }

        return GetAuthorizationLine(valuesAuth);
    }

    public synchronized boolean getURLConnection(int index) {

        this.httpURLCon = null;

        boolean ret = false;

        if ((url.size() > index) && (request != null)) {
            try {
                // The helper's authorization flag is false only for UpdateServiceThread instances.
                boolean authorization = !(this instanceof UpdateServiceThread);
                String urlAcceso = url.get(index) + request + parameters;
                ConnectionInfo connectionInfo = Circontrol.cfgLoadLastUrlConnection();
                httpURLCon = createHttpURLConnectionHelper.createHttpURLConnection(urlAcceso, connectionInfo, authorization);
                httpURLCon.setDoInput(true);
                httpURLCon.setDoOutput(true);

                httpURLCon.setRequestMethod(method);
                httpURLCon.setUseCaches(false);
                httpURLCon.setDefaultUseCaches(false);
                httpURLCon.setAllowUserInteraction(false);
                // This static setting applies to every HttpURLConnection created afterwards in the
                // JVM, not just this one.
                HttpURLConnection.setDefaultAllowUserInteraction(false);

                //Compression
                httpURLCon.setRequestProperty("Accept-Encoding", Circontrol.acceptEncoding);

                // After a successful challenge the stored digest line is sent up front on each new
                // connection.
                if (authorizationLine != null) {
                    httpURLCon.setRequestProperty("Authorization", authorizationLine);
                }
                ret = true;
            } catch (MalformedURLException ex) {
                System.out.println(ex.getMessage());
            } catch (NoSuchAlgorithmException e) {
                System.out.println(e.getMessage());
            } catch (KeyManagementException e) {
                System.out.println(e.getMessage());
            } catch (IOException ex) {
                String fecha = Calendar.getInstance().getTime().toString();
                System.out.println("getURLConnection: " + ex.getMessage() + " (" + fecha + ")");
            }
        }

        return ret;
    }

    /**
     * Connects, then retries up to three times while the response is 401 or 203, each time
     * building a new digest header and a fresh connection to url[0]. It returns the final response
     * code, 401 after a cancelled login, or 500 on an IOException. It expects getURLConnection to
     * have succeeded first.
     */
    public synchronized int tryToConnect() {
        try {
            httpURLCon.connect();

            // For non-GET requests the code is assumed to be 200 here, because reading it would
            // send the request before writeBody has written the body.
            if (this.method.equals("GET"))
                responsecode = httpURLCon.getResponseCode();
            else
                responsecode = 200;

            // Solicitar login y password
            boolean forceLogin = false;
            int num_reintentos = 0;

            // Saved before any dialog runs so that a failed login can put the previous credentials
            // back.
            String storedUsername = Circontrol.getUsernameAuth(url.get(0));
            String storedPassword = Circontrol.getPasswordAuth(url.get(0));

            // num_reintentos takes the values 0, 1 and 2 in turn, so there are at most three
            // re-authentications before giving up.
            while (((responsecode == 401) || (responsecode == 203)) && (num_reintentos < 3)) {
                authorizationLine = Authorization(forceLogin);
                if ((authorizationLine == null) || (authorizationLine.equals("CANCEL"))) {
                    responsecode = 401;
                    // Flags the session so later challenges for this URL return CANCEL instead of
                    // reopening the dialog.
                    Circontrol.setSessionStateAuth(url.get(0), true);

                    Circontrol.setUsernameAuth(url.get(0), storedUsername);
                    Circontrol.setPasswordAuth(url.get(0), storedPassword);
                    return responsecode;
                }

                // Redo request with Authorization line
                httpURLCon.disconnect();
                httpURLCon = null;

                if (!getURLConnection(0))
                    throw new IOException("no connection to " + url.get(0));
                httpURLCon.connect();

                if (this.method.equals("GET"))
                    responsecode = httpURLCon.getResponseCode();
                else
                    responsecode = 200;

                // When nothing was stored at the start, later rounds force the dialog path instead
                // of reusing credentials that just failed.
                if ((storedUsername == null) && (storedPassword == null))
                    forceLogin = true;

                num_reintentos++;
            }

            // Credentials that still fail after three rounds are treated like a cancel: the
            // session is flagged and the saved values are restored.
            if ((responsecode == 401) || (responsecode == 203)) {
                Circontrol.setSessionStateAuth(url.get(0), true);
                Circontrol.setUsernameAuth(url.get(0), storedUsername);
                Circontrol.setPasswordAuth(url.get(0), storedPassword);
            }
        } catch (IOException ex) {
            String fecha = Calendar.getInstance().getTime().toString();
            System.out.println("tryToConnect: " + ex + " / " + ex.getMessage() + " (" + fecha + ": " + request + ")");
            // Any I/O failure, including a failed reconnect, is reported to the caller as 500.
            responsecode = 500;
        }

        return responsecode;
    }

    /**
     * Like tryToConnect, but it tries at most once more and only with stored credentials. With
     * both present and forceLogin false, Authorization never reaches the dialog branch, so no
     * dialog is shown.
     */
    public synchronized int tryToConnectWithoutLogin() {
        try {
            httpURLCon.connect();

            if (this.method.equals("GET"))
                responsecode = httpURLCon.getResponseCode();
            else
                responsecode = 200;

            String storedUsername = Circontrol.getUsernameAuth(url.get(0));
            String storedPassword = Circontrol.getPasswordAuth(url.get(0));

            if (((responsecode == 401) || (responsecode == 203)) && (storedUsername != null && storedPassword != null)) {
                authorizationLine = Authorization(false);

                // Redo request with Authorization line
                httpURLCon.disconnect();
                httpURLCon = null;

                if (!getURLConnection(0))
                    throw new IOException("no connection to " + url.get(0));
                httpURLCon.connect();

                if (this.method.equals("GET"))
                    responsecode = httpURLCon.getResponseCode();
                else
                    responsecode = 200;
            }

        } catch (IOException ex) {
            String fecha = Calendar.getInstance().getTime().toString();
            System.out.println("tryToConnect: " + ex + " / " + ex.getMessage() + " (" + fecha + ")");
            responsecode = 500;
        }

        return responsecode;
    }


    /**
     * Returns the response body stream, wrapped in an inflater when the server reports deflate;
     * any other encoding, such as gzip, is returned as it came. It returns null when opening the
     * stream fails.
     */
    public InputStream getInputStream() {
        InputStream istream = null;

        String contentEncoding = this.httpURLCon.getContentEncoding();

        if (contentEncoding == null) {
            contentEncoding = "none";
        }

        try {
            if (contentEncoding.equals("deflate")) {
                // nowrap true reads raw deflate data with no zlib header or checksum.
                Inflater i = new Inflater(true);
                istream = new InflaterInputStream(this.httpURLCon.getInputStream(), i);
            } else {
                istream = this.httpURLCon.getInputStream();
            }
        } catch (IOException ex) {
            String fecha = Calendar.getInstance().getTime().toString();
            System.out.println("getInputStream: " + ex.getMessage() + " (" + fecha + ")");
        }

        return istream;
    }

    /**
     * Returns null when the connection refuses an output stream, so callers must check before
     * calling writeBody.
     */
    public DataOutputStream getOutputStream() {
        DataOutputStream ostream = null;

        try {
            ostream = new DataOutputStream(this.httpURLCon.getOutputStream());
        } catch (IOException ex) {
            String fecha = Calendar.getInstance().getTime().toString();
            System.out.println("getOutputStream: " + ex.getMessage() + " (" + fecha + ")");
        }

        return ostream;
    }

    /**
     * Writes the body and reads the response code, which sends the request. While the response is
     * 401 or 203 it re-authenticates and rewrites the body on a fresh connection, up to three
     * times. It returns true only when the final code is 200 or 204.
     */
    public synchronized boolean writeBody(DataOutputStream ostream) {
        boolean ret = true;

        try {
            ostream.write(this.body.getBytes());
            // For a non-GET request this is the first point at which the real response code is
            // known.
            responsecode = httpURLCon.getResponseCode();
            boolean forceLogin = false;
            int num_reintentos = 0;

            String storedUsername = Circontrol.getUsernameAuth(url.get(0));
            String storedPassword = Circontrol.getPasswordAuth(url.get(0));


            // A paused thread stops retrying. After the first retry, or when no credentials were
            // stored at the start, forceLogin sends the next attempt down the login dialog
            // path.
            while (!paused && ((responsecode == 401) || (responsecode == 203)) && (num_reintentos < 3)) {
                this.httpURLCon.disconnect();
                authorizationLine = Authorization(forceLogin);

                if ((authorizationLine == null) || (authorizationLine.equals("CANCEL"))) {
                    responsecode = 401;
                    Circontrol.setSessionStateAuth(url.get(0), true);
                    // Stops at once on a cancel; the caller receives false since 401 is neither
                    // 200 nor 204.
                    httpURLCon.disconnect();

                    break;
                }

                // Redo request with Authorization line
                if (!getURLConnection(0))
                    throw new IOException("no connection to " + url.get(0));
                httpURLCon.connect();

                // The body has to be written again because it belongs to the discarded connection.
                ostream = new DataOutputStream(httpURLCon.getOutputStream());
                ostream.write(this.body.getBytes());
                responsecode = httpURLCon.getResponseCode();

                ostream.close();

                // Ayudar a la maquina de estado
                if ((num_reintentos > 0) || ((storedUsername == null) && (storedPassword == null)))
                    forceLogin = true;

                num_reintentos++;
            }

            // As in tryToConnect, a final failure flags the session and restores the credentials
            // saved at the start.
            if ((responsecode == 401) || (responsecode == 203)) {
                Circontrol.setSessionStateAuth(url.get(0), true);

                Circontrol.setUsernameAuth(url.get(0), storedUsername);
                Circontrol.setPasswordAuth(url.get(0), storedPassword);
            }

            if ((responsecode != 200) && (responsecode != 204))
                ret = false;

        } catch (IOException ex) {
            String fecha = Calendar.getInstance().getTime().toString();
            System.out.println("writeBody: " + ex.getMessage() + " (" + fecha + ")");
            ret = false;
        }

        return ret;
    }

    /**
     * Closes the stream and then always disconnects and clears httpURLCon, even when close fails;
     * false reports only the failed close.
     */
    public boolean closeAll(InputStream istream) {
        boolean ret = true;

        try {
            if (istream != null) istream.close();
        } catch (IOException ex) {
            String fecha = Calendar.getInstance().getTime().toString();
            System.out.println("closeAll(Input): " + ex.getMessage() + " (" + fecha + ")");
            ret = false;
        }

        if (httpURLCon != null)
            httpURLCon.disconnect();
        httpURLCon = null;

        return ret;
    }

    /**
     * Same as the input version, for an output stream.
     */
    public boolean closeAll(OutputStream ostream) {
        boolean ret = true;

        try {
            if (ostream != null) ostream.close();
        } catch (IOException ex) {
            String fecha = Calendar.getInstance().getTime().toString();
            System.out.println("closeAll(Output): " + ex.getMessage() + " (" + fecha + ")");
            ret = false;
        }

        if (httpURLCon != null)
            httpURLCon.disconnect();
        httpURLCon = null;

        return ret;
    }

    /**
     * Interrupts only a thread that has not terminated; otherwise the call does nothing.
     */
    @Override
    public void interrupt() {
        if (getState() != Thread.State.TERMINATED)
            super.interrupt();
    }
}
