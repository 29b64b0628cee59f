/*
 * Wires ContentSimpleListHolder's seven view fields to views in a row layout and clears them
 * again. bind returns an unbinder whose constructor looks up each field by its layout id and type,
 * and whose unbind sets the same fields back to null. Both lists must stay in step with the
 * holder's BindView fields.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.filemanager.views.PTextViewCantDrag;

public class ContentSimpleListHolder$$ViewBinder<T extends ContentSimpleListHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new HolderUnbinder<>(target, finder, source);
  }

  protected static class HolderUnbinder<T extends ContentSimpleListHolder> implements Unbinder {
    protected T target;

    protected HolderUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required, so a missing id or a view of another type fails here, and the
      // quoted field name is used in the error.
      target.icon = finder.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
      target.isSelectRb = finder.findRequiredViewAsType(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
      target.fileName = finder.findRequiredViewAsType(source, R.id.file_name, "field 'fileName'", PTextViewCantDrag.class);
      target.fileNameEdit = finder.findRequiredViewAsType(source, R.id.file_name_edit, "field 'fileNameEdit'", PEditTextName.class);
      target.fileNameContainer = finder.findRequiredViewAsType(source, R.id.file_name_container, "field 'fileNameContainer'", LinearLayout.class);
      target.fileItemLayout = finder.findRequiredViewAsType(source, R.id.file_item_layout, "field 'fileItemLayout'", LinearLayout.class);
      target.fileItemRoot = finder.findRequiredViewAsType(source, R.id.file_item_root, "field 'fileItemRoot'", LinearLayout.class);
    }

    @Override public void unbind() {
      T target = this.target;
      // A second unbind throws, because target is set to null on the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.icon = null;
      target.isSelectRb = null;
      target.fileName = null;
      target.fileNameEdit = null;
      target.fileNameContainer = null;
      target.fileItemLayout = null;
      target.fileItemRoot = null;

      this.target = null;
    }
  }
}
