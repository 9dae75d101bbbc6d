/*
 * Shows a single row of equal-width suggestion buttons and reports which one is tapped.
 * initSuggestButtons must run before the other calls have any effect: it builds the row for the
 * current orientation, with background bitmaps stitched to fit the given width. setSuggestBtnText
 * then fills the labels from an ItemInfo array, and each tap is mapped back to a button index for
 * the registered SuggestionEventListener.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.keyboard.QuickSpell;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.ImageComposition;

public class SuggestionBox extends TableLayout {
	public static final String TAG="SuggestionBox";
	private SuggestionEventListener suggestionButtonClicked;
	/**
	 * Null until initSuggestButtons runs; after that it holds the buttons in the same
	 * left-to-right order as the row, and that order gives the index reported on click.
	 */
	protected CompositeButton[] mSuggestBtns;
	
	private Context m_context;
	private Bitmap itemBG, itemBGHighlight;
	
	private int Height;
	
	public SuggestionBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        
        init(context);
    }
	
	public void init(Context context){
		m_context=context;
	}
	
	public int GetSuggestionButtonCount() {
		return mSuggestBtns != null ? mSuggestBtns.length : 0;
	}
	
	public void initSuggestButtons(int Width) {
		// Recycling frees the bitmaps from the previous call, so this method can be called again
		// without holding on to them.
		if(itemBG!=null) itemBG.recycle();		
		if(itemBGHighlight!=null) itemBGHighlight.recycle();
		// The earlier row, whose buttons draw those bitmaps, goes with them.
		removeAllViews();
		
		// Portrait gets four buttons and any other orientation gets six.
		if (NaviKing.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			mSuggestBtns = new CompositeButton[4];
		}
		else {
			mSuggestBtns = new CompositeButton[6];
		}
		
		//產生BackGround Sticker (Off)
		itemBG=ImageComposition.CombineImage(
			R.drawable.sip_road_off_01,
			R.drawable.sip_road_off_02, 
			R.drawable.sip_road_off_03, 
			Width/mSuggestBtns.length);		
		
		//產生BackGround Sticker (On)
		itemBGHighlight=ImageComposition.CombineImage(
			R.drawable.sip_road_on_01,
			R.drawable.sip_road_on_02, 
			R.drawable.sip_road_on_03, 
			Width/mSuggestBtns.length);
		
		// Recorded for GetBackgroundHeight, which returns 0 until this method has run.
		Height=itemBG.getHeight();
		int LabelSize = getResources().getDimensionPixelSize(R.dimen.px_suggest_btn_size);
		TableRow tableRow = new TableRow(m_context);
		
		// Every button shares these two drawables, so one pair of bitmaps serves the whole row.
		BitmapDrawable itemDrawable = new BitmapDrawable(itemBG);
	        BitmapDrawable itemHLDrawable = new BitmapDrawable(itemBGHighlight);	    
	        if(NaviKing.SDKVersion>=Build.VERSION_CODES.DONUT){
		    	newBitmapOption.SetBitmapDrawableDensity(itemDrawable);
			    newBitmapOption.SetBitmapDrawableDensity(itemHLDrawable);
		    }
		        
		for(int i=0; i<mSuggestBtns.length; i++) {			
		    CompositeButton btn=new CompositeButton(m_context);
			btn.setBackgroundNormal(itemDrawable);
			btn.setBackgroundHighlite(itemHLDrawable);
			btn.setLabelSize(LabelSize);
			btn.setLabelCenter(true);
			btn.setLabelString("");
			btn.init(m_context);
			
			TextView tv = btn.getLabel();
			tv.setGravity(Gravity.CENTER);
			
		    // Sizes the label to the stitched background bitmap, whose width was requested as
		    // Width divided by the button count, e.g. 480 / 4 = 120.
		    AbsoluteLayout.LayoutParams all=new AbsoluteLayout.LayoutParams(
		    	itemBG.getWidth(),	itemBG.getHeight(),
				0, 0);
		    tv.setLayoutParams(all);
		    
		    btn.setOnClickListener(mBtnClickLisen);
		    
		    mSuggestBtns[i]=btn;
		    tableRow.addView(btn);
		}
		
		addView(tableRow,new TableLayout.LayoutParams(
			LayoutParams.FILL_PARENT, 
			LayoutParams.FILL_PARENT));
	}
	
	public int GetBackgroundHeight()
	{
		return Height;
	}
	
	public void setSuggestBtnText(ItemInfo[] Items) {
		
		if (mSuggestBtns == null) return;
		
		// A null or empty array blanks and disables every button.
		if(Items==null || Items.length==0)
		{
			for(int i=0; i<mSuggestBtns.length; i++)
			{
				mSuggestBtns[i].setLabelString("");
				mSuggestBtns[i].setDisabled(true);
			}
			return;
		}
		
		int i=0;
		
		for(; i<mSuggestBtns.length && i<Items.length; i++)
		{
			// A null entry or an empty string leaves its slot blank and disabled.
			if(Items[i]!=null && 
				Items[i].ItemString!=null && 
				Items[i].ItemString.length()>0)
			{
				mSuggestBtns[i].setLabelString(Items[i].ItemString);
				mSuggestBtns[i].setDisabled(false);
				if (Items[i].MultiItem) {
					mSuggestBtns[i].setLabelColorNormal(Color.YELLOW);
				}
				else {
					mSuggestBtns[i].setLabelColorNormal(Color.WHITE);
				}
			}
			else
			{
				mSuggestBtns[i].setLabelString("");
				mSuggestBtns[i].setDisabled(true);
			}
		}
		
		// Buttons past the end of Items, e.g. the last two of six when four items arrive, are
		// blanked and disabled.
		for(; i<mSuggestBtns.length; i++){
			mSuggestBtns[i].setLabelString("");
			mSuggestBtns[i].setDisabled(true);
		}
	}
	
	public void setSuggestionButtonOnClickListener(SuggestionEventListener SuggestionButtonClicked) {
		this.suggestionButtonClicked=SuggestionButtonClicked;
	}
	public static class ItemInfo {
		public String ItemString;
		public boolean MultiItem;
	}
	
	
	public interface SuggestionEventListener {
		void onClick(int buttonIndex);
	}
	
	/**
	 * Finds the tapped view by identity among the buttons; taps are dropped when no listener is
	 * set.
	 */
	private View.OnClickListener mBtnClickLisen= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(suggestionButtonClicked!=null) {
				for(int i=0; i<mSuggestBtns.length; i++)
					if(mSuggestBtns[i]==v) {
						QuickSpell.lastClickSuggestIndex = GetSuggestionButtonCount();
						
						suggestionButtonClicked.onClick(i);
						return;
					}
			}
		}
	};
}
