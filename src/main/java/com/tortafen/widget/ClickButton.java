/*
 * A Button whose text color and background change while pressed, with values taken from the
 * ClickButton styled attributes or built-in defaults. The constructor reads colors and drawable
 * ids from the TypedArray and recycles it. settingButton then builds a ColorStateList and a
 * StateListDrawable from the normal and highlight values. setDisableState replaces both with a
 * single color and a single drawable for every state, so pressing no longer changes the look.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.tortafen.naviking.std.R;

public class ClickButton extends Button{
	
	private int mTextColorNormal;
	private int mTextColorHighlight;
	private int mTextColorDisable;
	
	private int mBackgroundNormal;
	private int mBackgroundHighlilght;
	private int mBackgroundDisable;
	
	private int mIconNormal;
	private int mIconHighlight;
	private int mIconDisable;
	
	private int mCurrentColor;
	private int mCurrentBackground;
	
	private int mCurrentIcon = -1;
	
	private final String TAG1 = "ClickButton";
	private final String TAG2 = "Button";
	
	Context mContext;
	AttributeSet attr;
	
	public ClickButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		attr = attrs;
		
		TypedArray typedArray = mContext.obtainStyledAttributes(attr, R.styleable.ClickButton);
		
		/* Text Color Style */
		mTextColorNormal = typedArray.getColor(3, Color.BLACK);
		mTextColorHighlight = typedArray.getColor(4, Color.BLACK);
		mTextColorDisable = typedArray.getColor(5, Color.GRAY);
		
		/* Background Style */
		mBackgroundNormal = typedArray.getResourceId(1, com.tortafen.R.drawable.button_off);
		mBackgroundHighlilght = typedArray.getResourceId(0, com.tortafen.R.drawable.button_on);
		mBackgroundDisable = typedArray.getResourceId(1, com.tortafen.R.drawable.button_off);
		
		/* Icon Style */
		mIconNormal = typedArray.getResourceId(6, -1);
		mIconHighlight = typedArray.getResourceId(7, -1);
		mIconDisable = typedArray.getResourceId(8, -1);
		// The array is recycled before settingButton runs, which only reads the copied fields.
		typedArray.recycle();
		
		settingButton(context);
	}

	private void settingButton(Context context){
	
	ColorStateList clist = new ColorStateList(
	      new int[][]{
	              new int[]{android.R.attr.state_pressed},
	              new int[]{ }
	      },
	      new int[]{
	    		  	mTextColorHighlight,
	    		    mTextColorNormal
	      }
	);

	this.setTextColor(clist);
	
	StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState
			(
					new int[]{android.R.attr.state_pressed}, 
					getResources().getDrawable(mBackgroundHighlilght)
			);		
		stateDrawable.addState
			(
					new int[]{}, 
					getResources().getDrawable(mBackgroundNormal)
			);
	setBackgroundDrawable(stateDrawable);
	
	}
	
	public void setDisableState(int colorResId, int disableResId){
		
		ColorStateList clist = new ColorStateList(
			      new int[][]{
			              new int[]{android.R.attr.state_pressed},
			              new int[]{}
			      },
			      new int[]{
			    		  	colorResId,
			    		  	colorResId
			      }
			);

			this.setTextColor(clist);
	
			StateListDrawable stateDrawable = new StateListDrawable();
			stateDrawable.addState
				(
						new int[]{android.R.attr.state_pressed}, 
						getResources().getDrawable(disableResId)
				);		
			stateDrawable.addState
				(
						new int[]{}, 
						getResources().getDrawable(disableResId)
				);
			setBackgroundDrawable(stateDrawable);
			
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		  
		
	}
	
}
