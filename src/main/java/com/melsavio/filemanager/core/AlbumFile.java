package com.melsavio.filemanager.core;

import android.text.TextUtils;

import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.misc.IconUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.TaskListener;
import com.melsavio.filepreview.decode.PreviewException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AlbumFile extends ProxyLocalFile {

    public int childCount;
    public String firstChildPath;
    /**
     * When non-null, listChildren reads the stored album list instead of querying the category.
     */
    public String albumPaths;

    public AlbumFile(File file, int childCount, String firstChildPath, int categoryId, String albumPaths) {
        super(file);
        this.directory = true;
        this.childCount = childCount;
        this.firstChildPath = firstChildPath;
        // Built in the form parseAlbum reads, so fromPath can rebuild the album from this url.
        this.url = "album#" + categoryId + "://" + path;
        this.categoryId = categoryId;
        this.albumPaths = albumPaths;
        this.loaded = true;
        this.canRead = true;
        this.canWrite = false;
    }

    public AlbumFile(File file, int childCount, String firstChildPath, int categoryId, String albumPaths, String title) {
        this(file, childCount, firstChildPath, categoryId, albumPaths);
        if (!TextUtils.isEmpty(title)) {
            this.name = title;
        }
    }

    public static AlbumFile parseAlbum(String path) {
        AlbumFile albumFile = null;
        if (path.startsWith("album#")) {
            String newPath;
            int categoryId;
            try {
                newPath = path.substring("album#".length());
                int indexOfLastDot = newPath.indexOf("://");
                if (indexOfLastDot < 1) {
                    return albumFile;
                }
                String albumStr = newPath.substring(0, indexOfLastDot);
                categoryId = Integer.valueOf(albumStr);

                String pathStr = categoryId + "://";
                String fileStr = newPath.substring(pathStr.length());
                if (!TextUtils.isEmpty(fileStr)) {
                    albumFile = new AlbumFile(new File(fileStr), 0, null, categoryId, null);
                }
            } catch (Exception e) {
            }
        }
        return albumFile;

    }

    @Override
    protected void setFile(final File f) {
        super.setFile(f);
        // absolutePath is what getLocalPath returns and what listChildren compares each file's
        // parent with.
        absolutePath = f.getAbsolutePath();
    }

    @Override
    public List<FileSystemObject> listChildren(boolean useRoot) throws Exception {
        List<FileSystemObject> retFiles = new ArrayList<FileSystemObject>();
        if (albumPaths != null) {
            HashSet<String> lp = IconUtils.getAlbumFiles(albumPaths, useRoot);

            HashSet<String> invalidPaths = new HashSet<>();
            for (String path : lp) {
                File f = new File(path);
                if (f.exists()) {
                    // Paths that SafFile.isUnderTree accepts become SafFile; all others become
                    // ProxyLocalFile.
                    FileSystemObject file = SafFile.isUnderTree(f.getPath()) ? new SafFile(f) : new ProxyLocalFile(f);
                    retFiles.add(file);
                } else {
                    invalidPaths.add(path);
                }
            }

            // Missing files are removed from the album store in one call once the loop is done.
            if (invalidPaths.size() > 0) {
                String[] strings = new String[invalidPaths.size()];
                IconUtils.removeFiles(invalidPaths.toArray(strings));
            }
        } else {
            for (String path : IconUtils.queryCategoryFiles(categoryId, useRoot)) {
                String parent = PathUtils.getParentPath(path);
                // Only direct children match: for album /sdcard/DCIM, /sdcard/DCIM/a.jpg passes
                // and /sdcard/DCIM/x/b.jpg does not. Hidden files pass only when useRoot is true.
                if (absolutePath.equals(PathUtils.removeTrailingSeparator(parent))) {
                    File f = new File(path);
                    if (f.exists() && (useRoot || !f.isHidden())) {
                        FileSystemObject file = SafFile.isUnderTree(f.getPath()) ? new SafFile(f) : new ProxyLocalFile(f);
                        retFiles.add(file);
                    }
                }
            }
            // An empty result sets childCount to 0 but leaves firstChildPath as it was.
            childCount = retFiles.size();
            if (childCount > 0) {
                firstChildPath = retFiles.get(0).getPath();
            }
        }
        return retFiles;
    }

    @Override
    public void preCopy(TaskHandle t, TaskListener progressListener) throws Exception {
        if (t != null && t.isCancelled()) {
            return;
        }
        if (!localFile.exists()) {
            throw new PreviewException(ResourceUtils.getString(R.string.error_node_not_exist));
        }
        List<FileSystemObject> list = listChildren(true);
        for (FileSystemObject temp : list) {
            temp.preCopy(t, progressListener);
        }
    }


    @Override
    public FileSystemObject getParent() {
        return new CategoryFolder(categoryId, 0);
    }

    @Override
    public String getLocalPath() {
        return absolutePath;
    }

}
