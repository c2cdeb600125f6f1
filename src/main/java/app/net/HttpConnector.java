package app.net;

import android.util.Base64;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * One GET request to the receiver's web interface. The connection is opened by the constructor,
 * so the caller can set request properties before sending it: an http URL opens primary, an
 * https URL opens secondary, and the other one stays null.
 */
public final class HttpConnector {

    /** Holds an opened connection; the caller sets it to null once disconnected. */
    public static final class Link {
        public HttpURLConnection connection;

        Link(HttpURLConnection connection) {
            this.connection = connection;
        }
    }

    public final Link primary;
    public final Link secondary;
    public final String userCredentials;

    public HttpConnector(String url, String userCredentials) throws IOException {
        this.userCredentials = userCredentials;
        // openConnection does not connect yet. The request goes out at getResponseCode, so
        // properties set before then still apply.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both limits are 3000 ms, so an unreachable receiver fails within about three seconds per
        // phase.
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        // HttpsURLConnection extends HttpURLConnection, so only this check can tell them apart;
        // plain http takes the else branch.
        if (connection instanceof HttpsURLConnection) {
            primary = null;
            secondary = new Link(connection);
        } else {
            primary = new Link(connection);
            secondary = null;
        }
    }

    private HttpURLConnection connection() {
        // Exactly one Link is non-null after construction. Once the caller nulls its connection,
        // this returns null.
        return primary != null ? primary.connection : secondary.connection;
    }

    /** Sends the GET and returns the HTTP status. */
    public int request() throws IOException {
        HttpURLConnection connection = connection();
        connection.setRequestMethod("GET");
        return connection.getResponseCode();
    }

    /** Sends the GET with Basic authentication from "user:password" and returns the HTTP status. */
    public int requestAuthenticated() throws IOException {
        // The header has to be set before request(), because getResponseCode sends the request.
        // NO_WRAP keeps the encoded value on one header line.
        connection().setRequestProperty("Authorization",
                "Basic " + Base64.encodeToString(userCredentials.getBytes("UTF-8"), Base64.NO_WRAP));
        return request();
    }
}
