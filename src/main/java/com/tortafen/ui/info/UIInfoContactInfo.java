/*
 * Shows a phone contact's name, addresses, phone numbers and optional photo on a place info
 * screen, and lets the user navigate to, map, share or favorite one of the addresses. onCreate
 * loads the contact's list strings and parses them in populateLists into ContactLists, adding one
 * label view and one value view per entry. It then resolves the first address to a WGS84 position,
 * which getTargetInfo, favorites and history later read. Addresses are resolved with
 * PoiSearch.firstByName, and in the navigation and map paths a miss shows an invalid-address
 * toast. Favorite state lives in favoriteId and favoriteRecord, shared by isFavoriteStored,
 * prepareRoute, saveFavoriteAddress and onActivityResult.
 */
package com.tortafen.ui.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.database.HistoryRecordAdapter;
import com.tortafen.history.HistoryHelper;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PoiSearchResult;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.jni.EvvovoApi;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIMap;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.Callback;
import com.tortafen.utility.ContactHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviTypeHelper;

import java.io.InputStream;
import java.util.LinkedList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UIInfoContactInfo extends PoiInfoActivity {
	private final String logTag = "UiInfoContactInfo";

	/**
	 * Holds the parsed lists. phoneEntries is filled from the address string and addressEntries
	 * from the phone-number string, and the class reads them that way: getPrimaryAddress reads
	 * phoneEntries, and getShareText takes the phone from addressEntries.
	 */
	public static class ContactLists {
		private LinkedList<String> phoneEntries;
		private LinkedList<String> addressEntries;
	}

	/**
	 * Mode ids for splitEntries, buildEntryList, addEntryView, getTypeLabel and showSelectDialog;
	 * SELECT_SHOW_MAP selects address handling and SELECT_TARGET selects phone handling.
	 */
	private final int SELECT_TARGET = 0;
	private final int SELECT_SHOW_MAP = 1;
	private final int SELECT_ADD_FAV = 2;
	private final int SELECT_OTHER = 3;
	/**
	 * Id of the first phone view in addEntryView, and in onGotoClicked the address count above
	 * which a choice dialog is shown.
	 */
	private final int DEFAULT_ITEM = 1;
	/**
	 * Id of the first address view and the start index for address views. Phone views count up
	 * from 1, so the two id ranges stay apart while there are at most 99 phone views.
	 */
	private final int MAX_ENTRIES = 100;
	private final float NAME_TEXT_SIZE = 18;
	private final float ADDRESS_TEXT_SIZE = 20;

	/**
	 * Chooses the dialog purpose in onGotoClicked; as a field it starts at 0, which is
	 * SELECT_TARGET.
	 */
	int selectMode;

	/**
	 * The favorite row for this contact once one is found or saved; saveFavoriteAddress fills it
	 * from getTargetInfo and prepareRoute deletes it.
	 */
	FavoriteItem favoriteRecord;
	private TextView nameView;
	private RelativeLayout phoneLayout;
	private RelativeLayout addressLayout;
	private ImageView photoView;

	private String contactName;
	/**
	 * phoneNumbers and addressList are bracketed list strings: each entry is a 5-character type
	 * tag, its value and a trailing marker, with entries joined by listDelimiter.
	 */
	private String phoneNumbers;
	private String addressList;
	private long contactId;

	/**
	 * Address chosen for navigation; getRouteItem falls back to the primary address while this is
	 * null.
	 */
	private String selectedAddress;
	private int itemCount;
	/**
	 * Index of the address that getPoiData looks up; as a field it starts at 0, the primary
	 * address.
	 */
	private int selectedIndex;
	private int phoneCount;

	/**
	 * Separator between entries inside the list strings; the last entry still carries the marker
	 * without the comma, and buildEntryList strips it.
	 */
	final String listDelimiter = " yaWgniK, ";
	ContactLists contactLists;

	HistoryHelper<HistoryRecordAdapter> shareHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addMenuFlag(32);

		// Order matters: the lists must be parsed before updateFavoriteButton and initGeoPoint
		// read the first address, and the position must be set before initShareHandler records
		// getTargetInfo.
		loadContactExtras();
		populateLists();
		updateFavoriteButton(favoriteButton);

		setDefaultMode();

		initGeoPoint();
		initShareHandler();
	}

	private void initShareHandler() {
		shareHandler = new HistoryHelper<HistoryRecordAdapter>(this, new HistoryRecordAdapter(this));
		// Records this contact as a history entry of type 5 as soon as the screen opens.
		shareHandler.addToHistory(getTargetInfo(), 5);
	}

	@Override
	public String getPageName() {
		return getString(R.string.ga_page_contact_info);
	}

	@Override
	public PoiSearchResult getPoiData() {
		// Looks up the address at selectedIndex and builds detail data from the first hit. The
		// first entry of each list is then copied in, but only when that list is non-empty.
		PoiSearchResult poiSearchResult = PoiSearch.buildDetail(PoiSearch.firstByName(getAddressAt(selectedIndex)));

		if (contactLists.addressEntries != null && contactLists.addressEntries.size() > 0) {
			poiSearchResult.category = contactLists.addressEntries.get(0);
		}
		if (contactLists.phoneEntries != null && contactLists.phoneEntries.size() > 0) {
			poiSearchResult.telephone = contactLists.phoneEntries.get(0);
		}

		return poiSearchResult;
	}

	@Override
	public String getName2() {
		return getPrimaryAddress();
	}

	@Override
	public void initViews() {
		super.initViews();

		nameView = (TextView) findViewById(R.id.contact_name);
		phoneLayout = (RelativeLayout) findViewById(R.id.phone_relativelayout);
		addressLayout = (RelativeLayout) findViewById(R.id.addr_relativelayout);
		photoView = (ImageView) findViewById(R.id.personal_icon);
	}

	public void setDefaultMode() {
		dataDisplayType = 2;
	}

	public void initGeoPoint() {
		// Resolves the primary address and converts the engine's map coordinates to WGS84. A miss
		// leaves (0, 0), which saveFavoriteAddress rejects as no valid position.
		NDB_RESULT ndbRes = PoiSearch.firstByName(getPrimaryAddress());

		if (ndbRes == null) {
			wgs84Position = new GeoPoint(0.0, 0.0);
		} else {
			wgs84Position = EvvovoApi.PROJ_MaptoWGS84(ndbRes.x, ndbRes.y);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateFavoriteButton(favoriteButton);
	}

	@Override
	public void bindListeners() {
		super.bindListeners();
	}

	@Override
	public void readIntentExtras(Bundle getBundle) {
		// contactId read here feeds the ContactHelper queries in loadContactExtras and
		// loadContactPhoto.
		contactName = getBundle.getString("Contact_NAME");
		phoneNumbers = getBundle.getString("PhoneNumber");
		addressList = getBundle.getString("Address");
		contactId = getBundle.getLong("Contact_ID");
	}

	private void loadContactExtras() {
		String addresses;
		String phones;

		// Reads the contact's addresses and numbers by id. A result replaces the intent value only
		// when its text contains the marker, so a result without entries leaves the intent value
		// in place.
		addresses = ContactHelper.getAddresses(this, String.valueOf(contactId)).toString();
		if (addresses.contains(" yaWgniK")) {
			addressList = addresses;
		}

		phones = ContactHelper.getPhoneNumbers(this, String.valueOf(contactId)).toString();
		if (phones.contains(" yaWgniK")) {
			phoneNumbers = phones;
		}
	}

	private void populateLists() {
		// Resets the counts and fills both layouts; nameView is used here, so initViews must
		// already have run.
		itemCount = 0;
		phoneCount = 0;

		nameView.setText(contactName);
		contactLists = new ContactLists();

		// Addresses are split in address mode and phones in phone mode; a null array (no entries)
		// counts as zero.
		String addressArray[] = splitEntries(SELECT_SHOW_MAP, addressList);
		itemCount = addressArray == null ? 0 : addressArray.length;

		String phoneArray[] = splitEntries(SELECT_TARGET, phoneNumbers);
		phoneCount = phoneArray == null ? 0 : phoneArray.length;

		// buildEntryList adds the views as it parses, with address views starting at id
		// MAX_ENTRIES and phone views at 1.
		contactLists.phoneEntries = buildEntryList(addressArray, SELECT_SHOW_MAP, MAX_ENTRIES);
		contactLists.addressEntries = buildEntryList(phoneArray, SELECT_TARGET, 1);

		// Hides the phone section when no numbers were parsed.
		if (null == contactLists.addressEntries || 0 == contactLists.addressEntries.size()) {
			phoneLayout.setVisibility(View.GONE);
		}

		if (DebugHelper.isSupported()) {
			loadContactPhoto();
		}

		updateFavoriteButton(favoriteButton);
	}

	@Override
	protected boolean isFavoriteStored() {
		boolean stored = false;
		long newIndex;

		if (favoriteId > 0) {
			stored = FavoriteHelper.getInstance(this).isFavoriteStored(favoriteId);
			if (stored) {
				favoriteRecord = dataManager.getFavorite(favoriteId);
			}
		} else {
			// With no known id, the tag is cleared first and the contact's name and primary
			// address are passed to addFavoriteByRaw. A positive returned id counts as stored: it
			// becomes favoriteId, its row is loaded and the primary address becomes the tag.
			dataManager.setTag("");

			for (int i = 0; i < itemCount; i++) {
				newIndex = FavoriteHelper.getInstance(this).addFavoriteByRaw(contactName, getPrimaryAddress());
				if (newIndex > 0) {
					dataManager.setTag(getPrimaryAddress());
					favoriteId = newIndex;
					favoriteRecord = dataManager.getFavorite(favoriteId);
					stored = true;
				}
			}
		}

		return stored;
	}

	/**
	 * Maps a 5-character tag to a localized label. In address mode 0x01: and 0x02: give home and
	 * company; in phone mode 0x01: to 0x06: and 0x0c: give home, mobile, work, work fax, home fax,
	 * pager and main. Any other tag gets the "other" label of its mode.
	 */
	private String getTypeLabel(int modeId, String typeFlag) {

		if (modeId == SELECT_SHOW_MAP) {
			if (typeFlag.equals("0x01:")) {
				return getString(R.string.info_addr_title_home);
			} else if (typeFlag.equals("0x02:")) {
				return getString(R.string.info_addr_title_company);
			} else {
				return getString(R.string.info_addr_title_other);
			}
		} else {
			if (typeFlag.equals("0x01:")) {
				return getString(R.string.info_phone_title_home);
			} else if (typeFlag.equals("0x02:")) {
				return getString(R.string.info_phone_title_mobile);
			} else if (typeFlag.equals("0x03:")) {
				return getString(R.string.info_phone_title_work);
			} else if (typeFlag.equals("0x04:")) {
				return getString(R.string.info_phone_title_work_fax);
			} else if (typeFlag.equals("0x05:")) {
				return getString(R.string.info_phone_title_home_fax);
			} else if (typeFlag.equals("0x06:")) {
				return getString(R.string.info_phone_title_pager);
			} else if (typeFlag.equals("0x0c:")) {
				return getString(R.string.info_phone_title_main);
			} else {
				return getString(R.string.info_phone_title_other);
			}
		}

	}

	private void loadContactPhoto() {
		Bitmap photo;
		Bitmap bmap;
		int maxWidth;
		int maxHeight;
		InputStream photoStream;

		// The bundled contact icon is decoded only for its size, so a contact photo of any size is
		// scaled to exactly the icon's width and height.
		bmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_contact);
		maxWidth = bmap.getWidth();
		maxHeight = bmap.getHeight();
		photoStream = ContactHelper.getContactPhoto(this, contactId);
		photo = BitmapFactory.decodeStream(photoStream);
		// The stream is closed right after decoding; if no photo decodes, the layout's default
		// image stays.
		DeviceUtils.closeQuietly(photoStream);

		if (photo != null) {
			photoView.setImageBitmap(photo);
			photoView.setImageBitmap(Bitmap.createScaledBitmap(photo, maxWidth, maxHeight, false));
			photoView.setPadding(10, 10, 10, 10);
		}
	}

	// Strips the surrounding brackets of a list string and splits it into entries
	private String[] splitEntries(int modeId, String addressString) {
		String[] entryArray;

		// Expects the bracketed text form, so a null string throws here. "[]" means no entries and
		// returns null, as does a split that yields no pieces.
		if (addressString.equals("[]")) {
			return null;
		}

		addressString = addressString.substring(1, addressString.length() - 1);
		entryArray = addressString.split(listDelimiter);

		if (entryArray.length <= 0) {
			return null;
		}

		return entryArray;
	}

	// Each entry starts with a 5-character type tag followed by its value
	LinkedList<String> buildEntryList(String[] entryArray, int modeId, int startIndex) {
		if (entryArray == null) {
			return null;
		}

		String entry;
		LinkedList<String> entries = null;
		String addrTypeId;
		// View ids rise by two per entry, one for the label and one for the value, so entry i uses
		// startIndex + 2i and startIndex + 2i + 1.
		int nextIndex = startIndex;
		int entrySize = entryArray.length;

		int delimiterLength = " yaWgniK".length();
		String addrType;

		for (int i = 0; i < entryArray.length; i++) {
			entry = entryArray[i];
			addrTypeId = entry.substring(0, 5);
			addrType = getTypeLabel(modeId, addrTypeId);

			// With several entries the split consumed every marker except the last entry's, so the
			// marker is stripped only where it remains; a single entry always ends with it.
			// Example: one entry "0x02:555 0100" plus marker gives the mobile label in phone mode
			// and the value "555 0100", then "5550100" after cleanNumber.
			if (entrySize > 1) {
				if (entry.endsWith(" yaWgniK")) {
					entry = entry.substring(5, entry.length() - delimiterLength);
				} else {
					entry = entry.substring(5, entry.length());
				}
			} else {
				entry = entry.substring(5, entry.length() - delimiterLength);
			}

			// Spaces and line breaks are removed from every value in both modes, addresses
			// included.
			entry = cleanNumber(modeId, entry);

			if (entries == null) {
				entries = new LinkedList<String>();
			}

			entries.add(entry);

			addEntryView(addrType, nextIndex++, true, modeId);
			addEntryView(entry, nextIndex++, false, modeId);
		}

		return entries;
	}

	private String cleanNumber(int modeId, String entry) {
		String cleaned;

		cleaned = entry.replace(" ", "");
		cleaned = cleaned.replace("\n", "");

		return cleaned;
	}

	/**
	 * Address views go into addressLayout, open the map when tapped and chain from
	 * address_div_line; phone views go into phoneLayout, dial when tapped and chain from
	 * phone_div_line. Each view sits right of its section icon and below the view whose id is one
	 * less, except the first, which sits below the divider.
	 */
	private void addEntryView(String content, int index, boolean isTag, int modeId) {
		TextView itemView;
		RelativeLayout parentView = null;
		int iconId = 0;
		int binding = 0;
		int firstItemId = 0;
		View.OnClickListener listener = null;

		switch (modeId) {
		case SELECT_SHOW_MAP:
			parentView = addressLayout;
			firstItemId = MAX_ENTRIES;
			listener = mapClickListener;
			iconId = R.id.addressIcon;
			binding = R.id.address_div_line;
			break;
		case SELECT_TARGET:
			parentView = phoneLayout;
			firstItemId = DEFAULT_ITEM;
			listener = copyClickListener;
			iconId = R.id.phoneIcon;
			binding = R.id.phone_div_line;
			break;
		}

		itemView = new TextView(this);
		itemView.setText(content);
		itemView.setId(index);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF, iconId);

		if (index == firstItemId) {
			params.addRule(RelativeLayout.BELOW, binding);
		} else {
			params.addRule(RelativeLayout.BELOW, index - 1);
		}

		// Only value views get bottom padding and the tap listener, and labels are coloured with
		// setting_background. Both kinds divide the font_text_size_m pixel dimension by display
		// density to set it in dp.
		if (!isTag) {
			itemView.setPadding(0, 0, 0, 15);
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(this.getResources().getDimension(R.dimen.font_text_size_m) / this.getResources().getDisplayMetrics().density));
			itemView.setOnClickListener(listener);
		} else {
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (this.getResources().getDimension(R.dimen.font_text_size_m) / this.getResources()
					.getDisplayMetrics().density));
			itemView.setTextColor(this.getResources().getColor(R.color.setting_background));
		}

		itemView.setLayoutParams(params);
		parentView.addView(itemView);
	}

	/**
	 * Lists every parsed address, and the chosen index maps straight back into phoneEntries.
	 * SELECT_TARGET navigates to the choice, SELECT_ADD_FAV opens it on the map, SELECT_SHOW_MAP
	 * saves it as a favorite and SELECT_OTHER goes through contactChoiceListener.
	 */
	private void showSelectDialog(int modeId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (modeId == SELECT_TARGET) {
			builder.setTitle(getString(R.string.info_select_target));
		} else if (modeId == SELECT_ADD_FAV) {
			builder.setTitle(getString(R.string.info_select_show_map));
		} else if (modeId == SELECT_ADD_FAV) {
			builder.setTitle(getString(R.string.info_select_add_to_fav_addr));
		} else if (modeId == SELECT_OTHER) {
			builder.setTitle(R.string.info_select_target);
		}

		DialogInterface.OnClickListener targetListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectAddress(contactLists.phoneEntries.get(which));
			}
		};

		DialogInterface.OnClickListener mapListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openMap(contactLists.phoneEntries.get(which));
			}
		};

		DialogInterface.OnClickListener locationListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				saveFavoriteAddress(contactLists.phoneEntries.get(which));
			}
		};

		DialogInterface.OnClickListener otherListener2 = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		};

		String items[] = toStringArray(contactLists.phoneEntries);

		if (modeId == SELECT_TARGET) {
			builder.setItems(items, targetListener);
		} else if (modeId == SELECT_ADD_FAV) {
			builder.setItems(items, mapListener);
		} else if (modeId == SELECT_SHOW_MAP) {
			builder.setItems(items, locationListener);
		} else if (modeId == SELECT_OTHER) {
			builder.setItems(items, contactChoiceListener);
		}

		builder.show();
	}

	private String[] toStringArray(LinkedList<String> strings) {
		return strings.toArray(new String[strings.size()]);
	}

	@Override
	public FavoriteItem getTargetInfo() {
		// The record holds the contact name, the first phone number as place name when any was
		// parsed, the resolved position, the primary address, a formatted address for the position
		// as the coordinate string, and point type 5.
		FavoriteItem item = new FavoriteItem();

		item.setName(contactName);

		if (phoneCount > 0) {
			item.setPlaceName(contactLists.addressEntries.get(0));
		} else {
			item.setPlaceName("");
		}
		item.setLocation(wgs84Position);

		String address = PoiSearch.AddressFormatter.getAddressForLocation(wgs84Position);
		item.setAddress(getPrimaryAddress());
		item.setCoordString(address);
		item.setPointType(5);

		return item;
	}

	private void saveFavoriteAddress(String address) {
		// Rejects a missing position or exactly (0, 0), the value initGeoPoint uses when the
		// primary address was not found.
		if (wgs84Position == null || (wgs84Position.getLatitude() == 0 && wgs84Position.getLongitude() == 0)) {
			Toast.makeText(this, R.string.invalid_address_please_check_it, Toast.LENGTH_SHORT).show();
			return;
		}
		favoriteRecord = getTargetInfo();

		// The user enters a name in a prompt. On a positive insert id, the id becomes favoriteId
		// and the record's rank, the button switches to cancel and local favorites are uploaded;
		// otherwise the earlier name is restored.
		FavoriteHelper.addFavoriteWithCallback(this, favoriteRecord.name, new Callback() {
			@Override
			public void onAddressEntered(String newFavName) {
				String bakName = favoriteRecord.name;
				favoriteRecord.name = newFavName;

				long insertid = FavoriteHelper.getInstance(UIInfoContactInfo.this).addFavoriteItem(favoriteRecord);
				if (insertid > 0) {
					favoriteId = insertid;
					showFavAddedToast();
					favoriteButton.setText(getResources().getString(R.string.btn_cancel_fav));
					dataManager.setTag(getPrimaryAddress());
					favoriteRecord.rank = (int) favoriteId;
					MemberHelper.uploadLocalFavData(UIInfoContactInfo.this, false);
				} else {
					favoriteRecord.name = bakName;
					showFavAddFailToast();
				}
			}

			@Override
			public void onCancel() {}
		});
	}

	/**
	 * Tapping a phone value view dials the text shown, which is the cleaned number.
	 */
	private View.OnClickListener copyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TextView tempView = (TextView) view;
			if (null != tempView && null != tempView.getText()) {
				AppUtils.dialPhone(UIInfoContactInfo.this, tempView.getText().toString());
			}
		}
	};

	private View.OnClickListener mapClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			TextView tempView = (TextView) view;
			if (null != tempView && null != tempView.getText()) {
				openMap(tempView.getText().toString());
			}
		}
	};

	/**
	 * On a hit, starts navigation to selectedAddress and returns to the previous menu; a miss
	 * shows the invalid-address toast.
	 */
	private void searchAndShow() {
		NDB_RESULT searchResult = PoiSearch.firstByName(selectedAddress);
		if (searchResult != null) {
			PoiSearchResult poiResult = new PoiSearchResult(searchResult);
			showPlaceDetails(poiResult);
			returnToPreviousMenu();
		} else {
			Toast.makeText(this, R.string.toast_msg_invalid_address, Toast.LENGTH_SHORT).show();
		}
	}

	private void showPlaceDetails(PoiSearchResult result) {
		String memoForName = "";
		int x, y;
		int addr_flag;
		String placeName;

		// The memo is passed only when both name and memo are present, and the road key stays -1
		// unless the engine result is valid.
		if (isPresent(result.name) && isPresent(result.memo)) {
			memoForName = result.memo;
		}

		int key = -1;
		if (isValid(result.result)) {
			key = result.result.roadid_and_se;
		}

		if (isPresent(result.address) && result.address.length() == 0) {
			addr_flag = 1;
			memoForName = result.telephone;
		} else {
			addr_flag = 0;
		}

		String title = result.name;
		// The subtitle is the contact's primary address, falling back to the telephone only if
		// that is null.
		placeName = getName2();
		if (placeName == null) {
			placeName = result.telephone;
		}

		x = result.result.x;
		y = result.result.y;
		startNavigation(title, placeName, memoForName, x, y, key, addr_flag);
	}

	@Override
	protected void prepareRoute() {
		boolean memberSaved;

		// Toggles the favorite; isFavoriteStored may itself add one. If not stored, non-premium
		// users name it in a prompt and others open the tag editor under request code 6516. If
		// stored, a record with rank above 0 is deleted, empty tags are removed and the deletion
		// is synced; otherwise only the removed toast shows.
		if (!isFavoriteStored()) {
			if (NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
				saveFavoriteAddress(getPrimaryAddress());
			} else {
				favoriteRecord = getTargetInfo();
				memberSaved = isLaunchedFrom(UIInfoGPSPhoto.class);
				startActivityForResult(UIInfoFavTagAddNewFav.createIntent(this, null, favoriteRecord, 5, memberSaved),
						6516);
			}
		} else {
			if (favoriteRecord == null || favoriteRecord.rank <= 0) {
				showFavRemovedToast();
			} else {
				dataManager.deleteFavorite(favoriteRecord);
				dataManager.removeEmptyTags();
				Toast.makeText(this, R.string.fav_removed_success, Toast.LENGTH_SHORT).show();
				MemberHelper.syncSingleFavDelete(this, favoriteRecord, dataManager);
			}
		}

		updateFavoriteButton(favoriteButton);
	}

	@Override
	public String getShareText() {

		String phone;

		// Uses the first parsed phone number, or an empty string when none was parsed.
		if (contactLists.addressEntries == null) {
			phone = "";
		} else {
			phone = contactLists.addressEntries.get(0);
		}

		String shareInfo = getString(R.string.share_info_name) + getFavoriteName() + "\n" + getString(R.string.share_info_phone) + phone + "\n"
				+ getString(R.string.share_info_address) + getPrimaryAddress();
		return shareInfo;
	}

	@Override
	public String getShareTitle() {
		return getFavoriteName();
	}

	@Override
	protected String getFavoriteName() {
		return contactName;
	}

	/**
	 * Converts the found address's map coordinates to WGS84 and opens UIMap with a marker icon,
	 * the contact name, the address and the first phone number.
	 */
	protected void openMap(String selectedAddress) {
		NDB_RESULT searchResult = PoiSearch.firstByName(selectedAddress);
		if (searchResult == null) {
			Toast.makeText(this, R.string.toast_msg_invalid_address, Toast.LENGTH_SHORT).show();
		} else {
			Bitmap markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_search_address);
			GeoPoint geoPoint = EvvovoApi.PROJ_MaptoWGS84(searchResult.x, searchResult.y);
			String phoneNumber = (contactLists.addressEntries == null) ? "" : contactLists.addressEntries.get(0);
			Intent intent = BasePoiInfoActivity.IntentFactory.createPhoneIntent(this, UIMap.class, geoPoint, getFavoriteName(), selectedAddress, phoneNumber);
			IntentHelper.putIconExtra(intent, markerIcon);
			startActivity(intent);
		}
	}

	protected void selectAddress(String selectedAddress) {
		this.selectedAddress = selectedAddress;
		navigateIfValid();
	}

	@Override
	protected void onGotoClicked() {
		// With more than one address the user picks one in a dialog of mode selectMode. Otherwise
		// the primary address is searched and navigated directly when isExpandGotoType() is true,
		// or checked by navigateIfValid.
		itemCount = contactLists.phoneEntries.size();

		if (itemCount > DEFAULT_ITEM) {
			showSelectDialog(selectMode);
		} else {
			selectedAddress = getPrimaryAddress();
			if (isExpandGotoType()) {
				selectedAddress = getPrimaryAddress();
				searchAndShow();
			} else {
				navigateIfValid();
			}
		}
	}

	private String getPrimaryAddress() {
		return getAddressAt(0);
	}

	private String getAddressAt(int index) {
		// LinkedList.get throws when the index is out of range, so callers need at least one
		// parsed address.
		return contactLists.phoneEntries.get(index);
	}

	private void navigateIfValid() {
		TargetPoint navigationItem;
		navigationItem = getRouteItem();

		// Hands over to the base class's goto handling only when a route item with a location
		// exists.
		if (navigationItem != null && navigationItem.hasLocation()) {
			super.onGotoClicked();
		} else {
			Toast.makeText(this, R.string.toast_msg_invalid_address, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected TargetPoint getRouteItem() {
		// Returns a target named after the contact, or null with a toast when the lookup fails.
		if (selectedAddress == null) {
			selectedAddress = getPrimaryAddress();
		}

		TargetPoint navigationItem = null;
		NDB_RESULT searchResult = PoiSearch.firstByName(selectedAddress);

		if (searchResult != null) {
			navigationItem = new TargetPoint(searchResult);
			navigationItem.setName(contactName);
		} else {
			Toast.makeText(this, R.string.toast_msg_invalid_address, Toast.LENGTH_SHORT).show();
		}

		return navigationItem;
	}

	@Override
	TargetPoint createSimulateTarget() {
		// Simulation uses the same target as real navigation.
		return getRouteItem();
	}

	DialogInterface.OnClickListener contactChoiceListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The SELECT_OTHER choice becomes selectedAddress and is navigated through
			// searchAndShow.
			selectedAddress = contactLists.phoneEntries.get(which);
			searchAndShow();
		}
	};

	@Override
	protected void onInitComplete() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 6516 is the request code prepareRoute uses for the tag editor. A negative returned id
		// closes the screen; otherwise the saved favorite is loaded.
		if (resultCode == RESULT_OK && requestCode == 6516) {
			if (data != null && data.getExtras() != null) {
				favoriteId = data.getExtras().getLong("fav_raw_id");
				DebugHelper.logDebug(logTag, "new mRawIndex:" + favoriteId);
				if (favoriteId < 0) {
					finish();
				} else {
					favoriteRecord = dataManager.getFavorite(favoriteId);
				}
			}
		}
	}

    @Override
    public String getPoiId() {
        // Contact screens report no place id.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.info_contact_info;
    }
}
