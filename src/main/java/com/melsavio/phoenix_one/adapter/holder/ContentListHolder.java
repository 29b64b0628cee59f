/*
 * Binds a list row with name, date, size and type columns whose widths and layout params come from
 * the owning fragment. setFragment must run before bindItem. The name is cut in the middle to fit
 * the name width minus icon and padding. Then each column takes one of four sets of fragment-held
 * params. Icon loading and the radio state go through the base-class helpers.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyFolder;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.filemanager.views.PTextViewCantDrag;
import com.melsavio.phoenix_one.fragment.FragmentPhoenixOneContent;

import java.util.Date;

public class ContentListHolder extends BaseContentHolder {

    /**
     * Supplies the flags, widths and LayoutParams objects read in bindItem. The params are
     * assigned as the fragment's own instances.
     */
    private FragmentPhoenixOneContent fragment;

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

    @BindView(R.id.file_date)
    TextView fileDate;

    @BindView(R.id.file_size)
    TextView fileSize;

    @BindView(R.id.file_type)
    TextView fileType;

    @BindView(R.id.file_item_layout)
    LinearLayout fileItemLayout;

    @BindView(R.id.file_item_root)
    LinearLayout fileItemRoot;

    public ContentListHolder(View itemView) {
        super(itemView);
    }

    /**
     * Must be set before the first bindItem, which reads smallestNameEnabled on this field with no
     * null check.
     */
    public void setFragment(FragmentPhoenixOneContent fragment) {
        this.fragment = fragment;
    }

    @Override
    public void bindItem(Context context, FileSystemObject fileSystemObject, boolean isEdit, boolean checked) {
        // All four text colors are set before the ProxyFolder return, so a proxy row still gets
        // them.
        fileName.setTextColor(context.getResources().getColorStateList(
                R.color.tv_content_title_text_selector));
        fileDate.setTextColor(context.getResources().getColorStateList(
                R.color.tv_content_title_text_selector));
        fileSize.setTextColor(context.getResources().getColorStateList(
                R.color.tv_content_title_text_selector));
        fileType.setTextColor(context.getResources().getColorStateList(
                R.color.tv_content_title_text_selector));
        // A ProxyFolder leaves the name, icon, columns, params and radio state unchanged.
        if (fileSystemObject instanceof ProxyFolder) {
            return;
        }

        fileSystemObject.getIconRes();

        fileItemLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        //图标与内边距所占宽度
        int nameLength = context.getResources().getDimensionPixelSize(R.dimen.content_list_item_img)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_name_padding_left_img)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_other_text_padding_rl);

        // Holds the middle-ellipsized name, despite the variable's name.
        String mSizeText;
        //按可用宽度在中间省略文件名
        if (fragment.smallestNameEnabled) {
            // For example, with a smallest-name width of 300 px and nameLength of 60 px, the name
            // must fit in 240 px of this paint, and it keeps its start and end around an ellipsis.
            mSizeText = (String) TextUtils.ellipsize(fileSystemObject.getName(),
                    fileName.getPaint(),
                    (fragment.smallestNameParams.width - nameLength),
                    TextUtils.TruncateAt.MIDDLE);
        } else {
            // When the smallest-name mode is off, the fragment's current name width is used
            // instead, minus the same icon and padding width.
            mSizeText = (String) TextUtils.ellipsize(fileSystemObject.getName(),
                    fileName.getPaint(),
                    (fragment.getNameWidth() - nameLength),
                    TextUtils.TruncateAt.MIDDLE);
        }
        fileName.setText(mSizeText);
        // The tag is set to the path before loadIcon, which gets false as its last argument here,
        // while the grid and double-list holders pass true.
        icon.setTag(fileSystemObject.getPath());
        loadIcon(fileSystemObject, context, icon, fileName, false);

        // The plain name is shown and the rename field hidden on every bind, so no row stays in
        // edit mode from an earlier bind.
        fileName.setVisibility(View.VISIBLE);
        fileNameEdit.setVisibility(View.GONE);

        fileType.setText(fileSystemObject.getDisplayTitle());

        int paddingBottom = fileItemLayout.getPaddingBottom();
        int paddingTop = fileItemLayout.getPaddingTop();
        int paddingRight = fileItemLayout.getPaddingRight();
        int paddingLeft = fileItemLayout.getPaddingLeft();
        fileItemLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Directories get an empty size column, while files get a size formatted by PathUtils.
        if (fileSystemObject.isDirectory()) {
            fileSize.setText("");
        } else {
            fileSize.setText(PathUtils.formatSize(fileSystemObject.getSize()));
        }
        // A modified time of 0 is treated as unknown and leaves the date column empty.
        if (fileSystemObject.getModifiedTime() == 0L) {
            fileDate.setText("");
        } else {
            fileDate.setText(PathUtils.formatDate(fileSystemObject.getModifiedTime()));
        }

        // The layouts are chosen in order. Computed params are used when nameParams has a positive
        // width. If not, and the name does not fit, the smallest-name or fixed layout is used, and
        // otherwise the original params.
        if (fragment != null && fragment.nameParams.width > 0) {
            fileNameContainer.setLayoutParams(fragment.nameParams);
            fileDate.setLayoutParams(fragment.dateParams);
            fileSize.setLayoutParams(fragment.sizeParams);
            fileType.setLayoutParams(fragment.typeParams);
        } else if (fragment != null && !fragment.isNameFit()) {
            if (fragment.smallestNameEnabled) {
                fileNameContainer.setLayoutParams(fragment.smallestNameParams);
                // In the smallest-name layout the full name replaces the ellipsized text set
                // above, so the row shows the whole name.
                fileName.setText(fileSystemObject.getName());
                // findViewById with a view's own id returns that view, so these three calls set
                // the original params on fileDate, fileSize and fileType themselves.
                fileDate.findViewById(R.id.file_date).setLayoutParams(fragment.originalDateParams);
                fileSize.findViewById(R.id.file_size).setLayoutParams(fragment.originalSizeParams);
                fileType.findViewById(R.id.file_type).setLayoutParams(fragment.originalTypeParams);
            } else {
                // The fixed layout gives the date a wide params object, and size and type share
                // one params instance.
                fileNameContainer.setLayoutParams(fragment.fixedNameParams);
                fileDate.setLayoutParams(fragment.wideDateParams);
                fileSize.setLayoutParams(fragment.equalParams);
                fileType.setLayoutParams(fragment.equalParams);
            }
        } else {
            //其他情况为普通情况，直接显示还原即可
            fileNameContainer.setLayoutParams(fragment.originalNameParams);
            // In this branch fragment is dereferenced without the null test used in the two
            // branches above.
            fileDate.setLayoutParams(fragment.originalDateParams);
            fileSize.setLayoutParams(fragment.originalSizeParams);
            fileType.setLayoutParams(fragment.originalTypeParams);
        }
        // The radio state is set last, after all text and layout changes.
        setRadioState(isSelectRb, checked, isEdit);
    }

}
