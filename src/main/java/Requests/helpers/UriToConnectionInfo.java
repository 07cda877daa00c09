/*
 * Parses an address string into a ConnectionInfo holding the https flag, host, port, and path plus
 * query.
 */
package Requests.helpers;

import Base.ConnectionInfo;

import com.sun.jndi.toolkit.url.Uri;

/**
 * Zpracuje >URI< adresu.
 * Neošetřuje user.info poli
 * userinfo, username, password
 * Stačí takto :
 * http://[user[:password]@]hostname[:port][/[path]]
 *      |      |        |     |     |      |
 *      |      |        |     |     |      |
 * protocol username password host port  path
 * 
 */
public class UriToConnectionInfo {

    /**
     * Null or empty input yields a default ConnectionInfo. Any exception while parsing is
     * swallowed, and whatever fields were set before it are returned.
     */
    public ConnectionInfo convert(String incoming) {
        ConnectionInfo connectionInfo = new ConnectionInfo();
        if (incoming == null || incoming.isEmpty()) {
            return connectionInfo;
        }
        try {
            String uri = incoming;
            if (!uri.startsWith("http")) {
                uri = "http://" + uri;
            }
            Uri iri = new Uri(uri);
            
            connectionInfo.setHttps("https".equals(iri.getScheme()));
            connectionInfo.setIp(iri.getHost());
            connectionInfo.setPort(iri.getPort());
            if (iri.getPath() != null) {
                connectionInfo.setPath(iri.getPath());
                // The query is kept only when a path exists, and it is appended to the stored
                // path.
                if (iri.getQuery() != null) {                    
                    connectionInfo.setPath(connectionInfo.getPath() + iri.getQuery());
                }
            }
        } catch (Exception e) {
        }
        return connectionInfo;
    }
}
