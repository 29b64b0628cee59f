package com.melsavio.filemanager.misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.melsavio.common.network.ConnectivityUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's network state and its address on the local network.
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        return ConnectivityUtils.isConnected(context);
    }

    /**
     * True on a local network: Wi-Fi, or Ethernet on desktop devices.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * The Wi-Fi address, else the first IPv4 address of an interface that is up and not the
     * loopback; "" when there is none.
     */
    public static String getLocalIp(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip != 0) {
            // the int holds the address's first byte lowest
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.w("NetworkUtils", "no network interfaces", e);
        }
        return "";
    }
}
