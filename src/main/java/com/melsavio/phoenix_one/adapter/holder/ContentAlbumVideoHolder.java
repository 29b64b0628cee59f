/*
 * Fills one cell for album and category entries. An album shows the image of its first child, and
 * the image category shows one cached image or a composite of four. The video category shows a
 * fixed icon. bindItem gets the item plus the edit and checked flags, and the view fields must
 * already be bound by the matching view binder, or they are null here. The radio state is always
 * set last through the base-class helper.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.core.AlbumFile;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyFolder;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.image.ImageLoader;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.PEditTextName;

public class ContentAlbumVideoHolder extends BaseContentHolder {

    /**
     * Set from the argument on each bindItem call, before the ProxyFolder early return.
     */
    private Context context;

    @BindView(R.id.icon_img)
    ImageView iconImg;

    @BindView(R.id.is_select_rb)
    RadioButton isSelectRb;

    @BindView(R.id.icon_img_root)
    LinearLayout iconImgRoot;

    @BindView(R.id.name_text)
    TextView nameText;

    @BindView(R.id.file_name_edit)
    PEditTextName fileNameEdit;

    @BindView(R.id.container)
    RelativeLayout container;

    public ContentAlbumVideoHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(Context context, FileSystemObject fileSystemObject, boolean isEdit, boolean checked) {
        this.context = context;
        nameText.setTextColor(context.getResources().getColorStateList(
                R.color.tv_content_title_text_selector));

        // A ProxyFolder only gets the title color, and its icon, name, scale type and radio state
        // are not touched.
        if (fileSystemObject instanceof ProxyFolder) {
            return;
        }
        if (fileSystemObject instanceof AlbumFile) {
            // The tag is the exact path passed to loadImage, so the view's tag names the image it
            // is meant to show.
            iconImg.setTag(((AlbumFile) fileSystemObject).firstChildPath);
            ImageLoader.getInstance(context).loadImage(context, ((AlbumFile) fileSystemObject).firstChildPath, iconImg,
                    R.drawable.pic_image_large);
            nameText.setText(fileSystemObject.getName());
        } else if (fileSystemObject instanceof CategoryFolder) {
            //图片分类加载多张缓存图片
            if (fileSystemObject.getCategoryId() == 1) {
                // With no cached paths the placeholder is shown. With one to three only the first
                // is loaded. With four or more, the first four are combined into one composite image.
                if (((CategoryFolder) fileSystemObject).cachedPaths == null
                        || ((CategoryFolder) fileSystemObject).cachedPaths.isEmpty()) {
                    // Null and empty lists are both treated as having no cached images.
                    iconImg.setImageResource(R.drawable.pic_image_large);
                } else if (((CategoryFolder) fileSystemObject).cachedPaths.size() < 4) {
                    // With one to three paths only index 0 is loaded, and no tag is set in this
                    // branch.
                    ImageLoader.getInstance(context).loadImage(context,
                            ((CategoryFolder) fileSystemObject).cachedPaths.get(0),
                            iconImg,
                            R.drawable.pic_image_large);
                } else {
                    // The key joins the first four paths with no separator. For example, paths a,
                    // b, c and d give "abcd". Only these four form the key, though the whole list
                    // goes to loadMultiImage.
                    String key = ((CategoryFolder) fileSystemObject).cachedPaths.get(0)
                            + ((CategoryFolder) fileSystemObject).cachedPaths.get(1)
                            + ((CategoryFolder) fileSystemObject).cachedPaths.get(2)
                            + ((CategoryFolder) fileSystemObject).cachedPaths.get(3);
                    // The same combined key is set as the tag and passed to the loader, just as
                    // the album branch uses its path for both.
                    iconImg.setTag(key);
                    ImageLoader.getInstance(context).loadMultiImage(context,
                            iconImg,
                            ((CategoryFolder) fileSystemObject).cachedPaths, key);
                }
                // Category 1 always gets this fixed string as its title, not the folder's own
                // name.
                nameText.setText(context.getString(R.string.otherimage));
            } else if (fileSystemObject.getCategoryId() == 3) {
                // The video icon is resolved by name through FileTypes and ResourceUtils instead
                // of a direct drawable id.
                iconImg.setImageDrawable(ContextCompat.getDrawable(context,
                        ResourceUtils.getDrawableId(FileTypes.getIconName("pic_video"))));
                nameText.setText(context.getString(R.string.category_video));
            }
        }

        // Every non-proxy item reaches this point, including category ids other than 1 and 3 and
        // other object types, which get no icon or name from this method.
        iconImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconImgRoot.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

        // How isEdit and checked show on the radio button is decided in the base-class helper.
        setRadioState(isSelectRb, checked, isEdit);
    }

}
