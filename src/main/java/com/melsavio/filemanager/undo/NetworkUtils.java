/*
 * Sends one ping with a one-second deadline and reports whether it succeeded.
 */
package com.melsavio.filemanager.undo;

public class NetworkUtils {

    public static boolean ping(final String ip) {
        String command = "/system/bin/ping -c 1 -w 1 " + ip;
        return ShellCommand.exec(command);
    }

}
