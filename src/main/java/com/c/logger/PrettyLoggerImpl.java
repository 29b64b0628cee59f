/*
 * Checks and stores a process-wide log tag, then returns the single shared LoggerSettings so
 * callers can chain further configuration.
 */
package com.c.logger;

final class PrettyLoggerImpl implements TagConfigurer {
    private static final LoggerSettings settings = new LoggerSettings();
    private static String tag = "PRETTYLOGGER";
    private static final ThreadLocal<String> threadTag = new ThreadLocal<String>();
    private static final ThreadLocal<Integer> methodCount = new ThreadLocal<Integer>();

    @Override
    public LoggerSettings tag(String tag) {
        if (null == tag) {
            throw new NullPointerException("tag may not be null");
        }
        // A whitespace-only tag such as "  " is rejected here, after trim, with
        // IllegalStateException.
        if (tag.trim().length() == 0) {
            throw new IllegalStateException("tag may not be empty");
        }
        // The tag field is static, so setting it through this instance changes it for every
        // caller.
        this.tag = tag;
        return settings;
    }

}
