/*
 * Preview panel that setData fills with a file's icon, name, modification date and size. For a
 * directory, a SizeCounter thread sums the size and calls back here with running totals and then a
 * final total. Both callbacks post to the UI thread to update the size text. cancelCalculation
 * stops these updates and is reported to the counter through isCancelled.
 */
package com.melsavio.filemanager.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.fragments.FragmentHost;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.threads.SizeCounter;

public class NormalPreview extends LinearLayout implements SizeCounter.CountListener {
    private Context context;
    private boolean cancelled;
    private TextView sizeView;

    public NormalPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setId(R.id.normal_preview);
    }

    public void setData(FileSystemObject file) {
        ((ImageView) findViewById(R.id.icon)).setImageResource(file.getIconRes());
        ((TextView) findViewById(R.id.name)).setText(file.getName());
        ((TextView) findViewById(R.id.date)).setText(context.getResources().getString(R.string.modify_time,PathUtils.formatDate(file.getModifiedTime())));
        if(file.isDirectory()){
            // The counter is started before sizeView is set, so any callback that arrives earlier
            // finds sizeView null and is dropped.
            new SizeCounter(file,this).start();
            sizeView = (TextView) findViewById(R.id.size);
        } else {
            ((TextView) findViewById(R.id.size)).setText(PathUtils.formatSize(file.getSize()));
        }

    }

    @Override
    public void onBytesCounted(final long bytes) {
        if (cancelled || sizeView == null)
            return;
        ((Activity)context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                // Running totals show the formatted size followed by the in_cal string in
                // parentheses; the final total drops that suffix.
                sb.append(PathUtils.formatSize(bytes)).append(" (")
                        .append(context.getString(R.string.in_cal)).append(")");
                sizeView.setText(sb);
            }
        });
    }

    @Override
    public void onCountFinished(final long bytes) {
        if (cancelled || sizeView == null) {
            return;
        }
        ((Activity)context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                sb.append(PathUtils.formatSize(bytes));
                sizeView.setText(sb);
            }
        });
    }

    @Override
    public boolean isCancelled() {
        // Also true while FragmentHost.busy is set, regardless of cancelCalculation.
        return cancelled || FragmentHost.busy;
    }

    public void cancelCalculation() {
        cancelled = true;
    }
}
