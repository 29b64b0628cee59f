/*
 * Wraps a PopupMenu anchored to one view and feeds it from a FileOperationHelper selection. show
 * builds the node list and start position and passes them to the popup. The other methods forward
 * to that same popup, and onDismiss closes it only while it is showing.
 */
package com.melsavio.phone.browser;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.menu.Menu;
import com.melsavio.filemanager.menu.PopupMenu;
import com.melsavio.filemanager.tasks.TaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ContextMenuHelper
    implements Menu.MenuCallback {
  Activity activity;

  PopupMenu menu;

  public ContextMenuHelper(Activity activity, View anchor) {
    this.activity = activity;
    menu = new PopupMenu(activity, anchor);
  }

  public void setListener(Menu.OptionMenuListener listener) {
    menu.setListener(listener);
  }

  public boolean isShowing() {
    return menu.isShowing();
  }

  public void dismiss() {
    menu.dismiss();
  }

  /**
   * With one selected item, the list holds every model node of that item's sort type, itself
   * included, in model order, and pos is the item's place in it: model [a.jpg, b.txt, c.jpg] with
   * c.jpg selected gives [a.jpg, c.jpg] and pos 1. Several items follow the index set's order and
   * keep pos 0. An empty selection shows nothing.
   */
  public void show(TaskListener listener, FileOperationHelper selection) {
    List<FileSystemObject> nodes = new ArrayList<>();
    Set<Integer> indices = selection.getSelectedIndices();
    List<FileSystemObject> allOnModel = selection.getNodes();
    int pos = 0;

    if (!selection.isEmpty()) {
      if (selection.getSelectionCount() == 1) {

        FileSystemObject sentinel = allOnModel.get(indices.iterator().next());

        // show the selected node together with all nodes of the same group
        for (FileSystemObject node : allOnModel) {
          if (node.equals(sentinel)) {
            nodes.add(node);
          } else if (node.getSortType().equals(sentinel.getSortType())) {
            nodes.add(node);
          }
        }

        pos = nodes.indexOf(sentinel);
      } else {
        for (Integer index : indices) {
          nodes.add(allOnModel.get(index));
        }
      }

      menu.show(nodes, new Point(0, 0), listener, pos);
    }
  }

  public FileSystemObject getSelectedNode() {
    return menu.getSelectedNode();
  }

  @Override
  public void onDismiss() {
    if (isShowing()) {
      menu.close();
    }
  }
}
