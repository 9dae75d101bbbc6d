package com.tortafen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;

/**
 * Base for list screens with a search box. The layout must have the ids listView and editText.
 */
public abstract class BaseActivity3 extends BaseActivity {

	protected ListView listView = null;
	protected EditText searchEditText = null;
	/**
	 * The search box under the name most subclasses use; a subclass may set its own.
	 */
	protected EditText editText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViews() {
		super.findViews();
		listView = (ListView) findViewById(R.id.listView);
		searchEditText = (EditText) findViewById(R.id.editText);
		editText = searchEditText;
	}

	/**
	 * Sets the list up: scrolling it hides the keyboard of the search box.
	 */
	public void setupViews() {
		attachScrollListener(listView);
	}

	// Hooks that subclasses fill and call themselves.
	public void initManager() {
	}

	public void initFavManager() {
	}

	public void initDataManager() {
	}

	public void initFavDataManager() {
	}

	// The helpers below under the names the subclasses call them by.
	protected void bindListView(ListView listView) {
		attachScrollListener(listView);
	}

	protected void bindHideKeyboard(ListView listView) {
		attachScrollListener(listView);
	}

	protected void bindHideKeyboardLayout(ListView listView, LinearLayout hideLayout) {
		attachScrollListenerHiding(listView, hideLayout);
	}

	/**
	 * Re-applies the full-screen rule after a configuration change.
	 */
	protected static void applyConfiguration(Activity activity) {
		applyFullScreen(activity);
	}

	protected static void handleConfigurationChange(Activity activity) {
		applyFullScreen(activity);
	}

	protected static void updateLayout(Activity activity) {
		applyFullScreen(activity);
	}

	/**
	 * Hides the keyboard and the given layout when the list scrolls.
	 */
	protected void attachScrollListenerHiding(ListView listView,
			final LinearLayout hideLayout) {
		// Fires on every scroll state change, including the return to idle. searchEditText must be
		// non-null by then. The layout is hidden but never shown again here.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				AppUtils.hideKeyboard(BaseActivity3.this,
						searchEditText.getWindowToken());
				hideLayout.setVisibility(View.GONE);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Hides the keyboard when the list scrolls.
	 */
	protected void attachScrollListener(ListView listView) {
		// Same as above, but only hides the keyboard.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				AppUtils.hideKeyboard(BaseActivity3.this,
						searchEditText.getWindowToken());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

}
