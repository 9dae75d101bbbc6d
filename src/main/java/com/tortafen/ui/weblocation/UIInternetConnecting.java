/*
 * Progress screen that runs a caller-supplied job in the background while a loading animation
 * plays. Callers call setRunnables with exec, post-exec and cancel runnables, then call start.
 * onEnter checks for an active network: if there is one, it starts a BgThread that runs exec off
 * the UI thread and posts post-exec to the UI thread unless the run was cancelled; if there is
 * none, it passes its settings to the web DB connecting screen. The back and home buttons cancel
 * the thread, which posts the cancel runnable only if exec has not finished. showConnFailedMsg
 * turns the web client's header check result into a dialog that returns to the page saved by
 * setRunnables.
 */
package com.tortafen.ui.weblocation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.tortafen.R;
import com.tortafen.model.GotchaDataManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.BackgroundTask;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.widget.CompositeButton;

public class UIInternetConnecting extends UIControl
{
	/**
	 * Layout id that was current when setRunnables ran; the default cancel runnable and the
	 * failure dialog return to it, and resetCancelBackPageID sets it to 0.
	 */
	private int mCancelBackpageID;
	private boolean mShowHomeBtn;	
	private boolean bForceClose = false;

	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	
	private AnimationDrawable frameAnimation;
	
	private BackgroundTask mWebConnTask;
	private BgThread mBgThread;
	
	private Runnable mExecRunnable;
	private Runnable mPostExecRunnable;
	private Runnable mCancelRunnable;
	
	/**
	 * Cancels any running job before leaving for the home screen.
	 */
	private View.OnClickListener onBtnHome = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View v) 
		{
			if ( mWebConnTask != null )
			{
				mWebConnTask.cancel(true);
			}
			
			if ( mBgThread != null )
			{
				mBgThread.cancel();	
			}
			SceneManager.setUIView(R.layout.home);
		}
    };    
    /**
     * Hides this view rather than switching pages; any further navigation comes from the cancel
     * runnable that BgThread.cancel posts.
     */
    private View.OnClickListener onBtnBack = new View.OnClickListener() 
	{		
    	@Override
		public void onClick(View v) 
		{
    		Log.v("NaviKing", "onBtnBack");
    		if ( mWebConnTask != null )
			{
				mWebConnTask.cancel(true);
			}
			
			if ( mBgThread != null )
			{
				mBgThread.cancel();	
			}
    		SceneManager.hideUIView(R.layout.weblocation_internet_connecting);    		
		}    	
	};
	
	

	@Override
	protected void init() 
	{
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_cancel);
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);		
		mBtnBack.setOnClickListener(onBtnBack);
		mBtnHome.setOnClickListener(onBtnHome);  
	}
	
	@Override
	protected void loadSubViews() 
	{
		// nothing		
	}

	@Override
	protected void onEnter() 
	{
		if (mShowHomeBtn)
			mBtnHome.setVisibility(View.VISIBLE);
		else
			mBtnHome.setVisibility(View.GONE);
		
		// The animation is taken from the view background and restarted on each entry; onExit
		// stops it through stopAnimation.
		ImageView img = (ImageView) view.findViewById(R.id.web_img_loading);
		img.setBackgroundResource(R.drawable.anim_loading1);
		frameAnimation = (AnimationDrawable) img.getBackground();
		frameAnimation.start();
		
		ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);		
		// A null active network means no connection, and the else branch then hands over to the
		// web DB screen without starting a thread.
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();		
		if(netInfo != null)
		{			
			//============= start new thread ===============//
			if( mCancelRunnable == null )
			{
				// Created only when no caller supplied one; once set, it stays for later runs
				// until setRunnables passes a third runnable.
				mCancelRunnable = new Runnable()
				{
					@Override
					public void run() 
					{		
						SceneManager.setUIView(mCancelBackpageID);
					}
				};
			}
			
			
			// A Java thread can be started only once, so each run needs a new BgThread. None is
			// started while one is still running its work or after one is done; setRunnables
			// clears the done flag so the next entry runs again.
			if( mBgThread == null ) 
			{
				mBgThread = new BgThread(activity);
				mBgThread.execute(mExecRunnable, mPostExecRunnable, mCancelRunnable);
			}			
			else if ( (!mBgThread.isAlive() || mBgThread.isExecFinished()) && !mBgThread.isDone() )
			{
				mBgThread = new BgThread(activity);
				mBgThread.execute(mExecRunnable, mPostExecRunnable, mCancelRunnable);
			}
		}
		else
		{			
			// Gives the web DB screen the same return page and home-button visibility that this
			// screen would have used.
			UIWebDBConnecting control = (UIWebDBConnecting) SceneManager.getController(R.layout.weblocation_webdb_connecting);
			control.setRetrunToPrevious(true);
			control.setPrevious( mCancelBackpageID );	
			control.SetShowHomeBtn(mShowHomeBtn);
			
			SceneManager.setUIView(R.layout.weblocation_webdb_connecting);
		}
	}

	@Override
	protected void onExit() 
	{
		mWebConnTask = null;	
		stopAnimation();
	}

	@Override
	protected void unloadSubViews() 
	{
		// nothing		
	}

	/**
	 * At least one runnable must be passed, since index 0 is read directly; any runnable left out
	 * keeps its previous value.
	 */
	public void setRunnables( Runnable ... runnables)
	{
		mCancelBackpageID = SceneManager.getCurrentViewLayoutResId();
		
		if( runnables != null )
		{
			mExecRunnable = runnables[0];

			if(runnables.length>1)
				mPostExecRunnable = runnables[1];

			if(runnables.length>2)
				mCancelRunnable = runnables[2];
		}
		
		// Clearing the done flag on the finished thread is what lets the next onEnter start a new
		// run.
		if( mBgThread != null )
		{
			mBgThread.setUnDone();
		}
	}
		
	public int getCancelBackPageID()
	{
		return mCancelBackpageID;
	}
	
	public void resetCancelBackPageID()
	{
		mCancelBackpageID = 0;
	}
	
	public void start(boolean showHomeBtn)
	{		
		mShowHomeBtn = showHomeBtn;
		
		SceneManager.showUIView(R.layout.weblocation_internet_connecting); 
	}
	
	public void start()
	{
		start(true);
	}

	public Runnable getCancelRunnable() 
	{
		
		return mCancelRunnable;
	}
			
	public void showConnFailedMsg()
	{
		
		if(GotchaDataManager.getMyInfo().getStatus() == 1)
			GotchaDataManager.getMyInfo().setStatus((byte) 0);
		
		Resources res = activity.getResources();
		final UIMessage msgDialog =  new UIMessage(activity, UIMessage.DIALOG_CLOSE);	
		
		msgDialog.setMessageTitle(res.getString(R.string.web_internet_name));
		
		if(!mShowHomeBtn)
			msgDialog.getHomeBtn().setVisibility(View.GONE);
		
		// 5 shows the expiry text with 30 placed between its two parts; 0, 2, 3, 4 and 6 show
		// specific header-check messages; any other value, such as 1, shows the generic connecting
		// failure.
		int nCheckHeaderResult = GeoBotWSClient.getHeaderCheckResult();
		
		if(nCheckHeaderResult == 5)
		{
			// In the expiry case the body line is hidden and only the detail text is shown.
			msgDialog.getMessageBody().setVisibility(View.GONE);
			msgDialog.setMessageBodyText( 
					res.getString(R.string.register_expire_1) +
					30 + 
					res.getString(R.string.register_expire_2), 
					Gravity.CENTER_VERTICAL, 0);
		}
		else if (nCheckHeaderResult == 0 )
		{
			msgDialog.setMessageBody( res.getString(R.string.web_service_checkheader_title));
			msgDialog.setMessageBodyText( res.getString(R.string.web_service_checkheader_NonHeader), Gravity.CENTER, 0 );
		}
		else if(nCheckHeaderResult == 2 )
		{
			msgDialog.setMessageBody( res.getString(R.string.web_service_checkheader_title));
			msgDialog.setMessageBodyText( res.getString(R.string.web_service_checkheader_HWKeyError), Gravity.CENTER, 0 );
		}
		else if(nCheckHeaderResult == 3 )
		{
			msgDialog.setMessageBody( res.getString(R.string.web_service_checkheader_title));
			msgDialog.setMessageBodyText( res.getString(R.string.web_service_checkheader_RegError), Gravity.CENTER, 0 );
		}
		else if (nCheckHeaderResult == 4)
		{
			msgDialog.setMessageBody( res.getString(R.string.web_service_checkheader_title));
			msgDialog.setMessageBodyText( res.getString(R.string.web_service_checkheader_VerError), Gravity.CENTER, 0 );
		}
		else if (nCheckHeaderResult == 6 )
		{
			msgDialog.setMessageBody( res.getString(R.string.web_service_checkheader_title));
			msgDialog.setMessageBodyText( res.getString(R.string.web_service_checkheader_UnknownError), Gravity.CENTER, 0 );
		}				
		else
		{
			msgDialog.setMessageBody(res.getString(R.string.web_connecting_title));
			msgDialog.setMessageBodyText( res.getString(R.string.web_connecting_des), Gravity.CENTER, 0);
		}
		
		msgDialog.setNegativeButtonListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Returns to the page saved by setRunnables, then closes the dialog.
				setPrevious( mCancelBackpageID );
				returnToPrevious();
				msgDialog.dismiss();
				
			}
		});
		msgDialog.show();	
	}

	public void stopAnimation()
	{
		if (frameAnimation != null)
		{
			frameAnimation.stop();
		}
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) 
	{
		boolean result = true;
		
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		switch (keyCode) 
		{	
			case KeyEvent.KEYCODE_BACK: //back
				// Looks up the same button as mBtnBack, so the back key runs onBtnBack only while
				// that button is visible and enabled.
				CompositeButton btnCancel = (CompositeButton) view.findViewById(R.id.btn_cancel);
				
				if ( btnCancel.isShown() && !btnCancel.isDisabled()) 
				{
					View.OnClickListener ClickListener = btnCancel.getOnClickListener();	
	
				
					if ( ClickListener != null )
					{
						ClickListener.onClick(btnCancel);	
					}
				}
				break;		
			
			default:
				result = super.onKeyPressed(keyCode, event);
		}

		return result;
	}
	
	
	public void setForceClose( boolean bForce )
	{
		bForceClose = bForce ;
	}
	
	/**
	 * One-shot worker that carries the three runnables; the volatile flags are written on the
	 * worker and read on the UI thread by onEnter.
	 */
	private class BgThread extends Thread
	{
		private Activity mAct;
		private Time mTime;
		private volatile boolean isDone;
		private volatile boolean isExecFinished;
		/**
		 * Read and written only inside synchronized(this), so the lock gives it visibility without
		 * volatile.
		 */
		private boolean isCancelled;
		private Runnable mExec;
		private Runnable mPostExec;
		private Runnable mCancel;

		public BgThread(Activity act) 
		{
			mAct = act;
			
			mTime= new Time();
			mTime.setToNow();
			
			super.setName("BgThead_" + mTime.hour + ":" + mTime.minute + ":" + mTime.second);
			
			isDone = false;
		}
		
		public BgThread(Activity act, Runnable exec, Runnable postExec, Runnable cancel)
		{		
			mAct = act;
			
			mExec = exec;			
			mPostExec = postExec;
			mCancel = cancel;
			
			mTime= new Time();
			mTime.setToNow();
			
			super.setName("BgThead_" + mTime.hour + ":" + mTime.minute + ":" + mTime.second);
		}
		
		@Override
		public void run() 
		{
			// Runs outside the lock, so cancel can mark the run cancelled while exec is still
			// working.
			mExec.run();
			
			// The lock makes finishing and cancelling exclusive: if cancel comes first, post-exec
			// is skipped, and if exec finishes first, cancel returns early, so the post-exec and
			// cancel runnables are never both posted.
			synchronized (this)
			{
				isDone = true;
				isExecFinished = true;
				
				if(!isCancelled)
					mAct.runOnUiThread(mPostExec);
			}
		}
		
		public boolean isExecFinished()
		{
			return isExecFinished;
		}
		
		public boolean isDone()
		{
			if(isDone)
				return true;
			
			return false;
		}
		
		public void setUnDone()
		{
			isDone = false;
		}
		
		public void execute( Runnable exec, Runnable postExec, Runnable cancel)
		{			
			mExec = exec;
			mPostExec = postExec;
			mCancel = cancel;
			
			this.start();
		}

		void cancel()
		{	
			synchronized (this)
			{
				// After exec has finished, cancelling does nothing, so post-exec is never followed
				// by the cancel runnable.
				if (isExecFinished)
					return;
				
				isCancelled = true;
			}
			// Posted outside the lock and run on the UI thread, because cancel runnables switch or
			// hide views.
			mAct.runOnUiThread(mCancel);	
		}
	}
}
