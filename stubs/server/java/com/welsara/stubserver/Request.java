/*
 * Stand-in for the app's server: one incoming call, with its form fields and file parts already
 * parsed (multipart/form-data, url-encoded form, and the query string). Not part of the app.
 */
package com.welsara.stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    public final String method;
    public final String path;
    public final Headers headers;
    public final byte[] body;
    /** Text fields; body fields win over query parameters of the same name. */
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final Map<String, Multipart.FilePart> files = new LinkedHashMap<>();

    private JSONObject user;

    private Request(String method, String path, Headers headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
    }

    static Request read(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        Request r = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestHeaders(), body);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            Multipart.parseUrlEncoded(query, r.fields);
        }
        Multipart.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body, r.fields, r.files);
        return r;
    }

    /** The text field, or "" when it wasn't sent. */
    public String field(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    /** The file part, or null when it wasn't sent (or was sent empty). */
    public Multipart.FilePart file(String name) {
        Multipart.FilePart f = files.get(name);
        return f == null || f.data.length == 0 ? null : f;
    }

    public String header(String name) {
        String v = headers.getFirst(name);
        return v == null ? "" : v;
    }

    /** The Authorization header's token ("Bearer " dropped), or "" when none was sent. */
    public String authorization() {
        String v = header("Authorization").trim();
        if (v.regionMatches(true, 0, "Bearer ", 0, 7)) {
            v = v.substring(7).trim();
        }
        return v;
    }

    void signIn(JSONObject user) {
        this.user = user;
    }

    /** The signed-in user (users.json record) when a valid token was sent, else null. */
    public JSONObject user() {
        return user;
    }

    String describe() {
        StringBuilder sb = new StringBuilder(method + " " + path + " fields=" + fields.keySet());
        if (!files.isEmpty()) {
            sb.append(" files=").append(files.keySet());
        }
        if (!authorization().isEmpty()) {
            sb.append(" (with Authorization)");
        }
        return sb.toString();
    }
}
