/*
 * Connects ten view fields of a ContentListHolder to a list-row layout through ButterKnife's
 * Finder, and returns an Unbinder. The constructor does every lookup at once, and two of the views
 * must be of the app's own PTextViewCantDrag and PEditTextName types. unbind nulls each field and
 * the target, and it may run at most once per binding.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.filemanager.views.PTextViewCantDrag;

public class ContentListHolder$$ViewBinder<T extends ContentListHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new ListUnbinder<>(target, finder, source);
  }

  /**
   * The holder stays referenced until unbind, and afterwards the null target marks the bindings as
   * cleared.
   */
  protected static class ListUnbinder<T extends ContentListHolder> implements Unbinder {
    protected T target;

    protected ListUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required. The layout must contain all ten ids with matching types, or
      // findRequiredViewAsType fails with the quoted field name.
      target.icon = finder.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
      target.isSelectRb = finder.findRequiredViewAsType(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
      // The name view is requested as PTextViewCantDrag, so a plain TextView under this id would
      // fail the type check.
      target.fileName = finder.findRequiredViewAsType(source, R.id.file_name, "field 'fileName'", PTextViewCantDrag.class);
      target.fileNameEdit = finder.findRequiredViewAsType(source, R.id.file_name_edit, "field 'fileNameEdit'", PEditTextName.class);
      target.fileNameContainer = finder.findRequiredViewAsType(source, R.id.file_name_container, "field 'fileNameContainer'", LinearLayout.class);
      target.fileDate = finder.findRequiredViewAsType(source, R.id.file_date, "field 'fileDate'", TextView.class);
      target.fileSize = finder.findRequiredViewAsType(source, R.id.file_size, "field 'fileSize'", TextView.class);
      target.fileType = finder.findRequiredViewAsType(source, R.id.file_type, "field 'fileType'", TextView.class);
      target.fileItemLayout = finder.findRequiredViewAsType(source, R.id.file_item_layout, "field 'fileItemLayout'", LinearLayout.class);
      target.fileItemRoot = finder.findRequiredViewAsType(source, R.id.file_item_root, "field 'fileItemRoot'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds the null target left by the first and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // The nulled fields mirror the ones bound in the constructor, so any added view needs an
      // entry in both places.
      target.icon = null;
      target.isSelectRb = null;
      target.fileName = null;
      target.fileNameEdit = null;
      target.fileNameContainer = null;
      target.fileDate = null;
      target.fileSize = null;
      target.fileType = null;
      target.fileItemLayout = null;
      target.fileItemRoot = null;

      // Releasing the target lets the holder go and makes later unbind calls throw.
      this.target = null;
    }
  }
}
