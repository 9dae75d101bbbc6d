/*
 * Pages a word list through a GridView with a fixed number of cells. setWords stores the list and
 * sizes the grid for the current orientation, and when asked it returns to the first page.
 * prevPage and nextPage move the offset and call setWords again without resetting it. getView
 * fills each cell with the word at offset plus its position and hides cells past the list end. It
 * turns the first cell of later pages into "<" tagged "pre", and the last cell, when it holds a
 * word, into ">" tagged "next".
 */
package com.tortafen.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;

import java.util.ArrayList;

public class PagedWordAdapter extends BaseAdapter {

	Context context;
	
	ArrayList<String> words = new ArrayList<String>();
	
	int count = WordGridConfig.wideCount;
	
	GridView gridView;
	
	int pageSize;
	
	int pageCount = 0;
	int pageIndex = 0;
	int offset = 0;
	
	public PagedWordAdapter(Context context, GridView gridView) {
		this.context = context;
		this.gridView = gridView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView textView = obtainTextView(convertView);

		// True when the cell has a word. Cells past the list end are made invisible but still take
		// grid space.
		boolean isEndPosition = (position + offset) < getWordCount();
		
		if ( isEndPosition ) {
			
			textView.setVisibility(View.VISIBLE);
			textView.setText((String)getItem(offset + position));

			textView.setTextColor(resolveColor(R.color.search_suggest_gridview_text_highlight_color));
			stylePrevButton(textView, offset + position);
			styleNextButton(textView, position + offset);
			
		} else {

			textView.setVisibility(View.INVISIBLE);
			
		}
		
		return textView;
	}

	TextView obtainTextView(View convertView) {
		
		TextView textView = null;
		
		if (convertView == null) { // if it's not recycled, initialize some attributes
            
        	textView = new TextView(context);
        	// getDimension returns pixels, and dividing by density and passing COMPLEX_UNIT_DIP
        	// restores the same size; e.g. 48 px at density 2 becomes 24 dp.
        	textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getDimension(R.dimen.font_text_size_xl) / context.getResources().getDisplayMetrics().density);
        	textView.setBackgroundResource(R.drawable.button_hollon);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
            
        } else {
        	textView = (TextView) convertView;
        }
		
		return textView;
	}
	
	int resolveColor(int id) {
		return context.getResources().getColor(id);
	}
	
	void stylePrevButton(TextView textView, int position) {
		
		// The first cell of any page after the first becomes "<". The word it covers was already
		// shown as the last word of the previous page.
		if ( position == offset && offset != 0 ) {
			textView.setText("<");
			textView.setTag("pre");
			textView.setTextColor(context.getResources().getColor(R.color.zhuin_keyboard_pre_and_next_color));
		}
	}
	
	void styleNextButton(TextView textView, int position) {
		
		// The last cell becomes ">" only when it holds a word, since getView calls this only for
		// filled cells. The word it covers is the first new word on the next page.
		if ( position == getEndPosition() - 1 ) {
			textView.setText(">");
			textView.setTag("next");
			textView.setTextColor(context.getResources().getColor(R.color.zhuin_keyboard_pre_and_next_color));
		}
	}
	
	boolean hasNoWords() {
		return words == null || words.size() == 0;
	}
	
	/**
	 * Static, non-final settings. The counts and the cOwner/cTitude copies are computed once at
	 * class initialization, so later changes to the column values do not reach them.
	 */
	public static class WordGridConfig {
		public static int narrowColumns = 7;
		public static int wideColumns = 11;
		public static int narrowCount = narrowColumns * 3;
		public static int wideCount = wideColumns;
		/** The search screen's names: cOwner* portrait, cTitude* landscape. */
		public static int cOwnerColumns = narrowColumns;
		public static int cOwnerCount = narrowCount;
		public static int cTitudeColumns = wideColumns;
		public static int cTitudeCount = wideCount;
	}
	
	@Override
	public Object getItem(int position) {
		
		if ( words == null )
			return null;

		if ( hasNoWords() )
			return "";
				
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		// Returns the fixed cell count, not the word count, so the grid always has a full page of
		// cells.
		return count;
	}

	public int getEndPosition() {
		return count + offset;
	}
	
	public int getWordCount() {
		
		if ( words != null )
			return words.size();
		else
			return 0;
	}
	
	public void setWords(ArrayList<String> words, boolean resetPaging) {
		
		this.words = words;
		
		applyColumns();
		
		if ( resetPaging )
			computePages();
		
		notifyDataSetChanged();
		
	}
	
	void applyColumns() {
		if ( AppUtils.isPortrait(context) ) {
			this.gridView.setNumColumns(WordGridConfig.narrowColumns);
			setCount(WordGridConfig.narrowColumns * 3);
		} else {
			this.gridView.setNumColumns(WordGridConfig.wideColumns);
			setCount(WordGridConfig.wideColumns);
		}
	}
	
	private void computePages() {
		
		pageIndex = 0;
		offset = 0;
		pageCount = 0;
		
		if ( words == null )
			return;
		
		if ( AppUtils.isPortrait(context) ) {
			// Each page after the first adds pageSize new words. In portrait, 21 cells minus the
			// "<" and ">" cells leaves 19; in landscape, 11 minus 2 leaves 9.
			pageSize = 19;
		} else {
			pageSize = 9;
		}
		
		// Up to pageSize + 1 words (e.g. 20 in portrait) fit the first page and give pageCount 0.
		// Otherwise the size is divided by pageSize and rounded up; e.g. 21 words give 21 / 19 =
		// 1, plus 1 for the remainder, so 2.
		if ( words.size() - (pageSize + 1) <= 0 ) {
			pageCount = 0;
			
		} else {
			pageCount = words.size() / pageSize;
			
			if ( words.size() % pageSize == 0 )
				pageCount = pageCount;
			else
				pageCount = pageCount + 1;
			
		}
		
	}
	
	
	public void prevPage() {
		
		if ( pageIndex > 0 ) {

			pageIndex--;
			
			if ( pageIndex == 0 )
				offset = 0;
			else
				offset = pageIndex * pageSize;
			
			setWords(words, false);
		}
		
	}
	
	public void nextPage() {
		
		// pageIndex is raised only after setWords, so the offset comes from the old index: from
		// page k it becomes (k + 1) * pageSize.
		if ( pageIndex < pageCount ) {

			if ( pageIndex == 0 )
				offset = pageSize;
			else
				offset = ( pageIndex + 1 ) * pageSize;
			
			setWords(words, false);
			
			pageIndex++;
		}
		
	}
	
	public int getOffset() {
		return offset;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
}
