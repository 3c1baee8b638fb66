/*
 * Stand-in for the app's server: what a call answers. App calls get the envelope
 * {"CommandResult":{"success":"1"|"0","message":"...","data":...}} with HTTP 200, refusals too.
 * Not part of the app.
 */
package com.welsara.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class Reply {

    public final int status;
    public final String contentType;
    public final byte[] body;
    private final String summary;

    private Reply(int status, String contentType, byte[] body, String summary) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.summary = summary;
    }

    /** success "1" with data (a JSONObject or JSONArray; null sends an empty object). */
    public static Reply ok(String message, Object data) {
        return envelope("1", message, data);
    }

    /** success "0": a refusal, shown to the user as message. */
    public static Reply fail(String message) {
        return envelope("0", message, null);
    }

    /** Any other success value the code reads (e.g. "2" = ask the user to confirm). */
    public static Reply envelope(String success, String message, Object data) {
        try {
            JSONObject result = new JSONObject();
            result.put("success", success);
            result.put("message", message == null ? "" : message);
            result.put("data", data == null ? new JSONObject() : data);
            JSONObject root = new JSONObject();
            root.put("CommandResult", result);
            return json(root, "success " + success + (message == null || message.isEmpty() ? "" : " \"" + message + "\""));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A bare JSON object (for URLs the server hands out itself). */
    public static Reply json(JSONObject object) {
        return json(object, "json");
    }

    private static Reply json(JSONObject object, String summary) {
        return new Reply(200, "application/json; charset=utf-8",
                object.toString().getBytes(StandardCharsets.UTF_8), summary);
    }

    public static Reply html(String page) {
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), "html page");
    }

    public static Reply bytes(byte[] data, String contentType) {
        return new Reply(200, contentType, data, contentType + ", " + data.length + " bytes");
    }

    static Reply notFound(String path) {
        return problem(404, "No such call: " + path);
    }

    static Reply error(Exception e) {
        return problem(500, "Stub server error: " + e);
    }

    /** Not an app reply: the shape the app's Volley error listeners read ({status, message}). */
    private static Reply problem(int status, String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", String.valueOf(status));
            o.put("message", message);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return new Reply(status, "application/json; charset=utf-8",
                o.toString().getBytes(StandardCharsets.UTF_8), status + " " + message);
    }

    String describe() {
        return summary;
    }
}
