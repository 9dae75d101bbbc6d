/*
 * Loading screen with an animated spinner that runs navigation work through an AsyncTask. show
 * resets the state and switches to this scene. start runs the first runnable in the background and
 * the second one afterwards on the main thread. mNaviTask blocks further start calls until show,
 * or an onExit that was not caused by a rotation, clears it. The back key is swallowed while this
 * screen is shown, and the title is reset on exit.
 */
package com.tortafen.ui.navi;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;

public class UICarNavigation extends UIControl{

	private static final String TAG = "UICarNavigation";
	private TextView mTextTitle;
	/**
	 * Non-null while a task has been started; it keeps start from launching a second task.
	 */
	private AsyncTask<Object, Object, Object> mNaviTask;
	
	public UICarNavigation() {
		super();
		mNaviTask = null;
	}

	@Override
	protected void init() {
		mTextTitle = (TextView) view.findViewById(R.id.info_label_name);
	}

	@Override
	protected void loadSubViews() {
		
	}

	@Override
	protected void onEnter() {
		ImageView img = (ImageView) view.findViewById(R.id.info_btn_loading);
	    img.setBackgroundResource(R.drawable.anim_loading1);
	    AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
	    frameAnimation.start(); 
	    NaviKing.startAlwaysOn();
	}

	@Override
	protected void onExit() {
		if(!bRotate)
			mNaviTask = null;
		
		bRotate = false;
		setTitle(activity.getResources().getText(R.string.navi_car_navigation));
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	public void setTitle(CharSequence title) {
		if(mTextTitle != null) {
			mTextTitle.setText(title);
		}
	}
	
	public CharSequence getTitle() {
		return mTextTitle != null ? mTextTitle.getText() : null;
	}

	public void show() {
		bRotate = false;
		mNaviTask = null;
		SceneManager.setUIView(R.layout.navi_car_navigation);
	}
	
	public void start(final Runnable... runnables) {
		if(mNaviTask == null)
		{
	        mNaviTask = new AsyncTask<Object, Object, Object>()
	        {
	
	            @Override
	            protected Object doInBackground(Object... params) {
	            	Log.i(TAG, "doInBackground...");
	            	if(runnables != null)
	            		runnables[0].run();
	                return null;
	            }
	
	            @Override
	            protected void onPostExecute(Object result) {
	                super.onPostExecute(result);
	                Log.i(TAG, "onPostExecute...");
	                if(runnables != null && runnables.length > 1)
	                	runnables[1].run();
	            }
	        }.execute();
		}
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
    {
    	Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

    	// Back is consumed here, so it cannot leave the screen while work is running.
    	if (keyCode == KeyEvent.KEYCODE_BACK ){return true;}
    	return super.onKeyPressed(keyCode, event);
    }
}
