/*
 * Holds logger options; setLogLevel returns the same instance, so calls can be chained after
 * PrettyLogger.tag.
 */
package com.c.logger;

public final class LoggerSettings {

    private int methodCount = 2;
    private boolean showThreadInfo = true;
    private LogLevel logLevel = LogLevel.FULL;

    public LoggerSettings setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }
}
