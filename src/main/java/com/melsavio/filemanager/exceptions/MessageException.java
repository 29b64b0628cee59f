package com.melsavio.filemanager.exceptions;

/**
 * An error whose message is already meant for the user and is shown without a title.
 */
public class MessageException extends Exception {

    public MessageException(String message) {
        super(message);
    }
}
