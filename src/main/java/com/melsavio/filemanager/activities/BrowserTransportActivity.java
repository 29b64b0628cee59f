/*
 * Screen for browser-based file transfer: it binds to WebService to show the server URL and
 * listens for connectivity broadcasts. On each broadcast it switches between a transfer panel and
 * a connect panel and starts or stops the server to match. Its buttons leave either into
 * MainActivity at the transfer folder or straight out, both stopping the server first; back is
 * ignored. onDestroy undoes the receiver registration and service binding made in onCreate and
 * stops the server once more.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.httptransfer.WebService;
import com.melsavio.common.network.ConnectivityUtils;

public class BrowserTransportActivity extends Activity
        implements View.OnClickListener, ServiceConnection{

    private LinearLayout topLayout, bottomLayout;
    private TextView urlDisplay, wifiRequiredText, dirPathText;
    private Button enterDirButton, exitButton, wifiButton, goBackButton;
    private WebService.WebServiceBinder binder;
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    private LinearLayout connectTopLayout, transTopLayout, connectBottomLayout;
    private RelativeLayout transBottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_browser_transport);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered here and unregistered in onDestroy; the two must stay paired or
        // unregisterReceiver throws.
        registerReceiver(networkReceiver, filter);
        // BIND_AUTO_CREATE creates the service if needed; the URL is shown only once
        // onServiceConnected runs, after onCreate returns.
        bindWebService();

        urlDisplay = (TextView)findViewById(R.id.transport_url_display);
        enterDirButton = (Button)findViewById(R.id.btn_exit_and_enter_dir);
        exitButton = (Button)findViewById(R.id.btn_exit_directly);
        wifiButton = (Button)findViewById(R.id.btn_get_connect_wifi);
        goBackButton = (Button)findViewById(R.id.btn_get_go_back);
        dirPathText = (TextView)findViewById(R.id.browser_transport_dir_path);
        topLayout = (LinearLayout)findViewById(R.id.http_transfer_top);
        bottomLayout = (LinearLayout)findViewById(R.id.http_transfer_bottom);
        wifiRequiredText = (TextView)findViewById(R.id.wifi_is_required);
        enterDirButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        wifiButton.setOnClickListener(this);
        goBackButton.setOnClickListener(this);
        connectTopLayout = (LinearLayout)findViewById(R.id.layout_browser_transport_top_connect);
        transTopLayout = (LinearLayout)findViewById(R.id.layout_browser_transport_top_trans);
        connectBottomLayout = (LinearLayout)findViewById(R.id.layout_browser_transport_bottom_connect);
        transBottomLayout = (RelativeLayout)findViewById(R.id.layout_browser_transport_bottom_trans);


        // Cuts the external storage root off BrowserTransferDir and prefixes the main_storage
        // label: with root "/sdcard" and dir "/sdcard/Transfer" the text is the label plus
        // "/Transfer". BrowserTransferDir must start with the root path; a shorter one makes
        // substring throw.
        String dirPath = getString(R.string.main_storage) +
                StoragePaths.BrowserTransferDir.
                        substring(Environment.getExternalStorageDirectory().getAbsolutePath().length()
                                , StoragePaths.BrowserTransferDir.length());
        dirPathText.setText(dirPath);
        // Only the hint text changes here; the panels are switched by the receiver.
        if(DeviceUtils.isWifiUnavailable())
            wifiRequiredText.setText(R.string.network_is_required);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_get_connect_wifi:
                if(DeviceUtils.isWifiUnavailable()){
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }else{
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
            case R.id.btn_get_go_back:
                finish();
                break;
            case R.id.btn_exit_and_enter_dir:
                Analytics.logEvent("browser_transport_quit_file");
                exitToFolder();
                break;
            case R.id.btn_exit_directly:
                Analytics.logEvent("browser_transport_quit");
                exitDirectly();
                break;
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        // Unbinding relies on the bind made in onCreate; stop is called here even if an exit
        // button already stopped the server.
        unbindService(this);
        WebService.stop(this);
    }

    private void exitToFolder(){
        WebService.stop(this);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(this, MainActivity.class));
        // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a
        // new one, and the folder URI with type "resource/folder" carries the directory to show.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setDataAndType(Uri.parse(StoragePaths.BrowserTransferDir), "resource/folder");
        startActivity(intent);
        finish();
    }

    private void exitDirectly(){
        WebService.stop(this);
        finish();
    }

    private void bindWebService(){
        ComponentName componentName = new ComponentName(this, WebService.class);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        bindService(intent,
                this,
                Context.BIND_AUTO_CREATE );
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binder = (WebService.WebServiceBinder) service;
        // binder.getUrl() supplies the address shown to the user.
        if(binder != null)
            urlDisplay.setText(binder.getUrl());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binder = null;
    }

    /**
     * Left empty so back does nothing; the screen is left only through its buttons.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Runs on each connectivity broadcast: when connected it shows the transfer panels and starts
     * the server, otherwise it shows the connect panels and stops it. It uses the activity's
     * views, so it must stay registered only while they exist.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(ConnectivityUtils.isConnected(context)){
                transTopLayout.setVisibility(View.VISIBLE);
                transBottomLayout.setVisibility(View.VISIBLE);
                connectTopLayout.setVisibility(View.GONE);
                connectBottomLayout.setVisibility(View.GONE);
                WebService.start(context);

            } else {
                transTopLayout.setVisibility(View.GONE);
                transBottomLayout.setVisibility(View.GONE);
                connectTopLayout.setVisibility(View.VISIBLE);
                connectBottomLayout.setVisibility(View.VISIBLE);
                WebService.stop(context);
            }

        }

    }
}
