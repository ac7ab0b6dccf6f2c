/*
 * A single callback carrying a status, a message and an untyped payload that the receiver casts to
 * the bean it expects.
 */
package com.allavik.wqqx.server;

/**
 * Told on the main thread when an AppServer request ends: the status (0 success, 1 refused by the
 * server, -2 no answer), the server's message and the parsed data.
 */
public interface OnAppRequestFinished {
    public void onAppRequestFinished(int status, String msg, Object data);
}
