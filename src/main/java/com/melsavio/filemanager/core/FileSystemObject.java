/*
 * Base type for the entries the file manager browses, such as local files, SafFile items, SMB
 * items, albums, categories, shortcuts and URLs. The static fromPath maps a path or url string to
 * the matching subclass, and childOf builds a child from its parent during recursive copying.
 * copyRecursive walks a tree and asks listeners how to resolve name conflicts and SMB errors. It
 * hands each file to copyStream, which streams bytes in chunks, reports progress, and calls
 * preCopy on a partial target after cancellation or failure. The class also holds display,
 * selection and permission flags, and it handles breadcrumb building, click handling and the
 * abstract operations that subclasses implement.
 */
package com.melsavio.filemanager.core;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.adapters.path.PathEntry;
import com.melsavio.filemanager.callbacks.FileHolder;
import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.callbacks.PathCallback;
import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.dialogs.OperationDialog;
import com.melsavio.filemanager.dialogs.PasteErrorDialog;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.model.PathInfo;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.LinkStore;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.tasks.CacheSizeTask;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filemanager.views.Crumb;
import com.melsavio.filepreview.decode.PreviewException;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.core.NetNeighborItem;
import com.melsavio.phoenix_one.item.ShareDirFile;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * Abstract class representing  file system object(directory or file)
 * on Android file system.
 */
public abstract class FileSystemObject implements View.OnClickListener {

    public boolean enabled = true;
    public FileTypes.FileKind sortType = FileTypes.FileKind.NONE;

    public int selectionIndex = -1;

    public int dragIndex = -1;

    public boolean canRename = true;
    public boolean canDelete = true;

    public boolean selected = false;

    public boolean checked = false;

    //文件有改变
    public boolean dirty = false;

    //显示缩略图
    public boolean showThumbnails = true;

    //显示隐藏文件
    public boolean showHidden = true;

    public boolean showPreview = true;

    public boolean searchable = true;

    public boolean readOnly = false;
    /*
    navigational information
     */
    public String name = "";
    protected String parentPath = "";
    protected String path = "";
    /**
     * Identity key: equals and hashCode compare it after PathUtils.normalizePath, and childOf
     * builds most child paths from it.
     */
    protected String url = "";
    protected String displayTitle = "";
    protected long size = 0;
    protected boolean directory;
    protected boolean hidden;
    protected long modifiedTime;
    /**
     * Default icon until updateIcon picks one from the folder flag or the file name.
     */
    protected int iconRes = R.drawable.file_large;
    protected int iconSmall = R.drawable.file_large;
    /*
     *  access modes
     */
    protected boolean canRead = true;
    protected boolean canWrite = true;
    protected boolean canExecute = true;
    protected boolean renamable = true;

    protected boolean canOpen = true;
    protected boolean canCompress = true;
    protected boolean canSearch = true;
    /**
     * Category the object belongs to; AlbumFile encodes it in its url and uses it to build its
     * parent CategoryFolder.
     */
    public int categoryId;
    /**
     * management variables
     */
    protected boolean exists;
    protected boolean marked;
    protected boolean loaded;
    protected boolean pinned;
    protected boolean locked;
    protected List<Crumb.CrumbItem> crumbs = new ArrayList<>();

    //显示详细信息
    protected boolean showInfo = true;

    protected boolean movable;
    protected boolean expanded;
    /**
     * When set, the object acts as a link: open, isLink and getTarget use this object instead of
     * itself.
     */
    protected FileSystemObject target;

    //多选
    public boolean multiSelect = false;

    public int displayMode;
    public boolean visible = true;

    public boolean hasThumbnail = false;

    //升序
    public boolean sortAscending = false;

    public boolean isNew = false;

    public boolean canMove = true;
    public boolean compressible = true;
    public boolean canAddToDesktop = false;
    public boolean draggable = true;
    // 快捷方式
    public boolean shortcut = false;
    // 虚拟目录（分类）
    public boolean special = false;

    protected boolean openedFromLink;
    protected boolean resetNavigation;

    //从父路径构造一个子路径
    public static FileSystemObject childOf(FileSystemObject file, String child) throws Exception {
        // An album's child is built from its local folder path rather than its album# url, so the
        // child resolves like any plain path.
        if (file instanceof AlbumFile) {
            String path = ((AlbumFile) file).getLocalPath() + File.separator + child;
            return createFromPath(path);
        } else if (file instanceof DateFileItem) {
            DateFileItem dateDir = (DateFileItem) file;
            // The parent path ends with a separator; a child named with a trailing separator is a
            // directory.
            String smb = file.getPath() + child;
            // The new SmbFile reuses the parent's principal, cast to NtlmPasswordAuthentication,
            // so the child is opened with the same credentials.
            SmbFile smbFile = new SmbFile(smb, (NtlmPasswordAuthentication) dateDir.getSmbFile().getPrincipal());
            return new DateFileItem(smbFile);
        } else {
            // For url /sdcard/Music/ and child a.mp3, the trailing separator is removed first,
            // giving /sdcard/Music/a.mp3 with no doubled separator.
            String path = PathUtils.removeTrailingSeparator(file.getUrl()) + File.separator + child;
            return createFromPath(path);
        }
    }

    ///返回路径对应的类型对象
    public static FileSystemObject fromPath(String path, final Context c, final boolean isPhone) {
        // The checks run in order and the first match wins. Category, shortcut, album and SMB
        // prefixes come first, then the fixed root names, then SafFile trees, the special storage
        // folders, http urls and #3. Anything else becomes a ProxyLocalFile. A null or empty path
        // gives null, and so does any exception or throwable while building, after it is logged.
        FileSystemObject retFile = null;
        try {
            if (!TextUtils.isEmpty(path)) {
                if (path.startsWith("#category:")) {
                    // #category:7 gives CategoryFolder(7, 0); a non-numeric id throws, is logged,
                    // and the result is null.
                    int type = Integer.valueOf(path.substring("#category:".length()));
                    retFile = new CategoryFolder(type, 0);
                } else if (path.startsWith("shortcut://")) {
                    retFile = ShortcutFile.fromUri(path);
                } else if (path.startsWith("album#")) {
                    retFile = AlbumFile.parseAlbum(path);
                } else if (path.startsWith("smb://")) {
                    try {
                        // Any failure resolving an SMB path falls back to a DateFileItem built
                        // from the raw string.
                        if (NetNeighborItem.isNeighborPath(path)) {
                            retFile = new NetNeighborItem();
                        } else {
                            if (DeviceUtils.useRawSmbPath()) {
                                retFile = new DateFileItem(path);
                            } else {
                                SmbFile smbFile = DateFileItem.toSmbFile(path);
                                retFile = new DateFileItem(smbFile);
                            }
                        }
                    } catch (Exception e) {
                        retFile = new DateFileItem(path);
                    }
                } else if ("#".equals(path)) {
                    retFile = new HomeFolder();
                } else if ("fileshare://".equals(path)) {
                    retFile = new FileShareFolder();
                } else if ("system://".equals(path)) {
                    retFile = new SystemRootFolder();
                } else if (SafFile.isUnderTree(path)) {
                    retFile = new SafFile(new File(path));
                } else if (path.equals(StoragePaths.PersonalSpaceDir)) {
                    // createFromPath passes isPhone false, so through it this gives
                    // UserSpaceItem(true).
                    retFile = new UserSpaceItem(!isPhone);
                } else if (path.equals(StoragePaths.WifiShareDir)) {
                    retFile = new ShareDirFile(new File(StoragePaths.WifiShareDir));
                } else if (path.equals(StoragePaths.BrowserTransferDir)) {
                    retFile = new ShareDirFile(new File(StoragePaths.BrowserTransferDir));
                } else if (path.equals(PathUtils.removeTrailingSeparator(StoragePaths.ExternalRoot))) {
                    retFile = new MainStorageFolder();
                } else if (path.startsWith(UrlFile.httpPrefix)) {
                    retFile = new UrlFile(path);
                } else if (path.equals("#3")) {
                    retFile = new ProxyFolder();
                } else {
                    retFile = new ProxyLocalFile(new File(path));
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } catch (Throwable t) {
            LogUtils.logException(t);
        }
        return retFile;
    }

    /**
     * Same as fromPath with no context and isPhone false; used wherever only a path is at hand,
     * such as when re-resolving a copy target.
     */
    public static FileSystemObject createFromPath(String path) {
        return fromPath(path, null, false);
    }

    //只返回文件名，没有路径
    public String getName() {
        return name;
    }

    //只返回父路径
    public String getParentPath() {
        return parentPath;
    }

    //返回父路径
    public String getRootPath() {
        return parentPath;
    }

    //文件路径
    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getAbsolutePath() {
        return path;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public long getSize() {
        return size;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public boolean isHidden() {
        return hidden;
    }

    //以“.”开头的文件为隐藏文件
    public void toggleHidden(final boolean add) throws Exception {
        if (add && !hidden && !name.startsWith(".")) {
            rename("." + name);
        } else if (!add && hidden && PathUtils.isHiddenName(name)) {

            rename(name.substring(1));
        }
    }

    public int getCategoryId() {
        return categoryId;
    }

    public FileTypes.FileKind getSortType() {
        return sortType;
    }

    public int getIconRes() {
        return iconRes;
    }

    protected void updateIcon() {
        if (directory) {
            iconRes = ResourceUtils.getIconRes(FileTypes.FileKind.FOLDER);
        } else {
            iconRes = ResourceUtils.getIconRes(FileTypes.getFileKind(name));
        }
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean exists() {
        return exists;
    }

    /**
     * Used as the copy buffer size: 2 MiB (2,097,152 bytes) when both ends are ProxyLocalFile,
     * otherwise 1 MiB.
     */
    protected int thumbnailSize(boolean local) {
        return local ? 1024 * 1024 * 2 : 1024 * 1024;
    }

    // Same class and same normalized url
    @Override
    public boolean equals(Object o) {
        // Equal only for the same runtime class and the same url after normalizePath; two null
        // urls count as equal.
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        FileSystemObject other = (FileSystemObject) o;
        if (!getClass().getName().equals(o.getClass().getName())) {
            return false;
        }
        if (url == null) {
            if (other.url != null) {
                return false;
            }
        } else if (!PathUtils.normalizePath(url).equals(PathUtils.normalizePath(other.url))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same class name and normalized url as equals, so equal objects hash alike and
        // can serve as set members and map keys.
        return getClass().getName().hashCode() * 31 + (url == null ? 0 : PathUtils.normalizePath(url).hashCode());
    }

    /**
     * Copies this object to target and, when deleteOnExit is set, calls preCopy on the source
     * afterwards. Conflicts and SMB errors are resolved by polling the listeners, and other errors
     * propagate.
     */
    protected void copyRecursive(FileSystemObject target, OperationDialog.OperationListener opListener, TaskHandle handle, TaskListener progressListener, boolean deleteOnExit, PasteErrorDialog.OptionListener optionListener) throws Exception {
        if (handle != null && handle.isCancelled()) {
            return;
        }
        // On a conflict the operation listener is polled. Answer 0 goes on with the copy, 2
        // reports the conflict and asks again after 500 ms, and any other answer leaves this item
        // uncopied. Without a listener the copy goes ahead with no question.
        if (target.exists() && opListener != null) {
            ask:
            while (true) {
                switch (opListener.getOperation(isDirectory(), handle)) {
                    case 0:
                        break ask;
                    case 2:
                        opListener.onConflict(this, target);
                        Thread.sleep(500);
                        break;
                    default:
                        return;
                }
            }
        }
        try {
            if (isDirectory()) {
                if (!target.exists()) {
                    target.createFolder();
                } else if (!target.isDirectory()) {
                    target.preCopy(handle, progressListener);
                    target = FileSystemObject.createFromPath(target.getPath());
                    target.createFolder();
                }
                List<FileSystemObject> list = listChildren(true);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        // Each child is copied to the same name under the target, so the tree
                        // shape is kept; a folder's name ends with a separator.
                        FileSystemObject subF = FileSystemObject.childOf(target, list.get(i).getName()
                                + (list.get(i).isDirectory() ? File.separator : ""));
                        list.get(i).copyRecursive(subF, opListener, handle, progressListener, deleteOnExit, optionListener);
                    }
                }

            } else {

                // The mirror case: a folder where a file should go is passed to preCopy and
                // re-resolved before streaming.
                if (target.exists() && target.isDirectory()) {
                    target.preCopy(handle, progressListener);
                    target = FileSystemObject.createFromPath(target.getPath());
                } else {
                    String parentPath = target.getParentPath();
                    if (!TextUtils.isEmpty(parentPath)) {
                        FileSystemObject parent = FileSystemObject.createFromPath(parentPath);
                        if (parent != null && !parent.exists()) {
                            parent.delete();
                        }
                    }

                }

                copyStream(target, handle, progressListener, deleteOnExit);
            }
            // Move only: runs when deleteOnExit is set and the task was not cancelled. A folder
            // source is handed to preCopy only if it is now empty and is not an album; a file
            // source always is.
            if (deleteOnExit && (handle == null || !handle.isCancelled())) {
                if (isDirectory()) {
                    List<FileSystemObject> list = listChildren(true);
                    //相册不删除
                    if (!(this instanceof AlbumFile)) {
                        if (list == null || list.size() == 0) {
                            preCopy(null, null);
                        }
                    }


                } else {
                    preCopy(null, null);
                }

            }
        } catch (Exception e) {
            // Only an SmbException during a live task is offered to the user. Everything else,
            // including errors after cancellation, is rethrown, and optionListener must be
            // non-null here.
            if (!(e instanceof SmbException) || handle == null || handle.isCancelled()) {
                throw e;
            }
            ask:
            while (true) {
                // Options 0 and 1 skip this item without rethrowing, and 3 cancels the task.
                // Option 2 reports the error and asks again after 500 ms.
                switch (optionListener.getOption(isDirectory(), handle)) {
                    case 0://跳过 ALL
                        Log.d("FileSystemObject", "copyRecursive: Skip  ALL");
                        return;
                    case 1://跳过
                        Log.d("FileSystemObject", "copyRecursive: SKIP");
                        break ask;
                    case 2:
                        optionListener.onPasteError(this, target);
                        Thread.sleep(500);
                        break;
                    case 3://取消
                        handle.cancel(true);
                        break ask;
                    default:
                        return;
                }
            }
            // Reached after options 1 and 3; the copy of this item ends without rethrowing.
            Log.d("FileSystemObject", "copyRecursive: CANCEL");
        }
    }

    protected void copyStream(FileSystemObject target, TaskHandle t, TaskListener progressListener, boolean deleteOnExit) throws Exception {

        InputStream inputStream = null;
        OutputStream outputStream = null;


        // The target counts as locked if its path lies under any locked link.
        boolean isLocked = false;
        for (PathInfo link : LinkStore.getLinks(FileManagerApplication.getAppContext())) {
            if (target.getPath().startsWith(link.identifier)) {
                if (link.locked) {
                    isLocked = true;
                }
            }
        }
        try {
            // At most 2 MiB per read when both ends are local and 1 MiB otherwise, so a 5 MiB
            // local file takes at least three writes.
            final int bufferSize = thumbnailSize(this instanceof ProxyLocalFile && target instanceof ProxyLocalFile);
            inputStream = openInputStream();
            outputStream = target.openOutputStream();

            byte[] data = new byte[bufferSize];
            int c = inputStream.read(data, 0, data.length);
            while (c != -1) {
                // Locked targets are slowed by 100 ms per chunk, but only when the device asks for
                // throttling.
                if (DeviceUtils.shouldThrottleCopy() && isLocked) {
                    Thread.sleep(100);
                }

                // On cancellation the target is re-resolved and passed to preCopy, and the loop
                // stops without throwing.
                if (t != null && t.isCancelled()) {
                    FileSystemObject file = FileSystemObject.createFromPath(target.getPath());
                    file.preCopy(null, null);
                    break;
                }
                outputStream.write(data, 0, c);
                if (progressListener != null) {
                    progressListener.addBytes(c);
                    // Each chunk adds its byte count to the listener, and the progress view keyed
                    // by this object's url is updated with its total size.
                    CacheSizeTask.updateProgressView(url, size);
                }
                try {
                    c = inputStream.read(data, 0, data.length);
                } catch (Exception e) {
                    throw e;
                }

            }

        } catch (Exception e) {
            // Any failure re-resolves the target and passes it to preCopy. Errors from that step
            // are ignored, so the original exception is the one rethrown.
            try {
                FileSystemObject file = FileSystemObject.createFromPath(target.getPath());
                file.preCopy(null, null);
            } catch (Exception ignore) {

            }

            throw e;
        } finally {

            // Both streams are closed whether the copy finished, was cancelled or failed.
            DeviceUtils.closeQuietly(inputStream);
            DeviceUtils.closeQuietly(outputStream);
        }

    }

    public boolean canRead() {
        return canRead;
    }

    public boolean canWrite() {
        return canWrite;
    }

    /**
     * Reads the protected renamable flag, not the public canRename field.
     */
    public boolean canRename() {
        return renamable;
    }

    public void refresh() {
    }

    public FileSystemObject getParent() {
        return null;
    }

    public boolean isMarked() {
        return marked;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns the live list that setCrumbs and addCrumbs fill, so changes to it are seen by this
     * object.
     */
    public List<Crumb.CrumbItem> getCrumbs(String stop) {
        return crumbs;
    }

    /**
     * Builds one crumb per path segment below basePath, each holding the segment name and the full
     * path up to it; the base itself gets no crumb. Directories get a trailing separator first, so
     * their last segment is handled like the others. With item starting as /sdcard and off as
     * Music/Rock, the crumbs are (Music, /sdcard/Music) and (Rock, /sdcard/Music/Rock).
     */
    public List<Crumb.CrumbItem> buildCrumbs(PathEntry basePath) {
        List<Crumb.CrumbItem> list = new ArrayList<Crumb.CrumbItem>();
        String baseP=PathUtils.appendSeparator(basePath.path);
        String crumbpath;
        if(isDirectory()){
            crumbpath=PathUtils.appendSeparator(path);
        }else{
            crumbpath=path;
        }
        String off = crumbpath;
        if (crumbpath.startsWith(baseP)) {
            off = crumbpath.substring(baseP.length());
            off=PathUtils.trimSeparators(off);
        }
        String item = PathUtils.removeTrailingSeparator(baseP);
        // An empty offset, as when the path equals the base, yields an empty list.
        if (!TextUtils.isEmpty(off)) {
            String[] paths = off.split(File.separator);
            for (int i = 0; i < paths.length; i++) {
                item += File.separator;
                item += paths[i];
                list.add(new Crumb.CrumbItem(paths[i], item));
            }
        }
        return list;
    }

    /**
     * Replaces the crumbs with the given ones and ends with this object's own (name, path); a null
     * or empty list leaves just that one.
     */
    public void setCrumbs(List<Crumb.CrumbItem> crumbs) {
        this.crumbs.clear();
        if (crumbs != null && crumbs.size() > 0) {
            this.crumbs.addAll(crumbs);
        }
        this.crumbs.add(new Crumb.CrumbItem(name, path));
    }

    /**
     * Like setCrumbs, but without appending this object's own crumb.
     */
    public void addCrumbs(List<Crumb.CrumbItem> crumbs) {
        this.crumbs.clear();
        if (crumbs != null && crumbs.size() > 0) {
            this.crumbs.addAll(crumbs);
        }
    }

    public List<FileSystemObject> getSubNodes() {
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isExpanded() {
        return expanded;
    }


    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isMovable() {
        return movable;
    }

    /**
     * Backed by showInfo.
     */
    public boolean isOpenable() {
        return showInfo;
    }

    public FileSystemObject getTarget() {
        return target;
    }

    public boolean isShareable() {
        return canOpen;
    }

    public boolean isCompressible() {
        return canCompress;
    }

    public boolean isSearchable() {
        return canSearch;
    }

    /**
     * True only when searchable and writable; AlbumFile sets canWrite false, so this is false for
     * albums.
     */
    public boolean canDisplay() {
        return searchable && canWrite;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(final boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getViewType() {
        return -1;
    }

    public String getTitle() {
        return parentPath;
    }

    public View inflateView(final Context c, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return null;
    }

    public void bindView(View v, Context c) {
    }

    /**
     * Links open their target. A folder goes to the holder as its new file, pinned first when this
     * object is movable. A file is passed to IntentLauncher, with the activity as path callback
     * and task listener where it implements them.
     */
    public void open(final Activity a, final FileHolder holder) throws Exception {

        FileSystemObject file;
        if (target == null) {
            file = this;
        } else {
            file = target;
        }

        checkAccessible(file);


        if (file.isDirectory()) {
            if (movable)
                file.setPinned(true);
            holder.setFile(file, true);
        } else {

            IntentLauncher.openFile(a, file,
                    a instanceof PathCallback ?
                            (PathCallback) a : null, a instanceof TaskListener ?
                            (TaskListener) a : null);
        }


    }


    /**
     * Throws PreviewException with a user-facing message for a missing or unreadable object.
     */
    protected void checkAccessible(FileSystemObject f) throws Exception {
        if (!f.exists()) {
            throw new PreviewException(ResourceUtils.getString(R.string.error_node_gone));
        } else if (!f.canRead) {
            throw new PreviewException(ResourceUtils.getString(R.string.error_no_read_permission));
        }
    }

    @Override
    public void onClick(View v) {
        Analytics.onItemClick(this);
        // Clicks do nothing unless the view's context supplies panels; errors from opening are
        // printed, and preview errors are also shown to the user.
        if (v.getContext() instanceof PanelProvider) {
            BrowserController panel = ((PanelProvider) v.getContext()).getSecondaryPanel();
            try {
                open((Activity) v.getContext(), panel);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof PreviewException) {
                    Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A link opens its target instead of itself.
     */
    public boolean isLink() {
        return target != null;
    }

    public void setOpenedFromLink(boolean openedFromLink) {
        this.openedFromLink = openedFromLink;
    }

    /**
     * True for a web address, which is opened in another app.
     */
    public boolean isUri() {
        return false;
    }

    /**
     * True where refreshing rescans the storage.
     */
    public boolean isScanRoot() {
        return false;
    }

    /**
     * Only directories support refresh by default.
     */
    public boolean supportsRefresh() {
        return directory;
    }

    public boolean shouldResetNavigation() {
        return resetNavigation;
    }

    public void setResetNavigation(boolean resetNavigation) {
        this.resetNavigation = resetNavigation;
    }

    /**
     * The tile of the Phoenix One home page: 1 a folder, 2 a removable one, 3 a category, 0
     * none.
     */
    public int getHomeType() {
        return 0;
    }

    public void setDirectory(boolean dir) {
        this.directory = dir;
    }

    public abstract void load() throws Exception;

    public abstract InputStream openInputStream() throws Exception;

    public abstract OutputStream openOutputStream() throws Exception;


    /**
     * Get view type id for display elements
     */
    public abstract int getViewTypeId();

    public abstract int getMinItems();

    public abstract int getSpanCount();

    public abstract int getMaxItems();

    public abstract View createViewHolder(Context c, ViewGroup viewGroup);

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder);

    public abstract void copyTo(FileSystemObject target, OperationDialog.OperationListener opListener, TaskHandle h, TaskListener progressListener, PasteErrorDialog.OptionListener optionListener) throws Exception;

    /**
     * Called by the copy code on a target about to be replaced, on a partial target after
     * cancellation or failure, and on the source after a move. AlbumFile forwards it to each
     * child.
     */
    public abstract void preCopy(TaskHandle t, TaskListener progressListener) throws Exception;

    public abstract void moveTo(FileSystemObject target, OperationDialog.OperationListener opListener, TaskHandle h, TaskListener progressListener, boolean deleteOnExit, PasteErrorDialog.OptionListener optionListener) throws Exception;

    //获取文件夹下的孩子
    public abstract List<FileSystemObject> listChildren(boolean isSystemFile) throws Exception;

    public abstract void rename(final String text) throws Exception;

    public abstract void createFolder() throws Exception;

    public abstract void delete() throws Exception;
}
