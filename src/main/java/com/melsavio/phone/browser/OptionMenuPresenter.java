/*
 * Turns menu choices into file actions. onOptionSelected maps each menu id to a helper; several
 * ids from different menus can share one helper. Each helper checks the selection and the target
 * folder, then opens a dialog, fills the clipboard or starts a task through IntentLauncher. The
 * nodes come from the context menu while it is showing and from the FileOperationHelper selection
 * otherwise. The BrowserController supplies the current folder, and ActionModeHandler is told to
 * leave or change selection mode. Failures travel as exceptions to the catch in onOptionSelected
 * and are shown with LogUtils.showAlert.
 */
package com.melsavio.phone.browser;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.Handler;
import android.widget.Toast;

import com.melsavio.filemanager.model.Clipboard;
import com.melsavio.filemanager.model.NavEntry;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.callbacks.FileActionCallback;
import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SafFile;
import com.melsavio.filemanager.dialogs.CleanRecycleDialog;
import com.melsavio.filemanager.dialogs.CompressDialog;
import com.melsavio.filemanager.dialogs.DecompressDialog;
import com.melsavio.filemanager.dialogs.DeleteConfirmDialog;
import com.melsavio.filemanager.dialogs.DialogCloudStopTips;
import com.melsavio.filemanager.dialogs.PropertyDialog;
import com.melsavio.filemanager.dialogs.WifiShareDialog;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.exceptions.CloudStoppedException;
import com.melsavio.filemanager.exceptions.MessageException;
import com.melsavio.filemanager.errors.SelectionException;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.menu.Menu;
import com.melsavio.filemanager.misc.OperationValidator;
import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.FileTypes;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.NetworkUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.SmbServers;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.undo.UndoManager;
import com.melsavio.filepreview.decode.PreviewException;
import com.melsavio.phone.core.NetNeighborItem;
import com.melsavio.phone.dialog.DialogNewFolderorRename;
import com.melsavio.phone.dialog.DialogPhoneContentSort;
import com.melsavio.phone.dialog.NewFileDialog;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phoenix_one.event.SmbItemEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OptionMenuPresenter
    implements FileActionCallback, Menu.OptionMenuListener {
  protected Activity activity;
  /**
   * Set by checkCloudAccess to the entry whose action it refused because an SMB proxy folder had
   * no access.
   */
  public NavEntry pendingOption;
  protected FileOperationHelper selection;
  protected ContextMenuHelper contextMenu;
  protected BrowserController navigator;
  /**
   * Only setMainView assigns this, so it must be called before any action that calls into
   * mainView.
   */
  protected ActionModeHandler mainView;
  /**
   * Kept so that updateCompressName and updateDecompressName can reach the most recently created
   * dialog.
   */
  private CompressDialog compressDialog;
  private DecompressDialog decompressDialog;

  @Override
  public void onNameShared(String filename) {
    if (!(navigator.getCurrentNode() instanceof NetNeighborItem)) {
      // A zero delay still defers handleBack until the current message on this thread's looper has
      // been handled. Nothing is posted while the current node is a NetNeighborItem.
      new Handler()
          .postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  if (activity instanceof MainActivity) {
                    ((MainActivity) activity).handleBack(4);
                  }
                }
              },
              0);
    }
  }

  @Override
  public void onNameCopied(String filename) {}

  /**
   * The primary panel becomes the selection, the secondary panel the navigator and the drawer
   * panel the context menu.
   */
  public OptionMenuPresenter(Activity activity, PanelProvider provider) {
    selection = provider.getPrimaryPanel();
    navigator = provider.getSecondaryPanel();
    contextMenu = provider.getDrawerPanel();
    this.activity = activity;
  }

  public void setMainView(ActionModeHandler mainView) {
    this.mainView = mainView;
  }

  @Override
  public void onOptionSelected(NavEntry entry) {
    try {
      // Null entries and entries not flagged builtin are ignored without error, and ids with no
      // case below do nothing.
      if (entry == null || !entry.builtin) return;

      switch (entry.getId()) {
        case R.id.copy:
        case R.id.phone_home_recent_copy:
        case R.id.phoenix_one_menu_copy:
        case R.id.television_menu_copy:
          copyItems();
          break;
        case R.id.move:
        case R.id.phone_home_recent_move:
        case R.id.phoenix_one_menu_move:
        case R.id.phoenix_one_move:
        case R.id.television_menu_move:
          cutItems(entry);
          break;
        case R.id.paste:
        case R.id.phone_home_recent_paste:
        case R.id.phoenix_one_menu_paste:
        case R.id.television_menu_paste:
          {
            pasteItems(entry);
          }
          break;
        case R.id.recycle:
        case R.id.phone_home_recent_recycle:
        case R.id.phoenix_one_menu_recycle:
        case R.id.television_menu_recycle:
          // recycleItems returns false only when DeviceUtils.isDeviceReady is false. When it
          // returns true, it has already shown a dialog or started the delete task.
          if (recycleItems()) {
            mainView.paste();
          } else {
            // no recycle bin available: fall back to permanent delete
            showActionDialog(entry);
          }
          break;
        case R.id.exit:
        case R.id.exit1:
        case R.id.exit2:
        case R.id.exit3:
        case R.id.phoenix_one_option_menu_cancel:
        case R.id.phoenix_one_menu_cancel:
        case R.id.television_menu_cancel:
        case R.id.television_option_menu_cancel:
        case R.id.phone_home_recent_option_exit:
        case R.id.phone_home_recent_edit_exit:
          // Every exit and cancel id only calls mainView.paste.
          mainView.paste();
          break;
        case R.id.recover:
        case R.id.phoenix_one_recover:
          recoverItems();
          break;
        case R.id.delete:
        case R.id.phoenix_one_delete: {
          showActionDialog(entry);
          break;
        }
        case R.id.phoenix_one_menu_rename:
        case R.id.television_menu_rename:
          tryRename(entry);
          break;
        case R.id.phoenix_one_menu_compress:
        case R.id.television_menu_compress:
          compressSelected();
          break;
        case R.id.rename:
          {
            rename(entry);
          }
          break;
        case R.id.clean_recycle:
        case R.id.phoenix_one_clean_recycle:
          cleanRecycle();
          break;
        case R.id.preview:
          previewItem();
          break;
        case R.id.share:
        case R.id.phone_home_recent_share:
          shareItem();
          break;
        case R.id.add:
          showWifiDialog();
          break;
        case R.id.open:
          openItem();
          break;
        case R.id.property:
          showProperties();
          break;
        case R.id.new_folder:
        case R.id.television_menu_new_folder:
        case R.id.phone_home_recent_new_folder:
        case R.id.phoenix_one_menu_new_folder:
          createNewFolder(entry);
          break;
        case R.id.select_all:
          selectAll();
          break;
        case R.id.refresh:
          refresh();
          break;
        case R.id.new_file:
          createNewFile(entry);
          break;
        case R.id.compress:
          showCompressDialog();
          break;
        case R.id.uncompress:
          showDecompressDialog();
          break;
        case R.id.change_wallpaper:
          IntentLauncher.setWallpaper(activity);
          break;
        case R.id.set_wallpaper:
          setWallpaper();
          break;
        case R.id.display_set:
          IntentLauncher.openDisplaySettings(activity);
          break;
        case R.id.device_info:
          IntentLauncher.openDeviceInfoSettings(activity);
          break;
        case R.id.undo:
          undo();
          break;
        case R.id.open_mode:
          // getSelectedNode throws PreviewException when nothing is selected, and the catch below
          // shows it.
          IntentLauncher.openWithChooser(activity, getSelectedNode());
          break;
        case R.id.sort:
          showSortDialog();
          break;
      }
    } catch (Exception ex) {
      // A CloudStoppedException shows its dialog and is still passed to LogUtils.showAlert. Exceptions
      // other than MessageException and SelectionException are wrapped with the generic
      // option-failed text first.
      if (ex instanceof CloudStoppedException) {
        new DialogCloudStopTips(activity, true).show();
      } else if (!(ex instanceof MessageException)
          && !(ex instanceof SelectionException)) {
        ex =
            AlertInfo.create(
                ex, activity.getString(R.string.error_option_fail), 3);
      }
      // The empty MessageException from checkCloudAccess also arrives here unwrapped.
      LogUtils.showAlert(activity, ex);
    }
  }

  /**
   * Unlike createNewFolder, this does not clear pending state and does not check write permission.
   */
  protected void createNewFile(NavEntry entry) throws Exception {
    OperationValidator.checkTarget(navigator.getCurrentNode());
    checkCloudAccess(navigator.getCurrentNode(), entry);
    new NewFileDialog(activity, navigator, selection).show();
  }

  protected void createNewFolder(NavEntry entry) throws Exception {
    navigator.clearPending();
    // -1 makes checkWritePermission use its default no-write message.
    checkWritePermission(navigator.getCurrentNode(), -1);
    checkCloudAccess(navigator.getCurrentNode(), entry);
    new DialogNewFolderorRename(activity, navigator, selection, false)
        .showDialog();
  }

  /**
   * Only a ProxyLocalFile on an SMB path without access is refused. Any other node, null included,
   * passes. The refusal records the entry and throws an empty MessageException, which stops the
   * caller before it opens any dialog or starts any task.
   */
  private void checkCloudAccess(FileSystemObject node, NavEntry oldEntry)
      throws Exception {
    if (node instanceof ProxyLocalFile
        && PathUtils.isSmbPath(node.getPath())
        && !((ProxyLocalFile) node).hasAccess()) {
      pendingOption = oldEntry;
      throw new MessageException("");
    }
  }

  /**
   * A node taken from a showing context menu is always opened with node.open. A focused node goes
   * to previewItem when isOpenableExternally is true and to node.open otherwise.
   */
  protected void openItem() throws Exception {
    FileSystemObject node = null;
    boolean fromContextMenu = false;

    if (contextMenu != null && contextMenu.isShowing()) {
      node = contextMenu.getSelectedNode();
      fromContextMenu = true;
    } else {
      node = selection.getFocusedNode();
    }

    if ((node instanceof DateFileItem) && !node.isDirectory()) {
      navigator.clearPending();
    }

    if (node == null) {
      throw new PreviewException(
          activity.getString(R.string.error_no_node_selected));
    }

    // Tracking happens before the open is tried, so a failed open is still counted.
    Analytics.trackOpen(navigator.getCurrentNode(), node);

    if (fromContextMenu || (!isOpenableExternally(node))) {
      node.open(activity, navigator);
    } else {
      previewItem();
    }
  }

  /**
   * A null node is ignored. Errors are shown as they are, without the option-failed wrapping of
   * onOptionSelected.
   */
  public void openNode(FileSystemObject node) {
    if (node != null) {
      // Items under the recycle directory are never opened here; they only show the
      // recycle_bin_need_restore toast.
      if (node.getPath().startsWith(StoragePaths.RecycleDir)) {
        Toast.makeText(
                activity, R.string.recycle_bin_need_restore, Toast.LENGTH_SHORT)
            .show();
      } else {
        if ((node instanceof DateFileItem) && !node.isDirectory()) {
          navigator.clearPending();
        }

        try {
          if (isOpenableExternally(node)) {
            // previewItem works on the current selection, not on node.
            previewItem();
          } else {
            node.open(activity, navigator);
          }
        } catch (Exception ex) {
          LogUtils.showAlert(activity, ex);
        }
      }
    }
  }

  public void showWifiDialog() {
    // Without Wi-Fi, an AlertInfo is shown and no dialog opens. Otherwise this presenter is passed
    // to the dialog.
    if (!NetworkUtils.isWifiConnected(activity)) {
      AlertInfo alert = new AlertInfo(
          activity.getString(R.string.error_no_wifi_connected),
          activity.getString(R.string.error_connect_fail),
          3);
      LogUtils.showAlert(activity, alert);
    } else {
      new WifiShareDialog(activity, this, null).show();
    }
  }

  /**
   * Toggles the popup. If it is showing, it is dismissed. If not, an empty selection gets a toast
   * and any other selection is shown in it with a null TaskListener.
   */
  public void previewItem() {
    if (contextMenu.isShowing()) {
      contextMenu.dismiss();
    } else {
      if (selection.isEmpty()) {
        Toast.makeText(
                activity, R.string.error_please_select_something, Toast.LENGTH_SHORT)
            .show();
      } else {
        contextMenu.show(null, selection);
      }
    }
  }

  /**
   * True only for a non-office file that PathUtils calls previewable while no context menu is
   * showing.
   */
  protected boolean isOpenableExternally(FileSystemObject node) {
    return node.getSortType() != FileTypes.FileKind.OFFICEFILE
        && !contextMenu.isShowing()
        && PathUtils.isPreviewable(node);
  }

  protected void shareItem() {
    IntentLauncher.shareFiles(activity, getSelectedNodes());
  }

  /**
   * Takes the node from the same source as openItem and never returns null; a missing node becomes
   * a PreviewException with the no-node text.
   */
  public FileSystemObject getSelectedNode() throws Exception {
    FileSystemObject node = null;

    if (contextMenu != null && contextMenu.isShowing()) {
      node = contextMenu.getSelectedNode();
    } else {
      node = selection.getFocusedNode();
    }

    if (node == null) {
      throw new PreviewException(
          activity.getString(R.string.error_no_node_selected));
    }

    return node;
  }

  /**
   * While the popup shows, this is a one-element list holding the popup's selected node. Otherwise
   * it is the selection's list, or an empty list when selection is null.
   */
  public List<FileSystemObject> getSelectedNodes() {
    List<FileSystemObject> nodes = new ArrayList<>();
    if (contextMenu != null && contextMenu.isShowing()) {
      nodes.add(contextMenu.getSelectedNode());
    } else if (selection != null) {
      nodes = selection.getSelectedNodes();
    }
    return nodes;
  }

  protected void selectAll() {
    selection.selectAll();
    if (!selection.isEmpty()) {
      // Action mode starts only if selectAll actually selected something; in an empty folder it
      // stays off.
      mainView.startAction();
    }
  }

  public void refresh() {
    navigator.reload(true);
  }

  protected void cleanRecycle() {
    new CleanRecycleDialog(activity).show();
    // mainView.paste is called right after show returns, not on the dialog's result.
    mainView.paste();
  }

  /**
   * Uses only the selection, not the context menu. An empty selection gives a toast, and nothing
   * else happens.
   */
  protected void recoverItems() throws Exception {
    if (selection.isEmpty()) {
      Toast.makeText(
              activity, R.string.error_please_select_something, Toast.LENGTH_SHORT)
          .show();
    } else {
      IntentLauncher.startPathTask(activity, selection.getSelectedNodes());
      mainView.paste();
    }
  }

  /**
   * Passes when a showing context menu has a selected node, or when the selection is non-empty.
   * Otherwise it throws SelectionException, which onOptionSelected shows without wrapping.
   */
  void ensureSelection() throws SelectionException {
    if ((contextMenu == null
            || !contextMenu.isShowing()
            || contextMenu.getSelectedNode() == null)
        && (selection == null || selection.isEmpty())) {
      throw new SelectionException(
          activity.getString(R.string.error_please_select_something));
    }
  }

  /**
   * Each check can throw before the DeleteConfirmDialog opens, in this order: the selection check,
   * the checkAllowed refusal for code 3, then the cloud-access refusal for the current folder.
   */
  protected void showActionDialog(NavEntry oldEntry) throws Exception {
    ensureSelection();
    navigator.clearPending();
    List<FileSystemObject> selected = getSelectedNodes();
    OperationValidator.checkAllowed(selected, 3);
    checkCloudAccess(navigator.getCurrentNode(), oldEntry);
    new DeleteConfirmDialog(activity, selected, contextMenu)
        .show();
    mainView.paste();
  }

  /**
   * If the device is not ready, this returns false at once and checks nothing. Otherwise the
   * branch is chosen from getSelectedNode alone, not from every node in selected. A DateFileItem
   * or a remote node gets the confirmation dialog. A local node starts the delete task directly,
   * and onDismiss then closes the popup if it is showing.
   */
  protected boolean recycleItems() throws Exception {
    boolean done = false;

    if (DeviceUtils.isDeviceReady()) {
      ensureSelection();
      List<FileSystemObject> selected = getSelectedNodes();
      OperationValidator.checkAllowed(selected, 3);
      FileSystemObject node = getSelectedNode();
      if (node instanceof DateFileItem || PathUtils.isRemote(node)) {
        new DeleteConfirmDialog(activity, selected, contextMenu)
            .show();
      } else {
        IntentLauncher.startDeleteTask(activity, selected);
        contextMenu.onDismiss();
      }
      mainView.paste();

      done = true;
    }

    return done;
  }

  /**
   * The Del key on one item: a remote item asks first, a local one goes to the recycle bin as
   * recycleItems does.
   */
  public void delete(FileSystemObject node) {
    try {
      List<FileSystemObject> nodes = new ArrayList<>();
      nodes.add(node);
      OperationValidator.checkAllowed(nodes, 3);
      // A device that is not ready also goes through the confirmation dialog, so a single item
      // always either asks first or goes to the delete task.
      if (!DeviceUtils.isDeviceReady() || node instanceof DateFileItem || PathUtils.isRemote(node)) {
        new DeleteConfirmDialog(activity, nodes, contextMenu).show();
      } else {
        IntentLauncher.startDeleteTask(activity, nodes);
      }
    } catch (Exception ex) {
      // Errors here, including checkAllowed refusals, are shown as they are.
      LogUtils.showAlert(activity, ex);
    }
  }

  /**
   * More than one node throws the tv_content_rename_fail PreviewException. Zero nodes falls
   * through to rename, whose getSelectedNode then throws.
   */
  private void tryRename(NavEntry oldEntry) throws Exception {
    navigator.clearPending();
    List<FileSystemObject> selected = getSelectedNodes();
    if (selected.size() > 1) {
      throw new PreviewException(
          activity.getString(R.string.tv_content_rename_fail));
    } else {
      rename(oldEntry);
    }
  }

  /**
   * An expanded node is refused first. The cloud check looks at the current folder, not the node.
   * The same dialog class as createNewFolder is opened, with the flag true here and false there.
   */
  protected void rename(NavEntry oldEntry) throws Exception {
    FileSystemObject node = getSelectedNode();
    navigator.clearPending();
    if (node.isExpanded()) {
      throw new PreviewException(
          activity.getString(R.string.error_node_cant_rename));
    }
    OperationValidator.checkTarget(node);
    checkCloudAccess(navigator.getCurrentNode(), oldEntry);
    new DialogNewFolderorRename(activity, navigator, selection, true)
        .showDialog();
  }

  /**
   * The nodes checked and clipped always come from selection, even when ensureSelection passed
   * only because of the context menu. checkAllowed gets 2 here and 1 in copyItems.
   */
  protected void cutItems(NavEntry oldEntry) throws Exception {
    ensureSelection();
    navigator.clearPending();
    OperationValidator.checkAllowed(selection.getSelectedNodes(), 2);
    checkCloudAccess(navigator.getCurrentNode(), oldEntry);
    // Inside a SAF tree, the clipboard gets new objects rebuilt from each path with createFromPath
    // instead of the selected instances.
    if (SafFile.isUnderTree(navigator.getCurrentNode().getPath())) {
      List<FileSystemObject> clip = new ArrayList<>();
      for (FileSystemObject fo : selection.getSelectedNodes()) {
        clip.add(FileSystemObject.createFromPath(fo.getPath()));
      }
      Clipboard.setItems(clip, Clipboard.ClipOperation.OP_MOVE);
    } else {
      Clipboard.setItems(selection.getSelectedNodes(), Clipboard.ClipOperation.OP_MOVE);
    }
    Toast.makeText(activity, R.string.cut_suc, Toast.LENGTH_SHORT).show();

    // When action mode holds a selection, finishAction runs first and then selectAll.
    if (mainView.hasSelection()) {
      mainView.finishAction();
      mainView.selectAll();
    }
  }

  /**
   * Unlike cutItems, there is no cloud-access check and nothing is rebuilt for SAF trees.
   */
  protected void copyItems() throws Exception {
    ensureSelection();
    navigator.clearPending();
    OperationValidator.checkAllowed(selection.getSelectedNodes(), 1);
    Clipboard.setItems(selection.getSelectedNodes(), Clipboard.ClipOperation.OP_COPY);
    Toast.makeText(activity, R.string.copy_suc, Toast.LENGTH_SHORT).show();
    if (mainView.hasSelection()) {
      mainView.finishAction();
      mainView.selectAll();
    }
  }

  /**
   * An empty clipboard only shows a toast. Otherwise the current folder must pass, in order, the
   * write check, the cloud check, checkTarget and, when its category id is above 0, checkCategory.
   * Only then is the selection reset and the paste task started into that folder.
   */
  protected void pasteItems(NavEntry oldEntry) throws Exception {
    navigator.clearPending();
    if (Clipboard.isEmpty()) {
      Toast.makeText(
              activity, R.string.error_empty_clipboard, Toast.LENGTH_SHORT)
          .show();
    } else {
      checkPasteTarget(navigator.getCurrentNode());
      checkCloudAccess(navigator.getCurrentNode(), oldEntry);
      OperationValidator.checkTarget(navigator.getCurrentNode());
      if (navigator.getCurrentNode().getCategoryId() > 0) {
        OperationValidator.checkCategory(
            activity, navigator.getCurrentNode().getCategoryId());
      }

      if (selection != null) {
        selection.reset();
      }

      IntentLauncher.startPasteTask(activity, navigator.getCurrentNode());
      mainView.invertSelection();
    }
  }

  /**
   * A null or unwritable node throws PreviewException. A resourceId of 0 or less uses the default
   * no-write text; createNewFolder's -1 gives that default.
   */
  private void checkWritePermission(FileSystemObject node, int resourceId)
      throws Exception {
    if (node == null || !node.canWrite()) {
      if (resourceId <= 0) {
        resourceId = R.string.error_no_write_permission;
      }

      throw new PreviewException(ResourceUtils.getString(resourceId));
    }
  }

  /**
   * A CategoryFolder only changes the message. It is refused only when canWrite is also false.
   */
  private void checkPasteTarget(FileSystemObject node) throws Exception {
    int i = -1;
    if (node instanceof CategoryFolder) {
      i = R.string.error_category_can_not_paste;
    }
    checkWritePermission(node, i);
  }

  private void compressSelected() throws Exception {
    showCompressDialog();
  }

  /**
   * checkAllowed with code 4 runs before the empty test, so an empty or null list opens no dialog
   * and leaves compressDialog unchanged.
   */
  protected void showCompressDialog() throws Exception {
    navigator.clearPending();
    List<FileSystemObject> selected = selection.getSelectedNodes();
    OperationValidator.checkAllowed(selected, 4);
    if (selected != null && selected.size() > 0) {
      compressDialog =
          new CompressDialog(
              activity,
              activity.getString(R.string.create_compress),
              selected);
      compressDialog.show();
    }
  }

  /**
   * checkAllowed looks at the whole selection, but the dialog gets only getSelectedNode, which
   * throws when there is none.
   */
  protected void showDecompressDialog() throws Exception {
    navigator.clearPending();
    List<FileSystemObject> selected = selection.getSelectedNodes();
    OperationValidator.checkAllowed(selected, 4);
    decompressDialog =
        new DecompressDialog(
            activity,
            activity.getString(R.string.create_decompress),
            getSelectedNode());
    decompressDialog.show();
  }

  /**
   * Does nothing until a compress dialog has been created.
   */
  public void updateCompressName(String compressName) {
    if (compressDialog != null) {
      compressDialog.setName(compressName);
    }
  }

  public void updateDecompressName(String dir) {
    if (decompressDialog != null) {
      decompressDialog.setPath(dir);
    }
  }

  /**
   * A DateFileItem and any non-image file get a toast and no change. An image's stream is handed
   * to WallpaperManager. Any exception, a missing selection included, is wrapped with the
   * set-wallpaper-failed text. The finally block closes the stream if one was opened, and a failed
   * close is only printed.
   */
  protected void setWallpaper() {
    InputStream is = null;
    try {
      FileSystemObject node = getSelectedNode();
      if (node instanceof DateFileItem) {
        Toast.makeText(
                activity, R.string.smb_set_wallpaper_failed, Toast.LENGTH_SHORT)
            .show();
      } else {
        if (PathUtils.isImage(node)) {
          is = node.openInputStream();

          WallpaperManager wallpaperManager =
              WallpaperManager.getInstance(activity);
          wallpaperManager.setStream(is);

          Toast.makeText(activity, R.string.set_wallpaper_suc, Toast.LENGTH_SHORT)
              .show();
        } else {
          Toast.makeText(
                  activity, R.string.error_set_wallpaper_fail, Toast.LENGTH_SHORT)
              .show();
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      ex =
          AlertInfo.create(
              ex,
              activity.getString(R.string.error_set_wallpaper_fail),
              3);
      LogUtils.showAlert(activity, ex);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void showSortDialog() {
    new DialogPhoneContentSort(activity, selection, navigator).show();
  }

  /**
   * Shows the selected nodes when the first one is non-null and enabled. Otherwise it falls back
   * to the current folder if that folder is enabled, and does nothing when neither holds.
   */
  protected void showProperties() {
    List<FileSystemObject> selected = getSelectedNodes();
    if (selected != null
        && selected.size() > 0
        && selected.get(0) != null
        && selected.get(0).enabled) {
      PropertyDialog dialog = new PropertyDialog(activity, selected, null);
      dialog.setNavigator(navigator);
      dialog.show();
    } else {
      if (navigator != null
          && navigator.getCurrentNode() != null
          && navigator.getCurrentNode().enabled) {
        List<FileSystemObject> node = new ArrayList<>();
        node.add(navigator.getCurrentNode());
        PropertyDialog dialog = new PropertyDialog(activity, node, null);
        dialog.setNavigator(navigator);
        dialog.show();
      }
    }
  }

  public void clearSelection() {
    selection.clearSelection();
  }

  /**
   * An empty undo stack does nothing. The popped entry is not pushed back here when its undo
   * throws; the error is shown with the option-failed text.
   */
  public void undo() {
    UndoManager.Undoable undoable = UndoManager.pop();
    if (undoable != null) {
      try {
        undoable.undo(activity);
      } catch (Exception e) {
        e.printStackTrace();
        LogUtils.showAlert(
            activity, AlertInfo.create(e, activity.getString(R.string.error_option_fail), 3));
      }
    }
  }

  /**
   * Returns true only when action mode had a selection and finishAction was called.
   */
  public boolean dismissOpenMenu() {
    boolean isOpenMenuDismiss = false;
    if (mainView.hasSelection()) {
      mainView.finishAction();
      isOpenMenuDismiss = true;
    }
    return isOpenMenuDismiss;
  }

  @Override
  public void onFileAction(
      DateFileItem fsObjectUpdatedScan, boolean add, String msg) {
    if (activity instanceof MainActivity) {
      MainActivity activity = (MainActivity) this.activity;
      // An SmbItemEvent is posted only when the fragment switcher's type is 5 and the current node
      // is a NetNeighborItem. The add or update step below runs in every case.
      if (activity.fragmentSwitcher.getCurrentType() == 5
          && navigator.getCurrentNode() instanceof NetNeighborItem) {
        EventBus.getInstance().post(new SmbItemEvent(fsObjectUpdatedScan));
      }
    }

    if (add) {
      // An added item is put into the selection model and the navigator reloads with false only
      // when resolveLocation's x is above 0. refresh, by contrast, reloads with true.
      if (SmbServers.resolveLocation(activity, fsObjectUpdatedScan).x > 0) {
        List<FileSystemObject> newNodes = new ArrayList<FileSystemObject>();
        newNodes.add(fsObjectUpdatedScan);
        selection.addNodes(newNodes);
        navigator.reload(false);
      }
    } else {
      // A change that is not an add updates the existing node in place through
      // navigator.updateNode.
      notifyNodeChanged(fsObjectUpdatedScan);
    }
  }

  private void notifyNodeChanged(DateFileItem fsObjectUpdatedScan) {
    navigator.updateNode(fsObjectUpdatedScan, true);
  }
}
