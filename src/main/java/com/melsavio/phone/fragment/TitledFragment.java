/*
 * Requires subclasses to supply their title as a resource id and as a string.
 */
package com.melsavio.phone.fragment;

public abstract class TitledFragment extends BaseFragment {
    public abstract int getTitleRes();

    public abstract String getTitle();
}
