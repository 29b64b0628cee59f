/*
 * Scrolling text view for previews that takes its text once and, when the content was marked as
 * too long, shows a toast as the user scrolls down to the bottom.
 */
package com.melsavio.filepreview.docFileViewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.resources.AppResources;
import com.melsavio.filepreview.Previewer;

public class DocFileView extends ScrollView implements Previewer {
    private TextView textView;
    Context context;
    private boolean sizeTooLong;
    long lastToastTime;

    public DocFileView(Context context, AttributeSet atts) {
        super(context, atts);
        this.context = context;
    }

    /**
     * Only the first call takes effect: it finds the doc_view child and sets its text, and later
     * calls are ignored.
     */
    public void setText(CharSequence charSequence) {
        if (textView == null) {
            textView = (TextView) findViewById(AppResources.id.doc_view);
            textView.setText(charSequence);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (sizeTooLong) {
            if (t - oldt > 0) {
                // The bottom is reached when the visible bottom meets the scroll range, e.g. range
                // 5000, height 800, t 4200; the toast repeats at most once every 2000 ms.
                if ((t + getHeight()) >= computeVerticalScrollRange()) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastToastTime > 2000) {
                        Toast.makeText(context, AppResources.string.more_text_tips, Toast.LENGTH_LONG).show();
                        lastToastTime = currentTime;
                    }
                }
            }

        }
    }

    public void setIsSizeTooLong(boolean sizeTooLong) {
        this.sizeTooLong = sizeTooLong;
    }

}
