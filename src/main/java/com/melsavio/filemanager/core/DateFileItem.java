package com.melsavio.filemanager.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.dialogs.OperationDialog;
import com.melsavio.filemanager.dialogs.PasteErrorDialog;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.shared.SmbFileEntry;
import com.melsavio.filemanager.shared.SmbServers;
import com.melsavio.filemanager.tasks.TaskListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * A workgroup, server, share, folder or file on an SMB network, over jcifs's SmbFile. It shows
 * the date it was changed rather than its size. Its path is the smb:// URL, a folder's ending
 * with "/".
 */
public class DateFileItem extends FileSystemObject {
    protected SmbFile smbFile;
    /**
     * One of the recent folders (SmbRecentManager), listed in their own group.
     */
    public boolean isRecent;
    /**
     * The row may be removed from its list (recent folders).
     */
    public boolean deletable;

    /**
     * Reads the file's attributes, which is a request to the server unless jcifs has them from a
     * listing.
     */
    public DateFileItem(SmbFile file) throws SmbException {
        setSmbFile(file);
    }

    public DateFileItem(SmbFile file, boolean isRecent) throws SmbException {
        this(file);
        this.isRecent = isRecent;
        this.deletable = isRecent;
    }

    /**
     * No request is made: a URL ending with "/" counts as a folder, and the rest is learnt when
     * the item is listed or opened.
     */
    public DateFileItem(String smbUrl) {
        checked = true;
        path = smbUrl;
        url = smbUrl;
        name = PathUtils.getFileName(smbUrl);
        directory = smbUrl.endsWith("/");
        exists = true;
        try {
            smbFile = toSmbFile(smbUrl);
            parentPath = smbFile.getParent();
        } catch (MalformedURLException e) {
            exists = false;
        }
        updateKind();
    }

    /**
     * Credentials saved for the server or share (SmbServers) go with it; else it is a guest.
     */
    public static SmbFile toSmbFile(String path) throws MalformedURLException {
        SmbFile raw = new SmbFile(path);
        NtlmPasswordAuthentication auth = SmbServers.buildAuth(raw.getShare(), raw.getServer(), raw.getPath());
        return auth == null ? raw : new SmbFile(path, auth);
    }

    private void setSmbFile(SmbFile file) throws SmbException {
        checked = true;
        exists = file.exists();
        directory = exists ? file.isDirectory() : file.getPath().endsWith("/");
        smbFile = file;
        path = file.getPath();
        if (directory && !path.endsWith("/")) {
            path += "/";
        }
        url = path;
        parentPath = file.getParent();
        name = file instanceof SmbFileEntry ? ((SmbFileEntry) file).getLabel()
                : PathUtils.removeTrailingSeparator(file.getName());
        hidden = name.startsWith(".") || name.endsWith("$");
        modifiedTime = exists ? file.lastModified() : 0;
        size = exists && !directory ? file.length() : 0;
        updateKind();
    }

    private void updateKind() {
        sortType = directory ? FileTypes.FileKind.FOLDER : FileTypes.getFileKind(name);
        displayTitle = name;
        updateIcon();
    }

    public SmbFile getSmbFile() {
        return smbFile;
    }

    private NtlmPasswordAuthentication getAuth() {
        return (NtlmPasswordAuthentication) smbFile.getPrincipal();
    }

    /**
     * A server: it lists shares.
     */
    public boolean isHost() {
        return smbFile != null && smbFile.getServer() != null && smbFile.getShare() == null;
    }

    /**
     * The network, a workgroup or a server: it lists servers or shares, in the order they come.
     */
    public boolean isFixedOrder() {
        return smbFile == null || smbFile.getShare() == null;
    }

    /**
     * The server's address; a name is looked up, which jcifs keeps once done.
     */
    public String getIp() {
        String server = smbFile.getServer();
        try {
            return UniAddress.getByName(server).getHostAddress();
        } catch (UnknownHostException e) {
            return server;
        }
    }

    /**
     * The share's name, or the server's for a server: the key of its alias.
     */
    public String getBaseName() {
        if (smbFile == null) {
            return name;
        }
        return smbFile.getShare() != null ? smbFile.getShare() : smbFile.getServer();
    }

    /**
     * Workgroups, servers and shares have no date.
     */
    public boolean hasThumbnail() {
        return modifiedTime > 0;
    }

    public String getDateText() {
        return PathUtils.formatDate(modifiedTime);
    }

    @Override
    public void load() throws Exception {
        smbFile.createNewFile();
    }

    @Override
    public InputStream openInputStream() throws Exception {
        return smbFile.getInputStream();
    }

    @Override
    public OutputStream openOutputStream() throws Exception {
        return smbFile.getOutputStream();
    }

    @Override
    public int getViewTypeId() {
        return 0;
    }

    @Override
    public int getMinItems() {
        return 0;
    }

    @Override
    public int getSpanCount() {
        return -1;
    }

    @Override
    public int getMaxItems() {
        return -1;
    }

    @Override
    public View createViewHolder(Context c, ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
    }

    /**
     * Moves: the copy is made, then the source deleted.
     */
    @Override
    public void copyTo(FileSystemObject target, OperationDialog.OperationListener opListener, TaskHandle h,
                       TaskListener progressListener, PasteErrorDialog.OptionListener optionListener) throws Exception {
        moveTo(target, opListener, h, progressListener, true, optionListener);
    }

    /**
     * Deletes, folders with what they hold.
     */
    @Override
    public void preCopy(TaskHandle t, TaskListener progressListener) throws Exception {
        if (t != null && t.isCancelled()) {
            return;
        }
        smbFile.delete();
    }

    /**
     * Copies, and with deleteOnExit moves; a move to a new name on the same share is a rename on
     * the server.
     */
    @Override
    public void moveTo(FileSystemObject target, OperationDialog.OperationListener opListener, TaskHandle h,
                       TaskListener progressListener, boolean deleteOnExit,
                       PasteErrorDialog.OptionListener optionListener) throws Exception {
        if (deleteOnExit && target instanceof DateFileItem) {
            SmbFile dest = ((DateFileItem) target).smbFile;
            if (!dest.exists() && smbFile.getServer().equals(dest.getServer())
                    && smbFile.getShare() != null && smbFile.getShare().equals(dest.getShare())) {
                smbFile.renameTo(dest);
                return;
            }
        }
        copyRecursive(target, opListener, h, progressListener, deleteOnExit, optionListener);
    }

    /**
     * With includeHidden false, names starting with "." and hidden shares ("C$") are left out.
     */
    @Override
    public List<FileSystemObject> listChildren(boolean includeHidden) throws Exception {
        SmbFile dir = smbFile;
        if (!dir.getPath().endsWith("/")) {
            dir = new SmbFile(dir.getPath() + "/", getAuth());
        }
        List<FileSystemObject> children = new ArrayList<>();
        for (SmbFile child : dir.listFiles()) {
            DateFileItem item = new DateFileItem(child);
            if (includeHidden || !item.isHidden()) {
                children.add(item);
            }
        }
        return children;
    }

    @Override
    public void rename(String text) throws Exception {
        SmbFile renamed = new SmbFile(smbFile.getParent() + text + (directory ? "/" : ""), getAuth());
        smbFile.renameTo(renamed);
        setSmbFile(renamed);
    }

    @Override
    public void createFolder() throws Exception {
        smbFile.mkdir();
    }

    /**
     * Creates the folder with any missing parents.
     */
    @Override
    public void delete() throws Exception {
        smbFile.mkdirs();
    }
}
