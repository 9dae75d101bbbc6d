/*
 * Lists the guidebook or coupon-book files (any case of ".lys") stored for the current type. It
 * also compares them with a remote list fetched from a web service to find books with newer
 * versions or not yet present. The type, data path, the three item vectors and the cached JSON
 * response are static, shared by every instance and the static count helpers, so setType or init
 * must set the path before anything reads files. refreshList reads the directory, sorts it and
 * fills the list box, and once a response is cached, refreshDownloadList splits remote entries
 * into update and new vectors against that local list. A row click builds a GuidebookCheckItem and
 * hands it to the theme list screen, while the download button either fetches first or opens the
 * screen matching which vectors are non-empty.
 */
package com.tortafen.ui.info;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.CoverInfo;
import com.tortafen.jni.SPOINtvEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIGuidebookThemeList extends UIControl {
	
	/**
	 * Set in init and read by the static showDownloadList to build its dialog, so a dialog can
	 * only be shown after init has run.
	 */
	protected static Activity mActivity;
	/**
	 * Remote entries whose ID1 matches a local book with a lower version; rebuilt by
	 * refreshDownloadList.
	 */
	private static Vector<GuidebookCheckItem> mGuidebookUpdateArray = new Vector<GuidebookCheckItem>();
	/**
	 * Remote entries with no local book of the same id.
	 */
	private static Vector<GuidebookCheckItem> mGuidebookNewArray = new Vector<GuidebookCheckItem>();
	/**
	 * Local books read from disk by refreshList or the count helpers, consumed by
	 * refreshDownloadList.
	 */
	private static Vector<GuidebookCheckItem> mGuidebookOldArray = new Vector<GuidebookCheckItem>();

	private static final int GUIDEBOOK_CHECK_DAYS = 30;
	
	//	Type Define
	public static final int NO_UPDATE = 0;
	/**
	 * Values stored in GuidebookCheckItem.downloadType.
	 */
	public static final int UPDATE_GUIDEBOOK = 1;
	public static final int NEW_GUIDEBOOK = 2;
	
	// TYPE
	public static final int TYPE_GUIDEBOOK 		= 0;
	/**
	 * Compared with each remote entry's "iconFlag" and used to pick the data directory and display
	 * name.
	 */
	public static final int TYPE_COUPON 		= 1;
	public static final int TYPE_ABOUT_FOOD 	= 2;
	
	/**
	 * Always ends with a separator, because file names are appended directly to it.
	 */
	public static String GUIDEBOOK_PATH;
	/**
	 * Switches the shared type to guidebook (changing GUIDEBOOK_PATH too), reloads the local books
	 * and recomputes the vectors. With no cached response, the vectors keep their earlier
	 * contents, so the sum reflects the last comparison made.
	 */
	public static int getNewGuidebookCount() {
		setType(TYPE_GUIDEBOOK);
		mGuidebookOldArray.clear();
		mGuidebookOldArray.addAll(getDirFileList());
		refreshDownloadList();
		return mGuidebookUpdateArray.size() + mGuidebookNewArray.size();
	}
	/**
	 * Same as getNewGuidebookCount but for coupons, and it leaves the shared type set to coupon
	 * for later callers.
	 */
	public static int getNewCouponbookCount() {
		setType(TYPE_COUPON);
		mGuidebookOldArray.clear();
		mGuidebookOldArray.addAll(getDirFileList());
		refreshDownloadList();
		return mGuidebookUpdateArray.size() + mGuidebookNewArray.size();
	}
	/**
	 * Drops entries flagged delete, walking backwards so a removal never shifts an index not yet
	 * visited. The static flag makes the next onEnter rebuild the list.
	 */
	public static void RefreshGuidebookArray () {
		int current;
		
		current = mGuidebookUpdateArray.size();
		for (int i = current - 1; i >= 0; i--) {
			if (mGuidebookUpdateArray.get(i).delete)
				mGuidebookUpdateArray.remove(i);
		}
		current = mGuidebookNewArray.size();
		for (int i = current - 1; i >= 0; i--) {
			if (mGuidebookNewArray.get(i).delete)
				mGuidebookNewArray.remove(i);
		}
		needRefresh = true;
	}

	private static final int ICON_HLT = R.drawable.icon_small_guidebook_off;
	private static final int ICON_NRM = R.drawable.icon_small_guidebook_off;
	@Override
	protected void init() {
		needRefresh = true;
		// Resolves the directory for the current type before any file is read.
		getGuidebookPath();
		
		mActivity = this.activity;
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		mBtnSort = (CompositeButton)view.findViewById(R.id.btn_sort);
		mBtnDownloadNew = (CompositeButton)view.findViewById(R.id.btn_download_new);
		TextView tvTitle = (TextView)view.findViewById(R.id.setting_label_name);
		TextView tvSuggest = (TextView)view.findViewById(R.id.info_guidebook_nodata_suggest);
		tvTitle.setText(getTypeName());

		mBtnDownloadNew.setLabelString(String.format(activity.getResources().getString(R.string.guidebook_download), getTypeName()));
		// The empty-list hint differs between guidebooks and any other type.
		if (mType == TYPE_GUIDEBOOK)
			tvSuggest.setText("目前無任何《飲食男女》。\n請按上方按鈕進行下載。");
        else
			tvSuggest.setText("目前無任何優惠書。\n請按上方按鈕進行下載。");
		mArray = new ArrayList<ListItem>();
		
		mList = (ListBox)view.findViewById(R.id.guidebook_theme_list);
		mList.initListData(mArray);

		btnHome.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				SceneManager.setUIView(R.layout.info_main);
			}
		});
		mBtnSort.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				SceneManager.setUIView(R.layout.info_theme_sort);
			}
		});
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelIndex = position;
				ListItem item = (ListItem)parent.getItemAtPosition(position);

				mSelBookName = item.getText();
				// Rebuilds the path from the row text, which refreshList set to the file name
				// without its extension. The lower-case extension is tried first, then the
				// upper-case one.
				mSelBookPath  = GUIDEBOOK_PATH + mSelBookName + ".lys";
				
				GuidebookCheckItem guidebook = null;
				byte [] ver = SPOINtvEngine.LYSGetDataBaseVer(mSelBookPath);
				if(ver == null){
					mSelBookPath  = GUIDEBOOK_PATH + mSelBookName + ".LYS";
					ver = SPOINtvEngine.LYSGetDataBaseVer(mSelBookPath);
				}
				if (ver == null)
					return;
				// Only books whose first version byte is 1 can be matched against pending updates.
				if (mGuidebookUpdateArray != null && ver[0] == 1){
					// For ver[1]=0x12 and ver[2]=0x34 the id is 0x1234 (4660), and for ver[1]=0x92
					// it is 0x9234.
					int bookId = ((int)ver[1] & 0xFF);
					bookId = (bookId << 8) + (ver[2] & 0xFF);
					// the last matching entry wins
					for (int k = 0; k < mGuidebookUpdateArray.size(); k++){
						if (mGuidebookUpdateArray.get(k).id == bookId) {
							guidebook = mGuidebookUpdateArray.get(k);
						}
					}
				}

				// No pending update was found, so the item is built from the file itself. The
				// display id keeps the low six bits of ver[1]: for ver[1]=0x92, ver[2]=0x34 it is
				// 0x1234 = 4660, giving a version string like "1.4660.7" when ver[3] is 7.
				if (guidebook == null) {
					int POIHandle = SPOINtvEngine.NewSPOIEngine(mSelBookPath);
					CoverInfo ci = SPOINtvEngine.GetCoverInfo(POIHandle);
					int displayId = ((int)ver[1] & 0x3F);
					displayId = (displayId << 8) + (ver[2] & 0xFF);

					String version = ver[0] + "." + displayId + "." + ver[3];
					Bitmap cover = null;
					// A cover is decoded only when the engine reports a positive size; otherwise
					// it stays null.
					int coverSize = SPOINtvEngine.GetCoverPhotoInfo(POIHandle);
					if (coverSize > 0) {
						byte [] coverData = SPOINtvEngine.ReadPhotoData(POIHandle, coverSize);
						cover = BitmapFactory.decodeByteArray(coverData, 0, coverSize);
					}
			        guidebook = new GuidebookCheckItem(0, mSelBookName, ci.Type,
			        		ver[3], 0, 0, 0.0f,
			        		cover,
			        		ci.Intro,
			        		mSelBookPath, NO_UPDATE, ci.Editors, version, 0, "");
				}

		        // The target controller is flagged before the view switch so its onEnter rebuilds
		        // with the new book.
		        UIThemeList ctrl = (UIThemeList)SceneManager.getController(R.layout.info_theme_list);
		        ctrl.needRefresh();
		        ctrl.setGuidebookInfo(guidebook);
		        SceneManager.setUIView(R.layout.info_theme_list);

			}
		});

		mBtnDownloadNew.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// Without a cached response, a fetch is started behind the connecting screen, and
				// its postExec opens the download list on success.
				if (mJARes == null) {
					UIGuidebookThemeList.CheckGuidebookUpdate(true);
					needRefresh();
				} else
					showDownloadList();
			}
		});
		
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		// The flag is static, so the static RefreshGuidebookArray can also force a rebuild on the
		// next entry.
		if (needRefresh) {
			refreshList();
			needRefresh = false;
		}
		
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
	}

	private static boolean needRefresh;
    
    /**
     * Restored with setSelection after each rebuild so the list keeps its position.
     */
    private int mSelIndex;
    private String mSelBookPath;
    private String mSelBookName;
    /**
     * Never returns null. An unset path, a missing directory or a failed listing gives an empty
     * list, and a file whose item construction throws is logged and skipped without dropping the
     * others.
     */
    public static ArrayList<GuidebookCheckItem> getDirFileList() {
    	ArrayList<GuidebookCheckItem> mVerList = new ArrayList<GuidebookCheckItem>();
    	
        if (GUIDEBOOK_PATH == null)
        	return mVerList;
        try {
        	File f = new File(GUIDEBOOK_PATH);
        	if (f == null)
        		return mVerList;

        	if (!f.isDirectory())
        		return mVerList;
        	
            String[] dir = f.list();
            if (dir == null)
        		return mVerList;
            
            for (String s : dir) {
            	if (s == null || s.length() <= 0)
            		continue;
            	if (!s.toLowerCase().endsWith(".lys"))
            		continue;
            	try {
            		mVerList.add(new GuidebookCheckItem(s));
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
    	return mVerList;
    }
    
    /**
     * Sorts in place by mDisplayId, highest first; for example 4660 comes before 100. Items whose
     * first version byte is not 1 keep mDisplayId 0 and go last.
     */
    public ArrayList<GuidebookCheckItem> sortByVersion(ArrayList<GuidebookCheckItem> verList) {
    	
    	if(verList != null) {
			Collections.sort(verList, new Comparator<GuidebookCheckItem>(){
				@Override
				public int compare(GuidebookCheckItem object1, GuidebookCheckItem object2) {
					return Integer.compare(object2.mDisplayId, object1.mDisplayId);
				}
			});
		}
    	return verList;
	}
    
	private ArrayList<ListItem> mArray;
	private ListBox mList;
	private CompositeButton mBtnSort;
	private CompositeButton mBtnDownloadNew;	

	/**
	 * Rereads the directory on every call, so mGuidebookOldArray matches the files on disk before
	 * any comparison with the remote list.
	 */
	private void refreshList() {
		mArray.clear();
		
		mGuidebookOldArray.clear();
		
        ArrayList<GuidebookCheckItem> versionList= getDirFileList();

        versionList = sortByVersion(versionList);
        if (versionList != null) {
	        for (GuidebookCheckItem versionItem : versionList) {
	        	int order = 0;
				// The row text is the file name without its extension, which the click handler
				// relies on to rebuild the path.
				mArray.add(new ListItem(ICON_NRM, ICON_HLT, versionItem.getBookName(), versionItem.getCoverType(), order, GUIDEBOOK_PATH + versionItem.mFileName));
	        	mGuidebookOldArray.add(versionItem);
	        }
	        // Shows either the list with its sort button and count, or only the empty-state hint.
	        if (mArray.size() > 0) {
	        	mList.setVisibility(View.VISIBLE);
	        	mBtnSort.setVisibility(View.VISIBLE);
		        this.view.findViewById(R.id.guidebook_theme_list_index_count).setVisibility(View.VISIBLE);
		        this.view.findViewById(R.id.info_guidebook_nodata_suggest).setVisibility(View.INVISIBLE);
				mList.refreshListData(mArray);
		        mList.setSelection(mSelIndex);
			} else {
	        	mList.setVisibility(View.INVISIBLE);
	        	mBtnSort.setVisibility(View.INVISIBLE);
		        this.view.findViewById(R.id.guidebook_theme_list_index_count).setVisibility(View.INVISIBLE);
		        this.view.findViewById(R.id.info_guidebook_nodata_suggest).setVisibility(View.VISIBLE);
		        mBtnSort.setVisibility(View.INVISIBLE);
	        }
        }

        // The button label gets the pending total only once a response is cached; for example, 2
        // updates and 3 new books give " (5)".
        if (mJARes != null) {
        	refreshDownloadList();
    		int count = mGuidebookUpdateArray.size() + mGuidebookNewArray.size();
    		mBtnDownloadNew.setLabelString(String.format(activity.getResources().
    				getString(R.string.guidebook_download), getTypeName()) + " (" + count + ")");
        }
        
	}
	
	/**
	 * Rebuilds the list first, then replaces the caller's contents with a snapshot of the rows.
	 */
	public void GetList(ArrayList<ListItem> Array) {
		refreshList();
		Array.clear();
		Array.addAll(mArray);
	}

	ArrayList<String> mFileList;
    
    /**
     * Describes one book, built either from a local file (path constructor) or from a remote JSON
     * entry (full constructor).
     */
    public static class GuidebookCheckItem {
		int id;
    	String mFileName;
    	int mDisplayId;
    	String name;
    	int version;
    	int order;
    	String cate;
    	int icon;
    	float star;
    	Bitmap cover;
    	String intro;
    	String filePath;
    	int downloadType;
    	String editor;
    	String versionString;
    	int fileSize;
    	String downloadPath;
    	boolean delete = false;
    	
    	/**
    	 * Removes the last four characters, the extension. It gives an empty name when mFileName
    	 * is unset, as it is for items from the full constructor.
    	 */
    	String getBookName() {
    		String bookName = "";
    		if (mFileName != null) {
    			bookName = mFileName.substring(0, (mFileName.length()-4));
    		}
    		return bookName;
    	}
    	String getCoverType() {
    		return cate;
    	}
    	public GuidebookCheckItem(int _Id, String _Name, String Cate, int Version, int Order,
    			int Icon, float Star, Bitmap Cover, String Intro, String FilePath, int DownloadType, String Editor, String VersionStr, int FileSize, String DownloadPath) {
    		makeCheckItem(_Id, _Name, Cate, Version, Order, Icon, Star, Cover, Intro, FilePath, DownloadType, Editor, VersionStr, FileSize, DownloadPath);
    	}
		/**
		 * The argument is a file name relative to GUIDEBOOK_PATH. For anything that is not a plain
		 * visible file, it returns with only mFileName set and all other fields left at their
		 * defaults.
		 */
		public GuidebookCheckItem(String path) {
    		String mVersion = "";
    		mFileName = path;
        	File file = new File(GUIDEBOOK_PATH + mFileName);
        	if (file == null)
        		return;
        	
        	if(!file.isFile())
        		return;
        	
        	if(file.isHidden())
        		return;
        	
        	CoverInfo mCover = SPOINtvEngine.GetCoverInfo(SPOINtvEngine.NewSPOIEngine(file.getPath()));
			String mFilePath = file.getPath();
        	byte[] mVer = SPOINtvEngine.LYSGetDataBaseVer(mFilePath);
        	// Stays 0 unless the first version byte is 1, and so does the version string.
        	int mId = 0;
        	int order = 0;
        	if (mVer[0] == 1) {
        		mId = ((int)mVer[1] & 0xFF);
        		mId = (mId << 8) + (mVer[2] & 0xFF);
        		// Keeps the low 14 bits of the combined id for sorting and display. For example,
        		// 0x9234 becomes 0x1234.
        		mDisplayId = (mId & 0x3FFF);
        		mVersion = mVer[0] + "." + mDisplayId + "." + mVer[3];
        	}
        	String bookName = mFileName.substring(0, (mFileName.length()-4));

        	// The version field takes the last version byte, which refreshDownloadList compares
        	// with the remote "ID2".
        	makeCheckItem(mId, bookName, mCover.Type, mVer[3],
		        		order, 0, 0.0f, null,
		        		mCover.Intro, mFilePath, NO_UPDATE, mCover.Editors, mVersion, 0, "");
		}
		void makeCheckItem(int _Id, String _Name, String _Cate, int _Version, int Order,
    			int Icon, float Star, Bitmap Cover, String Intro, String FilePath, int DownloadType, String Editor, String VersionStr, int FileSize, String DownloadPath) {
			id = _Id;
			name = _Name;
			version = _Version;
			order = Order;
			star = Star;
			cate = _Cate;
			icon = Icon;
			cover = Cover;
			intro = Intro;
			filePath = FilePath;
			downloadType = DownloadType;
			editor = Editor;
			versionString = VersionStr;
			fileSize = FileSize;
			downloadPath = DownloadPath;
    	}
    }

    /**
     * These return the shared vectors themselves, so changes made by callers show up here.
     */
    public static Vector<GuidebookCheckItem> GuidebookUpdateArray() {
    	return mGuidebookUpdateArray;
    }
    public static Vector<GuidebookCheckItem> GuidebookNewArray() {
    	return mGuidebookNewArray;
    }
    public static Vector<GuidebookCheckItem> GuidebookOldArray() {
    	return mGuidebookOldArray;
    }
    
	/**
	 * One permit, held while a web request runs; zero available permits means a fetch is in
	 * progress.
	 */
	private static Semaphore mSp = new Semaphore(1);
	/**
	 * Written by the fetching thread and read by postExec.
	 */
	private static int mbWsResult;
	/**
	 * Once set, CheckGuidebookUpdate does nothing more, and nothing in this class sets it back to
	 * null.
	 */
	private static JSONArray mJARes = null;
    
    /**
     * mGuidebookOldArray must be filled by refreshList or the count methods first, because this
     * method empties it at the end. A second call without a refill in between finds no local books,
     * so every remote entry with a matching iconFlag is counted as new.
     */
    private static void refreshDownloadList() {
    	if (mJARes == null)
    		return;
		mGuidebookUpdateArray.clear();
		mGuidebookNewArray.clear();
		for (int i = 0; i < mJARes.length(); i++) {
			try {
				JSONObject jsonObj = mJARes.getJSONObject(i);
				// Entries of the other book type are skipped; for example, with the type set to
				// coupon, only "iconFlag" 1 is kept.
				if (jsonObj.getInt("iconFlag") != mType)
					continue;
				// ID1 becomes id, ID2 the version, OrderCol the order, iconFlag the icon and
				// WebSite the download path; the integer Star widens to float.
				GuidebookCheckItem item = new GuidebookCheckItem(
						jsonObj.getInt("ID1"),
						jsonObj.getString("Name").trim(),
						jsonObj.getString("Cate").trim(),
						jsonObj.getInt("ID2"),
						jsonObj.getInt("OrderCol"), jsonObj.getInt("iconFlag"),
						jsonObj.getInt("Star"), null, 
						null,
						"",
						NEW_GUIDEBOOK,
						"",
						"",
						jsonObj.getInt("Size"),
						jsonObj.getString("WebSite"));
				boolean bNew = true;
				// Matching is by id only. For example, a local id 4660 at version 3 with remote
				// ID2 5 becomes an update, while remote ID2 3 ends up in neither vector.
				for (int k = 0; k < mGuidebookOldArray.size(); k++) {
					GuidebookCheckItem itemOld = mGuidebookOldArray.get(k);
					if (itemOld.id == item.id) {
						// already present locally: only a newer version counts as an update
						if (item.version > itemOld.version) {
							item.filePath = itemOld.filePath;
							item.name = itemOld.name;
							item.cate = itemOld.cate;
							item.intro = itemOld.intro;
							item.editor = itemOld.editor;
							item.versionString = itemOld.versionString;
							item.downloadType = UPDATE_GUIDEBOOK;
							itemOld.downloadType = UPDATE_GUIDEBOOK;
							itemOld.fileSize = item.fileSize;
							itemOld.downloadPath = item.downloadPath;
							mGuidebookUpdateArray.add(item);
						}
						bNew = false;
						break;
					}
				}
				if (bNew) {
					mGuidebookNewArray.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Both vectors are ordered by ascending OrderCol.
		if (mGuidebookUpdateArray.size() >= 2) {
			Collections.sort(mGuidebookUpdateArray, new Comparator<GuidebookCheckItem>(){
				@Override
				public int compare(GuidebookCheckItem object1,
						GuidebookCheckItem object2) {
					return object1.order - object2.order;
				}
			});
		}
		if (mGuidebookNewArray.size() >= 2) {
			Collections.sort(mGuidebookNewArray, new Comparator<GuidebookCheckItem>(){
				@Override
				public int compare(GuidebookCheckItem object1,
						GuidebookCheckItem object2) {
					return object1.order - object2.order;
				}
			});
		}
		
		// release the local guidebook list
		mGuidebookOldArray.clear();

    }
	public void needRefresh() {
		needRefresh = true;
	}
	public String getSelBookName() {
		return mSelBookName;
	}
	public String getSelBookPath() {
		return mSelBookPath;
	}
	
	/**
	 * Both kinds pending opens the chooser, and one kind opens its own list. With nothing pending,
	 * a dialog with only a back button is shown over this screen.
	 */
	private static void showDownloadList() {
		if (mGuidebookUpdateArray.size() > 0 && mGuidebookNewArray.size() > 0) {
			SceneManager.setUIView(R.layout.info_theme_check_select);
		} else if (mGuidebookUpdateArray.size() > 0) {
			UIThemeUpdateList ctrl = (UIThemeUpdateList)SceneManager.getController(R.layout.info_theme_update_list);
			ctrl.needRefresh();
			SceneManager.setUIView(R.layout.info_theme_update_list);
		} else if (mGuidebookNewArray.size() > 0) {
			UIThemeNewList ctrl = (UIThemeNewList)SceneManager.getController(R.layout.info_theme_new_list);
			ctrl.needRefresh();
			SceneManager.setUIView(R.layout.info_theme_new_list);
		} else {
			UIMessage msgDialog = new UIMessage(mActivity);
			msgDialog.setMessageTitle(String.format(mActivity.getString(R.string.guidebook_download), getTypeName()));
			msgDialog.setMessageBody(String.format(mActivity.getResources().getString(R.string.guidebook_no_update_msg1), getTypeName()) + "\n" +
						String.format(mActivity.getResources().getString(R.string.guidebook_no_update_msg2), getTypeName()));
			msgDialog.getPositiveBtn().setVisibility(View.INVISIBLE);
			msgDialog.getNegativeBtn().setLabelString(NaviKing.getInstance().getResources().getString(R.string.back));

	        SceneManager.setUIView(R.layout.info_guidebook_theme_list);
	        msgDialog.show();
		}
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
        boolean result = false;

        Log.i("NaviKing", UIGuidebookThemeList.this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            	{
            		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
            		if(btnBack.isShown() && !btnBack.isDisabled())
            		{
	            		View.OnClickListener ClickListener = btnBack.getOnClickListener();
	            		if(ClickListener != null)
	            			ClickListener.onClick(btnBack);
            		}
            		result = true;
            	}
                break;
            default:
        		result = super.onKeyPressed(keyCode, event);
            	break;
        }

        return result;
    }
	
	/**
	 * Fetches the remote list once. With showConnecting the connecting screen drives the fetch and
	 * then postExec; otherwise a low-priority thread only caches the response, without showing
	 * anything.
	 */
	public static void CheckGuidebookUpdate(boolean showConnecting) {
    	if (mJARes == null) {
    		final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
			
    		// Task before entering
    		final Runnable Exec = new Runnable() {
    			public void run() {
					try {
						mSp.acquire();
						GeoBotWSClient client = new GeoBotWSClient();
						// create command object of web services
		            	WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.SPOI_NEW);
		            	cmd.setGuideBookDays(GUIDEBOOK_CHECK_DAYS);
		            	client.setCommand(cmd);
		            	mbWsResult = client.syncStart();
						// Only WS_OKAY is parsed, and postExec treats only WS_OKAY as success.
						if(mbWsResult == GeoBotWSClient.WS_OKAY) {
							try {
								// The wanted array is the "GetSPOINew" member of the first object
								// in the response.
								mJARes = cmd.getRespJsonArray().getJSONObject(0).getJSONArray("GetSPOINew");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						return;
					} finally {
						// The permit is released even when the request fails or is interrupted.
						mSp.release();
					}
    			}
    		};
    		
    		// task after entering
    		final Runnable postExec = new Runnable(){
				@Override
				public void run() {
			    	// Both checks are needed, because a parse failure leaves mJARes null even
			    	// after a successful call.
			    	if(mbWsResult == GeoBotWSClient.WS_OKAY && mJARes != null)
			        {
			        	refreshDownloadList();
			        	showDownloadList();
			        }
			        else
			        {
			        	webConn.showConnFailedMsg();
			        }
				}
    		};
    		
    		// task when cancel
    		final Runnable cancel = new Runnable() {
    			public void run() {
    				webConn.hide();
				}
            };

    		// task before entering, when running, do NOT run again
    		final Runnable dummyExec = new Runnable() {
    			public void run() {
					try {
						// Blocks until the running fetch releases the permit, then returns it at
						// once, so postExec sees that fetch's result.
						mSp.acquire();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						return;
					} finally {
						mSp.release();
					}
    			}
    		};
    		// task when cancel, when running, do NOT cancel
    		final Runnable dummyCancel = new Runnable() {
    			public void run() {
    				webConn.hide();
				}
            };

    		if (showConnecting) {
	    		// Another fetch holds the permit, so this screen waits for it instead of starting
	    		// a second request.
	    		if (mSp.availablePermits() == 0) {
	        		webConn.setRunnables(dummyExec, postExec, dummyCancel);
					webConn.start();
	    		} else {
	        		webConn.setRunnables(Exec, postExec, cancel);
					webConn.start();
	    		}
    		} else {
    			Thread bgThread = new Thread(Exec);
    			bgThread.setPriority(Thread.MIN_PRIORITY);
    			bgThread.start();
    		}
    	}
	}
	
	static private int mType = TYPE_GUIDEBOOK;
	/**
	 * Also recomputes GUIDEBOOK_PATH so the path always matches the new type.
	 */
	public static void setType(int type) {
		mType = type;
		getGuidebookPath();
	}
	public static int getType() {
		return mType;
	}
	/**
	 * Any type other than guidebook gets the coupon-book name.
	 */
	public static String getTypeName() {
    	return NaviKing.getInstance().getResources().getString(
        		mType == TYPE_GUIDEBOOK ? R.string.info_main_guidebook :
        			R.string.info_main_couponbook);
	}
	
	/**
	 * For guidebooks, if the user-data folder is missing but the older data folder exists, it is
	 * moved over after its parent is created so the rename can succeed; otherwise an empty folder
	 * is made. Coupons only get their folder created, and other types leave the path unchanged.
	 */
	public static void getGuidebookPath() {
		if (mType == TYPE_GUIDEBOOK) {
			GUIDEBOOK_PATH = DataDirectoryHelper.GetNaviKingUserDataPath() + "TravelBook/";
	    	File fNew = new File(GUIDEBOOK_PATH);
	    	if (!fNew.exists()) {
	    		String oldPath = DataDirectoryHelper.GetNaviKingDataPath() + "TravelBook/";
	    		File fOld = new File(oldPath);
	    		if (fOld.exists()) {
	    			File fParent = new File(DataDirectoryHelper.GetNaviKingUserDataPath());
		    		if (!fParent.exists())
		    			fParent.mkdirs();
	    			fOld.renameTo(fNew);
	    		} else
	    			fNew.mkdirs();
	    	}
		} else if (mType == TYPE_COUPON) {
			GUIDEBOOK_PATH = DataDirectoryHelper.GetNaviKingUserDataPath() + "CouponBook/";
	    	File fNew = new File(GUIDEBOOK_PATH);
	    	if (!fNew.exists()) {
	    		fNew.mkdirs();
	    	}		}
	}
}
