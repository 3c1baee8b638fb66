/*
 * Sends a URL-encoded form POST on a background thread and routes the server's reply to a
 * ListenerPostData. The constructor stores the request and starts the task at once. onPreExecute
 * then hides the keyboard and shows a progress dialog, doInBackground performs the request and
 * returns the body as text, and onPostExecute parses it as JSON and either shows its "Message" or
 * passes the raw text on. The method value is handed back unchanged in every listener call so one
 * listener can tell requests apart.
 */
package com.welsara.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.welsara.listeners.ListenerPostData;
import com.welsara.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AsyncPostDataRespFragment extends AsyncTask<String, Void, String> {
    Context context;
    int method;
    List<NameValuePair> requestData;
    String url;
    ProgressDialog dialog;
    ListenerPostData listener;

    public AsyncPostDataRespFragment(Context context, ListenerPostData listener, int method, List<NameValuePair> requestData, String url) {
        this.context = context;
        this.method = method;
        this.requestData = requestData;
        this.url = url;
        this.listener = listener;

        // Starts the task from inside the constructor, so every field above must be assigned
        // first; onPreExecute runs before execute returns and already reads context and
        // requestData.
        execute();

        Log.e("Url", "***" + url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        AppUtils.onKeyBoardDown(context);

        dialog = ProgressDialog.show(context, "", "Processing...");

        // A null list becomes an empty one so the form entity in doInBackground still builds,
        // sending an empty body.
        if (requestData == null)
            requestData = new ArrayList<>(2);

        Log.e("requestData", "***" + requestData.toString());
    }

    @Override
    protected String doInBackground(String... strings) {

        String response = "";

        HttpClient client = new DefaultHttpClient();
        // Only the connect phase is bounded, at 11000 ms; no read timeout is set here.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 11000);
        HttpPost post = new HttpPost(url);

        try {
            post.setEntity(new UrlEncodedFormEntity(requestData, "UTF-8"));

            HttpResponse resp = client.execute(post);

            if (resp != null) {
                response = EntityUtils.toString(resp.getEntity());
            }
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }

        // After a network or protocol error the catches leave response as "", which fails JSON
        // parsing in onPostExecute and is reported there as a failure.
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        try {

            Log.e("Response", "***" + s);

            if (s != null) {

                JSONObject object = new JSONObject(s);

                // A JSON reply with a Message key is shown as a toast and the listener is not
                // called; any other JSON object counts as success and the listener gets the raw
                // text.
                if (object.has("Message"))
                    Toast.makeText(context, object.getString("Message"), Toast.LENGTH_LONG).show();
                else
                    listener.onPostRequestSucess(method, s);

            } else {
                listener.onPostRequestFailed(method, "Problem to connect server, please try later.");
                Toast.makeText(context, "Problem to connect server please try later.", Toast.LENGTH_LONG).show();
            }

            if (dialog != null)
                dialog.cancel();

        } catch (Exception ex) {
            // Parse errors, including a reply that is not a JSON object, end here: the listener
            // hears of the failure and the dialog is still closed.
            ex.printStackTrace();
            listener.onPostRequestFailed(method, "Problem to connect server, please try later.");

            if (dialog != null)
                dialog.cancel();
        }
    }
}
