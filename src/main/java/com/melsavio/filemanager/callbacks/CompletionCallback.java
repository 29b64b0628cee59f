/*
 * Single-method callback; a caller invokes onComplete to signal that work has finished.
 */
package com.melsavio.filemanager.callbacks;

public interface CompletionCallback {
    void onComplete();
}
