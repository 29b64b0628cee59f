/*
 * Builds an alert around a form for the address, user, password and a guest box, and wires the
 * connect button in onShow. A click checks the address, then on a new thread builds a jcifs
 * SmbFile and lists it. On success, the result is posted back to the UI thread, which saves the
 * credentials, closes the dialog and runs the callback. Any exception is posted back as error text
 * and re-enables the button. When editItem is given, the form starts with its address and saved
 * user name.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.filemanager.callbacks.FileActionCallback;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.SmbServers;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

/**
 * Connects to an SMB server or share on the local network: its address ("192.168.1.5" or
 * "192.168.1.5/music", a port after a colon), and a user and password unless as a guest. The
 * server is tried first; on success the credentials are saved for it (SmbServers) and the
 * callback gets the item, added (a new server) or changed (editItem).
 */
public class WifiShareDialog implements DialogInterface.OnShowListener, View.OnClickListener {
    private final Activity activity;
    private final FileActionCallback callback;
    private final DateFileItem editItem;
    private final AlertDialog dialog;
    private final EditText serverInput, userInput, passwordInput;
    private final CheckBox guestBox;
    private final TextView errorText;

    public WifiShareDialog(Activity activity, FileActionCallback callback, DateFileItem editItem) {
        this.activity = activity;
        this.callback = callback;
        this.editItem = editItem;
        View content = activity.getLayoutInflater().inflate(R.layout.dialog_wifi_share, null);
        serverInput = (EditText) content.findViewById(R.id.smb_server);
        userInput = (EditText) content.findViewById(R.id.smb_user);
        passwordInput = (EditText) content.findViewById(R.id.smb_password);
        guestBox = (CheckBox) content.findViewById(R.id.smb_guest);
        errorText = (TextView) content.findViewById(R.id.smb_error);
        // Ticking guest disables the user and password fields; their text stays but is not used
        // when connecting.
        guestBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean guest) {
                userInput.setEnabled(!guest);
                passwordInput.setEnabled(!guest);
            }
        });
        // the saved servers and credentials are loaded before one is looked up
        SmbServers.getServers(activity);
        // Only the user name is restored for an edited server; the password field starts empty.
        if (editItem != null) {
            serverInput.setText(PathUtils.trimSeparators(SmbServers.stripScheme(editItem.getPath())));
            String[] credentials = SmbServers.getCredentials(credentialKey(editItem.getSmbFile()));
            if (credentials != null) {
                userInput.setText(credentials[0]);
            }
        }
        // The positive button gets a null listener here and is given its real one in onShow.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.wifi_share_title)
                .setView(content)
                .setPositiveButton(R.string.smb_connect, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(this);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onShow(DialogInterface d) {
        // set here so that a failed connection keeps the dialog open
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The typed text is trimmed of spaces, scheme and separators, just as the edit prefill is.
        // An empty result shows the address hint, and no connection is tried.
        final String location = PathUtils.trimSeparators(SmbServers.stripScheme(serverInput.getText().toString().trim()));
        if (TextUtils.isEmpty(location)) {
            showError(activity.getString(R.string.smb_server_hint));
            return;
        }
        // A ticked guest box means no credentials, and the SmbFile is then built without
        // authentication.
        final String[] credentials = guestBox.isChecked() ? null
                : new String[]{userInput.getText().toString(), passwordInput.getText().toString()};
        // The button stays disabled while the attempt runs, so a second click cannot start another
        // thread; showError enables it again.
        v.setEnabled(false);
        errorText.setVisibility(View.GONE);
        // The connection runs off the UI thread, because Android does not allow network access on
        // that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The trailing slash makes the URL name a server or share folder, which jcifs
                    // needs before it can list it.
                    String url = SmbServers.toSmbUrl(location + "/");
                    SmbFile file = credentials == null ? new SmbFile(url)
                            : new SmbFile(url, new NtlmPasswordAuthentication(null, credentials[0], credentials[1]));
                    // a listing is the first request that needs the server to let us in
                    file.list();
                    // The item and its credential key are built on the worker, before the UI
                    // thread uses them.
                    final DateFileItem item = new DateFileItem(file);
                    final String key = credentialKey(file);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Credentials are stored only after a successful listing, and never
                            // for a guest.
                            if (credentials != null) {
                                SmbServers.putCredentials(activity, key, credentials);
                            }
                            dialog.dismiss();
                            // The second argument is true for a new server and false when editing;
                            // the location passed is the checked address text.
                            callback.onFileAction(item, editItem == null, location);
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, whether from the URL, the authentication or the listing, leaves
                    // the dialog open with the message shown.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(activity.getString(R.string.error_connect_fail) + ": " + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * "host/" or "host/share/", as SmbServers.buildAuth looks credentials up.
     */
    private static String credentialKey(SmbFile file) {
        return file.getServer() + "/" + (file.getShare() == null ? "" : file.getShare() + "/");
    }

    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
        // Re-enables the connect button that onClick disabled, so the user can try again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }
}
