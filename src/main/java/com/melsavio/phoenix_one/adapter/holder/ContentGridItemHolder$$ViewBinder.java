/*
 * Connects five view fields of a ContentGridItemHolder to an item layout with ButterKnife's
 * Finder, and returns an Unbinder. The unbinder's constructor does every lookup. unbind nulls
 * those fields and its own target, and it may be called once per binding.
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

public class ContentGridItemHolder$$ViewBinder<T extends ContentGridItemHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new GridItemUnbinder<>(target, finder, source);
  }

  /**
   * Holds the bound holder, and a null value means unbind already ran.
   */
  protected static class GridItemUnbinder<T extends ContentGridItemHolder> implements Unbinder {
    protected T target;

    protected GridItemUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // All five lookups are required, so a missing id or wrong view type makes
      // findRequiredViewAsType fail with the quoted field name.
      target.iconImg = finder.findRequiredViewAsType(source, R.id.icon_img, "field 'iconImg'", ImageView.class);
      target.isSelectRb = finder.findRequiredViewAsType(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
      target.iconImgRoot = finder.findRequiredViewAsType(source, R.id.icon_img_root, "field 'iconImgRoot'", LinearLayout.class);
      target.nameText = finder.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
      target.container = finder.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A repeated unbind hits the null target left by the first call and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.iconImg = null;
      target.isSelectRb = null;
      target.iconImgRoot = null;
      target.nameText = null;
      target.container = null;

      // Nulling the target releases the holder and arms the check above.
      this.target = null;
    }
  }
}
