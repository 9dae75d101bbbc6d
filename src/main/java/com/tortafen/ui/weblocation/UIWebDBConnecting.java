/*
 * Shows a screen while a web database connection is being made. Its Close button either returns to
 * the previous page or switches to the page that the internet-connecting screen reports as its
 * cancel-back page. The connecting screen's controller is looked up once in init and reused by
 * Close. setRetrunToPrevious makes the next Close return to the previous page once; after that the
 * flag is cleared.
 */
package com.tortafen.ui.weblocation;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIWebDBConnecting extends UIControl
{
	UIInternetConnecting mWebConn;

	protected void init()
	{
		// A fresh screen starts with the one-shot return flag off.
		mIsReturnToPrevious = false;
		mBtnHome    = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnClose     = (CompositeButton) view.findViewById(R.id.btn_close);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnClose.setOnClickListener(onBtnClose);
		mWebConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
	}

	@Override
	protected void loadSubViews() 
	{		
	}

	@Override
	protected void onEnter()
	{		
		if (mShowHomeBtn) {
			mBtnHome.setVisibility(View.VISIBLE);
		} else {
			mBtnHome.setVisibility(View.GONE);
		}
		// Reset a failed DB connection status back to normal
		if(GotchaDataManager.getMyInfo().getStatus() == 1)
			GotchaDataManager.getMyInfo().setStatus((byte) 0);
	}

	@Override
	protected void onExit()
	{		
	}

	@Override
	protected void unloadSubViews() 
	{
	}

	public void SetShowHomeBtn(boolean showHomeBtn)
	{
		mShowHomeBtn = showHomeBtn;
	}

	public void setRetrunToPrevious(boolean isReturnToPrevious)
	{
		mIsReturnToPrevious = isReturnToPrevious;
	} 

	/**
	 * Overrides the inherited previous page that returnToPrevious uses.
	 */
	public void setPrevious(int previous)
	{
		this.previous = previous;
	}

	private View.OnClickListener onBtnHome = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			SceneManager.setUIView(R.layout.home);
		}
	};

	private View.OnClickListener onBtnClose = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The flag is one-shot: it is cleared before returning, so the next Close goes through
			// the cancel-back logic.
			if(mIsReturnToPrevious)
			{
				mIsReturnToPrevious = false;
				returnToPrevious();
			}else{
				// A page ID of 0 means no cancel-back page was set, so the screen falls back to
				// returnToPrevious.
				int returnPage = mWebConn.getCancelBackPageID();
				if(returnPage != 0)
				{
					SceneManager.setUIView(mWebConn.getCancelBackPageID());
				}else
				{
					returnToPrevious();
				}
			}
		}
	};

	private CompositeButton mBtnHome;	
	private CompositeButton mBtnClose;
	private boolean  mIsReturnToPrevious;
	private boolean  mShowHomeBtn;  

	@Override
	public boolean onKeyPressed(final int keyCode,final KeyEvent event) 
	{
		boolean isHandle = false;
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		// Back is reported as handled even when Close is hidden or disabled, so it never reaches
		// the base class. All other keys are passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			CompositeButton	btnCancel = (CompositeButton) view.findViewById(R.id.btn_close);			
			if (btnCancel.isShown() && !btnCancel.isDisabled()) 
			{				
				View.OnClickListener ClickListener = btnCancel.getOnClickListener();					
				if (ClickListener != null) 
				{
					ClickListener.onClick(btnCancel);
				}				
			}
			isHandle = true;	
		}else 
		{
			isHandle = super.onKeyPressed(keyCode, event);
		}
		return isHandle; 
	}
}
