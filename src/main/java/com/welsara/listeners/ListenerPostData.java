package com.welsara.listeners;

/**
 * Receives the outcome of a server request. requestCode is the code the caller passed when it
 * started the request, so one listener can tell several requests apart.
 */
public interface ListenerPostData {

    /**
     * The server answered; result is the raw response body.
     */
    void onPostRequestSucess(int requestCode, String result);

    /**
     * The request did not produce a usable answer; result is a message for the user.
     */
    void onPostRequestFailed(int requestCode, String result);
}
