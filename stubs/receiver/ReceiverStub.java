package receiver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for a Linux satellite receiver's web interface (a device this app only talks to). It
 * serves the two pages the Receiver page reads, on 127.0.0.1 and a free port, from the values a
 * test sets: GET /web/signal (SNR dB, SNR %, BER, AGC) and GET /web/about (the live channel).
 * With a user set it asks for Basic authentication; a set status is answered instead of a page.
 */
public final class ReceiverStub implements AutoCloseable {
    public volatile String snrDb = "0.00";
    public volatile String snrPercent = "0";
    public volatile String ber = "0";
    public volatile String agc = "0";
    public volatile String live = "";
    public volatile String user = null;
    public volatile String password = null;
    public volatile int status = 0;
    public volatile int requests = 0;

    private final HttpServer server;

    private ReceiverStub(HttpServer server) {
        this.server = server;
        server.createContext("/web/", this::answer);
        server.start();
    }

    /** A plain http receiver. */
    public static ReceiverStub http() throws IOException {
        return new ReceiverStub(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    }

    /** An https receiver with the certificate of the given context. */
    public static ReceiverStub https(SSLContext context) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        return new ReceiverStub(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests++;
        String body;
        int code = 200;
        String expected = user == null ? null
                : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (expected != null && !expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            code = 401;
            body = "";
        } else if (status != 0) {
            code = status;
            body = "";
        } else if (exchange.getRequestURI().getPath().equals("/web/signal")) {
            body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<e2frontendstatus>\n"
                    + "\t<e2snrdb>" + snrDb + " dB</e2snrdb>\n\t<e2snr>" + snrPercent + " %</e2snr>\n"
                    + "\t<e2ber>" + ber + "</e2ber>\n\t<e2acg>" + agc + " %</e2acg>\n</e2frontendstatus>\n";
        } else {
            body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<e2abouts>\n<e2about>\n"
                    + "\t<live>" + live + "</live>\n</e2about>\n</e2abouts>\n";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
