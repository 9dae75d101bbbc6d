/*
 * Shows the reviews of one place in a list whose first row is a header with average price, stay
 * time, suggested time and a suggestion. The reviews and average that the fields hold at creation
 * are drawn at once; readExtras fills those fields from the extras that createIntent writes. Two
 * background tasks then fetch page 1 and a fresh average by ubCode and redraw them on the main
 * thread. Scrolling to the bottom requests the next page while fewer review rows than maxCount are
 * loaded. Page 1 replaces the adapter's list, and each later page is appended to it.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.json.WebAgent;
import com.tortafen.model.ReviewAvgResult;
import com.tortafen.model.ReviewsResult;
import com.tortafen.model.ReviewsResult.Review;
import com.tortafen.request.UkPageRequest;
import com.tortafen.request.UkRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity3;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.ListUtils.ReviewAdapter;

import java.util.ArrayList;

public class UIInfoPOIReview extends BaseActivity3{
	String ubCode;
	ReviewAvgResult reviewAverage;
	TextView priceView, stayTimeView, suggestTimeView, suggestView;
	LinearLayout totalReviewInfoGroup, priceGroup, stayTimeGroup, suggestTimeGroup, suggestGroup;
	ReviewAdapter reviewAdapter;
	ArrayList<Review> reviews; 
	View averageHeader;
	
	/**
	 * Total number of reviews; hasMore compares the loaded review rows against it to decide
	 * whether another page exists.
	 */
	int maxCount = 0;
	/**
	 * Last page requested; the scroll listener increments it before each loadReviews call, so it
	 * can run ahead of the pages that have arrived.
	 */
	int page = 1;
	/**
	 * Row count at the last page request, so repeated onScroll callbacks at the same bottom
	 * position do not request the same page again.
	 */
	int lastScrollCount = 0;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		disableListClick();
		initHeader();
		// Shows the passed-in data right away; when page 1 arrives, applyReviews clears this list
		// first, so the fetched rows replace it rather than follow it.
		showReviews(reviews);
		showReviewAverage(reviewAverage);  
		
		loadReviews(page);
		loadReviewAverage();
	} 
	 
	private void disableListClick() { 
		listView.setClickable(false);
	}

	@Override
	public String getPageName() { 
		return getString(R.string.ga_page_view_poi_reviews);
	}

	@Override
	public void initViews() {
		super.initViews(); 
	}
	
	/**
	 * Fetches one page off the main thread and shows it in onPostExecute; if ubCode is null
	 * nothing is requested and the list keeps what it has.
	 */
	private void loadReviews(final int pageNumber) { 
		final String code = getUbCode(); 
		
		if(code != null) { 
			new AsyncTask<String, Void, ReviewsResult>() {
				@Override
				protected ReviewsResult doInBackground(
						String... params) { 
					return fetchReviews(params);
				} 

				@Override
				protected void onPostExecute(ReviewsResult result) {
					applyReviews(result);
				}
				
				protected ReviewsResult fetchReviews(String[] params) {
					final String code = params[0]; 
					
					final UkPageRequest request = new UkPageRequest("", code, pageNumber, 30);
					return WebAgent.getReviews(UIInfoPOIReview.this, request);
				}
				
				protected void applyReviews(ReviewsResult result) {
					super.onPostExecute(result);
					
					// Page 1 drops the adapter and the cached list, so showReviews builds a new
					// adapter from the result; later pages, such as page 2, go to the append
					// branch of showReviews.
					boolean firstPage = pageNumber == 1; 
					
					if(firstPage) {
						clearReviews();
					}
					
					showReviews(result.getReviews()); 
				}
				
			}.execute(code);	
		}
	}
	
	private void loadReviewAverage() { 
		final String code = getUbCode(); 
		
		if(code != null) { 
			new AsyncTask<String, Void, ReviewAvgResult>() {
				@Override
				protected ReviewAvgResult doInBackground(
						String... params) { 
					return fetchAverage(params);
				} 

				@Override
				protected void onPostExecute(ReviewAvgResult result) {
					applyAverage(result);
				}
				
				protected ReviewAvgResult fetchAverage(String[] params) {
					String code = params[0]; 
					UkRequest request = new UkRequest("", code);
					return WebAgent.getReviewAvgInfo(UIInfoPOIReview.this, request);
				}
				
				protected void applyAverage(ReviewAvgResult result) {
					super.onPostExecute(result); 
					 
					showReviewAverage(result);  
				}
				
			}.execute(code);	
		} 
	}

	/**
	 * A non-empty result fills each row through fillRow; an empty one removes the whole header,
	 * but only when the list exists, has rows and the header views were looked up.
	 */
	public void showReviewAverage(ReviewAvgResult result) { 
		
		boolean msgBorad = result.isEmpty();
		
		if(msgBorad == false) {  
			totalReviewInfoGroup.setVisibility(View.VISIBLE); 

			fillRow(priceGroup, priceView,
					R.id.image_under_price, 
					result.getPrice(), 
					getString(R.string.nt));
			
			fillRow(stayTimeGroup, stayTimeView, 
					R.id.image_under_stay_time, 
					result.getStayTime(), 
					getString(R.string.hour));
			
			fillRow(suggestTimeGroup, suggestTimeView, 
					R.id.image_under_suggest_time, 
					result.getSuggestTime(), 
					""); 
			
			fillRow(suggestGroup, suggestView, -1, result.getSuggestion(), "");
		}
		else { 
			// we need to remove this specific header
			if(listView != null && listView.getCount() > 0
					&& totalReviewInfoGroup != null) { 
				 listView.removeHeaderView(averageHeader);
			}
		}
	}
	
	/**
	 * Empty or null text hides the row group and the image under it, for example a missing stay
	 * time hides its group and image_under_stay_time; otherwise the text is shown with the suffix
	 * appended, as a price of 120 followed by the R.string.nt text.
	 */
	void fillRow(View groupLayout, TextView textView, int imageId, String text, String suffix) {  
		 
		boolean nullOrEmpty = AppUtils.isNullOrEmpty(text); 
		
		if(nullOrEmpty) {  
			groupLayout.setVisibility(View.GONE); 
			hideView(imageId); 
		}
		else {  
			groupLayout.setVisibility(View.VISIBLE); 
			textView.setText(text + suffix);
		} 
	}
	
	void hideView(int imageId) { 
		// -1 stands for a row with no image, as the suggestion row passes; an id the layout lacks
		// also gives null and is skipped.
		ImageView image = imageId == -1 ? null : (ImageView)findViewById(imageId);  
		if(image != null) { 
			image.setVisibility(View.GONE);	
		}
	}

	public static Intent createIntent(Context context, String ubCode,
			ReviewAvgResult averageResult, int maxCount,
			ArrayList<Review> reviewResults) {
		Intent intent = new Intent(context, UIInfoPOIReview.class);
		intent.putExtra("mUBCode", ubCode);
		intent.putExtra("mReviewAvgerInfoResult", averageResult);
		intent.putExtra("mReviewInfoMaxCount", maxCount);
		intent.putExtra("mReviewInfoResultDatas", reviewResults);
		return intent;
	}

	@Override
	public void readExtras(Bundle extras) {
		ubCode = extras.getString("mUBCode");
		reviewAverage = (ReviewAvgResult)extras.getParcelable("mReviewAvgerInfoResult");
		maxCount = extras.getInt("mReviewInfoMaxCount");
		reviews = extras.getParcelableArrayList("mReviewInfoResultDatas"); 
	}

	@Override
	public int getLayoutId() { 
		return R.layout.info_poi_review;
	}

	public void clearReviews() {
		// With the adapter nulled, the next showReviews call creates and sets a fresh adapter
		// instead of appending to the old list.
		reviewAdapter = null;
		if(reviews != null) {
			reviews.clear();			
		}
	}

	public void initHeader() { 
		if(listView != null) { 
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
			// Inflated with no parent and added as a list header, so it scrolls with the reviews
			// and counts among the header views that hasMore subtracts.
			averageHeader = inflater.inflate(R.layout.inflate_review_average, null, false);
			listView.addHeaderView(averageHeader);
			
			priceView = (TextView)findViewById(R.id.info_review_price);
			stayTimeView = (TextView)findViewById(R.id.info_review_stay_time);
			suggestTimeView = (TextView)findViewById(R.id.info_review_suggest_time);
			suggestView = (TextView)findViewById(R.id.info_review_suggest);  
			totalReviewInfoGroup = (LinearLayout)findViewById(R.id.total_review_info);
			priceGroup = (LinearLayout)findViewById(R.id.info_review_price_group);
			stayTimeGroup = (LinearLayout)findViewById(R.id.info_review_stay_time_group);
			suggestTimeGroup= (LinearLayout)findViewById(R.id.info_review_suggest_time_group);
			suggestGroup= (LinearLayout)findViewById(R.id.info_review_suggest_gruop);
		}
	}

	public void showReviews(ArrayList<Review> currentReviews) { 
		if(listView != null && currentReviews != null) {
			// The first non-null list becomes the adapter's data; later lists are appended to the
			// adapter's current list, which is then set back and refreshed.
			if(reviewAdapter == null) { 
				reviewAdapter = new ReviewAdapter(this, currentReviews);
				listView.setAdapter(reviewAdapter);
			} 
			else { 
				ArrayList<Review> existingReviews = (ArrayList<Review>) reviewAdapter.getReviews();
				existingReviews.addAll(currentReviews);
				reviewAdapter.setReviews(existingReviews);
				reviewAdapter.notifyDataSetChanged();
			} 
		} 
	} 
	
	@Override
	public void setListeners() { 
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { 
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { 
				// Example: one header plus 30 reviews gives 31 rows, and a first visible row of 25
				// with 6 visible reaches the end. With maxCount 45 and lastScrollCount 0, page 2
				// is requested and lastScrollCount becomes 31, so later callbacks at 31 rows
				// request nothing.
				boolean reachEnd = firstVisibleItem + visibleItemCount == totalItemCount;
				boolean hasMore = hasMore(totalItemCount); 
				
				boolean goodToLoad = reachEnd && hasMore && lastScrollCount != totalItemCount;
				
				if(goodToLoad) { 
					lastScrollCount = totalItemCount;
					page++; 
					loadReviews(page);
					Toast.makeText(UIInfoPOIReview.this, R.string.fetching_more_comment, Toast.LENGTH_LONG).show();
				} 
			}
		}); 
	}


	boolean hasMore(int totalItemCount) { 
		// Header rows are not reviews and are subtracted, e.g. 31 rows - 1 header = 30 < maxCount
		// 31, so more pages are fetched.
		return totalItemCount - listView.getHeaderViewsCount() < maxCount;
	}

	public String getUbCode() {
		return ubCode;
	}  
}
