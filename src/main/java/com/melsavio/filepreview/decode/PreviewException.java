/*
 * Checked exception carrying only a message string.
 */
package com.melsavio.filepreview.decode;

public class PreviewException extends Exception {
    public PreviewException(String msg){
        super(msg);
    }

}
