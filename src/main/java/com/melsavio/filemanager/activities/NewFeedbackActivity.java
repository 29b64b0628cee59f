/*
 * Posts the user's feedback text, an optional contact, the device model and the package name as a
 * form to the saved feedback server, off the main thread. onClick checks the input and the
 * address, disables the send button and runs post on the shared executor. It then returns to the
 * UI thread to report the result, closing the screen only when the server accepted the feedback.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.phoenixos.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The feedback form of the settings menu: the text and a contact are posted, form-encoded, to
 * the feedback server whose address is the setting "server:feedback".
 */
public class NewFeedbackActivity extends Activity implements View.OnClickListener {

    /**
     * This preference key holds the server address; an empty value makes a send fail at once with
     * the failure toast.
     */
    public static final String SERVER_KEY = "server:feedback";
    private EditText content;
    private EditText contact;
    private View send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        content = (EditText) findViewById(R.id.feedback_content);
        contact = (EditText) findViewById(R.id.feedback_contact);
        send = findViewById(R.id.feedback_send);
        send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String text = content.getText().toString().trim();
        // The text is trimmed first, so whitespace alone counts as empty and nothing is sent.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        final String server = PreferenceUtils.getString(this, SERVER_KEY, "");
        if (TextUtils.isEmpty(server)) {
            Toast.makeText(this, R.string.feedback_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled until the answer arrives, so repeated taps cannot post the
        // same feedback twice.
        send.setEnabled(false);
        // The contact may be empty; it is then sent as an empty field.
        final String from = contact.getText().toString().trim();
        FileManagerApplication.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean sent = post(server, text, from);
                // post blocks on the network, so only its result crosses back to the UI thread,
                // where views and toasts may be touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        send.setEnabled(true);
                        Toast.makeText(NewFeedbackActivity.this,
                                sent ? R.string.feedback_sent : R.string.feedback_failed,
                                Toast.LENGTH_SHORT).show();
                        if (sent) {
                            finish();
                        }
                    }
                });
            }
        });
    }

    private boolean post(String server, String text, String from) {
        try {
            // Each value is URL-encoded in UTF-8, so & and = in the text stay inside their field,
            // and a space becomes +.
            String body = "content=" + URLEncoder.encode(text, "UTF-8")
                    + "&contact=" + URLEncoder.encode(from, "UTF-8")
                    + "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8")
                    + "&package=" + URLEncoder.encode(getPackageName(), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                // setDoOutput is set before getOutputStream, which opens the request body.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
                // Reading the response code completes the request; any 2xx, such as 201 or 204,
                // counts as sent.
                int code = connection.getResponseCode();
                return code >= 200 && code < 300;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Every failure, from encoding to the connection, is logged and reported as not sent.
            LogUtils.error("NewFeedbackActivity", "feedback not sent", e);
            return false;
        }
    }
}
