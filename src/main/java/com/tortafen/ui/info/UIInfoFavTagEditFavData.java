/*
 * Lets the user rename one stored favorite and pick which tags it belongs to, reading the favorite
 * and the full tag list from FavoriteHelper when the screen is created. The list shows a header
 * row (name field and add-tag icon) followed by one checkable row per tag, and the adapter's
 * selection list carries one entry per row, header first, so index i+1 of the selections matches
 * categories.get(i). Saving writes the chosen tag names onto the favorite, updates each tag's own
 * list of favorite ids, uploads local data and finishes with RESULT_OK. The bottom button instead
 * deletes the favorite and syncs that deletion.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.FavoriteTag;
import com.tortafen.model.SearchResultItem;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity3;
import com.tortafen.ui.OptionMenuHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.Callback;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.adapter.FavTagSelectAdapter;
import com.tortafen.utility.MemberHelper;

import java.util.ArrayList;

public class UIInfoFavTagEditFavData extends BaseActivity3 {

    public static final boolean debugEnabled = DebugLog.debugMode;
    private static final String logTag = DebugLog.favPrefix + "UIInfoFavTagEditFavData";

    /**
     * Tag list loaded from FavoriteHelper; its order is what every selection index is aligned to.
     */
    ArrayList<FavoriteTag> categories;
    private long favRawId;
    FavoriteItem favorite;
    private ArrayList<SearchResultItem> tagItems;
    protected FavoriteHelper favDataManager;
    private String favName;
    private Button cancelButton;
    /**
     * Set only after a tag is created from the header dialog, so cancelling knows a possibly empty
     * tag may exist.
     */
    private boolean hasChanges;
    private FavTagSelectAdapter tagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper must exist before loadFavData queries it, and categories must be loaded
        // before setupTagList builds rows from them; the header is added before the adapter is
        // set, which older ListView versions require.
        super.onCreate(savedInstanceState);

        initFavDataManager();

        setOptionMenuType(256);

        loadFavData();
        setupHeader();
        setupTagList();
    }

    @Override
    public void restoreState(Bundle savedState) {
        // Uses the same keys that createIntent writes; a missing fav_raw_id reads as 0.
        if (savedState != null) {
            this.favName = savedState.getString("fav_name");
            this.favRawId = savedState.getLong("fav_raw_id");
        }
    }

    public static Intent createIntent(final Context context, final String favName, final long favRawId) {
        Intent intent = new Intent(context, UIInfoFavTagEditFavData.class);
        intent.putExtra("fav_name", favName);
        intent.putExtra("fav_raw_id", favRawId);
        return intent;
    }

    @Override
    public void initFavDataManager() {
        this.favDataManager = FavoriteHelper.getInstance(this);
    }

    @Override
    public String getPageName() {
        return getString(R.string.ga_page_view_favorite_list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_favtag_edit_fav_data;
    }

    @Override
    public void initViews() {
        super.initViews();
        cancelButton = (Button) findViewById(R.id.btn_cancel_fav);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (optionsMenu == null) {
            optionsMenu = menu;
        }
        // 256 is both the menu type and the id of the save item handled in onOptionsItemSelected.
        OptionMenuHelper.populateMenu(menu, 256);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 256:
                saveFavorite();
                hideSoftInput(editText);
                break;
            case android.R.id.home:
                hideSoftInput(editText);
                cancelAndExit();
                break;
        }
        return true;
    }

    public void cancelAndExit() {
        // A tag created from the dialog starts with no favorite ids, so it is cleaned up here if
        // the user leaves without saving.
        if (hasChanges) {
            favDataManager.removeEmptyTags();
        }
        finish();
    }

    View.OnClickListener addTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FavoriteHelper.showNameInputDialog(UIInfoFavTagEditFavData.this, R.string.dialog_new_fav_cate_title,
                    new Callback() {
                        @Override
                        public void onNameEntered(final String categoryName) {

                            // Stays empty, so the new tag is stored with no favorites attached.
                            ArrayList<String> selectFavIds = new ArrayList<String>();
                            if (favRawId < 0) {
                                DebugHelper.logDebug(logTag, "Wrong Raw Id:" + favRawId);
                                return;
                            }

                            ArrayList<Boolean> selections = new ArrayList<Boolean>();
                            if (tagAdapter != null) {
                                selections = tagAdapter.getSelections();
                                // Inserts a checked entry at index 1, the first tag row after the
                                // header, shifting the old selections down by one so they line up
                                // with the reloaded tag list.
                                selections.add(1, true);
                            }

                            hasChanges = true;
                            favDataManager.addTagWithIds(categoryName, selectFavIds);
                            categories = favDataManager.getTags(false);
                            tagItems = FavoriteHelper.toTagItems(UIInfoFavTagEditFavData.this, categories);
                            tagAdapter = new FavTagSelectAdapter(UIInfoFavTagEditFavData.this, tagItems, selections);

                            // A new adapter replaces the old one, so current checkbox state
                            // survives only through the selections list passed in.
                            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            listView.setAdapter(tagAdapter);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }
            );
        }
    };

    /**
     * Counts every true entry in the adapter's selections, header entry included; it holds false
     * unless toggled.
     */
    public int countSelectedTags() {
        int count = 0;
        ArrayList<Boolean> selections = new ArrayList<Boolean>();
        if (tagAdapter != null) {
            selections = tagAdapter.getSelections();
        }
        for (boolean selected : selections) {
            if (selected) count++;
        }
        return count;
    }

    public void saveFavorite() {
        String favName = editText.getText().toString();
        // An invalid name shows a toast and nothing is written.
        if (!AppUtils.isValidString(favName)) {
            Toast.makeText(this, R.string.not_allow_input_empty_fav_name, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Boolean> selections = new ArrayList<Boolean>();
        if (tagAdapter != null) {
            selections = tagAdapter.getSelections();
            // Drop the header row's entry
            if (selections.size() - 1 == categories.size()) {
                selections.remove(0);
            }
        }
        // More than 10 checked tags blocks the save with a hint.
        if (countSelectedTags() > 10) {
            Toast.makeText(this, R.string.over_max_tag_size_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        favorite.name = favName;
        // Both steps index categories with the same selections list, so they must receive it after
        // the header entry is removed.
        updateFavTags(selections);
        saveTagAssociations(selections);
        MemberHelper.uploadLocalFavData(UIInfoFavTagEditFavData.this, false);
        finishWithResult();
    }

    void finishWithResult() {
        setResult(RESULT_OK, new Intent());
        this.finish();
    }

    void updateFavTags(ArrayList<Boolean> selections) {
        // Joins the selected tag names, e.g. ["Home","Work"] becomes "Home,Work", and stores that
        // string on the favorite before persisting it by raw id.
        ArrayList<String> selectFavIds = getSelectedTagIds(selections);
        String jsonTags = joinTags(selectFavIds);
        favorite.tagsJson = jsonTags;
        favDataManager.updateFavoriteItem(favRawId, favorite);
    }

    void saveTagAssociations(ArrayList<Boolean> selections) {
        for (int i = 0; i < categories.size(); i++) {
            ArrayList<String> allTagIds = categories.get(i).tagList;
            // Requires selections to have at least as many entries as categories, one per tag at
            // the same index.
            boolean shouldFavoriteThis = selections.get(i);
            ArrayList<String> newTagIds = buildTagIdList(allTagIds, shouldFavoriteThis);
            if (newTagIds != null && newTagIds.size() > 0) {
                // ArrayList.toString stores the ids in "[3, 7]" form; a tag left with no ids is
                // deleted instead.
                favDataManager.setTagFavoriteIds(categories.get(i).id, newTagIds.toString());
            } else {
                favDataManager.deleteTag(categories.get(i).id);
            }
        }
    }

    // Keeps the tag's favorite ids, removing the current favorite when unselected
    // and appending it when selected and not yet present.
    public ArrayList<String> buildTagIdList(ArrayList<String> allTagIds, boolean isSelected) {
        ArrayList<String> tagIds = new ArrayList<String>();
        String currentFavId = String.valueOf(favRawId);
        for (int i = 0; i < allTagIds.size(); i++) {
            // Each stored id must parse as a long, otherwise Long.valueOf throws. Example with
            // favRawId 7: ids ["3","7"] unselected gives ["3"], and ids ["3"] selected gives
            // ["3","7"].
            boolean idMatchesCurrentFav = (Long.valueOf(allTagIds.get(i)).longValue() == favRawId);
            boolean shouldSkip = idMatchesCurrentFav && !isSelected;
            if (!shouldSkip) {
                tagIds.add(allTagIds.get(i));
            }
        }

        boolean notTaggedYet = allTagIds.indexOf(currentFavId) < 0;
        if (isSelected && notTaggedYet) {
            tagIds.add(currentFavId);
        }
        return tagIds;
    }

    /**
     * Returns an empty string for an empty list, so no leading comma is ever added.
     */
    public String joinTags(ArrayList<String> selectFavIds) {
        String tags = "";
        for (String tag : selectFavIds) {
            if (tags.length() == 0) {
                tags += tag;
            } else {
                tags += "," + tag;
            }
        }
        return tags;
    }


    public ArrayList<String> getSelectedTagIds(ArrayList<Boolean> selections) {
        ArrayList<String> tagIds = new ArrayList<String>();
        for (int i = 0; i < selections.size(); i++) {
            if (selections.get(i)) {
                // Collects tag names, not ids, for each true entry at the same index in
                // categories.
                tagIds.add(String.valueOf(categories.get(i).name));
            }
        }
        return tagIds;
    }

    void loadFavData() {
        // favRawId must already hold the id here; a null favorite leads to all-unchecked rows in
        // buildCheckedList.
        this.favorite = favDataManager.getFavorite(favRawId);
        this.categories = favDataManager.getTags(false);
    }

    ArrayList<Boolean> buildCheckedList() {
        ArrayList<Boolean> checkedTags = new ArrayList<Boolean>();
        // A tag is checked when its name equals one of the names the favorite already holds; with
        // a null favorite the list ends up holding only the header entry.
        if (favorite != null) {
            ArrayList<String> tags = favorite.getTags();
            for (int i = 0; i < categories.size(); i++) {
                String categoryName = categories.get(i).name;
                boolean checked = false;
                for (int j = 0; j < tags.size(); j++) {
                    if (categoryName.equals(tags.get(j))) {
                        checked = true;
                        break;
                    }
                }
                checkedTags.add(checked);
            }
        }
        // Entry for the header row
        checkedTags.add(0, false);
        return checkedTags;
    }

    void setupHeader() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the ListView attaches it as a header.
        View headerView = inflater.inflate(R.layout.listview_header_favtag_edit_fav, null, false);

        ImageView imageView = (ImageView) headerView.findViewById(R.id.image_add_new_tag);
        imageView.setOnClickListener(addTagClickListener);

        editText = (EditText) headerView.findViewById(R.id.editText);
        // Set text
        editText.setText(favName);
        if (editText.getText().length() > 0) {
            // Puts the cursor after the existing name so typing appends to it.
            editText.setSelection(editText.getText().length());
        }

        // Guard keeps repeated calls from stacking a second header.
        if (listView.getHeaderViewsCount() < 1) listView.addHeaderView(headerView);
    }

    public void setupTagList() {
        tagItems = FavoriteHelper.toTagItems(this, categories);
        tagAdapter = new FavTagSelectAdapter(this, tagItems, buildCheckedList());

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(tagAdapter);
    }

    @Override
    public void setListeners() {
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change dismisses the keyboard opened by the name field.
                hideKeyboard();
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        // This button is wired to the deleting listener below.
        cancelButton.setOnClickListener(saveClickListener);
    }

    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Deletes the favorite, clears tags left empty by that, then syncs the single deletion
            // before closing with RESULT_OK.
            favDataManager.deleteFavorite(favorite);
            favDataManager.removeEmptyTags();
            MemberHelper.syncSingleFavDelete(UIInfoFavTagEditFavData.this, favorite, favDataManager);
            finishWithResult();
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position already includes the header row, matching the header entry at index 0 of
            // the selections.
            boolean isChecked = tagAdapter.getSelections().get(position);
            isChecked = !isChecked;
            tagAdapter.setSelected(position, isChecked);
            tagAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout(this);
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard for the name field before the activity goes away.
        hideSoftInput(editText);
        super.onDestroy();
    }
}
