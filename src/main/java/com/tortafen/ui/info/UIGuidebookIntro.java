/*
 * Controls the guidebook detail screen: it shows one guidebook's title, intro, editor, version and
 * cover, and offers delete or download/update depending on the item's state. A caller must hand
 * over the item with setGuidebookInfo before the screen is entered, and may call showDelBtn and
 * setActiveGroup first, because onEnter reads the item without a null check. init wires the
 * buttons; onEnter refills every field each time the screen is shown. Deleting removes the file
 * and returns to a refreshed theme list. Downloading passes the item to the download-process
 * controller with a return layout picked from the download type, list sizes and the static active
 * group.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;

import java.io.File;

public class UIGuidebookIntro extends UIControl {
	
	static final int ACTIVE_GROUP_FROM_GUIDEBOOK_LIST = 0;
	static final int ACTIVE_GROUP_FROM_NEW_LIST = 1;
	static final int ACTIVE_GROUP_FROM_UPDATE_LIST = 2;

	/**
	 * Static, so the group set by setActiveGroup is shared by all instances and kept across
	 * entries; only the update-list value changes the download return target here.
	 */
	private static int mActiveGroup = ACTIVE_GROUP_FROM_GUIDEBOOK_LIST;
	/**
	 * Cached width of the default cover, measured on the first onEnter; 0 means not yet measured.
	 */
	private static int COVER_MAX_WIDTH = 0;
	
	private CompositeButton mBtnDel;
	private CompositeButton mBtnDownloadNew;

	private TextView mTitle;
	private TextView mEditor;
	private TextView mVersion;
	private ImageView mIvPhoto;

	private UIGuidebookThemeList.GuidebookCheckItem mGuidebook;
	/**
	 * Stays false unless showDelBtn(true) is called, which keeps the delete button hidden.
	 */
	private boolean mShowDelBtn = false;
	
	@Override
	protected void init() {

		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnDel = (CompositeButton) view.findViewById(R.id.btn_del);
		mBtnDownloadNew = (CompositeButton) view.findViewById(R.id.btn_guidebook_download);
		mIvPhoto = (ImageView) view.findViewById(R.id.image_poi_photo);
		mEditor = (TextView) view.findViewById(R.id.info_label_editor);
		mVersion= (TextView) view.findViewById(R.id.info_label_version);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);

			}
		});
		
		mBtnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				final UIMessage msgDialog = new UIMessage(activity);
				msgDialog.setMessageTitle(activity.getString(R.string.share_confirm_delete));
				msgDialog.setMessageBody(activity.getString(R.string.guidebook_delete_msg));
			
				msgDialog.setPositiveButtonListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						File df = new File(mGuidebook.filePath);
						df.delete();	
												
						// The theme list is flagged with needRefresh before its view is shown, so
						// it is rebuilt after the file is removed.
						UIGuidebookThemeList ctrl = (UIGuidebookThemeList)SceneManager.getController(R.layout.info_guidebook_theme_list);
						ctrl.needRefresh();
						SceneManager.setUIView(R.layout.info_guidebook_theme_list);
						msgDialog.dismiss();
					
					}
				});
	
				
				msgDialog.show();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) { 
				returnToPrevious();
			}
		});
		
		mBtnDownloadNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final UIMessage msgDialog = new UIMessage(activity);
				msgDialog.setMessageTitle(activity.getString(R.string.guidebook_download_confirm));

				// Converts bytes to megabytes for the dialog, e.g. 5,242,880 bytes gives 5.00 MB
				// with the two-decimal format below.
				float size = (float )mGuidebook.fileSize/(float)(1024*1024);
				String msg = String.format(activity.getResources().getString(R.string.guidebook_msg_download), UIGuidebookThemeList.getTypeName());

				msgDialog.setMessageBody(msg+"\n" +activity.getString(R.string.guidebook_file_size)+String.format("%.2f", size) + " MB");
				msgDialog.setPositiveButtonListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						int goBackId = R.layout.info_guidebook_theme_list;

						// The update list is the return target only for an update
						// (UPDATE_GUIDEBOOK), with more than one pending update, when entered from
						// the update list; a new item (NEW_GUIDEBOOK) returns to the new list when
						// that list holds more than one entry. Otherwise it returns to the theme list.
						if(mGuidebook.downloadType == UIGuidebookThemeList.UPDATE_GUIDEBOOK
								&& (UIGuidebookThemeList.GuidebookUpdateArray().size() > 1) && mActiveGroup == ACTIVE_GROUP_FROM_UPDATE_LIST) {
							goBackId = R.layout.info_theme_update_list;
						} else if (mGuidebook.downloadType == UIGuidebookThemeList.NEW_GUIDEBOOK && (UIGuidebookThemeList.GuidebookNewArray().size() > 1)) {
							goBackId = R.layout.info_theme_new_list;
						}
						
						// The item and return layout are set, then setInit is called, all before
						// the download view is shown.
						UIGuidebookDownloadProcess control = (UIGuidebookDownloadProcess)SceneManager.getController(R.layout.info_guidebook_download_process);
						control.setDownloadList(mGuidebook);
						
						control.SetGoBackResIdAfterDone(goBackId);
						
						control.setInit();
						
						SceneManager.setUIView(R.layout.info_guidebook_download_process);
						msgDialog.dismiss();
					}
				});
				msgDialog.show();
			}
		});
	}

	@Override
	protected void loadSubViews() {  }

	@Override
	protected void onEnter() {
		super.onEnter();

		mTitle = (TextView) view.findViewById(R.id.info_guidebook_label_name);
		// mGuidebook must already be set by setGuidebookInfo, or this dereference fails.
		String strTitle = mGuidebook.name;		
		if(mTitle != null)
			mTitle.setText(strTitle);

		TextView tvIntro = (TextView) view.findViewById(R.id.label_poi_intro);
		tvIntro.setText(mGuidebook.intro);
		
		// INVISIBLE rather than GONE keeps the label's layout space when there is no editor.
		if(mGuidebook.editor.length()  >0) {
			mEditor.setText(activity.getResources().getString(R.string.guidebook_editor)+mGuidebook.editor);
			mEditor.setVisibility(View.VISIBLE);
		} else {
			mEditor.setVisibility(View.INVISIBLE);
		}
		
		// The version is shown only when it starts with "1"; an empty version leaves the label as
		// the previous entry left it.
		if(mGuidebook.versionString.length()  >0) {
			
			if(mGuidebook.versionString.startsWith(("1"))) {
				mVersion.setText(activity.getResources().getString(R.string.guidebook_version)+mGuidebook.versionString);
				mVersion.setVisibility(View.VISIBLE);
			} else {
				mVersion.setVisibility(View.INVISIBLE);
			}
		}
		
		// A missing cover is replaced by the default drawable and stored back into the item, so
		// later entries reuse it.
		if(mGuidebook.cover == null) {
			mGuidebook.cover = NaviKingUtils.readBitmap(activity.getResources(),R.drawable.travelbook_default);		
		}
		
		if(COVER_MAX_WIDTH == 0) {
			Bitmap defaultCover = NaviKingUtils.readBitmap(activity.getResources(),R.drawable.travelbook_default);
			COVER_MAX_WIDTH = defaultCover.getWidth();
		}
		
		Bitmap cover;
		// Scales to the fixed width and keeps the aspect ratio, e.g. a 400x600 cover with width
		// 200 gives 200 x (600*200/400) = 200x300; the float height is truncated to int.
		if(mGuidebook.cover.getWidth() != COVER_MAX_WIDTH) {
			cover = Bitmap.createScaledBitmap(mGuidebook.cover,COVER_MAX_WIDTH, (int)((float)mGuidebook.cover.getHeight()*COVER_MAX_WIDTH/mGuidebook.cover.getWidth()),false);
		} else {
			cover = mGuidebook.cover;
		}

		mIvPhoto.setImageBitmap(cover);
		
		// 0: downloaded, 1: update, 2: new
		switch(mGuidebook.downloadType) {
		case UIGuidebookThemeList.NO_UPDATE: // downloaded
			mBtnDownloadNew.setVisibility(CompositeButton.INVISIBLE);
			break;
		case UIGuidebookThemeList.UPDATE_GUIDEBOOK: // update
			mBtnDownloadNew.setVisibility(CompositeButton.VISIBLE);
			mBtnDownloadNew.setLabelString(activity.getResources().getString(R.string.guidebook_btn_update));
			break;
		case UIGuidebookThemeList.NEW_GUIDEBOOK: // new
			mBtnDownloadNew.setVisibility(CompositeButton.VISIBLE);
			mBtnDownloadNew.setLabelString(activity.getResources().getString(R.string.guidebook_btn_download));
			break;
		}
		
		// Delete is offered only when the item has a file path and the caller enabled it with
		// showDelBtn.
		if(mGuidebook.filePath.length() > 0 && mShowDelBtn) {
				mBtnDel.setVisibility(CompositeButton.VISIBLE);
		} else {
			mBtnDel.setVisibility(CompositeButton.INVISIBLE);
		}
			
		// Puts the intro scroll back at the top on each entry, since the view keeps its earlier
		// scroll position.
		ScrollView sv = (ScrollView) view.findViewById(R.id.poi_intro_scrollview);
		sv.scrollTo(0,0);
	}
	
	@Override
	protected void onExit() {
		super.onExit();

	}

	@Override
	protected void unloadSubViews() {  }
	
	/**
	 * Must be called before the screen is entered; onEnter reads this item.
	 */
	public void setGuidebookInfo(UIGuidebookThemeList.GuidebookCheckItem Info) {
		this.mGuidebook = Info;
	}
	
	public static int getActiveGroup() {
		return mActiveGroup;
	}
	
	/**
	 * Returns the value just stored.
	 */
	public static int setActiveGroup(int activeGroup) {
		return mActiveGroup = activeGroup;
	}
	

	public void showDelBtn(boolean show) {
		this.mShowDelBtn = show;
	}


	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {

		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) {
				View.OnClickListener ClickListener = btnBack.getOnClickListener();

				if (ClickListener != null) {
					ClickListener.onClick(btnBack);
				}
			}
		} else {
			ret = super.onKeyPressed(keyCode, event);
		}
		return ret;
	}
}
