package com.welsara.asynctasks;

import android.content.Context;

import com.welsara.listeners.ListenerPostData;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Posts requestData form-encoded to url, as AsyncPostDataRespFragment does, and reports back to
 * the context, which must implement ListenerPostData.
 */
public class AsyncPostDataResp extends AsyncPostDataRespFragment {

    public AsyncPostDataResp(Context context, int method, List<NameValuePair> requestData, String url) {
        super(context, (ListenerPostData) context, method, requestData, url);
    }
}
