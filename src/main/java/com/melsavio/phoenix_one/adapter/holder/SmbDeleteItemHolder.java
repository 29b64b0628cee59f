/*
 * Binds a network share row with an icon, a name and a delete button, overriding only bindDetail,
 * which takes the deletable flag from a DateFileItem. The root title and delete views are public
 * so that code outside the holder can reach them.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.callbacks.FileHolder;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.browser.FileOperationHelper;
import com.melsavio.phone.ui.ItemViewHelper;

public class SmbDeleteItemHolder extends BaseContentHolder {

    public LinearLayout rootTitleLayout;
    public ImageView deleteView;
    private ImageView iconView;
    private TextView nameView;

    public SmbDeleteItemHolder(View view) {
        super(view);
        rootTitleLayout = (LinearLayout) view.findViewById(R.id.phoenix_one_smb_root_title);
        iconView = (ImageView) view.findViewById(R.id.phoenix_one_smb_item_icon);
        nameView = (TextView) view.findViewById(R.id.phoenix_one_smb_item_name);
        deleteView = (ImageView) view.findViewById(R.id.phoenix_one_smb_delete);
    }

    @Override
    public void bindDetail(Context context, FileSystemObject fileSystemObject, ActionModeHandler
            mode, FileHolder fileHolder, FileOperationHelper helper, int position) {
        // The adapter must pass a DateFileItem, because any other FileSystemObject makes this cast
        // throw ClassCastException.
        DateFileItem f = (DateFileItem) fileSystemObject;
        // Visibility is set on both paths, so a row reused for a non-deletable item does not keep
        // the delete button of a deletable one.
        if (f.deletable) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
        // ItemViewHelper sets the icon and name first, and the selector text color is applied
        // afterwards.
        ItemViewHelper.bindItemView(context, fileSystemObject, iconView,
                nameView, false, false);
        nameView.setTextColor(context.getResources().getColorStateList(R.color
                .tv_content_title_text_selector));
    }
}
