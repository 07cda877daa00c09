/*
 * Turns a possibly partial server address into an HttpURLConnection. UriToConnectionInfo parses
 * the address, and the https flag comes from the previous connection when the address has no
 * scheme. UriToWebHelper then percent-encodes the resulting string, and HTTPS connections get a
 * socket factory from a newly initialised SSL context.
 */
package Requests.helpers;

import Base.ConnectionInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Vytvori spojeni s aplikacnim serverem.
 * Bud v zavisloti na stavu https[true|false]
 * nebo na zaklade protokolu (>https://<...)
 */
public class CreateHttpURLConnectionHelper {

  private final UriToWebHelper uriToWebHelper;
  private final UriToConnectionInfo uriToConnectionInfo;

  public CreateHttpURLConnectionHelper() {
    uriToWebHelper = new UriToWebHelper();
    uriToConnectionInfo = new UriToConnectionInfo();
  }

  /**
   * lastUri must not be null, because its https flag and text are read on every call.
   */
  public HttpURLConnection createHttpURLConnection(String newUri, ConnectionInfo lastUri, boolean localhostLookUp) throws MalformedURLException, IOException, NoSuchAlgorithmException, KeyManagementException {
    ConnectionInfo uri = uriToConnectionInfo.convert(newUri);
    if (!isUriStartingWithScheme(newUri)) {
      uri.setHttps(lastUri.isHttps());
    }
    String vystup = uri.toString();

    System.out.println("uri (input) : " + newUri);
    System.out.println("lastUri     : " + lastUri.toString());
    System.out.println("newUri      : " + vystup);

    HttpURLConnection connection;
    if (uri.isHttps()) {
      connection = (HttpsURLConnection) (new URL(uriToWebHelper.Transform(vystup)).openConnection());
      ((HttpsURLConnection) connection).setSSLSocketFactory(getSSLContext().getSocketFactory());
    } else {
      connection = (HttpURLConnection) new URL(uriToWebHelper.Transform(vystup)).openConnection();
    }
    return connection;
  }
  
  /** Checks the server's certificate and host name against the JVM's trust store (javax.net.ssl.trustStore). */
  private SSLContext getSSLContext() throws NoSuchAlgorithmException, KeyManagementException {

    // A new context is built for each connection; passing null managers to init makes JSSE use its
    // default key and trust managers.
    SSLContext sslContext = SSLContext.getInstance("SSL");
    sslContext.init(null, null, new SecureRandom());
    return sslContext;
  }

  private boolean isUriStartingWithScheme(String uri) {
    if (uri == null) {
      return false;
    }
    return uri.startsWith("http://")
            || uri.startsWith("https://");
  }
}
