/*
 * Binds a network share section header through bindPosition: the title comes from a ProxyLabel,
 * the label's type decides which action views appear, and a progress bar follows the label's
 * scanning state. The action views are public so that code outside the holder can reach them.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.core.ProxyLabel;

public class SmbItemHolder extends BaseContentHolder {

    private ProgressBar progressBar;
    private TextView nameView;
    public TextView addNewView;
    public LinearLayout scanRightNowLayout;
    public ImageView deleteAllIcon;
    private Context context;

    public SmbItemHolder(View view) {
        super(view);
        nameView = (TextView) view.findViewById(R.id.phoenix_one_smb_item_name);
        scanRightNowLayout = (LinearLayout) view.findViewById(R.id.phoenix_one_smb_item_scan_right_now);
        progressBar = (ProgressBar) view.findViewById(R.id.phoenix_one_scan_net_neighbor_progress);
        addNewView = (TextView) view.findViewById(R.id.phoenix_one_smb_item_add_new);
        deleteAllIcon = (ImageView) view.findViewById(R.id.phoenix_one_smb_delete_all);
    }

    @Override
    public void bindPosition(Context context, FileSystemObject file, int
            position) {
        this.context = context;
        // The cast requires a ProxyLabel; any other FileSystemObject type throws
        // ClassCastException.
        ProxyLabel p = (ProxyLabel) file;
        nameView.setText(p.title);

        // Type 1 shows only the delete-all icon, and type 2 shows the scan and add views instead;
        // any other type leaves all three views as an earlier bind set them.
        if (p.type == 1) {
            deleteAllIcon.setVisibility(View.VISIBLE);
            scanRightNowLayout.setVisibility(View.GONE);
            addNewView.setVisibility(View.GONE);
        } else if (p.type == 2) {
            deleteAllIcon.setVisibility(View.GONE);
            scanRightNowLayout.setVisibility(View.VISIBLE);
            addNewView.setVisibility(View.VISIBLE);
        }

        // The bar is set on every bind, so rebinding after the scan state changes shows or hides
        // it.
        if (p.isScanning()) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

    }
}
