/*
 * A GridView that turns clicks on two paging cells into page changes on its PagedWordAdapter and
 * passes every other item click to the normal GridView handling.
 */
package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

public class ZhuInGridView extends GridView{

	public ZhuInGridView(Context context) {
		super(context);
	}
	
	public ZhuInGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// If it's the "previous page" item
		if (view.getTag() == "pre" && ((TextView) view).getText() == "<") {
			((PagedWordAdapter) this.getAdapter()).prevPage();
			// Returning true without calling super means the item click listener is not told about
			// paging cells.
			return true;
		}
		// If it's the "next page" item
		else if (view.getTag() == "next" && ((TextView) view).getText() == ">") {
			((PagedWordAdapter) this.getAdapter()).nextPage();
			return true;
		}
		else {
			return super.performItemClick(view, position, id);
		}
	}
}
