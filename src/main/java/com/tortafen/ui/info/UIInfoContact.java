/*
 * Lists the phone's contacts from a local contact database, filters them by the search box, and
 * shows each contact's distance and direction. Loading starts only once contact permission is
 * held; without it, permission is requested only when running in the main process. If the database
 * is not yet filled, ContactLoadTask starts a copy and polls until the search mode reaches 2, then
 * refreshResults runs the filter. Each filter shows the first pageSize matches at once, and a
 * background task then swaps in an adapter covering every match. Tapping a row opens that
 * contact's detail screen.
 */
package com.tortafen.ui.info;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.MyApplication;
import com.tortafen.model.RouteQuery;
import com.tortafen.navi.PoiSearch;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity3;
import com.tortafen.utility.ContactDb;
import com.tortafen.utility.ContactHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FormatUtil;
import com.tortafen.utility.ListItemAdapter;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.PermissionManager;
import com.tortafen.utility.adapter.ContactAdapter;
import com.tortafen.widget.KEditText;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

public class UIInfoContact extends BaseActivity3 {

	protected static String TAG = "UIInfoContact";

	private ArrayList<RouteQuery> contacts;
	private LinearLayout emptyLayout;
	private TextView titleView, bodyView, hintView;
	private ListItemAdapter contactAdapter;
	private ContactDb contactManager;
	private ProgressDialog progressDialog;

	/**
	 * Number of matches shown at once, before the adapter for the full list is swapped in.
	 */
	public final int pageSize = 30;
	public final int minQueryLength = 1;
	/**
	 * contactsReady gates every filter; loadStarted keeps a second ContactLoadTask from starting
	 * while one is running.
	 */
	private boolean contactsReady = false;
	private boolean loadStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContactManager();
		checkPermissionAndLoad();
	}

	private void checkPermissionAndLoad() {
		if (PermissionManager.hasContactPermission2(this)) {
			beginLoading();
		} else if (((MyApplication)getApplication()).isMainProcess()) {
			requestPermission();
		}
	}

	// A dialog left from an earlier load is closed before the next one opens.
	private void prepareLoadingViews() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void beginLoading() {
		prepareLoadingViews();
		fetchContacts();
		focusList();
	}

	@Override
	public String getEventName() {
		return getString(R.string.ga_page_view_contact_list);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.info_contact;
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
	}

	void focusList() {
		if (listView != null) {
			listView.requestFocus();
		}
	}

	private void fetchContacts() {

		progressDialog = ProgressDialog.show(UIInfoContact.this,
				getString(R.string.dialog_title_get_contacts),
				getString(R.string.dialog_title_msg_loading), true);

		// work perform begins
		if (contactManager != null) {
			// Search mode 2 is the state the loading task waits for, so finding it here skips the
			// task.
			contactsReady = contactManager.getSearchMode() == 2;
		}
		// The saved search key is cleared on every load.
		NaviSettings.setPhoneSearchKey(UIInfoContact.this, "");
		if (!contactsReady && !loadStarted) {
			loadStarted = true;
			progressDialog.setCancelable(false);
			// The dialog cannot be cancelled while the task polls; onPostExecute dismisses it.
			new ContactLoadTask().execute();
		} else {
			// When contacts are ready, refreshResults filters and filterContacts closes the
			// dialog. When a load is already running, both views are hidden and the running task
			// closes the dialog when it finishes.
			refreshResults();
		}
	}
	
	/**
	 * Copies contacts into the database off the UI thread, then marks them ready and refreshes the
	 * list.
	 */
	public class ContactLoadTask extends AsyncTask<Void, Void, Void> {

	    @Override
	    protected Void doInBackground(Void... voids) {
	    	if (contactManager == null) {
				contactManager = new ContactDb(UIInfoContact.this);
			}
			// poll until the contacts have been copied into the database
			while (contactManager.getSearchMode() != 2) {
				// Mode 0 starts a copy; in mode 1 the loop only waits. The loop ends only when the
				// mode becomes 2, and nothing in this class sets that value.
				if (contactManager.getSearchMode() == 0) {
					// Marked as syncing at once, so the next poll starts no second copy.
					contactManager.setSearchMode(1);
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (DebugLog.isDebugEnabled()) {
								Log.d(TAG, "Start Task: Get Contcat Info!");
							}
							contactManager.open();
							ContactHelper
									.updateContactsToDb(UIInfoContact.this);
							contactManager.close();
						}
					}).start();
				}

				try {
					// Polls every 100 ms; an interrupt is printed and polling continues.
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
	    }
		
		@Override
	    protected void onPostExecute(Void aVoid) {
	        // Set on the UI thread so the filter below and the text watcher both see the ready
	        // state.
	        contactsReady = true;
			// work perform end
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			refreshResults();
        }
	}

	@Override
	public void initViews() {
		super.initViews();

		searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);

		emptyLayout = (LinearLayout) findViewById(R.id.emptyTextExplanLayout);
		titleView = (TextView) findViewById(R.id.title);
		bodyView = (TextView) findViewById(R.id.messageBody);
		hintView = (TextView) findViewById(R.id.messageHint);
	}

	private void initContactManager() {
		if (contactManager == null) {
			contactManager = new ContactDb(this);
		}
	}

    public void refreshList(){
        filterContacts("");
    }

	/**
	 * An empty query reads every contact, any other query reads name matches. Both run inside one
	 * transaction that is closed before the views change.
	 */
	public void filterContacts(String query) {
		contactManager.open();
		contactManager.beginTransaction();

		if (query.length() == 0) {
			contacts = contactManager.getAllContacts();
		} else {
			contacts = contactManager.getContactsByName(query);
		}

		contactManager.endTransaction();
		contactManager.close();

		if (contacts != null && contacts.size() > 0) {
			ArrayList<RouteQuery> pagedContacts = new ArrayList<RouteQuery>();
			// With 75 matches, the first 30 are shown now and refreshAdapterInBackground later
			// builds the adapter for all 75. With 30 or fewer, the whole list is copied and shown
			// here.
			if (contacts.size() > pageSize) {
				for (int i = 0; i < pageSize; i++)
					pagedContacts.add(contacts.get(i));
			} else {
				pagedContacts = new ArrayList<RouteQuery>(contacts);
			}
			// Distances are filled before the adapter is built, so the first rows already show
			// them.
			fillDistances(pagedContacts);
			contactAdapter = new ContactAdapter(this, pagedContacts);
			listView.setAdapter(contactAdapter);
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.refreshDrawableState();
			refreshAdapterInBackground();
		} else {
			// An empty query gets the no-contacts text; a non-empty one gets the no-match text.
			if (query.length() == 0) {
				titleView.setText(getResources().getString(
						R.string.ui_name_info_contact_no_list_title));
				bodyView.setText(getResources().getString(
						R.string.ui_name_info_contact_no_list_message_body));
				hintView.setText(getResources().getString(
						R.string.ui_name_info_contact_no_list_message_hint));
			} else {
				titleView.setText(getResources().getString(
						R.string.ui_name_info_contact_no_find_title));
				bodyView.setText(getResources().getString(
						R.string.ui_name_info_contact_no_find_message_body));
				hintView.setText(getResources().getString(
						R.string.ui_name_info_contact_no_find_message_hint));
			}
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		// Closes the loading dialog whichever branch ran.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void refreshAdapterInBackground() {
		new AsyncTask<Integer, Integer, Integer>() {
			// Captures the match list at start. If a later filter has replaced contacts by the
			// time this finishes, the result is dropped, so older rows never overwrite newer ones.
			private final ArrayList<RouteQuery> snapshot = contacts;
			private ListItemAdapter fullAdapter;

			@Override
			protected Integer doInBackground(Integer... voids) {
				DebugLog.logDebug(TAG, "Update more Contact");
				// Lists of pageSize or fewer were already shown in full, so no adapter is built
				// and the current one is just set again.
				if (snapshot != null && snapshot.size() > pageSize) {
					fillDistances(snapshot);
					fullAdapter = new ContactAdapter(UIInfoContact.this, snapshot);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Integer integer) {
				super.onPostExecute(integer);
				if (snapshot != contacts) {
					return;
				}
				if (fullAdapter != null) {
					contactAdapter = fullAdapter;
				}
				listView.setAdapter(contactAdapter);
				contactAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	public void refreshResults() {

		// Until loading finishes, neither the list nor the empty-state text is shown.
		if (!contactsReady) {
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			filterContacts(searchEditText.getText().toString());
			listView.requestFocus();
		}

	}

	public void hideKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	public void showSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		view.requestFocus();
		imm.showSoftInput(view, 0);
	}

	@Override
	public void bindListeners() {
		listView.setOnItemClickListener(itemClickListener);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change in scroll state hides the keyboard.
				hideKeyboard();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				KEditText.hideKeyboard(UIInfoContact.this, searchEditText);

				// Edits made before loading finishes are neither saved nor filtered. Once contacts
				// are ready, the text is saved as the phone search key and filtered at once.
				if (contactsReady) {
					NaviSettings.setPhoneSearchKey(UIInfoContact.this, s.toString());
					filterContacts(s.toString());
				} else {
					Log.d(TAG, "Still updating contact info");
				}

			}
		});

		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap on the clear control lists every contact again. Returning false lets the
				// field still handle the touch.
				if (KEditText.isClearTap(searchEditText, event)) {
					refreshList();
				}

				showSoftKeyboard(searchEditText);

				return false;
			}
		});

	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			RouteQuery item = (RouteQuery) listView.getItemAtPosition(position);
			Intent intent = new Intent();
			// Address and phone values are passed as text wrapped in fixed prefixes and a fixed
			// suffix; getTimestamp supplies the Contact_ID extra.
			String strAddress = "0x03:" + item.getAltValues().toString() + " yaWgniK";
			String strPhoneNumber = "0x0c:" + item.getValues().toString() + " yaWgniK";
			intent.putExtra("Contact_ID", item.getTimestamp());
			intent.putExtra("Contact_NAME", item.getTitle());
			intent.putExtra("Address", strAddress);
			intent.putExtra("PhoneNumber", strPhoneNumber);
			intent.setClass(UIInfoContact.this, UIInfoContactInfo.class);
			startActivity(intent);
		}
	};

	/**
	 * Synchronized because both the UI thread and refreshAdapterInBackground's worker call it, on
	 * lists that share the same RouteQuery objects.
	 */
	private synchronized void fillDistances(ArrayList<RouteQuery> routeQueries) {
		if (routeQueries == null || routeQueries.isEmpty()) {
			return;
		}

		for (int i = 0; i < routeQueries.size(); i++) {

			ArrayList<String> addresses = routeQueries.get(i).getAltValues();

			boolean gotDistValue = false;
			// Addresses are tried in order, and the first one found ends the loop. For addresses A
			// and B where only B is found, 1200 away, A sets an empty label and code -1, then B
			// replaces them with the formatted 1200 and its angle. If no address is found, the
			// label stays empty and the code stays -1; if there are no addresses, nothing is set.
			for (int a = 0; a < addresses.size(); a++) {

				NDB_RESULT firstResult = PoiSearch.firstByName(addresses.get(a));
				int distValue = -1;
				short directionAngle = -1;
				String label = "";

				if (firstResult != null) {
					distValue = firstResult.distance;

					directionAngle = (short) PoiSearch.getDirectionAngle(new Point(firstResult.x, firstResult.y));

					// A found result with a negative distance still stops the search but leaves
					// the label empty.
					if (distValue >= 0) {
						label = FormatUtil.formatDistance(distValue);
					}

					gotDistValue = true;
				}

				routeQueries.get(i).setLabel(label);
				routeQueries.get(i).setCode(directionAngle);

				if (gotDistValue)
					break;
			}

		} // end of OUT-for
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 104 is the code used for the permission request and the settings dialog, so both
			// result callbacks lead to the same re-check.
			case 104 :
				ensureContactPermission();
				break;
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 104 :
                ensureContactPermission();
                break;
        }
    }

    private void ensureContactPermission() {
		if (PermissionManager.hasContactPermission2(this)) {
			beginLoading();
		} else {
			// When permission is still denied, the settings dialog is shown with the same code
			// 104.
			PermissionManager.showSettingsDialog(this, true, 104, R.string.dialog_msg_contact_permission);
		}
	}

	private void requestPermission() {
		PermissionManager.requestPermissions(this, 104);
	}
}
