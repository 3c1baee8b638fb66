/*
 * Builds a Volley request whose multipart/form-data body is assembled in memory by getBody, which
 * writes text parts from getParams and then file parts from getByteData. Both kinds of part go
 * through writeTextPart or writeFilePart, which open every part with the same per-request boundary
 * that getBodyContentType advertises. For GET, getUrl appends getParams to the URL through
 * encodeQuery instead. Volley then runs parseNetworkResponse, which passes the raw response
 * through with its cache headers, and deliverResponse, which reads the listener under listenerLock
 * so that a cancel on another thread, which clears it, is respected.
 */
package com.welsara.utils;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * A Volley request whose body is multipart/form-data: one text part for each entry of
 * getParams() and one file part for each entry of getByteData() (part name = map key, file name
 * and content type from the DataPart). The listener gets the raw NetworkResponse.
 * <p>
 * A GET request has no body; its getParams() entries, if any, are added to the URL as a query.
 * Null keys are skipped, null text values are sent as empty text and DataParts without content
 * are left out.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Multipart headers and delimiters end in CRLF. A delimiter line is "--" plus the boundary,
     * and the closing one adds a second "--".
     */
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Made once for each request, so the header and every part share it. Removing the UUID's
     * hyphens leaves 32 hex characters after the prefix, which makes a clash with part content
     * unlikely.
     */
    private final String boundary = "welsara-" + UUID.randomUUID().toString().replace("-", "");
    /**
     * Guards mListener, because cancel may clear it while deliverResponse reads it.
     */
    private final Object listenerLock = new Object();
    private Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * The file parts to send, by part name. Subclasses override this; the default sends none.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getUrl() {
        // For other methods the params travel in the body, so the URL stays as Volley holds it.
        String url = super.getUrl();
        if (getMethod() != Method.GET) {
            return url;
        }
        try {
            String query = encodeQuery(getParams());
            if (query.isEmpty()) {
                return url;
            }
            return url + (url.contains("?") ? "&" : "?") + query;
        } catch (AuthFailureError e) {
            // When getParams fails, the failure is only logged and the bare URL is used.
            Log.e("VolleyMultipartRequest", "Can't read the params of " + url, e);
            return url;
        }
    }

    @Override
    public String getBodyContentType() {
        // This must name the same boundary the parts use, which holds because everything reads the
        // one final field.
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body sits in memory, so its size is every text value and file content plus the
        // part headers.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                // Text parts are written in the map's iteration order, all before any file part.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() == null) {
                        continue;
                    }
                    writeTextPart(bos, entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    if (entry.getKey() == null || part == null || part.getContent() == null) {
                        continue;
                    }
                    writeFilePart(bos, entry.getKey(), part);
                }
            }
            // The closing delimiter "--boundary--\r\n" ends the body. With no parts at all, the
            // body is this line alone.
            bos.write((TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END).getBytes(getParamsEncoding()));
            return bos.toByteArray();
        } catch (IOException e) {
            // After logging, getBody returns null instead of a partial body.
            Log.e("VolleyMultipartRequest", "Can't build the multipart body", e);
        }
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Any exception while reading the cache headers is reported as a ParseError instead of
            // a success.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // The listener is copied under the lock and called outside it, so a slow callback doesn't
        // hold up cancel. After a cancel, the null check skips delivery.
        Response.Listener<NetworkResponse> listener;
        synchronized (listenerLock) {
            listener = mListener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void cancel() {
        // The canceled flag is set first, and then the reference to the caller's listener is
        // dropped.
        super.cancel();
        synchronized (listenerLock) {
            mListener = null;
        }
    }

    /**
     * Headers and value are encoded with getParamsEncoding, and the part's Content-Type names that
     * same charset.
     */
    private void writeTextPart(ByteArrayOutputStream bos, String name, String value) throws IOException {
        String charset = getParamsEncoding();
        StringBuilder header = new StringBuilder();
        header.append(TWO_HYPHENS).append(boundary).append(LINE_END);
        header.append("Content-Disposition: form-data; name=\"").append(quote(name)).append("\"").append(LINE_END);
        header.append("Content-Type: text/plain; charset=").append(charset).append(LINE_END);
        header.append(LINE_END);
        bos.write(header.toString().getBytes(charset));
        bos.write(value.getBytes(charset));
        bos.write(LINE_END.getBytes(charset));
    }

    private void writeFilePart(ByteArrayOutputStream bos, String name, DataPart part) throws IOException {
        String charset = getParamsEncoding();
        // Example: part name "invoice" with DataPart(null, bytes, "") gives filename="invoice" and
        // Content-Type application/octet-stream.
        String fileName = part.getFileName() == null ? name : part.getFileName();
        String type = part.getType() == null || part.getType().isEmpty() ? "application/octet-stream" : part.getType();
        StringBuilder header = new StringBuilder();
        header.append(TWO_HYPHENS).append(boundary).append(LINE_END);
        header.append("Content-Disposition: form-data; name=\"").append(quote(name))
                .append("\"; filename=\"").append(quote(fileName)).append("\"").append(LINE_END);
        header.append("Content-Type: ").append(type).append(LINE_END);
        header.append(LINE_END);
        bos.write(header.toString().getBytes(charset));
        // File content is copied byte for byte, with no charset conversion.
        bos.write(part.getContent());
        bos.write(LINE_END.getBytes(charset));
    }

    /**
     * Escapes the characters that would end a quoted header value, as browsers do.
     */
    private static String quote(String value) {
        // Example: a"b becomes a%22b, and a CR or LF becomes %0D or %0A. All other characters pass
        // unchanged.
        return value.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }

    /**
     * Returns "" for a null or empty map, which getUrl treats as no query. A null value gives
     * "key=", so {a: null} encodes as "a=".
     */
    private String encodeQuery(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), getParamsEncoding()));
                query.append('=');
                query.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), getParamsEncoding()));
            }
        } catch (UnsupportedEncodingException e) {
            // The unchecked wrapper isn't caught by getUrl's AuthFailureError handler, so it
            // propagates to the caller.
            throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), e);
        }
        return query.toString();
    }

    /**
     * A file sent as one part of the body.
     */
    public static class DataPart {
        /**
         * The constructor stores the given references as they are, so a change made later to the
         * content array shows up in the body.
         */
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            this.content = content;
            this.type = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
