package com.melsavio.resources;

import com.melsavio.filemanager.phoenixos.R;

/**
 * The document viewer's resources, under the names the app's R gives them.
 */
public final class AppResources {

    public static final class layout {
        public static final int doc_view_container = R.layout.doc_view_container;
    }

    public static final class id {
        public static final int doc_view = R.id.doc_view;
    }

    public static final class string {
        public static final int more_text_tips = R.string.more_text_tips;
    }
}
