/*
 * Posts a request's body as JSON to the server address kept in the "server:api" setting and
 * returns the status code and the answer's body. The URL is the stored address followed by the
 * request path. The body is read from the input stream below code 400 and from the error stream
 * otherwise. An empty setting or any exception gives null.
 */
package com.melsavio.network;

import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends requests to the app's server, whose address is the setting "server:api" (none set: no
 * request is sent). Call it off the main thread.
 */
public class HttpHelper {

    public static final String SERVER_KEY = "server:api";

    /**
     * Returns null when there is no server or it can't be reached.
     */
    public static HttpResponse execute(HttpRequest request) {
        // The empty default makes an unset key count as no server.
        String server = PreferenceUtils.getString(FileManagerApplication.getAppContext(), SERVER_KEY, "");
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        try {
            // The path is joined as is, so the slash between address and path must come from one
            // of them.
            HttpURLConnection connection = (HttpURLConnection) new URL(server + request.path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try {
                // Closing this stream before getResponseCode finishes the upload; a null body
                // still sends an empty POST.
                try (OutputStream out = connection.getOutputStream()) {
                    if (request.body != null) {
                        out.write(request.body);
                    }
                }
                HttpResponse response = new HttpResponse();
                response.code = connection.getResponseCode();
                // getInputStream throws for error codes, so those are read from the error stream,
                // which can be null.
                InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (in != null) {
                    try {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, n);
                        }
                        response.body = bytes.toByteArray();
                    } finally {
                        in.close();
                    }
                }
                // body stays null when there was no stream to read.
                return response;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Timeouts and unreachable hosts end here too, so callers get null for them just as
            // for a missing server.
            LogUtils.error("HttpHelper", "request " + request.path + " failed", e);
            return null;
        }
    }
}
