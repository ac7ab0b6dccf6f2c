/*
 * Handles the reply to a Tencent open-API request. When the request completes, the nickname field
 * of the JSON reply is saved through WeiboUtil for the given activity, and only then is the
 * AuthListener told the step is done. Each error callback has an empty body, so a failed request
 * saves nothing and never calls the listener.
 */
package cn.com.dallanor.api;

import android.app.Activity;

import cn.com.dallanor.util.WeiboUtil;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

class QzoneNicknameListener implements IRequestListener {
    private final Activity activity;
    private final AuthListener listener;

    QzoneNicknameListener(Activity activity, AuthListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void onUnknowException(Exception e, Object state) {
    }

    public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
    }

    public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
    }

    public void onIOException(IOException e, Object state) {
    }

    public void onHttpStatusException(HttpStatusException e, Object state) {
    }

    public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
    }

    public void onMalformedURLException(MalformedURLException e, Object state) {
    }

    public void onJSONException(JSONException e, Object state) {
    }

    public void onComplete(JSONObject json, Object state) {
        // optString yields an empty string when the reply has no nickname, so an empty name is
        // saved instead of an exception being thrown.
        String nickname = json.optString("nickname");
        WeiboUtil.saveQzoneUserName(this.activity, nickname);
        this.listener.onComplete();
    }
}
