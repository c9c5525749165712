// Stand-in for the app's backend servers, which cannot be had: a small HTTP server on 127.0.0.1.
// A request for http://127.0.0.1:PORT/<host>/<path> (see HttpRequestManager's "server.url" setting) is answered
// from the data folder: <host>/<path>@<name>=<value>.json for the first request parameter (or field of the JSON
// in the "params" parameter) that has such a file,
// else <host>/<path>.json, else the file <host>/<path> itself (images, downloads); a reply put by a test comes
// first. A request whose "params" field is encrypted with the app's RSA key is decrypted, and its reply is
// encrypted with the server's half of the key pair, as RsaUtils expects. Every request is kept for tests to read.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAJYlWcStXgZpwkf22IseA8CdRdTG7ls04nIwlqsa3adIchOw8g4XLPQx+CBDDxPMhXJ3UNbUSqQniiL9/rn8w6cF9iTL8clsBvkWio4TKa+8h29BSlKCTG5U5Js/kjOQvkpWcKmZKwlCYEmlxuk3bg4jEZyuuNYS+vM82z1Gja67AgMBAAECgYBFy60UGUdJEeanT19QJC64XiO1CpiIu2e8j0uq1H1PIwUslCehVzKlfYkLbkDXAk7SbBafFuZvspWrOIkt6gsEoOsfn88la5WdoB2qZGL+2d2Gf2Qutti9btWX4kISyB8zcuzJI7FmNTMGAH6uNJ97LqYnzGStuaW86YcHX7IpYQJBAJpxZZ5B51RZzRzMvtkNwCUZXkLjDqvE8qKSZQUyWD/f7V0mwLxBX+wP7CC8saZr8yWOp4BV9lOlyzVT8PxHr/ECQQD44Jiq7bYN3qfhnR4BZt9kPDU0D0z0gfOct3I4CesC3w5LbUk74UA1pAqivTSOOrxHK4/YAcRXmd9BpzSSDnVrAkAaQJRJZmJwECOxdYwrUQ8MP1eqfvYLdJrZz5CkZX5ivSmX3/J7DZHEiqBUoD6CT28xPyJxyiro5RG5qt8XwwfBAkAaBEiRXcYxTvxXznfrh5iEvvKE3bCawtb3pAmxp//EThMNeYA1XUe8E8j02DidQbCa9AfWeeDPk4tOLq+FMTO/AkAyWDjNVPhzfqmApIIoYut4PQ6T1oE9Bhjx5lyOoRyHnBE5vHT8NoSLQVTeKpWCZG3qzXFfz7mBjFyusxRFRfFv";

    /** One request as the server received it: its path (host first) and its parameters. */
    public static class Received {
        public final String path;
        public final Map<String, String> params;

        Received(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private final File data;
    private final HttpServer server;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    public final List<Received> received = new CopyOnWriteArrayList<>();

    public StandInServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The value for HttpRequestManager's "server.url" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers the path (host first, no leading slash) with this body from now on. */
    public void reply(String path, String body) {
        replies.put(path, body);
    }

    /** Answers the path from the data folder again, as before any reply(path, ...). */
    public void forget(String path) {
        replies.remove(path);
    }

    /** The parameters of the last request for the path, or null. */
    public Map<String, String> last(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.equals(path)) {
                return received.get(i).params;
            }
        }
        return null;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = new LinkedHashMap<>();
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        }
        boolean encrypted = false;
        if (params.containsKey("params")) {
            try {
                params.put("params", new String(rsa(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(params.get("params"))), StandardCharsets.UTF_8));
                encrypted = true;
            } catch (Exception notEncrypted) {
                encrypted = false;
            }
        }
        received.add(new Received(path, params));
        byte[] reply = find(path, params);
        if (reply == null) {
            send(exchange, 404, ("{\"status\":0,\"msg\":\"no data for " + path + "\"}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (encrypted) {
            try {
                reply = Base64.getEncoder().encode(rsa(Cipher.ENCRYPT_MODE, reply));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        send(exchange, 200, reply);
    }

    private byte[] find(String path, Map<String, String> params) throws IOException {
        if (replies.containsKey(path)) {
            return replies.get(path).getBytes(StandardCharsets.UTF_8);
        }
        Map<String, String> keys = new LinkedHashMap<>(params);
        try {
            JSONObject json = new JSONObject(params.containsKey("params") ? params.get("params") : "{}");
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                keys.putIfAbsent(name, json.optString(name));
            }
        } catch (JSONException notJson) {
            // a plain "params" value
        }
        for (Map.Entry<String, String> param : keys.entrySet()) {
            File file = new File(data, path + "@" + param.getKey() + "=" + param.getValue() + ".json");
            if (file.isFile()) {
                return Files.readAllBytes(file.toPath());
            }
        }
        for (File file : new File[]{new File(data, path + ".json"), new File(data, path)}) {
            if (file.isFile()) {
                return Files.readAllBytes(file.toPath());
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] rsa(int mode, byte[] input) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        int block = mode == Cipher.ENCRYPT_MODE ? 117 : 128;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < input.length; i += block) {
            out.write(cipher.doFinal(input, i, Math.min(block, input.length - i)));
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts are kept as they are; a file part as "file:" and its file name and size. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            int fileAt = part.indexOf("filename=\"");
            if (fileAt >= 0 && fileAt < headerEnd) {
                params.put(name, "file:" + part.substring(fileAt + 10, part.indexOf('"', fileAt + 10)) + "," + content.length());
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
