/*
 * Shows one traffic camera picture with its name, and lets the user refresh the picture from a web
 * service, open the camera's position on a map, or go back. The caller sets a CameraInfoEx or a
 * CameraInfoEx_CCTV before showing the screen; when both are set, the CCTV record is used for the
 * title, the fetch and the map. A refresh hands three runnables to the shared connecting screen:
 * one fetches the picture, one decodes the Base64 reply into the static bitmap and shows it, and
 * one returns to the view set by setPreviousView when cancelled.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.jni.CameraInfoEx;
import com.tortafen.jni.CameraInfoEx_CCTV;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.navi.MapDialog;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.util.Timer;
import java.util.TimerTask;

import org.kobjects.base64.Base64;

public class UICCTVPhoto extends UIControl
{
	/**
	 * Layout id passed to SceneManager.setUIView when the fetch is cancelled.
	 */
	private int mPreviousView;
	private ImageView mImagePhoto;

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnUpdate;
	private CompositeButton mBtnViewmap;
	private TextView mTitleLabel ;
	private TextView mTextNoConnection ;
	/**
	 * Result code written by the fetch runnable and read by the post runnable, which shows the
	 * picture only for WS_OKAY.
	 */
	private byte mWsResult;
	private Timer mTimer;

	private CameraInfoEx mCameraInfo;
	private CameraInfoEx_CCTV mCameraInfo_CCTV;
	
	/**
	 * Static, so the last decoded picture is kept across instances and shown again by onEnter
	 * without a new fetch.
	 */
	private static Bitmap bm;
	
	@Override
	protected void init()
	{
		mBtnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton)view.findViewById(R.id.btn_back);	
		mBtnViewmap = (CompositeButton)view.findViewById(R.id.btn_viewmap);
		mBtnUpdate = (CompositeButton)view.findViewById(R.id.btn_update);
		mBtnUpdate.setOnClickListener(onBtnUpdate);
		mTitleLabel = (TextView)view.findViewById(R.id.cctv_name);
		mImagePhoto = (ImageView)view.findViewById(R.id.cctv_image);
		mTextNoConnection = (TextView)view.findViewById(R.id.label_no_connection);
		
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);
		mBtnViewmap.setOnClickListener(onBtnViewMap);
	}
	
	@Override
	protected void loadSubViews()
	{
	}
	
	@Override
	protected void onEnter()
	{
		super.onEnter();
		
		// The CCTV name is set second, so it replaces the plain camera name when both records are
		// present.
		if (mCameraInfo != null)
			setTitleLabel(mCameraInfo.POINAME);
		if (mCameraInfo_CCTV!=null)
		setTitleLabel(mCameraInfo_CCTV.POINAME);
		
		if (bm != null)
		{
			setPhoto(bm);
		}
	}
		
	@Override
	protected void onExit()
	{
		super.onExit();
	}	
	
	@Override
	protected void unloadSubViews()
	{		
	}
	
	public void setCameraInfo(CameraInfoEx info)
	{
		mCameraInfo = info;
	}
	public void setCameraInfo_CCTV(CameraInfoEx_CCTV info)
	{
		mCameraInfo_CCTV = info;
	}
		
	private void setTitleLabel(String str)
	{
		mTitleLabel.setText(str);
	}
	
	private void updatePhoto()
	{
		// Clearing the image first means a failed or cancelled fetch leaves no old picture in the
		// view.
		mImagePhoto.setImageBitmap(null);
		
		final UIInternetConnecting webConn = (UIInternetConnecting)SceneManager.getController(R.layout.weblocation_internet_connecting);
		final GeoBotWSClient client = new GeoBotWSClient();
		final WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_CAMERA_IMAGE);
		
		Runnable Exec = new Runnable()
		{
			@Override
			public void run()
			{
				// The camera id comes from the CCTV record when present, otherwise from the plain
				// camera record.
				if (mCameraInfo_CCTV != null) 
				{
					cmd.setCameraID(mCameraInfo_CCTV.Camera_ID);
				}else {
					cmd.setCameraID(mCameraInfo.Camera_ID);
				}
				
				client.setCommand(cmd);
				// The blocking call's result is kept in a field so postExec can read it.
				mWsResult = client.syncStart();
			}
		};
		Runnable postExec = new Runnable()
		{
			@Override
			public void run()
			{
				if (mWsResult == GeoBotWSClient.WS_OKAY)
				{
					byte[] bytes = cmd.getRespImage();
					// The reply bytes are Base64 text; decoding them yields the image bytes that
					// BitmapFactory turns into a bitmap.
					byte[] imgData=Base64.decode(new String(bytes));
					
					bm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
					mImagePhoto.setImageBitmap(bm);
					mImagePhoto.setVisibility(View.VISIBLE);
					mTextNoConnection.setVisibility(View.INVISIBLE);
				}
				else
				{
					mImagePhoto.setVisibility(View.INVISIBLE);
					mTextNoConnection.setVisibility(View.VISIBLE);
				}
				// The connecting screen is hidden on both success and failure.
				SceneManager.hideUIView(R.layout.weblocation_internet_connecting);
			}
		};
		Runnable cancel = new Runnable()
		{
			@Override
			public void run()
			{
				SceneManager.setUIView(mPreviousView);
			}
		};	
		webConn.setRunnables(Exec, postExec, cancel);
		webConn.start();
	}
	
	public void setPreviousView(int previousView)
	{
		mPreviousView = previousView;
	}	
	
	public void setPhoto(Bitmap  bmp)
	{
		// Writes the shared static field, so onEnter also shows this bitmap on later entries.
		bm = bmp;
		mImagePhoto.setImageBitmap(bmp);
	}	

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", toString()+".onKeyPressed(), keyCode = "+keyCode);
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Looks up the same button as mBtnBack; the key is consumed even when that button is
			// hidden or disabled.
			CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
			if (btnBack.isShown() && !btnBack.isDisabled()) 
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btnBack);					
			}	
			return true;
		}
		return super.onKeyPressed(keyCode, event);		
	}
	
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			SceneManager.setUIView(R.layout.home);
			
		}
	};
	
	private View.OnClickListener onBtnBack = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			returnToPrevious();
		}
	};
	
	private View.OnClickListener onBtnViewMap = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			if (mCameraInfo_CCTV != null) 
			{
				MapDialog mapDlg = (MapDialog)SceneManager.getController(R.layout.navi_map_dialog);
				mapDlg.clearCache();
				// Coordinates are stored as integers scaled by one million, so 121500000 becomes
				// 121.5; longitude is passed first.
				mapDlg.setPosition(mCameraInfo_CCTV.Lon / 1000000.0, mCameraInfo_CCTV.Lat / 1000000.0);
				// The shared dialog is cleared first, then set up with only a centered close
				// button.
				mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
				mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
				mapDlg.mBtnRSK.setLabelCenter(true);
				mapDlg.setTitle(activity.getResources().getString(R.string.cctv_map_title));
				
				mapDlg.setPositionText(mCameraInfo_CCTV.POINAME);
			}
			else
			{
				MapDialog mapDlg = (MapDialog)SceneManager.getController(R.layout.navi_map_dialog);
				mapDlg.clearCache();
				mapDlg.setPosition(mCameraInfo.Lon / 1000000.0, mCameraInfo.Lat / 1000000.0);
				mapDlg.mBtnLSK.setVisibility(View.INVISIBLE);
				mapDlg.mBtnRSK.setLabelString(activity.getString(R.string.close));
				mapDlg.mBtnRSK.setLabelCenter(true);
				mapDlg.setTitle(activity.getResources().getString(R.string.cctv_map_title));
				
				mapDlg.setPositionText(mCameraInfo.POINAME);
			}
			
			SceneManager.setUIView(R.layout.navi_map_dialog);
		}
	};
	
	private View.OnClickListener onBtnUpdate = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			updatePhoto();
		}
	};
	
	/**
	 * A one-shot timer task: it posts updatePhoto to the UI thread, removes dialog 0 there, and
	 * cancels mTimer so that timer runs nothing further.
	 */
	class GetPhotoTask extends TimerTask
	{
		public void run() 
		{
			activity.runOnUiThread(new Runnable() 
			{
				public void run()
				{
					//update
					updatePhoto();
					activity.removeDialog(0);
				}
			});	
					
			mTimer.cancel();
		}
	}	
}
