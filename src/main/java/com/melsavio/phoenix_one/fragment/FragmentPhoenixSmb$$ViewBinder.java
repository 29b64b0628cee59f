/*
 * ButterKnife uses this binder to fill and clear the recycler view field of FragmentPhoenixSmb.
 * bind returns an unbinder whose constructor looks up the view in the given source and stores it
 * in the fragment. unbind nulls that field and its own target, so a second unbind throws.
 */
package com.melsavio.phoenix_one.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phoenix_one.widget.CZBaseRecyclerView;

public class FragmentPhoenixSmb$$ViewBinder<T extends FragmentPhoenixSmb> implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return createUnbinder(finder, target, source);
    }

    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new SmbViewUnbinder<>(target, finder, source);
    }

    protected static class SmbViewUnbinder<T extends FragmentPhoenixSmb> implements Unbinder {

        protected T target;

        protected SmbViewUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // findRequiredViewAsType fails when the id is missing or the view has another type,
            // and the quoted field name appears in that error.
            target.mSmbContainer = finder.findRequiredViewAsType(source, R.id.smb_container, "field 'mSmbContainer'", CZBaseRecyclerView.class);
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            target.mSmbContainer = null;
            this.target = null;
        }
    }
}
