// Replacement for AQuery's BasicHandle, absent from android-query 0.25.9 (the only version served):
// it sends HTTP Basic credentials on every request.
package com.androidquery.auth;

import android.util.Base64;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.apache.http.HttpRequest;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class BasicHandle extends AccountHandle {

    private final String header;

    public BasicHandle(String username, String password) {
        String credentials = username + ":" + password;
        header = "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Credentials are at hand from the start, so there is no log-in step. */
    @Override
    public boolean authenticated() {
        return true;
    }

    @Override
    protected void auth() {
    }

    @Override
    public boolean expired(AbstractAjaxCallback<?, ?> cb, AjaxStatus status) {
        return false;
    }

    @Override
    public boolean reauth(AbstractAjaxCallback<?, ?> cb) {
        return false;
    }

    @Override
    public void applyToken(AbstractAjaxCallback<?, ?> cb, HttpRequest request) {
        request.addHeader("Authorization", header);
    }

    @Override
    public void applyToken(AbstractAjaxCallback<?, ?> cb, HttpURLConnection conn) {
        conn.setRequestProperty("Authorization", header);
    }
}
