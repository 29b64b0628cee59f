/*
 * Binds the views of a FragmentPhoneContent by id and releases them again. bind hands off to
 * createUnbinder. The constructor of BoundFieldsUnbinder assigns each view field of the fragment
 * from the source view, and its unbind sets those same fields back to null. The fragment keeps the
 * returned unbinder and calls unbind when its view is destroyed. From then on, the view fields it
 * reads are null.
 */
package com.melsavio.phone.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.phone.views.PRecyclerView;

/**
 * Used through the ViewBinder interface. The unbinder that bind returns is also the object that
 * did the binding.
 */
public class FragmentPhoneContent$$ViewBinder<T extends FragmentPhoneContent> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return createUnbinder(finder, target, source);
  }

  /**
   * A separate factory method, so a subclass can return its own unbinder and keep bind as it is.
   */
  public Unbinder createUnbinder(Finder finder, T target, Object source) {
    return new BoundFieldsUnbinder<>(target, finder, source);
  }

  /**
   * Holds the bound fragment between bind and unbind. target is non-null exactly while the
   * bindings are live.
   */
  protected static class BoundFieldsUnbinder<T extends FragmentPhoneContent> implements Unbinder {
    protected T target;

    protected BoundFieldsUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup searches source for the id and casts the view to the given class. The quoted
      // string names the field in the error a required lookup raises when the view is absent.
      target.nameText = finder.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
      target.name = finder.findRequiredViewAsType(source, R.id.name, "field 'name'", LinearLayout.class);
      target.sepNameDate = finder.findRequiredViewAsType(source, R.id.sep_name_date, "field 'sepNameDate'", DragLineImageView.class);
      target.dateText = finder.findRequiredViewAsType(source, R.id.date_text, "field 'dateText'", TextView.class);
      target.date = finder.findRequiredViewAsType(source, R.id.date, "field 'date'", LinearLayout.class);
      target.sepDateSize = finder.findRequiredViewAsType(source, R.id.sep_date_size, "field 'sepDateSize'", DragLineImageView.class);
      target.sizeText = finder.findRequiredViewAsType(source, R.id.size_text, "field 'sizeText'", TextView.class);
      target.size = finder.findRequiredViewAsType(source, R.id.size, "field 'size'", LinearLayout.class);
      target.sepSizeType = finder.findRequiredViewAsType(source, R.id.sep_size_type, "field 'sepSizeType'", DragLineImageView.class);
      target.typeText = finder.findRequiredViewAsType(source, R.id.type_text, "field 'typeText'", TextView.class);
      target.type = finder.findRequiredViewAsType(source, R.id.type, "field 'type'", LinearLayout.class);
      target.mNodeListTitle = finder.findRequiredViewAsType(source, R.id.node_list_title, "field 'mNodeListTitle'", LinearLayout.class);
      // line is looked up without a class, so it stays a plain View.
      target.line = finder.findRequiredView(source, R.id.line, "field 'line'");
      target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.refresh_container, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
      target.mContentRecycler = finder.findRequiredViewAsType(source, R.id.content_recycler, "field 'mContentRecycler'", PRecyclerView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A cleared target means unbind already ran, so a second call fails loudly instead of doing
      // nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Every field assigned in the constructor is reset, so the fragment keeps no references into
      // a destroyed view hierarchy.
      target.nameText = null;
      target.name = null;
      target.sepNameDate = null;
      target.dateText = null;
      target.date = null;
      target.sepDateSize = null;
      target.sizeText = null;
      target.size = null;
      target.sepSizeType = null;
      target.typeText = null;
      target.type = null;
      target.mNodeListTitle = null;
      target.line = null;
      target.mSwipeRefreshLayout = null;
      target.mContentRecycler = null;

      this.target = null;
    }
  }
}
