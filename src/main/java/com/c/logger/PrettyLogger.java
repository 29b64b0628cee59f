/*
 * Static entry point that forwards tag calls to one shared PrettyLoggerImpl.
 */
package com.c.logger;

public final class PrettyLogger {

    private static final TagConfigurer impl = new PrettyLoggerImpl();

    public static LoggerSettings tag(String tag) {
        return impl.tag(tag);
    }
}
