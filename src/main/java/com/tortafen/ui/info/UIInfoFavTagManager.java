/*
 * Shows the favorites that belong to one tag and lets the user rename the tag, clear it, or pick
 * favorites to delete. createIntent packs the tag id, name and favorite id list under the keys
 * restoreState reads back. setupList then loads the tag's favorites through the shared
 * FavoriteHelper, wraps them as checkable rows, and shows them under a header holding the tag
 * name. A long press turns on delete mode: taps then toggle a row's highlight instead of opening
 * the edit screen, and the menu's delete item confirms and removes the highlighted favorites. If
 * the tag has no favorites, the screen finishes and reopens the tag list.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.FavoriteTag;
import com.tortafen.model.SearchResultItem;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity3;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.adapter.FavEditAdapter;

import java.util.ArrayList;

/**
 * 收藏分類主畫面(Manager)
 * - 列出該分類下的收藏
 * - 支援選取收藏項目
 */
public class UIInfoFavTagManager extends BaseActivity3 {
    /**
     * Debug switch passed to DebugLog.logDebug so this screen's log lines follow the shared debug
     * setting.
     */
    public static final boolean isDebug = DebugLog.debugEnabled;
    private static final String logTag = DebugLog.favPrefix + "UIInfoFavTagManager";
    /**
     * Id of the managed tag; restoreState defaults it to -1 when absent, and loadFavData only
     * loads anything when it is above zero.
     */
    private long tagRawId;
    private String tagName;
    private FavoriteHelper dataManager;
    private ArrayList<FavoriteItem> favItems;
    /**
     * Favorite ids of this tag, first taken from the bundle and then replaced by the tag's own
     * list each time loadFavData finds the tag; rename walks it and delete compares its size with
     * the selection size.
     */
    public ArrayList<String> rawIdList;

    private FavEditAdapter listAdapter;
    TextView titleView;
    Button clearAllButton;
    View headerView;
    /**
     * Row models for the adapter, built from favItems in the same order; their highlight flags are
     * the selection state that getCheckedStates reads.
     */
    private ArrayList<SearchResultItem> checkableItems;
    /**
     * True while taps select rows and the menu items are enabled; set by a long press and cleared
     * only by exitDeleteMode.
     */
    boolean inDeleteMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper has to exist before setupList, because loadFavData reads tags and favorites
        // through it.
        initDataManager();
        setupList();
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

    /**
     * Enables every menu item only in delete mode and swaps the first item's icon between the
     * active and disabled delete drawables; it returns early before the menu exists, which is why
     * onCreateOptionsMenu calls it again.
     */
    private void updateMenuIcons() {
        if (optionsMenu == null) return;
        for (int i = 0; i < optionsMenu.size(); i++) {
            MenuItem item = optionsMenu.getItem(i);
            item.setEnabled(inDeleteMode);
        }
        if (inDeleteMode) {
            optionsMenu.getItem(0).setIcon(R.drawable.head_icon_delete);
        } else {
            optionsMenu.getItem(0).setIcon(R.drawable.head_icon_delete_disable);
        }
    }

    @Override
    public void initDataManager() {
        if (dataManager == null) {
            dataManager = FavoriteHelper.getInstance(this);
        }
    }

    void loadFavData() {
        // Reset first so that a missing tag or failed lookup leaves favItems null, which setupList
        // treats as an empty tag.
        favItems = null;
        if (tagRawId > 0) {
            FavoriteTag tag = dataManager.getTagById(tagRawId);

            if (tag != null) {
                rawIdList = tag.tagList;

                favItems = dataManager.getFavoritesByIds(rawIdList);
                if (favItems != null) {
                    FavoriteHelper.fillFavoriteDetails(this, favItems);
                    // The sort type comes from user settings, and the rows are built from this
                    // sorted list, so row order and favItems order agree.
                    FavoriteHelper.sortFavorites(favItems, NaviSettings.getFavSortType(this));
                }
            }
        } else {
            DebugLog.logDebug(isDebug, logTag, "mFavRawIdList is null");
        }

    }

    public void setupList() {
        loadFavData();

        if (favItems != null && favItems.size() > 0) {

            // create header view
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only once and reused when setupList runs again after a partial delete.
            if (headerView == null)
                headerView = inflater.inflate(R.layout.listview_header_favtag_manager, null,
                        false);
            titleView = (TextView) headerView.findViewById(R.id.tag_title);
            LinearLayout topLayout = (LinearLayout) headerView.findViewById(R.id.linearlayout_top);
            // Tapping the header opens the rename dialog with the current tag name filled in.
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditTagDialog(R.string.dilog_edit_fav_tag_name, tagName, tagRawId);
                }
            });
            updateTitle();


            // add view
            if (listView.getHeaderViewsCount() < 1)
                listView.addHeaderView(headerView);


            FavoriteHelper.fillFavoriteDetails(this, favItems);
            // Index i of checkableItems matches index i of favItems; getCheckedStates,
            // filterSelectedItems and toRawIds all depend on this pairing.
            checkableItems = FavoriteHelper.toFavoriteItems(favItems);
            listAdapter = new FavEditAdapter(this, checkableItems);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(listAdapter);

        } else {
            DebugLog.logDebug(isDebug, logTag, "\u6b64\u5206\u985e\u7121\u4efb\u4f55\u6211\u7684\u6700\u611b, \u8fd4\u56de\u4e0a\u4e00\u5c64");
            // A missing tag or a tag with no favorites closes this screen and reopens the tag
            // list.
            goBackToTagList();
        }
    }

    @Override
    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            // The -1 default makes loadFavData skip loading, so setupList then goes back to the
            // tag list.
            tagRawId = bundle.getLong("favTagRawId", -1L);
            tagName = bundle.getString("favTagName", "");
            rawIdList = bundle.getStringArrayList("favRawIdList");
        }
    }

    void updateTitle() {
        titleView.setText(tagName);
    }

    /**
     * The three extra keys must stay identical to those read in restoreState.
     */
    public static Intent createIntent(Context context, long favTagRawId, String favTagName, ArrayList<String> favRawIdList) {
        Intent intent = new Intent(context, UIInfoFavTagManager.class);
        Bundle bundle = new Bundle();
        bundle.putLong("favTagRawId", favTagRawId);
        bundle.putString("favTagName", favTagName);
        bundle.putStringArrayList("favRawIdList", favRawIdList);
        intent.putExtras(bundle);
        return intent;
    }


    @Override
    public void bindListeners() {
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteTag();
            }
        });
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The position counts the header as row 0; delete mode toggles the row's highlight,
            // otherwise the favorite's edit screen opens.
            if (inDeleteMode) {
                removeItem(position);
            } else {
                openEditActivity(position);
            }
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Entering delete mode also disables long presses until exitDeleteMode, then forwards
            // the press as a tap so the pressed row becomes the first selected item.
            inDeleteMode = true;
            updateMenuIcons();
            listView.setLongClickable(false);
            itemClickListener.onItemClick(parent, view, position, id);
            return true;
        }

    };

    /**
     * populates the option menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the first menu handed in so updateMenuIcons has something to work on.
        if (optionsMenu == null)
            optionsMenu = menu;// prevent optionsMenu is null.
        // The same id is matched in onOptionsItemSelected to start deleting the selected
        // favorites.
        OptionMenuHelper.populateMenu(menu, 268435456);
        updateMenuIcons();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case 268435456:
                confirmDeleteSelected();
                break;

        }
        return true;
    }

    /**
     * Returns an unshown builder whose delete button runs clickListener and whose cancel button
     * only dismisses the dialog.
     */
    AlertDialog.Builder createConfirmDialog(int titleId, int msgId, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(titleId));

        builder.setMessage(getResources().getString(msgId));
        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_delete),
                clickListener);
        builder.setNegativeButton(getResources().getString(R.string.dilog_btn_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        return builder;
    }

    /**
     * One flag per row in list order; for example, three rows with the first and third highlighted
     * give [true, false, true].
     */
    public ArrayList<Boolean> getCheckedStates() {
        ArrayList<Boolean> values = new ArrayList<Boolean>();

        for (int i = 0; i < checkableItems.size(); i++) {
            values.add(checkableItems.get(i).isHighlighted());
        }
        return values;
    }

    private ArrayList<String> getSelectedRawIds() {
        ArrayList<Boolean> checkedStates = getCheckedStates();

        return toRawIds(checkedStates);
    }

    private ArrayList<FavoriteItem> filterSelectedItems(ArrayList<Boolean> checkedStates) {
        ArrayList<FavoriteItem> selectedItems = new ArrayList<FavoriteItem>();

        for (int i = 0; i < checkedStates.size(); i++) {

            if (checkedStates.get(i)) {
                selectedItems.add(favItems.get(i));
            }
        }
        return selectedItems;
    }

    /**
     * Maps each true flag to the rank of the favorite at the same index, as a string; [true,
     * false, true] yields the ranks of items 0 and 2. The local list hides the field of the same
     * name.
     */
    public ArrayList<String> toRawIds(ArrayList<Boolean> checkedStates) {
        ArrayList<String> rawIdList = new ArrayList<String>();

        for (int i = 0; i < checkedStates.size(); i++) {

            if (checkedStates.get(i)) {
                rawIdList.add(String.valueOf(favItems.get(i).rank));
            }
        }
        return rawIdList;
    }


    /**
     * Subtracting one removes the header row, so a tap on the first favorite arrives as 1 and
     * opens item 0. The edit screen uses request code 6516, which onActivityResult handles.
     */
    void openEditActivity(int position) {
        if (position <= favItems.size()) {
            position = position - 1;
            String title = checkableItems.get(position).getTitle();
            FavoriteItem item = favItems.get(position);
            long rawId = item.rank;
            Intent intent = UIInfoFavTagEditFavData.createIntent(this, title, rawId);
            startActivityForResult(intent, 6516);
        }

    }


    /**
     * Subtracts the real header count, flips the row's highlight, redraws the rows and refreshes
     * the count in the title. A tap on the header gives -1, and the exception from get is printed
     * and ignored.
     */
    void removeItem(int position) {
        try {
            int headerCount = listView.getHeaderViewsCount();
            position = position - headerCount;

            checkableItems.get(position).toggleHighlighted();
            listAdapter.notifyDataSetChanged();
            updateSelectedCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void updateSelectedCount() {
        int selectedCount = SearchResultItem.countHighlighted(checkableItems);
        // The count is turned into a string for the format resource; three selected rows put "3"
        // into the title.
        setTitle(getResources().getString(R.string.select_number_to_delete, selectedCount + ""));
    }

    /**
     * Finishes this screen before starting the tag list, so back navigation does not return here.
     */
    private void goBackToTagList() {
        finish();

        Intent intent = UIInfoFavTag.createStartIntent(this);
        this.startActivity(intent);
    }

    /**
     * With nothing highlighted, leaves delete mode without showing a dialog.
     */
    private void confirmDeleteSelected() {
        final ArrayList<String> selectedTags = getSelectedRawIds();

        if (selectedTags.size() < 1) {
            exitDeleteMode();
            return;
        }

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Order on confirm: update the tag's favorite list with the selected ids, delete
                // the selected favorites, drop tags left empty, then sync the deletion through
                // MemberHelper.
                dataManager.updateTagFavorites(tagName, selectedTags);

                // Selection is read again from the highlights at the moment the delete button is
                // pressed.
                ArrayList<Boolean> checkedStates = getCheckedStates();
                ArrayList<FavoriteItem> selectedItems = filterSelectedItems(checkedStates);
                dataManager.deleteFavorites(selectedItems);
                dataManager.removeEmptyTags();

                MemberHelper.syncFavTagDelete(UIInfoFavTagManager.this, selectedItems, dataManager, false);

                exitDeleteMode();

                // If every favorite of the tag was selected, the tag is now empty and the tag list
                // reopens; otherwise setupList reloads. For example, 3 of 3 selected goes back,
                // and 2 of 3 reloads with one row.
                if (selectedTags.size() == rawIdList.size()) {
                    goBackToTagList();
                } else {
                    setupList();
                }
            }
        };

        AlertDialog.Builder builder = createConfirmDialog(R.string.dialog_delete_selected_tag_title, R.string.dialog_delete_selected_tag_msg, clickListener);
        builder.show();
    }

    /**
     * Here the positive button is labelled cancel and does nothing, while the negative button,
     * labelled clear, carries out the deletion.
     */
    private void confirmDeleteTag() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialog_delete_this_tag_title));

        builder.setMessage(getResources().getString(R.string.dialog_delete_this_tag_msg));
        builder.setPositiveButton(getResources().getString(R.string.dilog_btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.dialog_btn_clear),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty address deletes only this tag's favorites and drops empty tags;
                        // any other address runs the helper's clearAll and resetFavorites.
                        String address = dataManager.getAddress();
                        // delete in list
                        if (address.length() == 0) {
                            dataManager.deleteFavorites(favItems);
                            dataManager.removeEmptyTags();
                        } else {
                            dataManager.clearAll();
                            dataManager.resetFavorites();
                        }

                        // The deletion of this tag's favorites is synced in both branches before
                        // the screen leaves.
                        MemberHelper.syncFavTagDelete(UIInfoFavTagManager.this, favItems, dataManager, false);
                        goBackToTagList();
                    }
                });
        builder.show();

    }


    /**
     * The confirm handler rejects a name containing a comma, then a name that already exists, then
     * a blank name; each rejection shows a toast and makes no change.
     */
    private void showEditTagDialog(int titleId, String name, final long rawId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_edit_tag_name, null);
        builder.setView(dialogView);

        builder.setTitle(getResources().getString(titleId));

        builder.setPositiveButton(getResources().getString(R.string.dilog_btn_confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText editTagName = (EditText) dialogView.findViewById(R.id.edit_text);

                        String input_TagName = editTagName.getText().toString();

                        // Commas are refused because each favorite's tags are stored as one
                        // comma-joined string, as written below.
                        if (editTagName != null && input_TagName.contains(",")) {
                            Toast.makeText(UIInfoFavTagManager.this, R.string.not_allow_input_dot, Toast.LENGTH_SHORT).show();
                            return;
                        }


                        if (editTagName != null && dataManager.hasTag(input_TagName)) {
                            Toast.makeText(UIInfoFavTagManager.this, R.string.add_tag_already_exist, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (editTagName != null && !FormatUtil.isBlank(input_TagName)) {
                            dataManager.updateTagName(rawId, editTagName.getText().toString());
                            // The old name is kept before tagName changes, because each favorite's
                            // tag entries are matched against it.
                            String oldTagName = tagName;

                            //更新各個我的最愛項目的tag
                            for (int i = 0; i < rawIdList.size(); i++) {
                                // Favorite ids are held as strings and parsed here; Long.valueOf
                                // throws NumberFormatException on a non-numeric id.
                                long favRawId = Long.valueOf(rawIdList.get(i));
                                // get the favItem's tags

                                FavoriteItem targetFav = dataManager.getFavorite(favRawId);
                                ArrayList<String> tags = targetFav.getTags();

                                ArrayList<Object> newTagList = new ArrayList<Object>();
                                for (int j = 0; j < tags.size(); j++) {

                                    String currentTag = tags.get(j);
                                    // Only exact matches are replaced; for example, renaming Trip
                                    // to Travel turns tags [Food, Trip] into "Food,Travel".
                                    if (currentTag.equals(oldTagName)) {
                                        newTagList.add(input_TagName);
                                    } else {
                                        newTagList.add(tags.get(j));
                                    }

                                }
                                // Joined by commas as the other tag writers store it: "a,b",
                                // with spaces inside tag names kept.
                                String newTagIds = TextUtils.join(",", newTagList);
                                dataManager.updateFavoriteTagIds(favRawId, newTagIds);

                            }
                            // The field and the header change only after every favorite's tag
                            // string has been rewritten.
                            tagName = input_TagName;
                            updateTitle();
                        } else {
                            Toast.makeText(UIInfoFavTagManager.this, R.string.toast_plz_input_tag_name, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.dilog_btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });


        // set editText value
        final EditText editTagName = (EditText) dialogView.findViewById(R.id.edit_text);
        // Prefills the current name and puts the cursor at its end; an empty name skips
        // setSelection.
        editTagName.setText(name);
        if (name.length() > 0) {
            editTagName.setSelection(name.length());
        }
        editTagName.requestFocus();


        final AlertDialog dialog = builder.create();
        // Asks for the soft keyboard to be visible when the dialog opens, so the user can type
        // straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();

    }

    /**
     * Clears the flag, re-enables long presses so delete mode can be entered again, and replaces
     * the selection count in the title with the screen title.
     */
    void exitDeleteMode() {
        inDeleteMode = false;
        listView.setLongClickable(true);
        setTitle(R.string.info_fav_manager);

        updateMenuIcons();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.info_favtag_manager;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        handleConfigurationChange(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DebugHelper.logDebug(logTag, "onActivityResult");
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                // request code used when opening the edit screen
                case 6516: {
                    DebugHelper.logDebug(logTag, "onActivityResult REQUEST_CODE_ADD_NEW_TAG");
                    // A successful result from the edit screen closes this screen as well.
                    finish();
                    break;
                }

            }
        }
    }
}
