/*
 * Base for fragments that inflate the layout named by getLayoutId, bind it with ButterKnife, then
 * call initViews, so subclasses can use bound views inside initViews. The binder is released in
 * onDestroyView or, if still held, in onDestroy, and is cleared so it is never unbound twice.
 */
package com.melsavio.phone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.misc.LogUtils;

public abstract class BaseFragment extends Fragment {

    protected Unbinder binder;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(getClass().getSimpleName(), "onCreateView");
        View view =  inflater.inflate(getLayoutId(), container, false);
        // Binding must come before initViews, or the subclass would see unbound view fields.
        binder = ButterKnife.bind(this, view);
        initViews();
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds as soon as the view hierarchy is destroyed.
        if (binder != null) {
            binder.unbind();
            binder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds here only if the view bindings are still held.
        if (binder != null) {
            binder.unbind();
            binder = null;
        }
    }
}
