/*
 * Callback for over-scroll events that PreviewManager hands to ScrollableImageView previewers.
 */
package com.melsavio.filepreview;

public interface OverScrollHandler {
    void onOverScroll(int oldX, int oldY);
    void onOverScrollTop();
    void onOverScrollBottom();
}
