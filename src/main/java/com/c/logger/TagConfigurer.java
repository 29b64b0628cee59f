/*
 * Contract for setting a log tag and getting back the settings to configure further.
 */
package com.c.logger;

public interface TagConfigurer {

    LoggerSettings tag(String tag);
}
