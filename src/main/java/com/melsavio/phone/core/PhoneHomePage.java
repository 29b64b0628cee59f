package com.melsavio.phone.core;

import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.core.HomeFolder;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the phone mode: the storages and categories of the home folder, with the pictures
 * category as albums, then the network neighbourhood.
 */
public class PhoneHomePage extends HomeFolder {

    public PhoneHomePage() {
        super();
        name = ResourceUtils.getString(R.string.phone_title_label_home_page);
        path = "#phone";
        url = path;
    }

    @Override
    public List<FileSystemObject> listChildren(boolean thumbnail) throws Exception {
        List<FileSystemObject> items = new ArrayList<>();
        for (FileSystemObject item : super.listChildren(thumbnail)) {
            if (item instanceof CategoryFolder && item.getCategoryId() == 1) {
                items.add(new ProxyCategoryFolder());
            } else {
                items.add(item);
            }
        }
        items.add(new NetNeighborItem());
        return items;
    }
}
