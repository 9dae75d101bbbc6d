/*
 * Lays out search-result keywords in a SuggestWordGridView, sizing the grid from the keyword
 * count, the longest keyword and the orientation. update stores the SearchResultGroups provider,
 * recomputes columns and cell count through updateLayout, then notifies the grid. getView shows
 * each group's key for positions below the group count and colors it from the provider's counts.
 * It replaces the last cell's text with "..." when more keywords exist than cells. clear runs the
 * same path with no provider, which hides every cell.
 */
package com.tortafen.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortafen.naviking.std.R;
import com.tortafen.searchresult.SearchResultGroups;
import com.tortafen.utility.AppUtils;

public class SuggestWordAdapter extends BaseAdapter {

	Context context;
	
	int count = SuggestGridConfig.wideCount;
	
	SearchResultGroups provider;
	
	int columns;
	
	SuggestWordGridView gridView;
	
	public SuggestWordAdapter(Context context, SuggestWordGridView gridView) {
		this.context = context;
		this.gridView = gridView;
		
		if ( AppUtils.isPortrait(this.context) )
			columns = 8;
		else
			columns = 6;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TextView textView = obtainTextView(convertView);
		
		boolean hasKeyword = position < getWordCount();
		
		if ( hasKeyword ) {
			
			textView.setVisibility(View.VISIBLE);
			textView.setText((String)getItem(position));
			
			applyTextColor(textView, position);
			
			showEllipsis(textView, position);
			
			return textView;
		} else {
			textView.setVisibility(View.INVISIBLE);
			return textView;
		}
		
	}

	TextView obtainTextView(View convertView) {
		
		AutofitTextView textView;
		
		if (convertView == null) { // if it's not recycled, initialize some attributes
            
        	textView = new AutofitTextView(context, false);
            
        	// The dimension is converted from pixels to dp and set back as dp, keeping the xl font
        	// size. measureTextSize repeats this to get that size in pixels.
        	textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
        			context.getResources().getDimension(R.dimen.font_text_size_xl) / context.getResources().getDisplayMetrics().density);
        	textView.setBackgroundResource(R.drawable.button_hollon);
        	
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
            
            
        } else {
            textView = (AutofitTextView) convertView;
        }
		
		return textView;
	}

	float measureTextSize() {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
    			context.getResources().getDimension(R.dimen.font_text_size_xl) / context.getResources().getDisplayMetrics().density);
		return textView.getTextSize();
	}
	
	int calcColumns(int word_len) {
		
		// The rate widens each character's estimated width, more for short keywords: 1.35 for two
		// characters, 1.2 for three, and 1.1 otherwise.
		float bufferRate = 1f;
		
		switch (word_len) {
		case 2:
			bufferRate *= 1.35f;
			break;
		case 3:
			bufferRate *= 1.2f;
			break;
		default:
			bufferRate *= 1.1f;
			break;
		}
		
		float textSize = measureTextSize();
		float oneWordHeight = textSize * bufferRate;
		
		// The cell width is estimated as text size × rate × length. For example, a 48 px font and
		// a 4-character keyword give 48 × 1.1 × 4 = 211 px, so a 1080 px screen fits 1080 / 211 =
		// 5 columns.
		int maxWidth = (int)(oneWordHeight * word_len);
		int screenWidth = AppUtils.getScreenWidth(context);
		
		int result = maxWidth > 0 ? screenWidth / maxWidth : 1;

		// Avoid crash
		if ( result <= 0 ) {
			result =1;
		}
		
		return result;
	}
	
	void applyTextColor(TextView textView, int position) {
		
		if ( hasNoGroups() )
			return;
		
		// The keyword is highlighted when the provider reports more than one result or a nonzero
		// group count at this position; otherwise it gets the normal color.
		boolean hasMoreResult = provider.countResultsAt(position) > 1 || provider.groupCountAt(position) > 0;
		
		if ( hasMoreResult ) {
			textView.setTextColor(resolveColor(R.color.search_suggest_gridview_text_highlight_color));
		} else {
			textView.setTextColor(resolveColor(R.color.search_suggest_gridview_text_normal_color));
		}
	}
	
	int resolveColor(int id) {
		return context.getResources().getColor(id);
	}
	
	void showEllipsis(TextView textView, int position) {
		if ( isMoreItem(position) ) {
			textView.setText("...");
		}
	}
	
	boolean hasNoGroups() {
		return provider == null || provider.getGroups() == null;
	}
	
	public static class SuggestGridConfig {
		public static int narrowColumns = 7;
		public static int wideColumns = 11;
		public static int narrowCount = narrowColumns * 3;
		public static int wideCount = wideColumns;
	}

	/** The search screen's names for SuggestGridConfig: cOwner* portrait, cTitude* landscape. */
	public static class SuggestWordGridConfig {
		/**
		 * These copy SuggestGridConfig at class initialization, so later changes there do not
		 * reach them.
		 */
		public static int cOwnerColumns = SuggestGridConfig.narrowColumns;
		public static int cOwnerCount = SuggestGridConfig.narrowCount;
		public static int cTitudeColumns = SuggestGridConfig.wideColumns;
		public static int cTitudeCount = SuggestGridConfig.wideCount;
	}
	
	@Override
	public Object getItem(int position) {
		
		if ( provider == null )
			return null;

		if ( hasNoGroups() )
			return "";
				
		return provider.getKeyAt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return count;
	}

	public int getWordCount() {
		
		if ( provider == null || provider.getGroups() == null )
			return 0;
		
		return provider.getGroups().size();
	}
	
	public void clear() {
		update(null, "");
	}
	
	void updateLayout(String keyword) {
		
		
		
		// Portrait
		if ( AppUtils.isPortrait(context) ) {
			
			// Portrait with up to three keywords uses one column of three cells. Otherwise it uses
			// three rows whose column count is the lesser of 7 and calcColumns; e.g. 5 columns
			// give 15 cells.
			if ( getWordCount() <= 3 ) {
				
				gridView.setNumColumns(1);
				setCount(1* 3);
				
			} else {

				int numColumns = SuggestGridConfig.narrowColumns;
				int calcColumns = calcColumns(getLongestLength());
				if ( calcColumns < SuggestGridConfig.narrowColumns )
					numColumns = calcColumns;
				
				if ( numColumns == 0 ) {
					provider = null;
					gridView.setNumColumns(1);
					setCount(1* 3);
					return;
				}
				
				this.gridView.setNumColumns(numColumns);
				setCount(numColumns * 3);
			}
			
		} else { // Landscape

			// Landscape uses a single row, so the cell count equals the column count. One keyword
			// or none gets a single cell.
			if ( getWordCount() <= 1 ) {
				gridView.setNumColumns(1);
				setCount(1);
				
			} else {
				
				int numColumns = SuggestGridConfig.wideColumns;
				int calcColumns = calcColumns(getLongestLength());
				if ( calcColumns < SuggestGridConfig.wideColumns )
					numColumns = calcColumns;
				
				if ( numColumns == 0 ) {
					provider = null;
					gridView.setNumColumns(1);
					setCount(1);
					return;
				}
				
				// With more than one word, show at least two columns
				if ( numColumns == 1 && getWordCount() > 1 ) {
					gridView.setNumColumns(2);
					setCount(2);
					return;
				}
				
				this.gridView.setNumColumns(numColumns);
				setCount(numColumns);
			}
			
		}
		
	}
	
	/**
	 * Returns 0 when there are no keywords. It also returns 0 when findLongestWord throws, since
	 * longestWord then stays empty, and calcColumns(0) then yields one column.
	 */
	private int getLongestLength() {
		
		String longestWord = "";
		
		try {
			
			if ( provider == null )
				return 0;
			
			if ( provider.getGroups() == null )
				return 0;

			if ( provider.getGroups().size() == 0 )
				return 0;
			
			longestWord = findLongestWord();
			
		} catch ( NullPointerException e ) {
			e.printStackTrace();
		} catch ( ArrayIndexOutOfBoundsException e ) {
			e.printStackTrace();
		}
		
		return longestWord.length();
	}
	
	String findLongestWord() {
		
		// Starts from the first key and replaces it only with a strictly longer key, so among
		// equal lengths the earliest key wins.
		String longestWord = provider.getKeyAt(0);
		
		for ( int i = 0; i < provider.getGroups().size(); ++i ) {
			String word = provider.getKeyAt(i);
			if ( word.length() > longestWord.length() )
				longestWord = word;
		}
		
		return longestWord;
	}
 	
	
	void setProvider(SearchResultGroups provider) {
		this.provider = provider;
	}
	
	public void update(SearchResultGroups provider, String keyword) {
		
		setProvider(provider);
		// updateLayout must follow setProvider because it reads the new provider's keyword count
		// and keys.
		updateLayout(keyword);
		notifyDataSetChanged();
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public boolean isMoreItem(int position) {
		// True only for the last cell when it is not also the last keyword. For example, 21 cells
		// and 30 keywords make cell 20 a "..." cell, while exactly 21 keywords show the last
		// keyword there.
		return position == count - 1 && position != getWordCount() - 1;
	}
	
}
