/*
 * Binds the views of a PhoneToolBar to its fields by resource id and routes clicks on nine of
 * those views to the toolbar's single onClick handler. bind hands off to createUnbinder, whose
 * ViewBindingUnbinder constructor does all the lookups, casts and listener wiring in one pass. The
 * unbinder keeps its own reference to each clickable view so that unbind can later detach the
 * listeners. unbind then clears the toolbar's fields and the unbinder's own references. Binding
 * must finish before the toolbar uses its fields, and unbind may run only once per binding.
 */
package com.melsavio.phone.views;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.PEditText;

/**
 * ViewBinder for PhoneToolBar and its subclasses; the type bound lets the unbinder write the
 * package-private view fields directly.
 */
public class PhoneToolBar$$ViewBinder<T extends PhoneToolBar> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Delegates to createUnbinder so a subclass can override that one method and supply its
        // own unbinder.
        return createUnbinder(finder, target, source);
    }

    public Unbinder createUnbinder(Finder finder, T target, Object source) {
        return new ViewBindingUnbinder<>(target, finder, source);
    }

    /**
     * Owns one binding: the target toolbar plus the nine views that carry click listeners.
     */
    protected static class ViewBindingUnbinder<T extends PhoneToolBar> implements Unbinder {
        /**
         * Set in the constructor and cleared last in unbind; null here means the bindings are
         * already gone.
         */
        protected T target;
        /**
         * These nine fields keep the clickable views only so unbind can remove their listeners;
         * the toolbar's own fields are cleared separately.
         */
        private View settings;
        private View search;
        private View backhome;
        private View more;
        private View cancelsearch;
        private View tvmodeswich;
        private View tvinfo;
        private View back;
        private View layoutswitch;

        /**
         * Runs every lookup in sequence, and any missing or mistyped view throws, so a layout
         * without one of these ids cannot be bound at all. target is stored first, before any
         * lookup can throw.
         */
        protected ViewBindingUnbinder(T target, Finder finder, Object source) {
            this.target = target;
            // The description string appears only in the exception that the finder raises when the
            // id is not found in source.
            View view = finder.findRequiredView(source, R.id.phone_home_page_settings, "field 'mPhoneHomePageSettings' and method 'onClick'");
            // castView checks the found view against LinearLayout and reports a mismatch with the
            // same id and field name.
            target.mPhoneHomePageSettings = (LinearLayout)finder.castView(view, R.id.phone_home_page_settings, "field 'mPhoneHomePageSettings'");
            this.settings = view;
            // The debouncing listener from the binding library drops rapid repeat clicks and then
            // forwards the accepted click to doClick.
            this.settings.setOnClickListener(new DebouncingOnClickListener() {
                public void doClick(View v) {
                    // This captures the constructor parameter, not this.target, so the listener
                    // keeps working until unbind removes it.
                    target.onClick(v);
                }
            });
            // Views without a click handler go through findRequiredViewAsType, which finds and
            // casts in one call and keeps no extra reference.
            target.mPhoneHomePageLabel = finder.findRequiredViewAsType(source, R.id.phone_home_page_label, "field 'mPhoneHomePageLabel'", TextView.class);
            // The local view variable is reused for each clickable view, so it must be copied to
            // its own field before the next lookup overwrites it.
            view = finder.findRequiredView(source, R.id.phone_home_page_search, "field 'mPhoneHomePageSearch' and method 'onClick'");
            target.mPhoneHomePageSearch = (FrameLayout)finder.castView(view, R.id.phone_home_page_search, "field 'mPhoneHomePageSearch'");
            this.search = view;
            this.search.setOnClickListener(new DebouncingOnClickListener() {
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            target.mPhoneHomePageTitlebar = finder.findRequiredViewAsType(source, R.id.phone_home_page_titlebar, "field 'mPhoneHomePageTitlebar'", LinearLayout.class);
            target.mPhoneSecondPageBackward = finder.findRequiredViewAsType(source, R.id.phone_second_page_backward, "field 'mPhoneSecondPageBackward'", LinearLayout.class);
            target.mPhoneSecondPageLabel = finder.findRequiredViewAsType(source, R.id.phone_second_page_label, "field 'mPhoneSecondPageLabel'", TextView.class);
            view = finder.findRequiredView(source, R.id.phone_second_page_backhome, "field 'mPhoneSecondPageBackhome' and method 'onClick'");
            target.mPhoneSecondPageBackhome = (ImageButton)finder.castView(view, R.id.phone_second_page_backhome, "field 'mPhoneSecondPageBackhome'");
            this.backhome = view;
            this.backhome.setOnClickListener(new DebouncingOnClickListener() {
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            view = finder.findRequiredView(source, R.id.phone_second_page_more, "field 'mPhoneSecondPageMore' and method 'onClick'");
            target.mPhoneSecondPageMore = (ImageButton)finder.castView(view, R.id.phone_second_page_more, "field 'mPhoneSecondPageMore'");
            this.more = view;
            this.more.setOnClickListener(new DebouncingOnClickListener() {
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            target.mPhoneSecondPageTitlebar = finder.findRequiredViewAsType(source, R.id.phone_second_page_titlebar, "field 'mPhoneSecondPageTitlebar'", FrameLayout.class);
            target.mPhoneHomePageImgSearch2 = finder.findRequiredViewAsType(source, R.id.phone_home_page_img_search2, "field 'mPhoneHomePageImgSearch2'", ImageView.class);
            // The search box is the custom PEditText type, so this lookup fails on a plain
            // EditText.
            target.mPhoneHomePageTextSearch2 = finder.findRequiredViewAsType(source, R.id.phone_home_page_text_search2, "field 'mPhoneHomePageTextSearch2'", PEditText.class);
            view = finder.findRequiredView(source, R.id.phone_home_page_cancel_search, "field 'mPhoneHomePageCancelSearch' and method 'onClick'");
            target.mPhoneHomePageCancelSearch = (ImageView)finder.castView(view, R.id.phone_home_page_cancel_search, "field 'mPhoneHomePageCancelSearch'");
            this.cancelsearch = view;
            this.cancelsearch.setOnClickListener(new DebouncingOnClickListener() {
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            target.mPhoneHomePageSearchView = finder.findRequiredViewAsType(source, R.id.phone_home_page_search_view, "field 'mPhoneHomePageSearchView'", FrameLayout.class);
            target.mWaitingTips = finder.findRequiredViewAsType(source, R.id.waiting_tips, "field 'mWaitingTips'", ProgressBar.class);
            target.mTelevisionIconTitle = finder.findRequiredViewAsType(source, R.id.television_icon_title, "field 'mTelevisionIconTitle'", LinearLayout.class);
            view = finder.findRequiredView(source, R.id.tv_home_mode_switch, "field 'mTvHomeModeSwitch' and method 'onClick'");
            target.mTvHomeModeSwitch = (Button)finder.castView(view, R.id.tv_home_mode_switch, "field 'mTvHomeModeSwitch'");
            this.tvmodeswich = view;
            this.tvmodeswich.setOnClickListener(new DebouncingOnClickListener() {
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            view = finder.findRequiredView(source, R.id.tv_home_infomation, "field 'mTvHomeInfomation' and method 'onClick'");
            target.mTvHomeInfomation = (ImageButton)finder.castView(view, R.id.tv_home_infomation, "field 'mTvHomeInfomation'");
            this.tvinfo = view;
            this.tvinfo.setOnClickListener(new DebouncingOnClickListener() {
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            target.mTelevisionToolBar = finder.findRequiredViewAsType(source, R.id.television_tool_bar, "field 'mTelevisionToolBar'", LinearLayout.class);
            // The field is a plain View, so no cast is needed and no type can mismatch.
            target.mTvContentDivider = finder.findRequiredView(source, R.id.tv_content_divider, "field 'mTvContentDivider'");
            view = finder.findRequiredView(source, R.id.phone_second_back, "field 'mPhoneSecondBack' and method 'onClick'");
            target.mPhoneSecondBack = (ImageButton)finder.castView(view, R.id.phone_second_back, "field 'mPhoneSecondBack'");
            this.back = view;
            this.back.setOnClickListener(new DebouncingOnClickListener() {
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
            view = finder.findRequiredView(source, R.id.television_second_page_layout_switch, "field 'mTelevisionSecondPageLayoutSwitch' and method 'onClick'");
            target.mTelevisionSecondPageLayoutSwitch = (ImageButton)finder.castView(view, R.id.television_second_page_layout_switch, "field 'mTelevisionSecondPageLayoutSwitch'");
            this.layoutswitch = view;
            this.layoutswitch.setOnClickListener(new DebouncingOnClickListener() {
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }

        /**
         * Detaches everything the constructor attached. Calling it a second time throws instead of
         * doing nothing.
         */
        public void unbind() {
            T target = this.target;
            // This state arises only after an earlier unbind, because the constructor always sets
            // target.
            if(target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                // Clearing the toolbar's fields stops it from holding views after unbinding, and
                // any later use of them fails with a null pointer.
                target.mPhoneHomePageSettings = null;
                target.mPhoneHomePageLabel = null;
                target.mPhoneHomePageSearch = null;
                target.mPhoneHomePageTitlebar = null;
                target.mPhoneSecondPageBackward = null;
                target.mPhoneSecondPageLabel = null;
                target.mPhoneSecondPageBackhome = null;
                target.mPhoneSecondPageMore = null;
                target.mPhoneSecondPageTitlebar = null;
                target.mPhoneHomePageImgSearch2 = null;
                target.mPhoneHomePageTextSearch2 = null;
                target.mPhoneHomePageCancelSearch = null;
                target.mPhoneHomePageSearchView = null;
                target.mWaitingTips = null;
                target.mTelevisionIconTitle = null;
                target.mTvHomeModeSwitch = null;
                target.mTvHomeInfomation = null;
                target.mTelevisionToolBar = null;
                target.mTvContentDivider = null;
                target.mPhoneSecondBack = null;
                target.mTelevisionSecondPageLayoutSwitch = null;
                // Listeners are removed from the unbinder's own references, because the toolbar's
                // copies were nulled just above.
                this.settings.setOnClickListener(null);
                this.settings = null;
                this.search.setOnClickListener(null);
                this.search = null;
                this.backhome.setOnClickListener(null);
                this.backhome = null;
                this.more.setOnClickListener(null);
                this.more = null;
                this.cancelsearch.setOnClickListener(null);
                this.cancelsearch = null;
                this.tvmodeswich.setOnClickListener(null);
                this.tvmodeswich = null;
                this.tvinfo.setOnClickListener(null);
                this.tvinfo = null;
                this.back.setOnClickListener(null);
                this.back = null;
                this.layoutswitch.setOnClickListener(null);
                this.layoutswitch = null;
                // Cleared last, so the null check above catches any repeat call.
                this.target = null;
            }
        }
    }
}
