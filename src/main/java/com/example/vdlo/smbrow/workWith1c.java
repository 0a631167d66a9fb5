/*
 * Sends one HTTP POST with Basic authorization and a UTF-8 body through a fresh Apache HttpClient
 * and returns the response body, or an empty string when the call fails.
 */
package com.example.vdlo.smbrow;

import android.util.Base64;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class workWith1c {
    public static String post(String url, String paramStr){
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        String result = "";
        try {
            // Credentials are Base64-encoded with NO_WRAP so the header value stays on one line.
            httppost.setHeader("Authorization", "Basic " + Base64.encodeToString("USER:PASSWORD".getBytes(), Base64.NO_WRAP));
            httppost.setEntity(new ByteArrayEntity(paramStr.getBytes("UTF-8")));
            // BasicResponseHandler throws an IOException subclass for status codes of 300 and
            // above, so those also return an empty string.
            result = httpclient.execute(httppost,new BasicResponseHandler());
        } catch (IOException e) {
            return result;
        } finally {
            // Runs on success and failure alike, releasing the connections of the client built for
            // this call.
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Always returns an empty string.
     */
    public static String getOrderList() {
        String result = "";
        return result;
    }
}
