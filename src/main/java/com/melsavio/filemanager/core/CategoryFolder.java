/*
 * Models a virtual, read-only folder for one media category whose children come from an index
 * query instead of a real directory. Its path is "#category:" plus the numeric id. listChildren
 * either returns a list handed in at construction or queries IconUtils. Ids in SINGLE_LIST_TYPES
 * become one album entry per media bucket, other ids one entry per file, and index records whose
 * file no longer exists are pruned as it goes. Each stream and file-operation override throws, so
 * the folder can be browsed but not changed. The rest draws the category as a tile: a classic row,
 * a RecyclerView holder, or the TV layouts chosen in createViewHolder.
 */
package com.melsavio.filemanager.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.dialogs.OperationDialog;
import com.melsavio.filemanager.dialogs.PasteErrorDialog;
import com.melsavio.filemanager.misc.FileScanner;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.IconUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.model.MediaBucket;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.util.ThumbnailHelper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CategoryFolder extends FileSystemObject {

    /**
     * Ids listed here are shown by listChildren as albums, one child per media bucket; any other
     * id is listed file by file.
     */
    public static final List<Integer> SINGLE_LIST_TYPES = Arrays.asList(1);
    public static final List<Integer> MULTI_LIST_TYPES = Arrays.asList(1, 3);
    /**
     * Ids for which isScanRoot is true and for which refresh may start a FileScanner scan.
     */
    public static final List<Integer> CLEANABLE_TYPES = Arrays.asList(6, 5);

    /**
     * Item total shown on the tile; the views display it only when showCount is true, otherwise a
     * loading string.
     */
    public int count;
    /**
     * When true, listChildren returns cachedItems directly and skips the index query and its
     * existence checks.
     */
    private boolean fromCache;
    public List<FileSystemObject> cachedItems;
    public List<String> cachedPaths;

    /**
     * Stays false unless the four-argument or the three-argument boolean constructor sets it.
     */
    protected boolean showCount = false;

    public CategoryFolder() {
        this.fromCache = false;
    }

    /**
     * Runs the two-argument constructor first, which sets the FileScanner icon, then overrides it
     * for ids 1, 2, 3, 5 and 6 when withIcon is true; any other id, or withIcon false, keeps the
     * FileScanner icon.
     */
    public CategoryFolder(int categoryId, int count, boolean showCount, boolean withIcon) {
        this(categoryId, count);
        this.showCount = showCount;
        if (withIcon) {
            switch (categoryId) {
                case 6:
                    this.iconRes = R.drawable.apk_icon_normal;
                    break;
                case 5:
                    this.iconRes = R.drawable.doc_icon_normal;
                    break;
                case 2:
                    this.iconRes = R.drawable.music_icon_normal;
                    break;
                case 3:
                    this.iconRes = R.drawable.video_icon_normal;
                    break;
                case 1:
                    this.iconRes = R.drawable.picture_icon_normal;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Base constructor the others chain to: builds a synthetic, non-writable, non-searchable
     * directory whose path and url are both the same string, e.g. "#category:5" for id 5.
     */
    public CategoryFolder(int categoryId, int count) {
        this.categoryId = categoryId;
        this.count = count;
        this.name = FileScanner.categoryName(categoryId);
        this.path = "#category:" + categoryId;
        this.url = this.path;
        this.iconRes = FileScanner.categoryIconRes(categoryId);
        this.directory = true;
        this.exists = true;
        this.canRead = true;
        this.canWrite = false;
        this.canExecute = true;
        this.compressible = false;
        this.loaded = true;
        this.enabled = false;
        this.canOpen = this.canRead;
        // Evaluates to false here because canWrite was set to false just above.
        this.canCompress = this.canRead && this.canWrite && this.compressible;
        this.special = true;
        this.showPreview = false;
        this.searchable = false;
        this.fromCache = false;
    }

    /**
     * Builds a folder that lists a prepared item list instead of querying; both lists are kept by
     * reference, not copied.
     */
    public CategoryFolder(int categoryId, int count, boolean fromCache, List<FileSystemObject> cachedItems, List<String> cachedPaths) {
        this(categoryId, count);
        this.fromCache = fromCache;
        this.cachedItems = cachedItems;
        this.cachedPaths = cachedPaths;
    }

    /**
     * Same as the two-argument form, but cachedCount decides whether the count or the loading text
     * is shown.
     */
    public CategoryFolder(int categoryId, int count, boolean cachedCount) {
        this(categoryId, count);
        this.showCount = cachedCount;
    }

    @Override
    public List<FileSystemObject> listChildren(boolean useRoot) throws Exception {
        List<FileSystemObject> children = null;
        // Cached mode hands back the constructor's own list object, so callers share it and no
        // file is checked for existence.
        if (fromCache) {
            children = cachedItems;
        } else {
            children = new ArrayList<>();
            if (SINGLE_LIST_TYPES.contains(categoryId)) {
                List<MediaBucket> buckets = IconUtils.queryBuckets(useRoot);
                HashSet<String> invalids = new HashSet<>();
                for (MediaBucket bucket : buckets) {
                    // bucket.name is the path tested for existence, while bucket.path is passed
                    // separately to AlbumFile along with the count and id.
                    File child = new File(bucket.name);
                    if (child.exists()) {
                        children.add(new AlbumFile(child, bucket.count, bucket.path, this.categoryId, bucket.id));
                    } else {
                        // Missing buckets are collected by id and removed from the index in one
                        // call after the loop rather than during iteration.
                        invalids.add(bucket.id);
                    }
                }
                // Skips the removal call when every bucket still exists.
                if (invalids.size() > 0) {
                    IconUtils.removeBuckets(invalids.toArray(new String[invalids.size()]));
                }
            } else {
                // The index returns paths as a set, so repeated paths are already gone and
                // children follow the set's iteration order, not a sort.
                HashSet<String> files = IconUtils.queryCategoryFiles(this.categoryId, useRoot);
                HashSet<String> invalids = new HashSet<>();
                for (String file : files) {
                    File child = new File(file);
                    if (child.exists()) {
                        FileSystemObject fso = null;
                        // Paths that SafFile.isUnderTree accepts are wrapped as SafFile, all
                        // others as ProxyLocalFile.
                        if (SafFile.isUnderTree(child.getPath())) {
                            fso = new SafFile(child);
                        } else {
                            fso = new ProxyLocalFile(child);
                        }
                        // Only children of id 6 are marked expanded.
                        if (6 == this.categoryId) {
                            fso.setExpanded(true);
                        }
                        children.add(fso);
                    } else {
                        // Stale paths are pruned from the index after the loop, so the next
                        // listing no longer returns them.
                        invalids.add(file);
                    }
                }
                if (invalids.size() > 0) {
                    IconUtils.removeFiles(invalids.toArray(new String[invalids.size()]));
                }
            }

        }
        return children;
    }

    @Override
    public InputStream openInputStream() throws Exception {
        // The content and mutation overrides all throw this same exception, so an attempted copy,
        // move, rename or delete fails loudly rather than doing nothing.
        throw new Exception("Permission Deny");
    }

    @Override
    public OutputStream openOutputStream() throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void load() throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void delete() throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void createFolder() throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void preCopy(TaskHandle taskHandle, TaskListener taskListener) throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void rename(String toName) throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void copyTo(FileSystemObject f, OperationDialog.OperationListener listener,
                       TaskHandle taskHandle, TaskListener taskListener, PasteErrorDialog.OptionListener optionListener) throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void moveTo(FileSystemObject f, OperationDialog.OperationListener listener,
                       TaskHandle taskHandle, TaskListener taskListener, boolean rename, PasteErrorDialog.OptionListener optionListener) throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void refresh() {
        // A scan starts only for cleanable ids and only while StoragePaths.firstLaunch is set;
        // otherwise refresh does nothing.
        if (CLEANABLE_TYPES.contains(categoryId) && StoragePaths.firstLaunch) {
            FileScanner.getInstance().startScan();
        }
    }

    @Override
    public boolean isScanRoot() {
        return CLEANABLE_TYPES.contains(categoryId);
    }

    @Override
    public int getHomeType() {
        return 3;
    }

    @Override
    public View inflateView(Context context, LayoutInflater inflater, ViewGroup parent) {
        // Inflated without attaching to parent, leaving attachment to the caller.
        final View view = inflater.inflate(R.layout.category_index_item, parent, false);

        // set icon
        ( (ImageView)view.findViewById(R.id.category_index_icon)).setImageResource(iconRes);

        // set name
        ((TextView)view.findViewById(R.id.category_index_name)).setText(this.name);

        // set number
        int numbers = count;
        String texts = String.valueOf(numbers);
        // Until the count is marked as known, the row shows the category_loading string instead of
        // a number such as "0".
        if (showCount) {
            ((TextView)view.findViewById(R.id.category_index_num)).setText(texts);
        } else {
            ((TextView)view.findViewById(R.id.category_index_num)).setText(R.string.category_loading);
        }
        view.setTag("gategory");
        return view;
    }

    @Override
    public void bindView(View view, Context context) {
        ((TextView)view.findViewById(R.id.category_index_name)).setTextColor(context.getResources().getColor(R.color.color_white_bg));
        ((TextView)view.findViewById(R.id.category_index_num)).setTextColor(context.getResources().getColor(R.color.color_white_bg));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // Throws ClassCastException unless the holder is a ProxyCategoryFolder.ProxyViewHolder.
        ProxyCategoryFolder.ProxyViewHolder holder1 = (ProxyCategoryFolder.ProxyViewHolder) (holder);
        String number = String.valueOf(this.count);

        int iconRes = 0;
        String name = null;
        // Only ids 5, 6 and 2 have a holder mapping; any other id, including 1 and 3, throws a
        // RuntimeException, so those must not be bound through a holder.
        switch (this.categoryId) {
            case 5:
                iconRes = ResourceUtils.getDrawableId(FileTypes.getIconName("category_file"));
                name = ResourceUtils.getString(R.string.category_document);
                break;
            case 6:
                iconRes = ResourceUtils.getDrawableId(FileTypes.getIconName("category_apk"));
                name = ResourceUtils.getString(R.string.category_apk);
                break;
            case 2:
                iconRes = ResourceUtils.getDrawableId(FileTypes.getIconName("category_music"));
                name = ResourceUtils.getString(R.string.phone_category_audio);
                break;
            default:
                throw new RuntimeException("CategoryIndexHolder case exception:" + this.categoryId);
        }
        holder1.mHomeCategoryIcon.setImageResource(iconRes);
        holder1.mHomeCategoryLabel.setText(name);
        // Same rule as inflateView: the number appears only once showCount is true.
        if (showCount) {
            holder1.mHomeCategoryNumber.setText(number);
        } else {
            holder1.mHomeCategoryNumber.setText(R.string.category_loading);
        }
    }

    @Override
    public int getViewTypeId() {
        return 1;
    }

    @Override
    public int getMinItems() {
        // The minimum comes from an integer resource, so it can differ by resource configuration,
        // while the maximum below is fixed at 3.
        return ResourceUtils.getInteger(R.integer.category_item_numbers);
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public int getMaxItems() {
        return 3;
    }


    @Override
    public View createViewHolder(Context context, ViewGroup parent) {
        // The character bitmaps are loaded once per call and shared by both builders, which draw
        // the count as an image instead of text.
        Map<Character, Bitmap> maps = ThumbnailHelper.getInstance().loadCharBitmaps(ThumbnailHelper.CHARACTERS.length, "tv_home_category_");
        View v;
        // Ids 2 and 7 take the three-item layout, every other id the category layout; each builder
        // throws for ids outside its switch, so only 2, 5, 6 and 7 yield a view.
        if ((this.categoryId == 2)||(this.categoryId == 7)) {
            v = buildThreeItemView(context, parent, maps);
        } else {
            v = buildCategoryView(context, parent, maps);
        }
        return v;
    }

    private View buildThreeItemView(Context context, ViewGroup parent, Map<Character, Bitmap> maps) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.tv_home_three_item_layout, parent, false);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.tv_three_item_layout);
        // The folder itself is the click listener, so tile clicks reach this object.
        layout.setOnClickListener(this);
        TextView factoryText = (TextView) v.findViewById(R.id.tv_three_item_label);
        ImageView factoryNumber = (ImageView) v.findViewById(R.id.tv_three_item_number);
        // The count is rendered from the character map and then shrunk by scaleBitmap before
        // display.
        factoryNumber.setImageBitmap(scaleBitmap(ThumbnailHelper.renderText(String.valueOf(this.count), maps)));
        switch (this.categoryId) {
            case 7:
                layout.setBackgroundResource(R.drawable.three_item_tv_pic_bak);
                factoryText.setText(R.string.phone_category_pic_vid);
                // Stores getPath(), e.g. "#category:7", on the view under the last-focus tag id.
                v.setTag(R.id.tv_home_child_view_last_focus_tag, this.getPath());
                break;
            case 2:
                layout.setBackgroundResource(R.drawable.three_item_tv_music_bak);
                factoryText.setText(ResourceUtils.getString(R.string.phone_category_audio));
                v.setTag(R.id.tv_home_child_view_last_focus_tag, this.getPath());
                break;
            default:
                throw new RuntimeException("CategoryIndexHolder case exception:" + this.categoryId);
        }

        return v;
    }

    /**
     * Returns a filtered copy scaled to 65 percent in both directions: a 100x40 bitmap comes back
     * about 65x26.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth=(float) 320/width;
        float scaleHeight =(float) 480/height;

        Matrix matrix = new Matrix();
        matrix.postScale(0.65f, 0.65f);//长和宽放大缩小的比例

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private View buildCategoryView(Context context, ViewGroup parent, Map<Character, Bitmap> maps) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.tv_home_category_layout, parent, false);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.tv_home_category_layout);
        layout.setOnClickListener(this);
        TextView factoryText = (TextView) v.findViewById(R.id.tv_home_category_label);
        ImageView factoryNumber = (ImageView) v.findViewById(R.id.tv_home_category_number);
        // Unlike the three-item layout, the count bitmap here is shown at its rendered size with
        // no scaling.
        factoryNumber.setImageBitmap(ThumbnailHelper.renderText(String.valueOf(this.count), maps));
        switch (this.categoryId) {
            case 5:
                layout.setBackgroundResource(R.drawable.category_tv_doc_bak);
                factoryText.setText(ResourceUtils.getString(R.string.category_document));
                v.setTag(R.id.tv_home_child_view_last_focus_tag, this.getPath());
                break;
            case 6:
                layout.setBackgroundResource(R.drawable.category_tv_apk_bak);
                factoryText.setText(ResourceUtils.getString(R.string.category_apk));
                v.setTag(R.id.tv_home_child_view_last_focus_tag, this.getPath());
                break;
            default:
                throw new RuntimeException("CategoryIndexHolder case exception:" + this.categoryId);
        }

        return v;
    }
}
