/*
 * Shows a sort picker for the browser's current folder and stores the choice. On opening, the
 * radio button matching the saved sort is checked. Picking another button saves the column and
 * order and dismisses the dialog; album and category folders save per category, all others as the
 * app default. The dismiss listener then refreshes the browser, but cancelling first sets a flag
 * so the refresh is skipped. The same folder test picks which preferences are read and which are
 * written, so reading and saving stay in step.
 */
package com.melsavio.phone.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.core.AlbumFile;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.misc.SortPrefs;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.browser.FileOperationHelper;

public class DialogPhoneContentSort implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener{
    @BindView(R.id.sort_name_a_z)
    RadioButton mSortNameAZ;
    @BindView(R.id.sort_name_z_a)
    RadioButton mSortNameZA;
    @BindView(R.id.sort_time_new_old)
    RadioButton mSortTimeNewOld;
    @BindView(R.id.sort_time_old_new)
    RadioButton mSortTimeOldNew;
    @BindView(R.id.sort_size_big_small)
    RadioButton mSortSizeBigSmall;
    @BindView(R.id.sort_size_small_big)
    RadioButton mSortSizeSmallBig;
    @BindView(R.id.sort_type)
    RadioButton mSortType;
    @BindView(R.id.sort_radio_group)
    RadioGroup mSortRadioGroup;
    @BindView(R.id.phone_sort_dialog_title)
    TextView mPhoneSortDialogTitle;
    @BindView(R.id.sort_dialog_cancel)
    Button mSortDialogCancel;
    /**
     * Set only by onCancel and never reset. The cancel listener runs before the dismiss listener,
     * so onDismiss already sees it as true.
     */
    boolean cancelled = false;
    private Context context;

    private Dialog dialog;
    private BrowserController sortSettings;
    private FileOperationHelper phoneDataModel;

    @SuppressLint("InflateParams")
    public DialogPhoneContentSort(Activity context, FileOperationHelper dataModel, BrowserController sortSettings) {
        this.context = context;
        this.phoneDataModel = dataModel;
        this.sortSettings = sortSettings;
        dialog = DialogFactory.createDialog(context,R.layout.dialog_phone_sort);
        View dialogView = dialog.getWindow().getDecorView();
        ButterKnife.bind(this, dialogView);
        mPhoneSortDialogTitle.setText(ResourceUtils.getString(R.string.menu_sort));
        mSortRadioGroup.setOnCheckedChangeListener(this);
        // The cancel button goes through dialog.cancel rather than dismiss, so it sets the
        // cancelled flag and closes the dialog without a refresh.
        dialogView.findViewById(R.id.sort_dialog_cancel).setOnClickListener(this);
        // A tap outside also counts as a cancel, so it too skips the refresh.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        dialog.setOnCancelListener(this);
        // The current sort is checked with no listener, so showing it does not save and dismiss.
        mSortRadioGroup.setOnCheckedChangeListener(null);
        selectCurrentSort();
        mSortRadioGroup.setOnCheckedChangeListener(this);
    }

    private void selectCurrentSort() {
        SortPrefs.SortOrder order;
        SortPrefs.SortColumn column;

        // Album and category folders keep their own sort settings
        if (sortSettings.getCurrentFolder() instanceof AlbumFile || sortSettings.getCurrentFolder() instanceof CategoryFolder) {
            order = SortPrefs.getCategorySortOrder(context, sortSettings.getCurrentFolder().getCategoryId());
            column = SortPrefs.getCategorySortColumn(context, sortSettings.getCurrentFolder().getCategoryId());
        } else {
            order = SortPrefs.getDefaultSortOrder();
            column = SortPrefs.getDefaultSortColumn();

        }

        // Ascending maps NAME to A-Z, DATE to old-to-new, SIZE to small-to-big and TYPE to the
        // type button. The descending branch has no TYPE case, so a descending TYPE sort leaves no
        // button checked.
        if (order == SortPrefs.SortOrder.ASCENDING) {
            switch (column) {
                case NAME:
                    mSortNameAZ.setChecked(true);
                    break;
                case DATE:
                    mSortTimeOldNew.setChecked(true);
                    break;
                case SIZE:
                    mSortSizeSmallBig.setChecked(true);
                    break;
                case TYPE:
                    mSortType.setChecked(true);
                    break;
            }
        } else {
            switch (column) {
                case NAME:
                    mSortNameZA.setChecked(true);
                    break;
                case DATE:
                    mSortTimeNewOld.setChecked(true);
                    break;
                case SIZE:
                    mSortSizeBigSmall.setChecked(true);
                    break;
            }

        }

    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs after both a choice and a cancel. Only a choice, which dismisses without
        // cancelling, triggers the refresh with true.
        if (!cancelled) {
            sortSettings.refresh(true);
        }

    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each of the seven button ids sets both the column and the order, and TYPE is only ever
        // saved as ascending.
        SortPrefs.SortOrder order = null;
        SortPrefs.SortColumn column = null;
        FileSystemObject mCurrentFolder = sortSettings.getCurrentFolder();
        // The category id is read for every folder but is used only on the album and category
        // branch.
        int categoryId=mCurrentFolder.getCategoryId();
        switch (checkedId){
            case R.id.sort_name_a_z:{
                column = SortPrefs.SortColumn.NAME;
                order = SortPrefs.SortOrder.ASCENDING;
                break;
            }
            case R.id.sort_time_new_old:{
                column = SortPrefs.SortColumn.DATE;
                order = SortPrefs.SortOrder.DESCENDING;
                break;
            }
            case R.id.sort_time_old_new:{
                column = SortPrefs.SortColumn.DATE;
                order = SortPrefs.SortOrder.ASCENDING;
                break;
            }
            case R.id.sort_size_big_small:{
                column = SortPrefs.SortColumn.SIZE;
                order = SortPrefs.SortOrder.DESCENDING;
                break;
            }
            case R.id.sort_size_small_big:{
                column = SortPrefs.SortColumn.SIZE;
                order = SortPrefs.SortOrder.ASCENDING;
                break;
            }
            case R.id.sort_type:{
                column = SortPrefs.SortColumn.TYPE;
                order = SortPrefs.SortOrder.ASCENDING;
                break;
            }
            case R.id.sort_name_z_a:{
                column = SortPrefs.SortColumn.NAME;
                order = SortPrefs.SortOrder.DESCENDING;
                break;
            }
        }

        // Category sorts are saved as strings keyed by the folder's category id, while the default
        // sort is saved as the enum values. selectCurrentSort reads both back through the matching
        // getters.
        if (mCurrentFolder instanceof AlbumFile||mCurrentFolder instanceof CategoryFolder) {
            SortPrefs.saveCategorySortColumn(context, categoryId, column.toString());
            SortPrefs.saveCategorySortOrder(context, categoryId, order.toString());
        } else {
            SortPrefs.saveDefaultSortOrder(context, order);
            SortPrefs.saveDefaultSortColumn(context, column);
        }
        // Dismissing rather than cancelling leaves the cancelled flag false, so onDismiss
        // refreshes the browser with the new sort.
        dialog.dismiss();

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelled = true;
    }
}
