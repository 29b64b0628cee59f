/*
 * Binds a FileSystemObject into whichever row layout was inflated. The constructor looks up every
 * known view id once and leaves null any view the layout lacks; bindItem then fills only the views
 * it found. In the detail layout, column widths come from layout params held on the
 * FragmentPhoneContent passed in, so all rows take the same param objects. Rows built without a
 * fragment keep their layout's own widths.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.AlbumFile;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.image.ImageLoader;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phoenix_one.adapter.holder.BaseContentHolder;
import com.melsavio.phone.fragment.FragmentPhoneContent;
import com.melsavio.television.model.DrawableFileItem;

/**
 * Row of the phone content list in any of its layouts: it fills whichever of icon, name, date,
 * size, type and check button the layout has. In the detail layout the columns take the widths
 * of the fragment's header.
 */
public class FileViewHolder extends BaseContentHolder {

    private FragmentPhoneContent fragment;
    protected ImageView icon;
    protected TextView name;
    private TextView date;
    private TextView size;
    private TextView type;
    private RadioButton select;
    private View nameContainer;

    public FileViewHolder(View view) {
        this(view, null);
    }

    public FileViewHolder(View view, FragmentPhoneContent fragment) {
        super(view);
        this.fragment = fragment;
        // Layouts name their icon and name views differently. The first id is used when present,
        // else the second, which may also be missing and leave the field null.
        icon = (ImageView) view.findViewById(view.findViewById(R.id.icon) != null ? R.id.icon : R.id.icon_img);
        name = (TextView) view.findViewById(view.findViewById(R.id.file_name) != null ? R.id.file_name : R.id.name_text);
        date = (TextView) view.findViewById(R.id.file_date);
        size = (TextView) view.findViewById(R.id.file_size);
        type = (TextView) view.findViewById(R.id.file_type);
        select = (RadioButton) view.findViewById(R.id.is_select_rb);
        nameContainer = view.findViewById(R.id.file_name_container);
    }

    public void bind(Context context, FileSystemObject file, boolean multiSelect, boolean checked) {
        bindItem(context, file, multiSelect, checked);
    }

    @Override
    public void bindItem(Context context, FileSystemObject file, boolean multiSelect, boolean checked) {
        itemView.setTag(file);
        // On a television the rows stand on its dark background.
        if (context instanceof MainActivity && ((MainActivity) context).fragmentSwitcher.getMode() == 4) {
            for (TextView text : new TextView[]{name, date, size, type}) {
                if (text != null) {
                    text.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
                }
            }
        }
        if (name != null) {
            name.setText(file.getName());
        }
        if (icon != null) {
            // loadIcon from the base holder sets the icon first. An album with a first child path
            // then has it replaced by that image, with the file's icon resource passed along, and
            // a drawable item overrides both with its own drawable.
            loadIcon(file, context, icon, name, true);
            if (file instanceof AlbumFile && ((AlbumFile) file).firstChildPath != null) {
                ImageLoader.getInstance(context).loadImage(context, ((AlbumFile) file).firstChildPath, icon, file.getIconRes());
            }
            if (file instanceof DrawableFileItem) {
                icon.setImageDrawable(((DrawableFileItem) file).drawable);
            }
        }
        if (date != null) {
            // A modified time of 0 shows a blank date instead of a formatted zero instant.
            date.setText(file.getModifiedTime() == 0L ? "" : PathUtils.formatDate(file.getModifiedTime()));
        }
        if (size != null) {
            // Folders show an empty size, and only files format theirs.
            size.setText(file.isDirectory() ? "" : PathUtils.formatSize(file.getSize()));
        }
        if (type != null) {
            type.setText(file.getDisplayTitle());
        }
        if (select != null) {
            setRadioState(select, checked, multiSelect);
        }
        // Columns are adjusted only when all four column views exist, which means the detail
        // layout, and a fragment holds the shared params.
        if (fragment != null && nameContainer != null && date != null && size != null && type != null) {
            applyColumns();
        }
    }

    /**
     * Same rule as the header: dragged widths first, then the narrow layout when the columns do
     * not fit, else the layout's own widths.
     */
    private void applyColumns() {
        // A positive name width means the header was dragged, and those four params win. For
        // example, nameWidthParams.width 300 takes this branch even when the columns would not
        // fit.
        if (fragment.nameWidthParams != null && fragment.nameWidthParams.width > 0) {
            nameContainer.setLayoutParams(fragment.nameWidthParams);
            date.setLayoutParams(fragment.dateWidthParams);
            size.setLayoutParams(fragment.sizeWidthParams);
            type.setLayoutParams(fragment.typeWeightParams);
        } else if (!fragment.isAllColumnsFit() && fragment.nameFixedParams != null) {
            nameContainer.setLayoutParams(fragment.nameFixedParams);
            date.setLayoutParams(fragment.dateWeightParams);
            size.setLayoutParams(fragment.equalWeightParams);
            type.setLayoutParams(fragment.equalWeightParams);
        } else if (fragment.nameOriginalParams != null) {
            nameContainer.setLayoutParams(fragment.nameOriginalParams);
            date.setLayoutParams(fragment.dateOriginalParams);
            size.setLayoutParams(fragment.sizeOriginalParams);
            type.setLayoutParams(fragment.typeOriginalParams);
        }
    }
}
