/*
 * Lists the favorites that match the favorite helper's address keyword, or all favorites when that
 * keyword is empty, and lets the user open, rename, select and delete them. A tap opens an item
 * unless a long press has turned on selection mode; in that mode a tap toggles the row's highlight
 * instead. Menu item 0x10000000 then deletes every highlighted entry after a confirm dialog.
 * favList holds the loaded FavoriteItem rows and favItems the display rows built from them, so the
 * two must keep the same order. When the list ends up empty, the activity finishes and opens the
 * tag list instead.
 */
package com.tortafen.ui.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.SearchResultItem;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity3;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.ListUtils;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;

import java.util.ArrayList;

public class UIInfoFavManager extends BaseActivity3 {
    private static final String tag = DebugLog.favPrefix + "UIInfoFavManager";

    private FavoriteHelper favManager;
    /**
     * Display rows built from favList in the same order; each row's highlight flag is its
     * selection state.
     */
    ArrayList<SearchResultItem> favItems;
    ListUtils.FavEditAdapter favAdapter;
    Button clearAllButton;

    /**
     * True from a long press until exitSelectionMode; decides whether taps toggle or open rows,
     * and whether menu items are enabled.
     */
    boolean selectionMode = false;

    AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Selection mode is set before the click is forwarded, so the click below toggles this
            // row instead of opening it; long clicks stay off until selection mode ends.
            selectionMode = true;
            listView.setLongClickable(false);
            itemClickListener.onItemClick(parent, view, position, id);

            // Re-enables the menu items now that selectionMode is true.
            updateMenu();
            return true;
        }

    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (selectionMode) {
                toggleItemCheck(position);
            } else {
                openFavItem(position);
            }
        }
    };

    @Override
    public void restoreState(Bundle state) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before refreshList and updateClearButtonText read its keyword.
        initManager();
        refreshList();
        updateClearButtonText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the first menu passed in so updateMenu can change it later.
        if (optionsMenu == null) {
            optionsMenu = menu;
        }
        // Adds the delete item with id 0x10000000, the id handled in onOptionsItemSelected.
        OptionMenuHelper.populateMenu(menu, 0x10000000);
        updateMenu();

        return true;
    }

    /**
     * Enables each menu item only in selection mode and switches item 0 between the active and
     * disabled delete icons; before the menu exists it does nothing.
     */
    private void updateMenu() {
        if (optionsMenu != null) {
            for (int i = 0; i < optionsMenu.size(); i++) {
                optionsMenu.getItem(i).setEnabled(selectionMode);
            }

            if (selectionMode) {
                optionsMenu.getItem(0).setIcon(R.drawable.head_icon_delete);
            } else {
                optionsMenu.getItem(0).setIcon(R.drawable.head_icon_delete_disable);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case 0x10000000:
                if (selectionMode) {
                    confirmDeleteSelected();
                }
                break;
        }

        return true;
    }

    /**
     * Walks favItems and takes the favList entry at each highlighted index, so both lists must
     * share order; highlights at 0 and 2 return favList entries 0 and 2. An exception, such as
     * from a null list, is printed and the items collected so far are returned.
     */
    private ArrayList<FavoriteItem> getCheckedItems() {
        ArrayList<FavoriteItem> output = new ArrayList<>();
        try {
            for (int i = 0; i < favItems.size(); i++) {
                if (favItems.get(i).isHighlighted()) {
                    output.add(favList.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    void exitSelectionMode() {
        selectionMode = false;
        listView.setLongClickable(true);
        setTitle(R.string.info_fav_manager);
        updateMenu();
    }

    private void confirmDeleteSelected() {
        final ArrayList<FavoriteItem> checkedItems = getCheckedItems();
        // With nothing selected, selection mode ends without a dialog.
        if (checkedItems.size() < 1) {
            exitSelectionMode();
            return;
        }

        createConfirmDialog(R.string.dialog_delete_selected_tag_title,
                R.string.dialog_delete_selected_tag_msg,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Rows are deleted and tags left empty are dropped before the deletion is
                        // passed to the member sync.
                        favManager.deleteFavorites(checkedItems);
                        favManager.removeEmptyTags();

                        MemberHelper.syncFavTagDelete(UIInfoFavManager.this, checkedItems, favManager, false);

                        // Reload first so the emptiness check sees the list after deletion.
                        loadFavData();

                        exitSelectionMode();
                        // An empty list has nothing left to manage, so control returns to the tag
                        // list.
                        if (favList == null || favList.size() == 0) {
                            openFavTagList();
                        } else {
                            refreshList();
                        }
                    }
                }
        ).show();
    }

    /**
     * Returns the builder unshown, so callers must call show(); the positive button runs the given
     * callback and the negative one only closes.
     */
    AlertDialog.Builder createConfirmDialog(int title, int msg, DialogInterface.OnClickListener positiveCallback) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(getResources().getString(title));
        dialog.setMessage(getResources().getString(msg));

        String deleteBtnText = getResources().getString(R.string.dialog_btn_delete);
        dialog.setPositiveButton(deleteBtnText, positiveCallback);

        String cancelBtnText = getResources().getString(R.string.dilog_btn_cancel);
        dialog.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel
            }
        });

        return dialog;
    }

    @Override
    public String getPageName() {
        return getString(R.string.ga_page_view_favorite_manger);
    }

    @Override
    public void findViews() {
        super.findViews();

        clearAllButton = (Button) findViewById(R.id.btn_clear_all);
    }

    @Override
    public void initManager() {
        // Fetches the shared helper once; later calls keep the existing one.
        if (favManager == null) {
            favManager = FavoriteHelper.getInstance(this);
        }
    }

    private ArrayList<FavoriteItem> favList;

    /**
     * A null or empty address keyword loads all favorites, otherwise only the matches; a null
     * result leaves favList null, which refreshList treats as empty.
     */
    void loadFavData() {
        boolean isEmptyKeyword = (favManager.getAddress() == null || favManager.getAddress().length() == 0);
        if (isEmptyKeyword) {
            this.favList = favManager.getAllFavorites();
        } else {
            this.favList = favManager.searchFavorites(favManager.getAddress());
        }

        if (this.favList != null) {
            FavoriteHelper.fillFavoriteDetails(this, this.favList);
            // Sorting here fixes the order that favItems will mirror.
            FavoriteHelper.sortFavorites(this.favList, NaviSettings.getFavSortType(this));
        }
    }

    /**
     * Reloads data, rebuilds the display rows and adapter, and leaves for the tag list when
     * nothing is left.
     */
    public void refreshList() {
        loadFavData();

        if (this.favList != null && this.favList.size() > 0) {
            FavoriteHelper.fillFavoriteDetails(this, this.favList);
            favItems = FavoriteHelper.toFavoriteItemsSimple(this.favList);
            if (favItems != null && favItems.size() == 0) {
                setContentView(R.layout.info_fav_empty);
            }

            favAdapter = new ListUtils.FavEditAdapter(this, favItems);
            listView.setAdapter(favAdapter);
        } else {
            DebugLog.log(this, tag, "此分類無任何我的最愛, 返回上一層");
            openFavTagList();
        }
    }

    private void openFavTagList() {
        // Finishing first keeps this screen from staying behind the tag list.
        this.finish();
        this.startActivity(UIInfoFavTag.createStartIntent(this));
    }

    @Override
    public void setListeners() {
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(longClickListener);
    }

    /**
     * Non-premium users get an inline rename dialog for the row's rank; premium users open the
     * edit screen with request code 6516, whose OK result finishes this activity.
     */
    void openFavItem(int position) {
        if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
            showEditFavDialog(favItems.get(position).getTitle(), favItems.get(position).getSubtitle(), true, favList.get(position).rank);
        } else {
            // Only the premium branch checks that the position is within favList.
            if (position < favList.size()) {
                Intent intent = UIInfoFavTagEditFavData.createIntent(
                        this,
                        favItems.get(position).getTitle(),
                        favList.get(position).rank);

                this.startActivityForResult(intent, 6516);
            }
        }
    }

    /**
     * Flips the row's highlight, redraws the list and shows the new count in the title; an
     * out-of-range position is printed and ignored.
     */
    void toggleItemCheck(int position) {
        try {
            favItems.get(position).toggleHighlighted();
            favAdapter.notifyDataSetChanged();
            updateTitleCount();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void updateTitleCount() {
        int selectedItemCount = SearchResultItem.countHighlighted(favItems);
        // The count is passed as a string to the format resource; 3 selected rows give the
        // argument "3".
        setTitle(getResources().getString(R.string.select_number_to_delete, selectedItemCount + ""));
    }

    public void onClickBtnClearAll(View view) {
        showClearAllDialog();
    }

    private void showClearAllDialog() {
        // With no keyword the whole store is cleared; otherwise only favorites matching the
        // keyword are deleted.
        boolean clearAllFavs = false;

        if (favManager.getAddress() == null || favManager.getAddress().length() == 0) {
            clearAllFavs = true;
        }

        int titleId = R.string.dilog_clear_all_search_item_title;
        int msgId = R.string.dilog_clear_all_search_item_msg;
        if (clearAllFavs) {
            titleId = R.string.dilog_clear_all_title;
            msgId = R.string.dilog_clear_all_msg;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getResources().getString(titleId));
        builder.setMessage(this.getResources().getString(msgId));

        // Cancel sits on the positive button and the clear action on the negative button.
        builder.setPositiveButton(this.getResources().getString(R.string.dilog_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Copied to a final local so the click listener can read it.
        final boolean clearAllFavsFinal = clearAllFavs;
        builder.setNegativeButton(this.getResources().getString(R.string.dialog_btn_clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (clearAllFavsFinal) { // Clear all
                    // Fetched before clearAll so the sync call still receives the removed
                    // favorites.
                    ArrayList<FavoriteItem> allFavorites = favManager.getAllFavorites();
                    favManager.clearAll();
                    favManager.resetFavorites();

                    MemberHelper.syncFavTagDelete(UIInfoFavManager.this, allFavorites, favManager, true);
                } else { // Clear current list
                    ArrayList<FavoriteItem> searchedList = favManager.searchFavorites(favManager.getAddress());
                    favManager.deleteFavorites(searchedList);
                    favManager.removeEmptyTags();

                    MemberHelper.syncFavTagDelete(UIInfoFavManager.this, searchedList, favManager, false);
                }

                FavoriteHelper.syncTimeHelper.hasPendingSync();
                // The list is gone in both branches, so the screen returns to the tag list.
                openFavTagList();
            }
        });

        builder.show();
    }

    /**
     * Shows a rename dialog prefilled with name and the cursor at its end; confirm writes a
     * non-blank name to the row favRawId, reloads the list and uploads local favorites, while a
     * blank name only shows a toast. subTitle is not read.
     */
    private void showEditFavDialog(final String name, final String subTitle, final boolean isEditable, final int favRawId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);
        builder.setView(dialogView);

        builder.setTitle(this.getResources().getString(R.string.dilog_edit_fav_title));

        builder.setPositiveButton(this.getResources().getString(R.string.dilog_btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText editText = (EditText) dialogView.findViewById(R.id.edit_text);

                if (editText != null && !FormatUtil.isBlank(editText.getText().toString())) {
                    // The database is opened only around the single rename.
                    favManager.getDatabase().open();
                    favManager.getDatabase().editEntryName(editText.getText().toString(), favRawId);
                    favManager.getDatabase().close();
                    refreshList();

                    FavoriteHelper.syncTimeHelper.hasPendingSync();
                    MemberHelper.uploadLocalFavData(UIInfoFavManager.this, true);
                } else {
                    Toast.makeText(UIInfoFavManager.this, R.string.not_allow_input_empty_fav_name, Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(this.getResources().getString(R.string.dilog_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();

        // Fills the field after show(); when isEditable is false it is also greyed and disabled.
        EditText editText = (EditText) dialogView.findViewById(R.id.edit_text);
        editText.setText(name);
        editText.setSelection(name.length());
        if (!isEditable) {
            editText.setTextColor(Color.GRAY);
            editText.setEnabled(isEditable);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_fav_manager;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // An OK result from the edit screen started with 6516 ends this activity.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6516:
                    DebugHelper.logDebug(tag, "onActivityResult REQUEST_CODE_ADD_NEW_TAG");
                    this.finish();
                    break;
            }
        }
    }

    /**
     * Labels the button to match what showClearAllDialog will clear: everything when the keyword
     * is empty, only the current list otherwise.
     */
    void updateClearButtonText() {
        if (favManager.getAddress().length() == 0) {
            clearAllButton.setText(R.string.btn_text_clean_all_fav);
        } else {
            clearAllButton.setText(R.string.btn_text_clean_all_fav_of_current_list);
        }
    }
}
