/*
 * ButterKnife binder for SplashActivity. bind returns an unbinder whose constructor finds four
 * required views by id and assigns them to the activity's fields, and Finder fails if any is
 * missing or of the wrong type. unbind nulls the same fields and the stored target.
 */
package com.melsavio.filemanager.activities;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.phoenixos.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity>
    implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target,
      Object source) {
    return new SplashActivity$$ViewBinder.SplashViewUnbinder<>(target, finder, source);
  }

  protected static class SplashViewUnbinder<T extends SplashActivity> implements Unbinder {
    protected T target;

    protected SplashViewUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.mSplashContainer = finder.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'",
          FrameLayout.class);
      target.mSkipView = finder.findRequiredViewAsType(source, R.id.skip_view, "field 'mSkipView'", TextView.class);
      target.mSplashHolder =
          finder.findRequiredViewAsType(source, R.id.splash_holder, "field 'mSplashHolder'", ImageView.class);
      target.mBannerBgLayout =
          finder.findRequiredViewAsType(source, R.id.banner_bg_layout, "field 'mBannerBgLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind finds target already null and throws, so it may be called only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mSplashContainer = null;
      target.mSkipView = null;
      target.mSplashHolder = null;
      target.mBannerBgLayout = null;

      this.target = null;
    }
  }
}
