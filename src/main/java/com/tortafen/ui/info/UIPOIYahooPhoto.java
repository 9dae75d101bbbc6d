/*
 * Shows the user photos attached to a Yahoo point of interest, one at a time, with the overall
 * rating, a title and a date line for the current photo. The caller fills it through setYahooInfo,
 * setYahooPhoto and setYahooPhotoTitle before onEnter, which reads all three. onEnter and the
 * left/right handlers of the nick selector each set textSelectIndex and then call downloadFile.
 * downloadFile shows a photo already held in mLocalPhoto, or fetches it on a background thread,
 * caches it by index and shows it on the UI thread only if that photo is still selected.
 */
package com.tortafen.ui.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.api.device.DeviceUtils;
import com.tortafen.model.YahooInfo;
import com.tortafen.model.YahooPhoto;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class UIPOIYahooPhoto extends UIControl {
	public static final String TAG = "UIPOIYahooPhoto";
	private RatingBar totalRatingBar;
	private ImageView imgPhoto;
	private TextView tvPhotoDate;
	private TextView tvTitle;
	/**
	 * Read in onEnter, so setYahooInfo must be called before the scene is entered.
	 */
	private YahooInfo mYahooInfo;
	private ArrayList<YahooPhoto> mYahooPhotoArrayList;
	private TextSelector commentName;
	/**
	 * Index of the shown photo, shared by onEnter, downloadFile and both selector handlers;
	 * setYahooInfo resets it to 0.
	 */
	private int textSelectIndex;
	/**
	 * Decoded photos cached by the same index as mYahooPhotoArrayList; a null slot means not yet
	 * fetched or failed, so the photo is requested again on the next visit.
	 */
	private Bitmap[] mLocalPhoto;
	private TextView indexCount;
	/**
	 * Copied from the list size on each onEnter; the selector handlers do nothing while it is 0.
	 */
	private int phototCount;
	/**
	 * Set when init runs while this layout is already the current one; the next downloadFile then
	 * shows the cached slot without starting a download and clears the flag.
	 */
	private boolean isAfterRotation = false;
	private String mTitle;
	
	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		commentName = (TextSelector)view.findViewById(R.id.yahoo_comment_name);
		totalRatingBar = (RatingBar)view.findViewById(R.id.yahoo_total_ratingbar);
		commentName.setTextSelectorEventListener(selectInfo);
		imgPhoto = (ImageView)view.findViewById(R.id.img_yahoo_photo);
		tvPhotoDate = (TextView)view.findViewById(R.id.yahoo_photo_date);
		tvTitle = (TextView)view.findViewById(R.id.yahoo_photo_title);
		indexCount = (TextView)view.findViewById(R.id.poi_yahoo_photo_index_count);
		
		btnHome.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SceneManager.setUIView(R.layout.home);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				returnToPrevious();
			}
		});
		if(SceneManager.getCurrentViewLayoutResId()==R.layout.info_poi_yahoo_photo)
		{
			isAfterRotation = true;
		}
	}

	protected void loadSubViews() {
		
	}

	protected void onEnter() {
		super.onEnter();
		
		// Scales the numeric score string down by 20 for the rating bar, e.g. "80" gives 4.0
		// stars; a non-numeric string makes parseFloat throw.
		float score = Float.parseFloat(mYahooInfo.finalScore)/10/2;
		totalRatingBar.setRating(score);
		phototCount = mYahooPhotoArrayList.size();
		tvPhotoDate.setText("");
		tvTitle.setText(mTitle);
		imgPhoto.setImageBitmap(null);
		
		// With no photos the selector and image are left empty and the counter is hidden.
		if(phototCount>0){
			CharSequence[] stringList = new CharSequence[phototCount];
			for(int i=0;i<phototCount;i++){
				YahooPhoto yahooPhoto = mYahooPhotoArrayList.get(i);
				stringList[i] = yahooPhoto.nick;
			}
			commentName.setStringList(stringList);
			commentName.setTextContent(textSelectIndex);
			// Restores the previously selected photo, since textSelectIndex is only reset by
			// setYahooInfo.
			downloadFile(mYahooPhotoArrayList.get(textSelectIndex).murl);
			indexCount.setVisibility(View.VISIBLE);
			// One-based counter, e.g. index 1 of 3 photos shows "2/3".
			indexCount.setText(String.valueOf(textSelectIndex+1)+"/"+ String.valueOf(phototCount));
		}else{
			indexCount.setVisibility(View.INVISIBLE);
		}
	}
	
	
	private void downloadFile(final String fileUrl){
		String strCommentDate = "";
		if(mYahooPhotoArrayList.get(textSelectIndex).title != null && !mYahooPhotoArrayList.get(textSelectIndex).title.isEmpty()){
			// Takes the first ten characters of modt, so modt must be at least that long or
			// substring throws.
			strCommentDate = mYahooPhotoArrayList.get(textSelectIndex).title + " (" + mYahooPhotoArrayList.get(textSelectIndex).modt.substring(0,10)+ ")";	
		}else{
			strCommentDate = "(" + mYahooPhotoArrayList.get(textSelectIndex).modt.substring(0,10)+ ")";	
		}
		
		tvPhotoDate.setText(strCommentDate);
		
		if(isAfterRotation){
			imgPhoto.setImageBitmap(mLocalPhoto[textSelectIndex]);
			isAfterRotation = false;
		}else{
			
			// display photo if it exist
			if(mLocalPhoto[textSelectIndex] != null){
				imgPhoto.setImageBitmap(mLocalPhoto[textSelectIndex]);
			}else{
				imgPhoto.setImageBitmap(null);
			
				final String strTitle = activity.getString(R.string.info_photo_download);
				final String strMsg = activity.getString(R.string.info_photo_download_wait);
				// The dialog blocks the screen until the worker thread dismisses it, whether or
				// not the download succeeds; the user may also cancel it.
				final ProgressDialog dialog = ProgressDialog.show(activity, strTitle, strMsg); 
				dialog.setCancelable(true);
				// the index may change while downloading, so remember which photo this is
				final int photoIndex = textSelectIndex;
				new Thread(new Runnable(){
					@SuppressWarnings("static-access")
					public void run(){
						URLConnection conn = null;
						BufferedInputStream bis = null;
						Bitmap bitmap = null;
						try{
							URL url = new URL(fileUrl);
							conn = url.openConnection();
		
							// Check and set WAP Proxy
							ConnectivityManager ConMgr = (ConnectivityManager) NaviKing
															.getInstance().getSystemService(
															Context.CONNECTIVITY_SERVICE);
							NetworkInfo netInfo = ConMgr.getActiveNetworkInfo();
							// Only on an active mobile connection with a non-empty default proxy
							// host are the JVM-wide proxy properties set; they stay set for later
							// connections in the process.
							if (netInfo != null && netInfo.isConnected()
									&& netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
								Proxy proxyManager = new Proxy();
								String proxyHostStr = proxyManager.getDefaultHost();
								if (proxyHostStr != null && proxyHostStr.length() > 0) {
									System.getProperties().put("proxySet", "true");
									System.getProperties().put("proxyHost", proxyHostStr);
									System.getProperties().put("proxyPort", String.valueOf(proxyManager.getDefaultPort()));
									conn.setRequestProperty("Proxy-Authorization", "");
								}
							}    		      	        	  
							//End of setting proxy			      	        	  
							
							bis = new BufferedInputStream(conn.getInputStream());
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							byte[] buf = new byte[128];
							int numread = 0;
							
							// Reads the whole response into memory in 128-byte chunks before
							// decoding, since decodeByteArray needs the complete data.
							while((numread = bis.read(buf))>0)
								baos.write(buf,0,numread);	
							bis.close();
							byte[] data = baos.toByteArray();
							bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						}
						catch(Exception e){
							e.printStackTrace();
							Log.d("NaviKing", "Load yahoo photo exception");
						}
						finally{
							DeviceUtils.closeQuietly(bis);
							if(conn instanceof HttpURLConnection){
								((HttpURLConnection)conn).disconnect();
							}
						}
						final Bitmap photo = bitmap;
						
						// Stored under the index captured at the start, not textSelectIndex, so a
						// photo finishing after the user has moved on still fills its own slot.
						mLocalPhoto[photoIndex] = photo;
						
						activity.runOnUiThread(new Runnable() {
										
							public void run() {
								// Skips the display if the user has since moved to another photo,
								// so an older download cannot replace the current image.
								if(photoIndex == textSelectIndex){
									imgPhoto.setImageBitmap(photo);
								}
								dialog.dismiss();
							}
						});
						
					}
					
				}).start();
			}			
		}
	}
	
	
	
	public void setYahooInfo(YahooInfo yahooInfo) {
		mYahooInfo = yahooInfo;
		textSelectIndex = 0;
		
	}
	public void setYahooPhoto(ArrayList<YahooPhoto> yahooPhotoArrayList) {
		mYahooPhotoArrayList = yahooPhotoArrayList;
		// The cache is sized to this list, so any later list must come through this setter to keep
		// the two arrays aligned.
		mLocalPhoto = new Bitmap[mYahooPhotoArrayList.size()];
	}
	public void setYahooPhotoTitle(String title){
		mTitle = title;
	}

	protected void onExit() {
		super.onExit();
	}
	
	protected void unloadSubViews() {
		
	}
	
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean consumed = true;
		
		// The back key is always consumed here; it runs the back button's listener only when that
		// button is visible and enabled, and other keys go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			CompositeButton button = (CompositeButton)view.findViewById(R.id.btn_back);
			
			if (button.isShown() && !button.isDisabled()) {
				// Out-of-box button behavior
				View.OnClickListener listener = button.getOnClickListener();
				
				if (listener != null) {
					listener.onClick(button);
				}
			}
		} else {
			consumed = super.onKeyPressed(keyCode, event);
		}
		
		return consumed;
	}
	

	protected TextSelector.TextSelectorEventListener selectInfo = new TextSelector.TextSelectorEventListener() {		
		
		public void onTextLeftClick() {
			if(phototCount>0){
				// Wraps around: with 3 photos, going left from index 0 lands on index 2 and the
				// counter shows "3/3".
				if(textSelectIndex <= 0){
					textSelectIndex = phototCount-1;
				}else{
					textSelectIndex--;
				}
				downloadFile(mYahooPhotoArrayList.get(textSelectIndex).murl);
				indexCount.setVisibility(View.VISIBLE);
				indexCount.setText(String.valueOf(textSelectIndex+1)+"/"+ String.valueOf(phototCount));
			}
		}		
		public void onTextRightClick() {
			if(phototCount>0){
				// Wraps around: with 3 photos, going right from index 2 lands on index 0 and the
				// counter shows "1/3".
				if(textSelectIndex >= phototCount-1){
					textSelectIndex = 0;
				}else{
					textSelectIndex++;
				}
				downloadFile(mYahooPhotoArrayList.get(textSelectIndex).murl);		
				indexCount.setVisibility(View.VISIBLE);	
				indexCount.setText(String.valueOf(textSelectIndex+1)+"/"+ String.valueOf(phototCount));
			}
		}		
		public void OnTextContentChanged(int index, CharSequence oldContent,
				CharSequence newContent) {
		}					
	};
	
}
