/*
 * Binds a simple file list row, setting its name, icon, background and selection radio button on
 * the views that the constructor inherited from BaseContentHolder finds through ButterKnife.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.BindView;

import com.melsavio.filemanager.core.ProxyFolder;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.filemanager.views.PTextViewCantDrag;

public class ContentSimpleListHolder extends BaseContentHolder {

    /**
     * These fields are package-private so the binder in this package can assign them.
     */
    @BindView(R.id.icon)
    ImageView icon;
    @BindView(R.id.is_select_rb)
    RadioButton isSelectRb;
    @BindView(R.id.file_name)
    PTextViewCantDrag fileName;
    @BindView(R.id.file_name_edit)
    PEditTextName fileNameEdit;
    @BindView(R.id.file_name_container)
    LinearLayout fileNameContainer;
    @BindView(R.id.file_item_layout)
    LinearLayout fileItemLayout;
    @BindView(R.id.file_item_root)
    LinearLayout fileItemRoot;

    public ContentSimpleListHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(Context context, FileSystemObject file, boolean
            isMultiPick, boolean checked) {
        // The title color comes from a selector state list and is set for every item, proxy
        // folders included.
        fileName.setTextColor(context.getResources().getColorStateList(R.color
                .tv_content_title_text_selector));
        // ProxyFolder items get nothing else here, so their name, icon, background and radio
        // button keep whatever an earlier bind set.
        if (!(file instanceof ProxyFolder)) {
            fileName.setText(file.getName());
            icon.setTag(file.getPath());
            // Passing false for thumbnails means media files show their type icon rather than a
            // loaded image, while app items still go through the icon cache.
            loadIcon(file, context, icon, fileName, false);
            fileItemLayout.setBackgroundColor(ContextCompat.getColor(context,
                    android.R.color.transparent));
            setRadioState(isSelectRb, checked, isMultiPick);
        }
    }

}
