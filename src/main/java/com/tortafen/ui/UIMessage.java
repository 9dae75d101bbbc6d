/*
 * A full-screen message dialog with a title, a body title, body text, a spare container and
 * positive, negative and home buttons. The constructor inflates the layout, looks up the views,
 * applies the preset chosen by dialogType and wires default handlers: negative dismisses, home
 * switches to the home scene and dismisses, and the positive button has no handler until the
 * caller sets one. An optional auto-click is built from three steps: setTimerClick creates a
 * Handler, onStart posts mPosRunnable with a 5000 ms delay and onStop removes it, so setTimerClick
 * must be called before the dialog starts. onKeyDown maps the search, center and back keys onto
 * navigation or the button handlers unless key events are disabled.
 */
package com.tortafen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.vr.UIVRControl;
import com.tortafen.widget.CompositeButton;

public class UIMessage extends Dialog {
    public static final int DIALOG_CLOSE = 4;
    public static final int DIALOG_BACK = 3;
    public static final int DIALOG_SEND_CANCEL = 2;
    public static final int DIALOG_CONFIRM_BACK = 1;
    public static final int DIALOG_CONFIRM_CANCEL = 0;
    /**
     * The preset ids are not declared in numeric order; 0, confirm/cancel, is the default and
     * leaves the layout's buttons as they are.
     */
    public static final int DIALOG_CONTINUE = 5;

    private TextView msgTitle;
    private TextView msgBodyTitle;
    private TextView msgBodyText;

    private LinearLayout msgBodyLayout;
    protected CompositeButton posButton;
    protected CompositeButton negButton;
    protected CompositeButton home;

    private Context mContext;
    /**
     * Fixed at construction and read only by setViews.
     */
    private int dialogType;

    private boolean mVoice = false;

    /**
     * Null means no auto-click is armed; setTimerClick creates it and stopTimerClick clears it.
     */
    Handler mTimer;
    private boolean bStartTimer = false;
    /**
     * Once set by disableKeyEvent, onKeyDown swallows every key without acting on it.
     */
    private boolean isKeyEventDisabled = false;

    /**
     * Delay in milliseconds before the positive button is clicked automatically.
     */
    public static final int TIMER_CLICK_DEFAULT = 5000;

    public UIMessage(Context context) {
        this(context, DIALOG_CONFIRM_CANCEL);
    }

    public UIMessage(Context context, int dialogType) {
        this(context, dialogType, false);
    }

    public UIMessage(Context context, int dialogType, boolean bVoice) {
        // Uses a light full-screen theme with no title bar, whatever theme the context has.
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        
        setContentView(R.layout.message_dialog);

        mContext = context;
        this.dialogType = dialogType;
        
        mVoice = bVoice;
        
        msgTitle	= (TextView) findViewById(R.id.msg_dialog_title);
        msgBodyTitle= (TextView) findViewById(R.id.msg_body_title);
        msgBodyText	= (TextView) findViewById(R.id.msg_body_text);
        msgBodyLayout = (LinearLayout) findViewById(R.id.msg_body_layout);
        
        posButton	= (CompositeButton) findViewById(R.id.msg_dialog_btn_confirm);
        negButton	= (CompositeButton) findViewById(R.id.msg_dialog_btn_cancel);
        home	= (CompositeButton) findViewById(R.id.btn_home);
        
        // Must run after the view lookups above, because the presets write directly into the
        // buttons.
        setViews();
        
        // Default negative action; setNegativeButtonListener replaces it.
        negButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIMessage.this.dismiss();
			}
		});
        
        home.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
                // Switches the scene first, then closes the dialog.
                SceneManager.setUIView(R.layout.home);
				UIMessage.this.dismiss();
			}
		});
    }
    
    /**
     * Cancels any pending auto-click and drops the handler, so later starts no longer schedule
     * one.
     */
    public void stopTimerClick()
    {
    	if (mTimer != null)
    	{
    		mTimer.removeCallbacks(mPosRunnable);
    		mTimer = null;
    	}
    }
    
    public void setTimerClick() {
    	
    	// The no-argument Handler binds to the calling thread's Looper, so this must be called on
    	// a thread that has one, normally the UI thread. The click is only scheduled at the next
    	// onStart.
    	mTimer = new Handler();
    	
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Removes the pending auto-click so it cannot fire after the dialog is hidden; the handler
    	// is kept, so the next start schedules it again.
    	if( mTimer != null )
    		mTimer.removeCallbacks(mPosRunnable);
    }
    
    @Override
    protected void onStart() {
    	
    	super.onStart();
    	// For voice dialogs, tells the voice control that a dialog is showing and stops its engine
    	// before the dialog appears.
    	if( mVoice ) {
    		UIVRControl.SetDialogShowed();
    		UIVRControl.StopVoiceEngine(-1);
    	}
    	// A new auto-click is scheduled on every start while a handler exists.
    	if( mTimer != null )
    		mTimer.postDelayed(mPosRunnable, TIMER_CLICK_DEFAULT);
    	
    }
    
    

    public void showDialog() {
        // Stores this dialog in the shared static field before asking the activity to show dialog
        // id 1; mContext must be an Activity, otherwise the cast throws ClassCastException.
        NaviKing.msgDialog = this;
        ((Activity) mContext).showDialog(1);
    }

    /**
     * Replaces the negative button's label and its normal and highlighted icons from resource ids,
     * overriding the preset from setViews.
     */
    public void setRightBtn(int resTxtString, int resIconNormal, int resIconHL) {
    	negButton.setLabelString(mContext.getString(resTxtString));
        negButton.setIconNormal(resIconNormal);
        negButton.setIconHighlite(resIconHL);
    }
    
    // Clicks the positive button once the timer set by setTimerClick() expires
    Runnable mPosRunnable = new Runnable() { 
	   	 public void run() {
	   		// Invokes whatever handler the positive button has at the moment the delay expires.
	   		posButton.getOnClickListener().onClick(posButton);
		 }
   	};
    
    private void setViews() {
        // Each preset changes only the fields it names; for example DIALOG_CLOSE relabels the
        // negative button but keeps its icons from the layout.
        switch (dialogType) {
            case DIALOG_CONFIRM_BACK:
            	negButton.setLabelString(mContext.getString(R.string.back));
                negButton.setIconNormal(R.drawable.button_back_off);
                negButton.setIconHighlite(R.drawable.button_back_on);
                break;
                
            case DIALOG_SEND_CANCEL:
            	posButton.setLabelString(mContext.getString(R.string.info_send));
                posButton.setIconNormal(R.drawable.button_send_off);
                posButton.setIconHighlite(R.drawable.button_send_on);
                break;
                
            case DIALOG_BACK:
            	// INVISIBLE keeps the button's space in the layout, and because isShown() is then
            	// false, the center key in onKeyDown will not trigger it.
            	posButton.setVisibility(View.INVISIBLE);
            	negButton.setLabelString(mContext.getString(R.string.back));
                negButton.setIconNormal(R.drawable.button_back_off);
                negButton.setIconHighlite(R.drawable.button_back_on);
                break;
                
            case DIALOG_CLOSE:
            	posButton.setVisibility(View.INVISIBLE);	
            	negButton.setLabelString(mContext.getString(R.string.close));
                break;
                
            case DIALOG_CONTINUE:
            	posButton.setVisibility(View.INVISIBLE);	
            	negButton.setLabelString(mContext.getString(R.string.confirm));
            	negButton.setIconNormal(R.drawable.button_ok_off);
                negButton.setIconHighlite(R.drawable.button_ok_on);
                break;
                
            case DIALOG_CONFIRM_CANCEL:
            default:
                break;
        }
    }
    
    public void setMessageTitle(String title) {
        msgTitle.setText(title);
    }
    
    /**
     * Every setMessageBody overload writes to the body title view; the setMessageBodyText
     * overloads write to the separate body text view.
     */
    public void setMessageBody(String bodyTitle) {
        msgBodyTitle.setText(bodyTitle);
    }
    
    public void setMessageBody(String bodyTitle, int gravity) {
        msgBodyTitle.setText(bodyTitle);
        msgBodyTitle.setGravity(gravity);
    }
    
    public void setMessageBody(String bodyTitle, int gravity, int padding) {
        msgBodyTitle.setText(bodyTitle);
        msgBodyTitle.setGravity(gravity);
        // Only left and right padding are set; top and bottom are forced to zero.
        msgBodyTitle.setPadding(padding, 0, padding, 0);
    }
    
    public void setMessageBody(String bodyTitle, int gravity, int padding, int color,float Size) {
        msgBodyTitle.setText(bodyTitle);
        msgBodyTitle.setGravity(gravity);
        msgBodyTitle.setPadding(padding, 0, padding, 0);
        msgBodyTitle.setTextColor(color);
        // Size is in raw pixels here, whereas setMessageBodySize uses TextView's default unit of
        // scaled pixels.
        msgBodyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Size);
    }
    
    public void setMessageBodySize(float Size) {
        msgBodyTitle.setTextSize(Size);
    }
    
    public void setMessageBodyText(String bodyText) {
    	setMessageBodyText(bodyText,false);
    }
    
    public void setMessageBodyText(String bodyText,boolean isHtml) {
    	if(isHtml){
    		// Parses the string as HTML markup through Html.fromHtml; otherwise the text is shown
    		// as given.
    		msgBodyText.setText(Html.fromHtml(bodyText));
    	}else {
    		msgBodyText.setText(bodyText);
    	}
    }
    
    public void setMessageBodyText(String bodyText, int padding) {
    	msgBodyText.setText(bodyText);
    	msgBodyText.setPadding(padding, 0, padding, 0);
    }
    
    public void setMessageBodyText(String bodyText, int gravity, int padding) {
    	msgBodyText.setText(bodyText);
    	msgBodyText.setGravity(gravity);
    	msgBodyText.setPadding(padding, 0, padding, 0);
    }
    
    public void setMessageBodyText(String bodyText, int gravity, int padding,int color) {
    	msgBodyText.setText(bodyText);
    	msgBodyText.setGravity(gravity);
    	msgBodyText.setPadding(padding, 0, padding, 0);
    	msgBodyText.setTextColor(color);
    }
    
    public void setMessageBodyText(String bodyText, int gravity, int padding,int color,float Size) {
    	msgBodyText.setText(bodyText);
    	msgBodyText.setGravity(gravity);
    	msgBodyText.setPadding(padding, 0, padding, 0);
    	msgBodyText.setTextColor(color);
    	msgBodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Size);
    }
    
    public void setMessageBodyTextSize(float Size) {
    	msgBodyText.setTextSize(Size);
    }
    
    public void setPositiveButtonListener(View.OnClickListener l) {
    	posButton.setOnClickListener(l);
    }
    
    public void setNegativeButtonListener(View.OnClickListener l) {
    	negButton.setOnClickListener(l);
    }
    
    public CompositeButton getHomeBtn() {
    	return home;
    }
    
    public CompositeButton getPositiveBtn() {
        return posButton;
    }
    
    public CompositeButton getNegativeBtn() {
        return negButton;
    }
    
    public TextView getMessageBody() {
    	return msgBodyTitle;
    }
    
    public TextView getMessageBodyText() {
    	return msgBodyText;
    }
    
    /**
     * Gives callers the body container so they can add their own views.
     */
    public LinearLayout getMsgContainer() {
    	return msgBodyLayout;
    }

    public void disableKeyEvent() {
        isKeyEventDisabled = true;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// While the dialog has focus, the volume keys adjust the music stream.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Starts as consumed, so the search, center and back branches, and a disabled dialog, all
    	// report the key as handled.
    	boolean isEventConsumed = true;
    	try {
	    	if (!isKeyEventDisabled) {
	        	// On the register_remind screen the search key skips this branch and falls through
	        	// to default handling at the bottom.
	        	if (keyCode == KeyEvent.KEYCODE_SEARCH && SceneManager.getCurrentViewLayoutResId() != R.layout.register_remind) {
	        		SceneManager.setUIView(R.layout.info_main);
	        		dismiss();
	        	} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
	        		// The center key acts as a positive click only when that button is visible and
	        		// enabled, and it does nothing if no handler has been set.
	        		if (posButton.isShown() && !posButton.isDisabled()) {
	        			View.OnClickListener ClickListener = posButton.getOnClickListener();
	        			if(ClickListener != null){
	        				ClickListener.onClick(posButton);
	        			}
	        		}
	        	} else if (keyCode == KeyEvent.KEYCODE_BACK) {
	        		
	        		// The back key runs the negative handler, which dismisses by default; if the
	        		// button is hidden or disabled, the key is swallowed and the dialog stays
	        		// open.
	        		if (negButton.isShown() && !negButton.isDisabled()) {
	        			
	        			View.OnClickListener ClickListener = negButton.getOnClickListener();
	        			if(ClickListener != null){
	        				ClickListener.onClick(negButton);
	        			}
	        		}
	        	} 
	        	else {
	        		isEventConsumed = super.onKeyDown(keyCode, event);
	        	}
	        }
    	} catch (NullPointerException npe) {
    		// A NullPointerException from any of the handlers above is printed, and the key is
    		// still reported as consumed.
    		npe.printStackTrace();
    	}

    	return isEventConsumed;
    }
}
