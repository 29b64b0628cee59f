/*
 * Connects the seven view fields of a ContentDoubleListHolder to an item layout through
 * ButterKnife's Finder, and hands back an Unbinder. bind only builds the unbinder, and its
 * constructor does all lookups at once. unbind later nulls every field and the target, and it may
 * run at most once.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.phoenixos.R;

public class ContentDoubleListHolder$$ViewBinder<T extends ContentDoubleListHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new DoubleListUnbinder<>(target, finder, source);
  }

  /**
   * Keeps the bound holder until unbind, and a null target marks the bindings as cleared.
   */
  protected static class DoubleListUnbinder<T extends ContentDoubleListHolder> implements Unbinder {
    protected T target;

    protected DoubleListUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup is required, so the layout must contain all seven ids with the stated view
      // types. Otherwise findRequiredViewAsType fails with the quoted field name.
      target.iconImg = finder.findRequiredViewAsType(source, R.id.icon_img, "field 'iconImg'", ImageView.class);
      target.isSelectRb = finder.findRequiredViewAsType(source, R.id.is_select_rb, "field 'isSelectRb'", RadioButton.class);
      target.imgContainer = finder.findRequiredViewAsType(source, R.id.img_container, "field 'imgContainer'", FrameLayout.class);
      target.nameText = finder.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
      target.sizeText = finder.findRequiredViewAsType(source, R.id.size_text, "field 'sizeText'", TextView.class);
      target.timeText = finder.findRequiredViewAsType(source, R.id.time_text, "field 'timeText'", TextView.class);
      target.mImageStroke = finder.findRequiredViewAsType(source, R.id.image_stroke, "field 'mImageStroke'", FrameLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Calling unbind twice throws here, because the first call left the target null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.iconImg = null;
      target.isSelectRb = null;
      target.imgContainer = null;
      target.nameText = null;
      target.sizeText = null;
      target.timeText = null;
      // Every field set in the constructor is nulled here, so adding a view means touching both
      // lists.
      target.mImageStroke = null;

      // Clearing the reference releases the holder and makes any later unbind throw.
      this.target = null;
    }
  }
}
