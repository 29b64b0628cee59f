package com.melsavio.filemanager.exceptions;

/**
 * Ends an operation that the user gave up (or that has nothing to act on) without a message.
 */
public class CancelException extends Exception {

    public CancelException(String message) {
        super(message);
    }
}
