package com.melsavio.television.home;

import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.MainStorageFolder;
import com.melsavio.filemanager.core.UserSpaceItem;
import com.melsavio.filemanager.misc.IconUtils;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.television.model.TvSecondPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the television mode, a grid of tiles like its second pages: the categories with their
 * counts, the main storage, the personal space and the page of installed apps.
 */
public class TvHomePage extends TvSecondPage {
    /**
     * Pictures and videos, audio, documents and apps, in tile order.
     */
    public static final int[] CATEGORY_TYPES = new int[]{7, 2, 5, 6};

    public TvHomePage() {
        name = ResourceUtils.getString(R.string.tv_home_title);
        path = "#tv_home";
        url = path;
    }

    @Override
    public List<FileSystemObject> listChildren(boolean useRoot) throws Exception {
        List<FileSystemObject> items = new ArrayList<>();
        for (int type : CATEGORY_TYPES) {
            items.add(new CategoryFolder(type, IconUtils.countFiles(type, useRoot), true));
        }
        items.add(new MainStorageFolder());
        items.add(new UserSpaceItem(true));
        items.add(new TvSecondPage());
        return items;
    }
}
