/*
 * Fills a grid cell with an item's name, its icon and its selection state. A DrawableFileItem
 * supplies its drawable directly, and other items load their icon through the base-class loadIcon.
 * Colors and background are set before any type check, so they apply to every item.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyFolder;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.television.model.DrawableFileItem;

public class ContentGridItemHolder extends BaseContentHolder {
    private static String TAG = "ContentGridItemHolder";

    @BindView(R.id.icon_img)
    ImageView iconImg;

    @BindView(R.id.is_select_rb)
    RadioButton isSelectRb;

    @BindView(R.id.icon_img_root)
    LinearLayout iconImgRoot;

    @BindView(R.id.name_text)
    TextView nameText;

    @BindView(R.id.container)
    RelativeLayout container;

    public ContentGridItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(Context context, FileSystemObject fileSystemObject, boolean isEdit, boolean checked) {
        nameText.setTextColor(context.getResources().getColorStateList(
                R.color.tv_content_title_text_selector));
        // The background is reset on each bind, even for a ProxyFolder that returns right after.
        iconImgRoot.setBackground(context.getResources().getDrawable(
                R.drawable.phoenix_one_content_white_selector));
        // For a ProxyFolder the name, icon, tag and radio state are not changed.
        if (fileSystemObject instanceof ProxyFolder) {
            return;
        }
        nameText.setText(fileSystemObject.getName());
        iconImg.setTag(fileSystemObject.getPath());
        // A DrawableFileItem's drawable is shown as it is and skips loadIcon, though the path tag
        // is still set.
        if (fileSystemObject instanceof DrawableFileItem){
            iconImg.setImageDrawable(((DrawableFileItem) fileSystemObject).drawable);
        }else {
            loadIcon(fileSystemObject, context, iconImg, nameText, true);
        }

        // The radio state is reached by every non-proxy item, whichever icon path it took.
        setRadioState(isSelectRb, checked, isEdit);
    }

}
