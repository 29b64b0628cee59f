/*
 * Connects the view fields of a ContentAlbumVideoHolder to the views of an item layout through
 * ButterKnife's Finder, and returns an Unbinder that later clears them. bind only creates the
 * unbinder, and its constructor does every lookup at once. The unbinder then holds the target
 * until unbind releases it, which may happen once per binding.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.PEditTextName;

public class ContentAlbumVideoHolder$$ViewBinder<T extends ContentAlbumVideoHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new AlbumVideoUnbinder<>(target, finder, source);
  }

  /**
   * The target stays set from construction until unbind, and a null target means the bindings were
   * already released.
   */
  protected static class AlbumVideoUnbinder<T extends ContentAlbumVideoHolder> implements Unbinder {
    protected T target;

    protected AlbumVideoUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required, so a missing id or a view of another type makes
      // findRequiredViewAsType fail with the quoted field description. The layout must therefore
      // hold all six ids.
      target.iconImg = finder.findRequiredViewAsType(source, R.id.icon_img, "field 'iconImg'", ImageView.class);
      target.isSelectRb = finder.findRequiredViewAsType(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
      target.iconImgRoot = finder.findRequiredViewAsType(source, R.id.icon_img_root, "field 'iconImgRoot'", LinearLayout.class);
      target.nameText = finder.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
      target.fileNameEdit = finder.findRequiredViewAsType(source, R.id.file_name_edit, "field 'fileNameEdit'", PEditTextName.class);
      target.container = finder.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds the target already null and throws instead of doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.iconImg = null;
      target.isSelectRb = null;
      target.iconImgRoot = null;
      target.nameText = null;
      target.fileNameEdit = null;
      target.container = null;

      // Dropping the reference releases the holder and arms the double-unbind check above.
      this.target = null;
    }
  }
}
