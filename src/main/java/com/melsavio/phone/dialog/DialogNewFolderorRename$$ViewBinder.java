/*
 * Connects a DialogNewFolderorRename to its views: given a finder and a source view, it fills the
 * name field and the cancel and positive buttons, and sends clicks on those two buttons to the
 * dialog's cancel and createOrRename methods. bind casts the target and hands off to
 * createUnbinder, which builds a RenameBinding. That binding keeps both button views so that
 * unbind can later detach their listeners and clear the fields.
 */
package com.melsavio.phone.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.phoenixos.R;

public class DialogNewFolderorRename$$ViewBinder<T extends DialogNewFolderorRename> implements ViewBinder {

    @Override
    public Unbinder bind(butterknife.internal.Finder finder, Object target, Object source) {
        return createUnbinder(finder, (T) target, source);
    }

    public Unbinder createUnbinder(butterknife.internal.Finder finder, T target, Object source) {
        return new RenameBinding<>(target, finder, source);
    }

    /**
     * Holds the target and both clickable views from construction until unbind; a null target
     * marks the binding as already cleared.
     */
    protected static class RenameBinding<T extends DialogNewFolderorRename> implements Unbinder {
        private View positiveView;
        private View cancelView;
        protected T target;

        protected RenameBinding(T target, butterknife.internal.Finder finder, Object source) {
            this.target = target;
            // Every lookup is a required one, so a layout missing folder_name, cancel or positive
            // fails during binding instead of leaving a null field.
            target.mFolderName = finder.findRequiredViewAsType(source, R.id.folder_name, "field 'mFolderName'", EditText.class);
            View view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel' and method 'cancel'");
            target.mCancel = (Button) finder.castView(view, R.id.cancel, "field 'mCancel'");
            this.cancelView = view;
            // The debouncing listener filters rapid repeat taps, so a quick double tap does not
            // run the action twice.
            view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.cancel();
                }
            });
            View positive = finder.findRequiredView(source, R.id.positive, "field 'mPositive' and method 'createOrRename'");
            target.mPositive = (Button) finder.castView(positive, R.id.positive, "field 'mPositive'");
            this.positiveView = positive;
            positive.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.createOrRename();
                }
            });
        }

        @Override
        public void unbind() {
            // A second unbind is rejected with IllegalStateException instead of passing silently.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            this.target.mFolderName = null;
            this.target.mCancel = null;
            this.target.mPositive = null;
            // Listeners are detached before the view references are dropped, so the buttons no
            // longer call into the dialog once it is unbound.
            this.cancelView.setOnClickListener(null);
            this.cancelView = null;
            this.positiveView.setOnClickListener(null);
            this.positiveView = null;
            this.target = null;
        }
    }
}
