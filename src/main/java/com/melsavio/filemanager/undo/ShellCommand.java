package com.melsavio.filemanager.undo;

public class ShellCommand {

    /**
     * Blocks until the process exits. Any exception, including interruption, gives false.
     */
    public static boolean exec2(final String command) {
        boolean get = false;

        try {
            final Process process = Runtime.getRuntime().exec(command);
            final int retval = process.waitFor();
            if (retval == 0) {
                get = true;
            } else {
                get = false;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return get;
    }

}
