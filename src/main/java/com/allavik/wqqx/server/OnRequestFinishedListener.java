/*
 * A one-method callback that receives raw answer text, parsed only by the receiver.
 */
package com.allavik.wqqx.server;

/**
 * Told on the main thread with the body text of an answer, or a text that is no JSON when the
 * request failed.
 */
public interface OnRequestFinishedListener {
    public void onRequestFinished(String jsonStr);
}
