/*
 * Shows the ratings and user comments attached to a point of interest: an overall star rating,
 * then one comment at a time with its nickname, date, upvote count, own rating and text. Callers
 * pass data through setYahooInfo, setYahooComment and setYahooPhoto before the screen is entered;
 * onEnter fills the views, and the selector's left and right arrows step through comments with
 * wrap-around. Raw scores are divided by 20 to get stars, so "80" becomes 4.0. The picture button
 * and the menu key open the photo screen only when photos exist.
 */
package com.tortafen.ui.info;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.YahooComment;
import com.tortafen.model.YahooInfo;
import com.tortafen.model.YahooPhoto;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.TextSelector;

import java.util.ArrayList;

public class UIPOIYahoo extends UIControl {

	private ScrollView mScroll;
	private CompositeButton btnPicture;
	private RatingBar totalRatingBar;
	private TextView tvSuggestionCount;
	private RatingBar ratingBar;
	private TextView tvCommentContent;
	private TextSelector commentName;
	private TextView tvCommentDate;
	private YahooInfo mYahooInfo;
	private ArrayList<YahooComment> mYahooCommentArrayList;
	private ArrayList<YahooPhoto> mYahooPhotoArrayList;
	/**
	 * Set from the comment list size in onEnter; while it is 0 the arrow handlers do nothing.
	 */
	private int commentCount;
	/**
	 * Zero-based position of the shown comment, reset to 0 only by setYahooInfo, so re-entering
	 * the screen keeps the last selection.
	 */
	private int textSelectIndex;
	private TextView indexCount;
	
	protected TextSelector.TextSelectorEventListener selectInfo = new TextSelector.TextSelectorEventListener() {

		@Override
		public void onTextLeftClick() {
			
			// With no comments the index would have nothing to point at, so arrows are ignored.
			if (commentCount <= 0) {
				return;
			}
			
			// Wraps to the end: with 5 comments, left from index 0 goes to index 4.
			if (textSelectIndex <= 0) {
				textSelectIndex = commentCount-1;
			} else {
				textSelectIndex--;
			}
			// Only the first ten characters of modt are shown as the date.
			tvCommentDate.setText(mYahooCommentArrayList.get(textSelectIndex).modt.substring(0, 10));
			tvSuggestionCount.setText(mYahooCommentArrayList.get(textSelectIndex).good);
			tvCommentContent.setText(mYahooCommentArrayList.get(textSelectIndex).content);
			// If the comment's score does not parse, its bar falls back to the overall rating
			// already shown.
			float score = totalRatingBar.getRating();
			try {
				score = Float.parseFloat(mYahooCommentArrayList.get(textSelectIndex).score)/10f/2f;
			} catch (Exception e) {
				e.printStackTrace();
			}
			ratingBar.setRating(score);
			
			indexCount.setVisibility(View.VISIBLE);
			// The int addition runs before string concatenation, so index 2 of 5 displays "3/5".
			indexCount.setText(textSelectIndex+1 + "/" + commentCount);
		}

		@Override
		public void onTextRightClick() {
			
			if (commentCount <= 0) {
				return;
			}
			
			// Wraps to the start: with 5 comments, right from index 4 goes to index 0.
			if (textSelectIndex >= commentCount-1) {
				textSelectIndex = 0;
			} else {
				textSelectIndex++;
			}
			tvCommentDate.setText(mYahooCommentArrayList.get(textSelectIndex).modt.substring(0, 10));
			tvSuggestionCount.setText(mYahooCommentArrayList.get(textSelectIndex).good);
			tvCommentContent.setText(mYahooCommentArrayList.get(textSelectIndex).content);
			float score = totalRatingBar.getRating();
			try {
				score = Float.parseFloat(mYahooCommentArrayList.get(textSelectIndex).score)/10f/2f;
			} catch (Exception e) {
				e.printStackTrace();
			}
			ratingBar.setRating(score);
			
			indexCount.setVisibility(View.VISIBLE);
			indexCount.setText(textSelectIndex+1 + "/" + commentCount);

		}

		@Override
		public void OnTextContentChanged(int index, CharSequence originalValue,
				CharSequence newValue) {}
	};
	
	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton)view.findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
		btnPicture = (CompositeButton)view.findViewById(R.id.btn_pic);
		commentName = (TextSelector)view.findViewById(R.id.yahoo_comment_name);
		totalRatingBar = (RatingBar)view.findViewById(R.id.yahoo_total_ratingbar);
		ratingBar = (RatingBar)view.findViewById(R.id.yahoo_ratingbar);
		tvCommentDate = (TextView)view.findViewById(R.id.yahoo_comment_Date);
		tvSuggestionCount = (TextView)view.findViewById(R.id.yahoo_suggestion_count);
		tvCommentContent = (TextView)view.findViewById(R.id.yahoo_comment_content);

		commentName.setTextSelectorEventListener(selectInfo);
		mScroll = (ScrollView) view.findViewById(R.id.ScrollView_yahoo_comment_content);
		indexCount = (TextView) view.findViewById(R.id.poi_yahoo_comment_index_count);
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToPrevious();
			}
		});
		
		btnPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.info_poi_yahoo_photo);
			}
		});
		
		tvCommentContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each time a different comment's text is set, the scroll view jumps back to the
				// top so the new comment is read from its start.
				mScroll.scrollTo(0, 0);
			}
		});
	}
	
	@Override
	protected void loadSubViews() {
		
	}
	

	@Override
	protected void onEnter() {
		super.onEnter();
		
		// Back from this screen always leads to the POI info screen, whatever screen opened it.
		setPrevious(R.layout.info_poi_info);
		float score = 0;
		// If mYahooInfo is null or finalScore does not parse, the exception is caught and the
		// overall rating shows 0.
		try {
			score = Float.parseFloat(mYahooInfo.finalScore)/10f/2f;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		totalRatingBar.setRating(score);

		
		// When the comment list is null, the selector, comment fields and picture button keep
		// whatever state they had before.
		if (mYahooCommentArrayList != null) {
			commentCount = mYahooCommentArrayList.size();
			if (commentCount > 0) {
				
				CharSequence[] stringList = 	new CharSequence[commentCount];
				for (int i=0; i<commentCount; i++) {
					stringList[i] = mYahooCommentArrayList.get(i).nick;
				}
				commentName.setStringList(stringList);
				commentName.setVisibility(View.VISIBLE);
				// Restores the remembered selection, so the selector, fields and counter agree on
				// the same comment.
				commentName.setTextContent(textSelectIndex);
				tvCommentDate.setText(mYahooCommentArrayList.get(textSelectIndex).modt.substring(0, 10));
				tvSuggestionCount.setText(mYahooCommentArrayList.get(textSelectIndex).good);
				try {
					// score still holds the overall rating here, which serves as the fallback if
					// this comment's score does not parse.
					score = Float.parseFloat(mYahooCommentArrayList.get(textSelectIndex).score)/10f/2f;
				} catch (Exception e) {
					e.printStackTrace();
				}
				ratingBar.setRating(score);
				tvCommentContent.setText(mYahooCommentArrayList.get(textSelectIndex).content);
				
				indexCount.setVisibility(View.VISIBLE);
				indexCount.setText(textSelectIndex+1 + "/" + commentCount);
			} else {
				// With an empty list the selector and counter are hidden and every comment field
				// is blanked.
				indexCount.setVisibility(View.INVISIBLE);
				commentName.setVisibility(View.INVISIBLE);
				tvCommentDate.setText("");
				tvSuggestionCount.setText("");
				ratingBar.setRating(0);
				tvCommentContent.setText("");
			}
		
			// The photo list is read only when the comment list is non-null.
			if (mYahooPhotoArrayList.size() == 0) {
				btnPicture.setVisibility(View.INVISIBLE);
			} else {
				btnPicture.setVisibility(View.VISIBLE);
			}
		}
	
	}

	
	public void setYahooInfo(YahooInfo yahooInfo) {
		mYahooInfo = yahooInfo;
		// A new point of interest starts again at its first comment.
		textSelectIndex = 0;
	}
	
	public void setYahooComment(ArrayList<YahooComment> yahooCommentArrayList) {
		mYahooCommentArrayList = yahooCommentArrayList;
	}
	
	public void setYahooPhoto(ArrayList<YahooPhoto> yahooPhotoArrayList) {
		mYahooPhotoArrayList = yahooPhotoArrayList;
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
		
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		
		boolean ret;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		        // Runs the back button's listener only when it is shown and enabled; the key is
		        // consumed either way.
		        if ((btnBack.isShown()) && (!btnBack.isDisabled())) {
		        	View.OnClickListener ClickListener = btnBack.getOnClickListener();
		        	if (ClickListener != null) {
		        		ClickListener.onClick(btnBack);
		        	}
		        }
		        ret = true;
				break;
			case KeyEvent.KEYCODE_MENU:
				CompositeButton btnOption = (CompositeButton) view.findViewById(R.id.btn_pic);
                // Opens photos only when the picture button is visible, which onEnter allows only
                // for a non-empty photo list.
                if ((btnOption.isShown()) && (!btnOption.isDisabled())) {
                        View.OnClickListener ClickListener = btnOption.getOnClickListener();
                        if (ClickListener != null) {
                                ClickListener.onClick(btnOption);
                        }
                }
                ret = true;
				break;
			default:
				ret = super.onKeyPressed(keyCode, event);
				break;
		}
		return ret;
	}

}
