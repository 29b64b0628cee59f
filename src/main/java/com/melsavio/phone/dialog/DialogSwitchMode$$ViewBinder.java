/*
 * Connects a DialogSwitchMode to its views: it fills the message text and both buttons from a
 * source through a Finder, and routes clicks on the hide and retain buttons to the target's hide()
 * and retain(). bind returns an unbinder that does all the work in its constructor and, on unbind,
 * clears the fields and listeners again.
 */
package com.melsavio.phone.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.phoenixos.R;

public class DialogSwitchMode$$ViewBinder<T extends DialogSwitchMode> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // All lookups and listener wiring happen in the unbinder's constructor, so the target is bound
    // once this call returns.
    return (Unbinder)(new DialogSwitchMode$$ViewBinder.InnerUnbinder(target, finder, source));
  }

  protected static class InnerUnbinder<T extends DialogSwitchMode> implements Unbinder {
    protected T target;
    
    /**
     * The findRequired calls throw when a view is missing; the quoted strings name the field and
     * method for that error message.
     */
    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;
      
      View view;
      target.mDialogConfirmMsg = finder.findRequiredViewAsType(source, R.id.dialog_confirm_msg, "field 'mDialogConfirmMsg'", TextView.class);
      view = finder.findRequiredView(source, R.id.hide, "field 'mHide' and method 'hide'");
      target.mHide = (Button) finder.castView(view, R.id.hide, "field 'mHide'");
      // The button view is kept so unbind can detach its click listener later.
      this.hideView = view;
      // The debouncing listener filters rapid repeated clicks before calling target.hide().
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.hide();
        }
      });
      view = finder.findRequiredView(source, R.id.retain, "field 'mRetain' and method 'retain'");
      target.mRetain = (Button) finder.castView(view, R.id.retain, "field 'mRetain'");
      this.retainView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.retain();
        }
      });
    }
    
    @Override
    public void unbind() {
      T target = this.target;
      // A null target marks bindings as already cleared, so a second unbind throws rather than
      // doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      
      target.mDialogConfirmMsg = null;
      target.mHide = null;
      target.mRetain = null;
      
      // Removing the listeners drops the button references to the target, whose hide and retain
      // methods they call.
      this.hideView.setOnClickListener(null);
      this.hideView = null;
      this.retainView.setOnClickListener(null);
      this.retainView = null;
      
      
      this.target = null;
    }
    
    /**
     * Both set in the constructor and cleared in unbind.
     */
    private View hideView;
    private View retainView;
  }
}
