package com.c.logger;

/**
 * How much the logger prints.
 */
public enum LogLevel {
    FULL
}
