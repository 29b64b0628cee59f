package com.melsavio.filemanager.errors;

/**
 * Thrown when an operation needs a selection that is missing; its message is shown as it is.
 */
public class SelectionException extends Exception {

    public SelectionException(String message) {
        super(message);
    }
}
