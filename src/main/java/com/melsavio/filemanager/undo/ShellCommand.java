/*
 * Runs a command in a child process, blocks until the process exits and returns true only for exit
 * code 0. Any exception, including an interrupted wait, yields false.
 */
package com.melsavio.filemanager.undo;

import java.io.IOException;

public class ShellCommand {

    public static boolean exec(final String command) {
        boolean get = false;
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(command);
            final int retval = process.waitFor();
            if (retval == 0) {
                get = true;
            } else {
                get = false;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // The three streams are closed before destroy so the child's pipes are released on
            // every path.
            if (process != null) {
                try {
                    process.getOutputStream().close();
                    process.getInputStream().close();
                    process.getErrorStream().close();
                } catch (final IOException ignored) {
                }
                process.destroy();
            }
        }

        return get;
    }

}
