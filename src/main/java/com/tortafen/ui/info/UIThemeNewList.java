/*
 * Shows the guidebooks held in UIGuidebookThemeList's static new-guidebook array as a list, with a
 * plain or coupon icon for each entry. Entering the screen rebuilds the list from that array, or
 * goes back when the array is empty. Tapping an entry shows its intro directly when its details
 * are already loaded. Otherwise the internet-connecting controller runs a web-service lookup: exec
 * fills the shared mItem and mbWsResult, then postExec reads them. Download-all totals the file
 * sizes and, once confirmed, hands the whole array to the download screen.
 */
package com.tortafen.ui.info;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class UIThemeNewList extends UIControl {

	private ListBox mList;
	private ArrayList<ListItem> mArray;
	/**
	 * Position of the last tapped row. refreshList also uses it to restore the selection, and it
	 * starts at 0.
	 */
	private int mSelIndex;
	private boolean needRefresh;

	/**
	 * Each normal/highlight pair uses the same drawable, so a row keeps one icon in both states.
	 */
	private static final int ICON_NRM = R.drawable.icon_small_guidebook_new_off;
	private static final int ICON_HLT = R.drawable.icon_small_guidebook_new_off;
	private static final int ICON_COUPON_NRM = R.drawable.icon_small_guidebook_coupon_off;
	private static final int ICON_COUPON_HLT = R.drawable.icon_small_guidebook_coupon_off;
	
	/**
	 * The tapped entry from the new array. exec writes its editor, version, intro and cover in
	 * place, so the array entry itself keeps these details for later taps.
	 */
	private UIGuidebookThemeList.GuidebookCheckItem mItem;
	/**
	 * Status from syncStart, lowered to WS_FAILED on a JSON error. postExec uses it to pick
	 * success or failure.
	 */
	private int mbWsResult;

	@Override
	protected void init() {
		needRefresh = true;
		
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		CompositeButton btnDownloadAll = (CompositeButton) view.findViewById(R.id.btn_download_all);

		mArray = new ArrayList<ListItem>();
		mList = (ListBox) view.findViewById(R.id.theme_list);
		// The list box is bound to mArray, and refreshList later refills this same list.
		mList.initListData(mArray);

		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back goes to the check-select screen while any updates are pending, and to the
				// theme list otherwise.
				if (UIGuidebookThemeList.GuidebookUpdateArray().size() > 0) {
					SceneManager.setUIView(R.layout.info_theme_check_select);
				} else {
					SceneManager.setUIView(R.layout.info_guidebook_theme_list);
				}
			}
		});

		btnDownloadAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final UIMessage msgDialog = new UIMessage(activity);
				
				msgDialog.setMessageTitle(activity.getString(R.string.guidebook_download_confirm));
				
				float size = 0;
				for(int i=0; i<UIGuidebookThemeList.GuidebookNewArray().size(); i++) {
					size +=  UIGuidebookThemeList.GuidebookNewArray().get(i).fileSize;
				}

				// Sizes are summed in bytes and divided by 1024 twice, so 3,145,728 bytes gives
				// 3.00 MB.
				size = size / 1024 / 1024;
				float megaByte = size;
				// The body holds the download prompt formatted with the type name, then a new line
				// with the size label and the megabyte figure to two decimals.
				msgDialog.setMessageBody(String.format(activity.getResources().getString(R.string.guidebook_msg_download), 
						UIGuidebookThemeList.getTypeName()) +	"\n"
 
						+activity.getString(R.string.guidebook_file_size) + String.format("%.2f", megaByte)+" MB");
								
				msgDialog.setPositiveButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The download controller gets its list and return screen before the view
						// switches, so it starts with them set. When done it returns to the theme
						// list.
						UIGuidebookDownloadProcess control = (UIGuidebookDownloadProcess) SceneManager
								.getController(R.layout.info_guidebook_download_process);
						control.setDownloadList(UIGuidebookThemeList.GuidebookNewArray());
						control.SetGoBackResIdAfterDone(R.layout.info_guidebook_theme_list);
						
						SceneManager.setUIView(R.layout.info_guidebook_download_process);
						msgDialog.dismiss();

					}						
				});
				
				msgDialog.show();

			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSelIndex = position;
				// The row position indexes GuidebookNewArray directly. This works because
				// refreshList adds rows in the array's order.
				if (mSelIndex >= 0) {
					mItem = UIGuidebookThemeList.GuidebookNewArray().get(mSelIndex);
					final UIInternetConnecting webConn = (UIInternetConnecting) 
							SceneManager.getController(R.layout.weblocation_internet_connecting);
					
					Runnable exec = new Runnable() {										
						public void run() {							
							
							GeoBotWSClient geoGeoBotWS = new GeoBotWSClient();
							// The lookup is a SPOI_BY_ID command keyed by the tapped guidebook's
							// id.
							WebServiceCommand wsCommand = new WebServiceCommand(WebServiceCommand.SPOI_BY_ID);
							
							wsCommand.setGuideBookID(mItem.id);
							geoGeoBotWS.setCommand(wsCommand);
							// The result goes in a field because postExec reads it after this
							// runnable has finished. Only WS_OKAY counts as success, and only then
							// is mItem filled in.
							mbWsResult = geoGeoBotWS.syncStart();
							
							try {
								if (mbWsResult == GeoBotWSClient.WS_OKAY) {
									
									// The reply's first object holds a "GetSPOIByID" array. Each
									// element overwrites the same mItem fields, so the last
									// element's values are the ones kept.
									JSONArray jArray = wsCommand.getRespJsonArray()
											.getJSONObject(0).getJSONArray("GetSPOIByID");
									
									for (int i = 0; i < jArray.length(); i++) 
									{
										JSONObject jsonObj = jArray.getJSONObject(i);
										
										mItem.editor = jsonObj.getString("Editor").trim();
										mItem.versionString = jsonObj.getString("version").trim(); 
										mItem.intro = jsonObj.getString("Intro").trim();
										
										// Cover image arrives Base64-encoded; fall back to the default picture when empty
										String cover = jsonObj.getString("picArray");
										if (cover.length() > 0) {											
											byte[] img = Base64.decode(cover);									
											mItem.cover = BitmapFactory.decodeByteArray(img, 0, img.length); 
										} else {
											mItem.cover = NaviKingUtils.readBitmap(activity.getResources(), R.drawable.travelbook_default);
										}
										
									}								
							
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A missing key or malformed reply counts as a failed fetch, so
								// postExec shows the connection-failed message. Fields written
								// before the error stay on mItem.
								mbWsResult = GeoBotWSClient.WS_FAILED;
							}				
							
						}						
					};
					
					Runnable postExec = new Runnable() {
						public void run() {
							// Only a successful lookup opens the intro, with the delete button
							// hidden.
							if (mbWsResult == GeoBotWSClient.WS_OKAY) {
								UIGuidebookIntro control = (UIGuidebookIntro)SceneManager.getController(R.layout.info_guidebook_intro);
								control.setGuidebookInfo(mItem);
								control.showDelBtn(false);
								SceneManager.setUIView(R.layout.info_guidebook_intro);				
								
							} else {
								Log.d("GeoBot", "UIPlayingFilmList1 Failed");
								webConn.showConnFailedMsg();
							}
						}
					};
					
					Runnable cancel = new Runnable() {										
						public void run() {
							// Cancelling only hides the connecting screen, and mItem keeps
							// whatever exec has written so far.
							webConn.hide();					
						}						
					};
					
					// Fetch details only when the item has not been loaded yet
					if (mItem.cover == null) {
						// A successful fetch always assigns cover, either the decoded picture or
						// the default one, so later taps on that entry skip the web call. If
						// decodeByteArray cannot decode the bytes it returns null, and the next
						// tap fetches again.
						webConn.setRunnables(exec, postExec, cancel);
						webConn.start();
					} else {
						UIGuidebookIntro control = (UIGuidebookIntro)SceneManager.getController(R.layout.info_guidebook_intro);
						control.setGuidebookInfo(mItem);
						control.showDelBtn(false);
						SceneManager.setUIView(R.layout.info_guidebook_intro);		
					}								
				}								
			}
		});
	
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// With no new guidebooks there is nothing to list, so the screen goes back instead of
		// showing an empty list.
		if(UIGuidebookThemeList.GuidebookNewArray().size() == 0) {			
			returnToPrevious();			
		} else {			
			refreshList();
		}
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {

	}

	private void refreshList() {
		// Rows are rebuilt from scratch on each entry, so changes to the shared array show up
		// after returning to this screen.
		mArray.clear();
		if(UIGuidebookThemeList.GuidebookNewArray() != null) {
			for(int i=0; i<UIGuidebookThemeList.GuidebookNewArray().size(); i++) {
				UIGuidebookThemeList.GuidebookCheckItem item = UIGuidebookThemeList.GuidebookNewArray().get(i);
				// An icon flag of TYPE_COUPON marks a coupon guidebook and gets the coupon icon; any
				// other value gets the plain one.
				if(item.icon == UIGuidebookThemeList.TYPE_COUPON) {
					mArray.add(new ListItem(ICON_COUPON_NRM, ICON_COUPON_HLT, item.name, item.cate));
				} else {
					mArray.add(new ListItem(ICON_NRM, ICON_HLT, item.name, item.cate));
				}
				
			}
		
			// The rebuilt rows are pushed to the list box, then the last tapped row is selected
			// again.
			mList.refreshListData(mArray);
			mList.setSelection(mSelIndex);
		}
	}
	
	public void needRefresh() {
		needRefresh = true;
	}
	
	public boolean onKeyPressed
	(
		int keyCode,
		KeyEvent event
	)
	{
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean bRet;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CompositeButton btnBack;

			btnBack =
				(CompositeButton)view.findViewById(R.id.btn_back);
			// When the back button is hidden or disabled, the back key is consumed and does
			// nothing.
			if ((!btnBack.isShown()) || btnBack.isDisabled())
				return true;
			View.OnClickListener onClick = btnBack.getOnClickListener();
			// Otherwise the button's own listener runs, so the key navigates exactly as a tap on
			// back would.
			if (onClick != null)
				onClick.onClick(btnBack);
			bRet = true;
		}
		else
		{
			// Keys other than back go to the base class.
			bRet = super.onKeyPressed(keyCode, event);
		}
		return bRet;
	}	

}
