package Requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Base.Circontrol;

import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.StandInServer;
import support.Ui;

class RequestsTest
{
    @TempDir
    Path settings;
    StandInServer server;
    String url;

    /**
     * Port 0 is passed in, and the real port is read back from the server to build the url.
     */
    void start(String userPassword, boolean https) throws Exception
    {
        server = StandInServer.start(0, userPassword, https);
        url = Ui.connectTo(settings, server.getPort(), https);
    }

    @AfterEach
    void stop()
    {
        server.stop();
    }

    PSThread request()
    {
        PSThread t = new PSThread();
        t.setURL(url);
        t.setRequest("/services/system/systemStatus.xml");
        return t;
    }

    /**
     * Opens the connection for the configured request and returns the code tryToConnect reports,
     * which is 200, 401 or 500 in these tests.
     */
    static int connect(PSThread t)
    {
        t.getURLConnection(0);
        return t.tryToConnect();
    }

    /** A request that must not ask for a login. */
    static int connectWithoutDialog(PSThread t)
    {
        // The timeout is preemptive, so a login dialog that nobody answers fails the test after
        // ten seconds instead of blocking it.
        return assertTimeoutPreemptively(Duration.ofSeconds(10), () -> connect(t));
    }

    @Test
    void theLoginIsAskedOnceAndKeptForTheServer() throws Exception
    {
        start("user:pw", false);
        // The first connect blocks until the login dialog is answered, so it runs on another
        // thread while Ui.login answers from this one.
        CompletableFuture<Integer> first = CompletableFuture.supplyAsync(() -> connect(request()));
        Ui.login("user", "pw");
        assertEquals(200, first.get());
        assertEquals("user", Circontrol.getUsernameAuth(url));

        PSThread again = request();
        assertEquals(200, connectWithoutDialog(again));
        // With the nonces expired, the stored user and password must answer the new challenge
        // without a dialog.
        server.expireNonces();
        assertEquals(200, connectWithoutDialog(again));

        SystemStatusThread status = new SystemStatusThread();
        status.setURL(url);
        status.setRequest("/services/system/systemStatus.xml");
        status.start();
        Ui.waitUntil(status::getServerFound, 10000);
        status.interrupt();
        assertTrue(status.getDemoTime() > 0);
    }

    @Test
    void cancelOrThreeWrongLoginsRefuseTheServer() throws Exception
    {
        start("user:pw", false);
        CompletableFuture<Integer> cancelled = CompletableFuture.supplyAsync(() -> connect(request()));
        // A null user cancels the dialog. The refusal is then remembered, so the next request gets
        // 401 without a new dialog.
        Ui.login(null, null);
        assertEquals(401, cancelled.get());
        assertEquals(401, connectWithoutDialog(request()));

        // A fresh server on a new port is used for the three wrong logins.
        server.stop();
        start("user:pw", false);
        CompletableFuture<Integer> wrong = CompletableFuture.supplyAsync(() -> connect(request()));
        for (int i = 0; i < 3; i++) Ui.login("user", "bad");
        assertEquals(401, wrong.get());
        assertEquals(401, connectWithoutDialog(request()));
    }

    @Test
    void deflatedAnswersAreReadOverHttps() throws Exception
    {
        // Saved so the test can check afterwards that the HTTPS request did not replace the
        // process-wide defaults.
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        start(null, true);
        PSThread t = request();
        assertEquals(200, connect(t));
        assertEquals("deflate", t.httpURLCon.getContentEncoding());
        SystemStatusSAX sax = new SystemStatusSAX();
        Circontrol.factory.newSAXParser().parse(t.getInputStream(), sax);
        assertTrue(sax.getDemoTime() > 0);
        assertTrue(sax.getSystemId().length() > 0);
        // the process's defaults stay, and a key missing from the trust store is refused
        assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
        assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
        System.setProperty("javax.net.ssl.trustStore", settings.resolve("none.p12").toString());
        try
        {
            assertEquals(500, connect(request()));
        }
        finally
        {
            System.setProperty("javax.net.ssl.trustStore", StandInServer.STORE.getPath());
        }
    }

    @Test
    void aPostBodyIsSignedWithAuthInt() throws Exception
    {
        start("user:pw", false);
        // Credentials are stored up front, so the POST authenticates without a dialog.
        Circontrol.setUsernameAuth(url, "user");
        Circontrol.setPasswordAuth(url, "pw");
        PSThread t = request();
        t.setMethod("POST");
        t.setBody("<state>1</state>");
        assertEquals(200, connect(t));
        assertTrue(t.writeBody(t.getOutputStream()));
        assertEquals(200, t.getResponseCode());
    }
}
