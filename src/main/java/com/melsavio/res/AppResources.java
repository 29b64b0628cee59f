/*
 * Holder classes grouped by resource kind give library code int constants, each copying the
 * matching R value.
 */
package com.melsavio.res;

import com.melsavio.filemanager.phoenixos.R;

/**
 * The preview library's resources, under the names the app's R gives them.
 */
public final class AppResources {

    public static final class LayoutRes {
        public static final int lib_preview_container = R.layout.lib_preview_container;
    }

    public static final class IdRes {
        public static final int preview_progress = R.id.preview_progress;
        public static final int previewer_id = R.id.previewer_id;
        public static final int page_indicator = R.id.page_indicator;
    }

    public static final class StringRes {
        public static final int error_in_loading = R.string.error_in_loading;
    }
}
