/*
 * Connects a DialogPhoneContentSort to its views: given a finder and a source view, it fills the
 * seven sort RadioButtons, the RadioGroup holding them, the title TextView and the cancel Button.
 * bind casts the target and hands off to createUnbinder, which builds a SortBinding, and unbind
 * later clears those same ten fields. Unlike the rename binder, it attaches no listeners, because
 * the sort dialog registers its own on the group and on the cancel button.
 */
package com.melsavio.phone.dialog;

import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.phoenixos.R;

public class DialogPhoneContentSort$$ViewBinder<T extends DialogPhoneContentSort> implements ViewBinder {

    @Override
    public Unbinder bind(butterknife.internal.Finder finder, Object target, Object source) {
        return createUnbinder(finder, (T) target, source);
    }

    public Unbinder createUnbinder(butterknife.internal.Finder finder, T target, Object source) {
        return new SortBinding<>(target, finder, source);
    }

    /**
     * Only the target is kept, because no listeners are attached here and so nothing else has to
     * be undone on unbind.
     */
    protected static class SortBinding<T extends DialogPhoneContentSort> implements Unbinder {
        protected T target;

        protected SortBinding(T t, butterknife.internal.Finder b, Object obj) {
            this.target = t;
            // All of these lookups are required, so a layout missing any of the ids fails during
            // binding rather than leaving a null field behind.
            t.mSortNameAZ = b.findRequiredViewAsType(obj, R.id.sort_name_a_z, "field 'mSortNameAZ'", RadioButton.class);
            t.mSortNameZA = b.findRequiredViewAsType(obj, R.id.sort_name_z_a, "field 'mSortNameZA'", RadioButton.class);
            t.mSortTimeNewOld = b.findRequiredViewAsType(obj, R.id.sort_time_new_old, "field 'mSortTimeNewOld'", RadioButton.class);
            t.mSortTimeOldNew = b.findRequiredViewAsType(obj, R.id.sort_time_old_new, "field 'mSortTimeOldNew'", RadioButton.class);
            t.mSortSizeBigSmall = b.findRequiredViewAsType(obj, R.id.sort_size_big_small, "field 'mSortSizeBigSmall'", RadioButton.class);
            t.mSortSizeSmallBig = b.findRequiredViewAsType(obj, R.id.sort_size_small_big, "field 'mSortSizeSmallBig'", RadioButton.class);
            t.mSortType = b.findRequiredViewAsType(obj, R.id.sort_type, "field 'mSortType'", RadioButton.class);
            t.mSortRadioGroup = b.findRequiredViewAsType(obj, R.id.sort_radio_group, "field 'mSortRadioGroup'", RadioGroup.class);
            t.mPhoneSortDialogTitle = b.findRequiredViewAsType(obj, R.id.phone_sort_dialog_title, "field 'mPhoneSortDialogTitle'", TextView.class);
            t.mSortDialogCancel = b.findRequiredViewAsType(obj, R.id.sort_dialog_cancel, "field 'mSortDialogCancel'", Button.class);
        }

        @Override
        public void unbind() {
            T t = this.target;
            // Unbinding twice is rejected with IllegalStateException, and target is set to null
            // only after every field is cleared.
            if (t == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            t.mSortNameAZ = null;
            t.mSortNameZA = null;
            t.mSortTimeNewOld = null;
            t.mSortTimeOldNew = null;
            t.mSortSizeBigSmall = null;
            t.mSortSizeSmallBig = null;
            t.mSortType = null;
            t.mSortRadioGroup = null;
            t.mPhoneSortDialogTitle = null;
            t.mSortDialogCancel = null;
            this.target = null;
        }
    }
}
