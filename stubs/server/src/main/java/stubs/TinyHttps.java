// Stands in for the cloud's HTTPS front end: a small HTTP/1.1 server over TLS that also takes request targets without a leading "/".
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.SSLContext;

final class TinyHttps {

    /** One parsed request. path has no leading "/" and no query; query values are form-decoded. */
    static final class Request {
        String method;
        String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        String body = "";

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final ServerSocket serverSocket;
    private final Function<Request, Response> handler;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    TinyHttps(SSLContext ssl, String bindAddress, int port, Function<Request, Response> handler) throws IOException {
        this.serverSocket = ssl.getServerSocketFactory().createServerSocket(port, 64, InetAddress.getByName(bindAddress));
        this.handler = handler;
    }

    void start() {
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    pool.execute(() -> serve(socket));
                } catch (IOException e) {
                    if (!serverSocket.isClosed()) {
                        System.err.println("https accept: " + e);
                    }
                }
            }
        }, "https-accept");
        acceptor.setDaemon(false);
        acceptor.start();
    }

    /** One request per connection; every answer closes it. */
    private void serve(Socket socket) {
        // HTTP/1.1 keeps a connection open for further requests unless told otherwise, but this
        // stub answers one request and always sends Connection: close.
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            Request req = read(in, out);
            if (req == null) {
                return;
            }
            Response res;
            try {
                res = handler.apply(req);
            } catch (RuntimeException e) {
                e.printStackTrace();
                res = new Response(500, "application/json", "{\"message\":\"InternalServerError\"}".getBytes(StandardCharsets.UTF_8));
            }
            System.out.println(req.method + " /" + req.path + " -> " + res.status);
            String head = "HTTP/1.1 " + res.status + " " + reason(res.status) + "\r\n"
                    + "Content-Type: " + res.contentType + "\r\n"
                    + "Content-Length: " + res.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(res.body);
            out.flush();
        } catch (IOException e) {
            // client went away or the handshake failed; nothing to answer
        }
    }

    private static Request read(InputStream in, OutputStream out) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 3) {
            return null;
        }
        Request req = new Request();
        req.method = parts[0].toUpperCase(Locale.ROOT);
        String target = parts[1];
        // absolute form (https://host/path) is taken too
        int scheme = target.indexOf("://");
        if (scheme >= 0) {
            int slash = target.indexOf('/', scheme + 3);
            target = slash < 0 ? "" : target.substring(slash);
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        req.path = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                req.query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        String h;
        // A repeated header keeps only its last value in the map, where HTTP treats repeated field
        // lines as one comma-joined value.
        while ((h = readLine(in)) != null && !h.isEmpty()) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                req.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        if ("100-continue".equalsIgnoreCase(req.header("Expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        // No Content-Length (the app's POST/PUT/DELETE without a body) means an empty body.
        String length = req.header("Content-Length");
        if (length != null) {
            byte[] body = in.readNBytes(Integer.parseInt(length.trim()));
            req.body = new String(body, StandardCharsets.UTF_8);
        }
        return req;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                buf.write(c);
            }
        }
        if (c == -1 && buf.size() == 0) {
            return null;
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 409: return "Conflict";
            case 412: return "Precondition Failed";
            case 423: return "Locked";
            case 500: return "Internal Server Error";
            // Codes not listed, such as 204, get the reason phrase "Status" instead of the
            // standard one; HTTP/1.1 clients are meant to ignore the phrase and go by the number.
            default: return "Status";
        }
    }
}
