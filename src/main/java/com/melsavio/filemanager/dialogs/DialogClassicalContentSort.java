/*
 * Shows seven sort choices as a radio list, checks the one that matches the stored column and
 * order, and saves a new pick as soon as a button is checked. The order is read once in the
 * constructor and written in onCheckedChanged, both from the same store, which perCategory
 * chooses. Cancel closes the dialog without saving anything and without running the callback.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melsavio.filemanager.callbacks.CompletionCallback;
import com.melsavio.filemanager.core.AlbumFile;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.misc.SortPrefs;
import com.melsavio.filemanager.phoenixos.R;

/**
 * The classical browser's sort dialog: picks column and order for the folder on show. Album and
 * category folders keep their own order, other folders share the default one. The callback runs
 * once a new order is saved.
 */
public class DialogClassicalContentSort implements RadioGroup.OnCheckedChangeListener {
    /**
     * BUTTONS, COLUMNS and ORDERS are parallel arrays: index i pairs a radio button with the
     * column and order it stands for, so all three must keep the same length and order. For
     * example, index 2 is sort_time_new_old, which means DATE with DESCENDING.
     */
    private static final int[] BUTTONS = {R.id.sort_name_a_z, R.id.sort_name_z_a, R.id.sort_time_new_old,
            R.id.sort_time_old_new, R.id.sort_size_big_small, R.id.sort_size_small_big, R.id.sort_type};
    private static final SortPrefs.SortColumn[] COLUMNS = {SortPrefs.SortColumn.NAME, SortPrefs.SortColumn.NAME,
            SortPrefs.SortColumn.DATE, SortPrefs.SortColumn.DATE, SortPrefs.SortColumn.SIZE,
            SortPrefs.SortColumn.SIZE, SortPrefs.SortColumn.TYPE};
    private static final SortPrefs.SortOrder[] ORDERS = {SortPrefs.SortOrder.ASCENDING,
            SortPrefs.SortOrder.DESCENDING, SortPrefs.SortOrder.DESCENDING, SortPrefs.SortOrder.ASCENDING,
            SortPrefs.SortOrder.DESCENDING, SortPrefs.SortOrder.ASCENDING, SortPrefs.SortOrder.ASCENDING};

    private final Activity activity;
    private final FileSystemObject folder;
    private final CompletionCallback callback;
    private final Dialog dialog;
    private final boolean perCategory;

    public DialogClassicalContentSort(Activity activity, FileSystemObject folder, CompletionCallback callback) {
        this.activity = activity;
        this.folder = folder;
        this.callback = callback;
        // Decides once, in the constructor, which store the dialog reads here and writes in
        // onCheckedChanged: category-keyed storage under folder.getCategoryId(), or the default
        // one.
        this.perCategory = folder instanceof AlbumFile || folder instanceof CategoryFolder;
        dialog = DialogFactory.createDialog(activity, R.layout.dialog_phone_sort);
        dialog.setCanceledOnTouchOutside(true);
        SortPrefs.SortColumn column = perCategory
                ? SortPrefs.getCategorySortColumn(activity, folder.getCategoryId()) : SortPrefs.getDefaultSortColumn();
        SortPrefs.SortOrder order = perCategory
                ? SortPrefs.getCategorySortOrder(activity, folder.getCategoryId()) : SortPrefs.getDefaultSortOrder();
        // The matching button is checked before the group's listener is set, so this setup does
        // not trigger a save. If no pair matches, no button starts checked.
        for (int i = 0; i < BUTTONS.length; i++) {
            if (COLUMNS[i] == column && ORDERS[i] == order) {
                ((RadioButton) dialog.findViewById(BUTTONS[i])).setChecked(true);
            }
        }
        ((RadioGroup) dialog.findViewById(R.id.sort_radio_group)).setOnCheckedChangeListener(this);
        dialog.findViewById(R.id.sort_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    public void showDialog() {
        dialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Looks up the index of the checked button. An id that is not in BUTTONS saves nothing and
        // leaves the dialog open.
        for (int i = 0; i < BUTTONS.length; i++) {
            if (BUTTONS[i] == checkedId) {
                if (perCategory) {
                    SortPrefs.saveCategorySortColumn(activity, folder.getCategoryId(), COLUMNS[i].toString());
                    SortPrefs.saveCategorySortOrder(activity, folder.getCategoryId(), ORDERS[i].toString());
                } else {
                    SortPrefs.saveDefaultSortOrder(activity, ORDERS[i]);
                    SortPrefs.saveDefaultSortColumn(activity, COLUMNS[i]);
                }
                // The dialog is dismissed only after both values are stored, so the callback that
                // follows already sees the new order.
                dialog.dismiss();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }
    }
}
