/*
 * Connects the content fragment to the views of its inflated layout. bind returns a holder whose
 * constructor assigns each required view to the matching fragment field. The holder's unbind sets
 * the same fields back to null. Binding must happen before the fragment touches any of these
 * fields, and unbind may run only once per holder.
 */
package com.melsavio.phoenix_one.fragment;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.DragLineImageView;
import com.melsavio.phone.views.PRecyclerView;

/**
 * Generic over subclasses of the fragment, so the same field assignments also serve them.
 */
public class FragmentPhoenixOneContent$$ViewBinder<T extends FragmentPhoenixOneContent> implements butterknife.internal.ViewBinder<T> {
  @Override
  public Unbinder bind(final butterknife.internal.Finder finder, final T target, Object source) {
    // All lookups happen in the holder's constructor. The holder returned here is the Unbinder
    // that the fragment stores and later calls from onDestroyView.
    return new BindingHolder<>(target, finder, source);
  }

  /**
   * Looks up the fragment's views and clears them again on {@link Unbinder#unbind()}.
   */
  protected static class BindingHolder<T extends FragmentPhoenixOneContent> implements Unbinder {
    /**
     * Non-null from construction until unbind. Setting it to null there records that the bindings
     * are gone.
     */
    protected T target;

    protected BindingHolder(T target, butterknife.internal.Finder finder, Object source) {
      this.target = target;

    // Each required lookup searches source, the inflated root, for the id and casts the view to
    // the given class. ButterKnife fails with the quoted field description when the id is absent,
    // so a layout that drops one of these ids breaks binding at once.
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
    // line is a plain View field, so the untyped lookup is used and no cast is made.
    target.line = finder.findRequiredView(source, R.id.line, "field 'line'");
    target.mContentRecycler = finder.findRequiredViewAsType(source, R.id.content_recycler, "field 'mContentRecycler'", PRecyclerView.class);
    target.mPhoenixOneContentPathContainer = finder.findRequiredViewAsType(source, R.id.phoenix_one_content_path_container, "field 'mPhoenixOneContentPathContainer'", PRecyclerView.class);
    target.mPhoenixOneContentContainer = finder.findRequiredViewAsType(source, R.id.phoenix_one_content_container, "field 'mPhoenixOneContentContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
      // A second unbind on the same holder stops here, because the first one nulled target.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");

      // After this, the fragment holds no view references. Its null checks on mContentRecycler and
      // mNodeListTitle depend on these fields being null once the view is destroyed.
      this.target.nameText = null;
      this.target.name = null;
      this.target.sepNameDate = null;
      this.target.dateText = null;
      this.target.date = null;
      this.target.sepDateSize = null;
      this.target.sizeText = null;
      this.target.size = null;
      this.target.sepSizeType = null;
      this.target.typeText = null;
      this.target.type = null;
      this.target.mNodeListTitle = null;
      this.target.line = null;
      this.target.mContentRecycler = null;
      this.target.mPhoenixOneContentPathContainer = null;
      this.target.mPhoenixOneContentContainer = null;
      this.target = null;
    }
  }
}
