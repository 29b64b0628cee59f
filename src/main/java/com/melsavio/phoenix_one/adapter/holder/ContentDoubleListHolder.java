/*
 * Binds a two-line list row with a name, an icon, and a details line. A DateFileItem with a
 * thumbnail shows its own date text. Any other item shows its size, or a folder label, plus its
 * modified time when known. Icon loading and the radio state go through the base-class helpers.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyFolder;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;

import java.util.Date;

public class ContentDoubleListHolder extends BaseContentHolder {
    private static String TAG = "ContentDoubleListHolder";

    @BindView(R.id.icon_img)
    public ImageView iconImg;

    @BindView(R.id.is_select_rb)
    public RadioButton isSelectRb;

    @BindView(R.id.img_container)
    public FrameLayout imgContainer;

    @BindView(R.id.name_text)
    public TextView nameText;

    @BindView(R.id.size_text)
    public TextView sizeText;

    @BindView(R.id.time_text)
    public TextView timeText;

    @BindView(R.id.image_stroke)
    public FrameLayout mImageStroke;

    protected ContentDoubleListHolder() {
        super(null);
    }

    @Override
    public void bindItem(Context context, FileSystemObject fileSystemObject, boolean isEdit, boolean checked) {
        // A ProxyFolder returns before even the text colors are set, so none of the row's views
        // change.
        if (fileSystemObject instanceof ProxyFolder) {
            return;
        }
        nameText.setTextColor(context.getResources().getColorStateList(
                R.color.tv_content_title_text_selector));
        sizeText.setTextColor(context.getResources().getColorStateList(
                R.color.tv_content_text_selector));
        timeText.setTextColor(context.getResources().getColorStateList(
                R.color.tv_content_text_selector));


        nameText.setText(fileSystemObject.getName());
        // The stroke frame is hidden on every bind, and nothing in this method shows it again.
        mImageStroke.setVisibility(View.INVISIBLE);
        // The tag is set to the item's path before loadIcon runs, so it already names this item
        // while the icon loads.
        iconImg.setTag(fileSystemObject.getPath());
        loadIcon(fileSystemObject, context, iconImg, nameText, true);

        // A DateFileItem counts as dated only if it has a thumbnail. One without a thumbnail takes
        // the size and time branch like a plain file.
        if (fileSystemObject instanceof DateFileItem
                && ((DateFileItem) fileSystemObject).hasThumbnail()) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(((DateFileItem) fileSystemObject).getDateText());
            // In the dated case the size line is removed from layout entirely, not just hidden.
            sizeText.setVisibility(View.GONE);
        } else {
            sizeText.setVisibility(View.VISIBLE);
            // Directories show a fixed folder label in place of a size.
            if (fileSystemObject.isDirectory()) {
                sizeText.setText(R.string.folder);
            } else {
                sizeText.setText(PathUtils.formatSize(fileSystemObject.getSize()));
            }
            // A modified time of 0 is treated as unknown and hides the time line, and any other
            // value is formatted by PathUtils.
            if (fileSystemObject.getModifiedTime() == 0L) {
                timeText.setVisibility(View.GONE);
            } else {
                timeText.setText(PathUtils.formatDate(fileSystemObject.getModifiedTime()));
                timeText.setVisibility(View.VISIBLE);
            }
        }

        // The edit and checked flags are applied last, after every text and visibility change.
        setRadioState(isSelectRb, checked, isEdit);

    }

}
