package com.welsara.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.welsara.listeners.ListenerPostData;
import com.welsara.utils.AppUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts a multipart entity (text and file parts) to url and reports back to the context, which
 * must implement ListenerPostData, passing method so one listener can tell several requests
 * apart. The request carries the signed-in user's Authorization token.
 */
public class AsyncPostDataFileResponse extends AsyncTask<String, Void, String> {
    Context context;
    int method;
    MultipartEntity multipartEntity;
    String url;
    ProgressDialog dialog;
    ListenerPostData listener;

    public AsyncPostDataFileResponse(Context context, int method, MultipartEntity multipartEntity, String url) {
        this.context = context;
        this.method = method;
        this.multipartEntity = multipartEntity;
        this.url = url;
        // The context must implement ListenerPostData, or this cast throws ClassCastException.
        this.listener = (ListenerPostData) context;

        // The task starts itself, so callers must not call execute() again.
        execute();

        Log.e("Url", "***" + url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        AppUtils.onKeyBoardDown(context);

        dialog = ProgressDialog.show(context, "", "Uploading...");
    }

    @Override
    protected String doInBackground(String... strings) {

        // Stays "" if the request fails; parsing "" later takes the failure path.
        String response = "";

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 11000);
        HttpPost post = new HttpPost(url);

        try {
            String token = AppUtils.getAuthorizationToken();
            if (!token.equalsIgnoreCase("")) {
                post.setHeader("Authorization", token);
            }
            if (multipartEntity != null) {
                post.setEntity(multipartEntity);
            }

            HttpResponse resp = client.execute(post);

            if (resp != null && resp.getEntity() != null) {
                response = EntityUtils.toString(resp.getEntity(), "UTF-8");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        try {

            Log.e("Response", "***" + s);

            if (s != null) {

                JSONObject object = new JSONObject(s);

                // A body with a "Message" key is only shown as a toast.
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
            ex.printStackTrace();
            listener.onPostRequestFailed(method, "Problem to connect server, please try later.");

            if (dialog != null)
                dialog.cancel();
        }
    }
}
