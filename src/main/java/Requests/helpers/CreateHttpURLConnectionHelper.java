package Requests.helpers;

import Base.ConnectionInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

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
  
  private SSLContext getSSLContext() throws NoSuchAlgorithmException, KeyManagementException {

    // Create a trust manager that does not validate certificate chains
    SSLContext sslContext = SSLContext.getInstance("SSL");
    
    sslContext.init(null, new TrustManager[]{new X509TrustManager() {

      @Override
      public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
      }

      @Override
      public void checkClientTrusted(X509Certificate[] certs, String authType) {
      }

      @Override
      public void checkServerTrusted(X509Certificate[] certs, String authType) {
      }
    }}, new SecureRandom());

    // Install the all-trusting trust manager
    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    disableCertificateHostNameVerifier();
    return sslContext;
  }

  /**
   * Accepts every host name by default.
   */
  private void disableCertificateHostNameVerifier() {

    HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
      @Override
      public boolean verify(String hostname, SSLSession session) {
        return true;
      }
    });
  }

  private boolean isUriStartingWithScheme(String uri) {
    if (uri == null) {
      return false;
    }
    return uri.startsWith("http://")
            || uri.startsWith("https://");
  }
}
