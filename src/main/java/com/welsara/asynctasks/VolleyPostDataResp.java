/*
 * Sends a form POST through the Volley library as a multipart request carrying text fields and an
 * Authorization header, and reports the result to the calling context, which must implement
 * ListenerPostData. The constructor stores the inputs and calls sendData straight away, which
 * builds a one-off request queue and a request whose success and error listeners each end in one
 * listener call. A reply counts as success only if its body parses as a JSON object. Every failure
 * path passes the same fixed message, while the more specific reason is only written to the log.
 */
package com.welsara.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.welsara.listeners.ListenerPostData;
import com.welsara.utils.AppUtils;
import com.welsara.utils.VolleyMultipartRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyPostDataResp {
    Context context;
    int method;
    Map<String, String> requestData;
    String url;
    ProgressDialog dialog;
    ListenerPostData listener;

    public VolleyPostDataResp(Context context, int method, Map<String, String> requestData, String url) {
        this.context = context;
        this.method = method;
        this.requestData = requestData;
        this.url = url;
        // The cast happens before sendData's try block, so a context that does not implement
        // ListenerPostData throws a ClassCastException out of the constructor and no request is
        // sent.
        this.listener = (ListenerPostData) context;

        Log.e("Url", "***" + url);
        sendData();
    }

    private void sendData() {
        try {

            // Creates a fresh queue for every request, stopped once that request is done.
            RequestQueue queue = Volley.newRequestQueue(context);
            queue.addRequestFinishedListener(finished -> queue.stop());

            VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            // Bytes are decoded with the platform default charset, since no
                            // charset is given.
                            String resultResponse = new String(response.data);

                            try {
                                // only accept a response that parses as JSON
                                new JSONObject(resultResponse);

                                // A body that does not parse as JSON is caught below and reported
                                // as a failure.
                                listener.onPostRequestSucess(method, resultResponse);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                listener.onPostRequestFailed(method, "Problem to connect server, please try later." );
                            }
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            String message = "Unknown error";

                            // A null networkResponse means no HTTP reply arrived, as with a
                            // timeout or no connection; otherwise the server answered with an
                            // error status and its body is read.
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse == null) {
                                // Compares exact classes, so only these two error types get a
                                // specific log text; any other keeps "Unknown error".
                                if (error.getClass().equals(TimeoutError.class)) {
                                    message = "Request timeout";
                                } else if (error.getClass().equals(NoConnectionError.class)) {
                                    message = "Failed to connect server";
                                }
                                listener.onPostRequestFailed(method, "Problem to connect server, please try later." );

                            } else {
                                String result = new String(networkResponse.data);
                                try {
                                    JSONObject response = new JSONObject(result);
                                    // getString throws JSONException when status or message is
                                    // absent, so a body without both keys goes to the catch below,
                                    // which reports the same failure.
                                    String status = response.getString("status");
                                    String msg = response.getString("message");

                                    Log.e("Error Status", status);
                                    Log.e("Error Message", msg);

                                    listener.onPostRequestFailed(method, "Problem to connect server, please try later." );

                                    // The status code only picks the logged text; for example a
                                    // 401 whose message is "Token expired" logs "Token expired
                                    // Please login again".
                                    if (networkResponse.statusCode == 404) {
                                        message = "Resource not found";
                                    } else if (networkResponse.statusCode == 401) {
                                        message = msg + " Please login again";
                                    } else if (networkResponse.statusCode == 400) {
                                        message = msg + " Check your inputs";
                                    } else if (networkResponse.statusCode == 500) {
                                        message = msg + " Something is getting wrong";
                                    }
                                } catch (JSONException e) {
                                    listener.onPostRequestFailed(method, "Problem to connect server, please try later." );
                                    e.printStackTrace();
                                }
                            }
                            Log.i("Error", message);
                            error.printStackTrace();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    // Hands the caller's map itself to the request as its parameters.
                    return requestData;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The token is read from AppUtils each time Volley asks for the headers.
                    headers.put("Authorization", AppUtils.getAuthorizationToken());

                    return headers;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    // An empty map means no file parts are attached, only the text parameters.
                    return new HashMap<>();
                }
            };

            // A 60000 ms timeout with zero retries, so a slow or failed attempt is not resent and
            // goes straight to the error listener.
            request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);

            //adding the request to volley
            queue.add(request);

        } catch (Exception ex) {
            // Errors while building or queuing the request are only printed; the listener gets no
            // callback in that case.
            ex.printStackTrace();
        }
    }
}
