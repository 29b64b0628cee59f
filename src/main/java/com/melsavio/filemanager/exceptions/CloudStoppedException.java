package com.melsavio.filemanager.exceptions;

/**
 * Thrown when a network share is used while the cloud service is stopped; the caller shows the
 * cloud-stop tips instead of an error.
 */
public class CloudStoppedException extends Exception {

    public CloudStoppedException(String message) {
        super(message);
    }
}
