/*
 * Shows the detail page for one place. The header comes from whichever source is present: a coupon
 * extra, a search result looked up by code, or a stop of a saved trip. A richer bundle of rating
 * summary, reviews, photos, detail rows and a coupon is then fetched on a background task. A
 * cached bundle is shown first, and the page is redrawn and re-cached only when the network copy
 * differs. The same screen records history, adds or removes favorites, and builds share text and
 * the map intent from that shared state.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortafen.AppFlags;
import com.tortafen.booking.BookingRowView;
import com.tortafen.database.HistoryRecordAdapter;
import com.tortafen.history.HistoryHelper;
import com.tortafen.json.WebAgent;
import com.tortafen.model.CouponListResult;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.PhotoResult;
import com.tortafen.model.PhotoResult.PhotoItem;
import com.tortafen.model.PoiBundle;
import com.tortafen.model.PoiDetail;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.PoiItem;
import com.tortafen.model.PoiSummary;
import com.tortafen.model.RatingInfo;
import com.tortafen.model.ReviewsResult;
import com.tortafen.model.ReviewsResult.Review;
import com.tortafen.model.coupon.Coupon;
import com.tortafen.request.UkPageRequest;
import com.tortafen.navi.PoiSearch;
import com.tortafen.naviking.std.R;
import com.tortafen.searchresult.IconLoader;
import com.tortafen.ui.UIMap;
import com.tortafen.ui.trip.UITripEachDayDetailInfo;
import com.tortafen.utility.AnalyticsHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.FavoriteHelper;
import com.tortafen.utility.FavoriteNameCallback;
import com.tortafen.utility.ImageLoadTask;
import com.tortafen.utility.IntentHelper;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.TripManager;
import com.tortafen.utility.adapter.ReviewAdapter;

import java.util.ArrayList;

import kr.co.evvovo.engine.struct.NDB_RESULT;

/**
 * Information Detail[Info]<br />
 */
public class UIInfoPOIInfo extends PoiInfoActivity {
	/**
	 * Tag for the DebugLog calls made in onActivityResult.
	 */
	protected static String logTag = "UIInfoPOIInfo";

	/**
	 * Created only in setupBanner, and only when the page is not opened from the trip, favorite or
	 * history screens, so it stays null otherwise.
	 */
	HistoryHelper<HistoryRecordAdapter> helper;
	/**
	 * Holds every view reference. All of them are filled in initViews, and every drawing method
	 * reads them through this object.
	 */
	PoiInfoViews views = new PoiInfoViews();
	/**
	 * Analytics category chosen by trackPageStatus from which sections the bundle contains. It
	 * stays null until a valid bundle is shown, and the click handlers send it as their event
	 * category.
	 */
	public String category;
	/**
	 * The bundle most recently shown or received, either from the cache in onPreExecute or from
	 * the network in onPoiLoaded. Click handlers read it at click time rather than capturing a
	 * copy.
	 */
	PoiBundle poiInfo;

	/**
	 * Read from the extras. A non-empty id makes loadTripPoi fetch the stop at tripDay and
	 * tripPoiOrderInDay, both of which default to -1 when the extras lack them.
	 */
	public String tripPlanId;
	public int tripDay;
	public int tripPoiOrderInDay;
	/**
	 * Last favorite type passed to addFavorite, stored before the tag screen is started.
	 */
	private int favType;

	/**
	 * Order matters here. loadNdbResult and loadTripPoi must run before fillHeader and
	 * onInitComplete, because those read poiResult and placeInfo. updateFavTitle comes after
	 * fillHeader so a stored favorite name can replace the header name.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadNdbResult();
		loadTripPoi();

		addMenuFlag(32);
		fillHeader();
		onSetupExtras();
		setupBackgroundBlur();
		// Returns at once when a fetch is needed, so the calls after it work only from the header
		// data. The bundle is drawn later, on the main thread.
		loadPoiInfoAsync();
		onInitComplete();
		updateFavTitle();
		setupBanner();
		// Runs last, so any favorite added while syncing is built from the position, result and
		// icon that the earlier steps filled in.
		autoAddFavorite();
	}

	/**
	 * Records this visit in history with the value 4. It skips visits that arrive from the trip
	 * day, favorite or history screens.
	 */
	private void setupBanner() {
		boolean notFromTrip = !isFrom(UITripEachDayDetailInfo.class);
		boolean notFromFav = !isFrom(UIInfoFav.class);
        boolean notFromHistory = !isFrom(UIInfoHistory.class);

		if (notFromFav && notFromHistory && notFromTrip) {
			helper = new HistoryHelper<>(this, new HistoryRecordAdapter(this));
			helper.addToHistory(ndbResult, 4);
		}
	}

	/**
	 * Does nothing when poiResult is null. When the search finds matches, ndbResult and
	 * poiResult are rebuilt from the first one; with no match the existing poiResult is kept.
	 */
	protected void loadNdbResult(){
        if(poiResult == null)
            return;

        // Looks the place up by its code and, when there are matches, keeps only the first result.
        ArrayList<NDB_RESULT> retList = PoiSearch.searchByName(getUbCode());
        if (hasItems(retList)) {
            ndbResult = retList.get(0);
            poiResult = PoiSearch.buildDetail(ndbResult);
        }
    }

	/**
	 * The favorite name defaults to an empty string. When a coupon place is passed, its location
	 * and full address replace the position and target name before the header is built.
	 */
	@Override
	public void readIntentExtras(Bundle extras) {
		super.readIntentExtras(extras);
		dataManager.setName(extras.getString("FavItemName", ""));
		coupon = (PoiItem) extras.getParcelable("poiinfo_coupon_poi_info");
		if (coupon != null) {
			wgs84Position = coupon.getLocation();
			targetName = coupon.getFullAddress();
		}

		if (extras != null){
			tripPlanId = extras.getString("trip_plan_id");
			// -1 marks a missing value. loadTripPoi only reads these when a plan id is present.
			tripDay = extras.getInt("trip_day", -1);
			tripPoiOrderInDay = extras.getInt("trip_poi_order_in_day", -1);
		}
	}

	/**
	 * Copies the trip stop into the fields used for navigation and favorites: its coordinates, its
	 * place name as the target name, and its address as name. It does nothing when placeInfo is
	 * null.
	 */
	public void loadPoiFromInfo(){
		if (placeInfo != null) {
			wgs84Position = placeInfo.toLatLon();
			targetName = placeInfo.poiName;
			name = placeInfo.address;
		}
	}

	/**
	 * The loaded plan is a list per day, each holding that day's stops in order. For example,
	 * tripDay 1 with order 2 picks the third stop of the second day.
	 */
	public void loadTripPoi(){
		if (tripPlanId != null && tripPlanId.length() > 0) {
			placeInfo = (PoiInfo) ((ArrayList) TripManager.loadSortedPois(this, tripPlanId).get(tripDay)).get(tripPoiOrderInDay);
			loadPoiFromInfo();
		}
	}

	/**
	 * Refreshes the favorite button every time the page comes back to the foreground, so the
	 * current favorite state is shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateFavoriteButton(favoriteButton);
	}

	/**
	 * Applies only when the page is opened from the favorite list or favorite tag screens. In that
	 * case it sets the favorites title, and a non-empty stored favorite name replaces the name
	 * shown in the header.
	 */
	protected void updateFavTitle() {
		boolean isFromFav = isFrom(UIInfoFav.class) || isFrom(UIInfoFavTag.class);

		if(isFromFav){
			setTitle(R.string.ui_name_info_myfav);

			String name = dataManager.getName();
			if(isValid(name) && name.length()!=0){
				views.poiName.setText(name);
				updateFavoriteButton(favoriteButton);
			}
		}

	}

	/**
	 * When a bundle is already held, it is only redrawn. Otherwise one background fetch is started
	 * for the current code.
	 */
	public void loadPoiInfoAsync() {
		if(poiInfo == null){
			final UkPageRequest request = new UkPageRequest("", getUbCode(), 1, 10);
			new AsyncTask<UkPageRequest, Void, PoiBundle>(){
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					String ubCode = request.getUk();
					PoiBundle data = loadPoiCache(UIInfoPOIInfo.this, ubCode);
					if(data == null){
						setSectionVisibility(LOADING_POI_INFO);
					}else{
						poiInfo = data;
						showPoiBundle(data);
					}
				}

				@Override
				protected PoiBundle doInBackground(UkPageRequest... params) {
					// Runs off the main thread and yields null when there is no network, which
					// onPoiLoaded treats like a failed response.
					return loadPoiInBackground(params);
				}
	
				@Override
				protected void onPostExecute(PoiBundle result) {
					onPoiLoaded(result);
				}
	
				protected PoiBundle loadPoiInBackground(UkPageRequest... params) {
					UkPageRequest request = params[0];
					if (AppUtils.checkNetwork(UIInfoPOIInfo.this)) {
						return WebAgent.getPoiRichContent(UIInfoPOIInfo.this, request);
					} else {
						return null;
					}
				}
	
				// A null or failed result only ends the loading state and keeps the shown bundle
				// and the cache. Otherwise poiInfo is replaced by the result, even when nothing is
				// redrawn. The cache is written and the page redrawn only when isDifferent reports
				// a change from the previous bundle.
				protected void onPoiLoaded(PoiBundle result) {
					super.onPostExecute(result);
					if (result == null || !result.isSuccess()) {
						setSectionVisibility(LOADED_POI_INFO);
						return;
					}
					// Compared before poiInfo is overwritten, so the check is against the cached
					// bundle or against null when nothing was cached.
					boolean different = PoiBundle.isDifferent(poiInfo, result);
					poiInfo = result;
	
					if (different) {
						savePoiCache(UIInfoPOIInfo.this, request.getUk(), result);
						showPoiBundle(result);
					}
				}
	
				// Stores the bundle as JSON under the place code. A null bundle stores null.
				public void savePoiCache(Context context, String ubCode, PoiBundle poiInfo) {
					String poiJson = poiInfo != null ? poiInfo.toJson() : null;
					NaviSettings.WebCachePoi.setWebCachePoi(context, ubCode, poiJson);
				}
	
				// Returns null when nothing is stored for the code, which makes onPreExecute show
				// the loading state.
				public PoiBundle loadPoiCache(Context context, String ubCode) {
					String poiJson = NaviSettings.WebCachePoi.getWebCachePoi(context, ubCode);
	
					return poiJson != null ? new PoiBundle(poiJson) : null;
				}
			}.execute(request);
		}else{
			showPoiBundle(poiInfo);
		}
	}

	/**
	 * Hides the progress layout even when the bundle is invalid, so a failed bundle never leaves
	 * the spinner up. Each caller sets poiInfo to this same bundle first, and trackPageStatus
	 * depends on that because it reads the field, not the argument.
	 */
	void showPoiBundle(PoiBundle poiBundle) {
		setSectionVisibility(LOADED_POI_INFO);

		if(isValid(poiBundle)){
			PoiSummary summary = poiBundle.getPoiInfo();
			showCommentSummary(summary);

			ReviewsResult reviews = poiBundle.getReviews();
			showReviewButton(reviews);

			PhotoResult photos = poiBundle.getPhotos();
			showPhotoButton(photos);

            PoiDetail poiDetail = poiBundle.getPoiDetail();

            // Uses the reported totals, not the list sizes. For example, a photo max of 5 with no
            // reviews gives true, which lets showDetailRows add the closing divider.
            boolean hasPhotoOrReviews =
                    (isValid(photos) && photos.getMax() > 0)
                            || (isValid(reviews) && reviews.getMaxCount() > 0);

            showDetailRows(poiDetail, hasPhotoOrReviews);

			Coupon coupon = poiBundle.getCpInfo();
			// Runs after showCommentSummary, so for a valid coupon its title, or the hiding of the
			// title, replaces the coupon text set from the summary.
			showCoupon(coupon);

			trackPageStatus();
		}
	}

	/**
	 * Each of the three flags requires a successful result with at least one item, or a coupon id
	 * above zero. The eight combinations map to matching category and label strings. For example,
	 * a coupon and photos without reviews select the coupon-photo pair. The chosen category is
	 * also copied to gaCategory for the favorite button event.
	 */
	void trackPageStatus() {
		String tag = getString(R.string.ga_label_poi_page_empty);
		Coupon cp = poiInfo.getCpInfo();
		boolean withCoupon = cp != null ? hasCoupon(cp) : false;
		PhotoResult photoResult = poiInfo.getPhotos();
		boolean withPhotos = photoResult != null ? hasPhotos(photoResult) : false;
		ReviewsResult result = poiInfo.getReviews();
		boolean withReviews = result != null ? hasReviews(result) : false;

		if(withCoupon && withPhotos && withReviews) {
			category = getString(R.string.ga_category_poi_page_coupon_photo_comment);
			tag = getString(R.string.ga_label_poi_page_coupon_photo_comment);
		}else if(withCoupon && withPhotos && !withReviews) {
			category = getString(R.string.ga_category_poi_page_coupon_photo);
			tag = getString(R.string.ga_label_poi_page_coupon_photo);
		}else if(withCoupon && !withPhotos && withReviews) {
			category = getString(R.string.ga_category_poi_page_coupon_comment);
			tag = getString(R.string.ga_label_poi_page_coupon_comment);
		}else if(!withCoupon && withPhotos && withReviews) {
			category = getString(R.string.ga_category_poi_page_photo_comment);
			tag = getString(R.string.ga_label_poi_page_photo_comment);
		}else if(withCoupon && !withPhotos && !withReviews) {
			category = getString(R.string.ga_category_poi_page_coupon);
			tag = getString(R.string.ga_label_poi_page_coupon);
		}else if(!withCoupon && withPhotos && !withReviews) {
			category = getString(R.string.ga_category_poi_page_photo);
			tag = getString(R.string.ga_label_poi_page_photo);
		}else if(!withCoupon && !withPhotos && withReviews) {
			category = getString(R.string.ga_category_poi_page_comment);
			tag = getString(R.string.ga_label_poi_page_comment);
		}else if(!withCoupon && !withPhotos && !withReviews) {
			category = getString(R.string.ga_category_poi_page_empty);
			tag = getString(R.string.ga_label_poi_page_empty);
		}else {
			category = getString(R.string.ga_category_poi_page_empty);
			tag = getString(R.string.ga_label_poi_page_empty);
		}
		gaCategory = category;

		AnalyticsHelper.setScreenName(this, getString(R.string.ga_event_poi_info_page));
		
		String s = getString(R.string.ga30_category_poi_page_status);
		sendGaActionWithLabel(s, R.string.ga_action_poi_list_page_enter_poi_info, tag);
	}

	/**
	 * Sets the rating bar and the count text, and shows the summary's coupon text only when it is
	 * non-empty. An invalid summary leaves these views as they were.
	 */
	void showCommentSummary (PoiSummary summary) {
		if (isValid(summary)) {
			refreshMenuIfNeeded(summary.getPoiId());
			// Rating summary near the Name
			views.ratingBar.setRating(summary.getRating());
			views.rateCount.setText(buildCommentCountText(summary));

			if(summary.getCpContent() != null && summary.getCpContent().length() > 0){
				views.couponTitle.setVisibility(View.VISIBLE);
				views.couponTitle.setText(summary.getCpContent());
			}
		}
	}

	/**
	 * Adds menu flag 2097152 and rebuilds the options menu, but only when the summary carries a
	 * non-empty place id.
	 */
	void refreshMenuIfNeeded(String poiId) {
		boolean hasPoiId = hasText(poiId);
		if (hasPoiId) {
			addMenuFlag(2097152);
			invalidateOptionsMenu();
		}
	}

	/**
	 * The button is shown and wired only when the review list has items. Its label wraps the total
	 * count, so a total of 37 reads as the prefix, then 37, then the trail string.
	 */
	void showReviewButton(ReviewsResult reviews) {
		Button btnReview = (Button) findViewById(R.id.btn_review);
		boolean hasReviews = isValid(reviews)
				&& hasItems(reviews.getReviews());
		if (hasReviews) {
			btnReview.setVisibility(View.VISIBLE);
			btnReview.setText(getString(R.string.comment_prefix)
					+ reviews.getMaxCount()
					+ getString(R.string.comment_trail));
            btnReview.setOnClickListener(reviewClickListener);

            showReviews(reviews);
		}
	}

	/**
	 * Keyed on the reported total rather than the list size. The click handler reads poiInfo at
	 * click time, and if the photo result is missing then, the NullPointerException is caught and
	 * nothing opens.
	 */
	void showPhotoButton(final PhotoResult photos) {
		Button btnPictures = (Button) findViewById(R.id.btn_pic);
		ImageView dividerLine = (ImageView) findViewById(R.id.picture_div_line);
		boolean hasPictures = isValid(photos)
				&& photos.getMax() != 0;
		if (hasPictures) {
			btnPictures.setVisibility(View.VISIBLE);
			views.picturesScroll.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
			btnPictures.setText(
					getString(R.string.picture_prefix) + photos.getMax()
							+ getString(R.string.picture_trail));

			showPhotoThumbnails(photos);
			btnPictures.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						sendGaEvent(category, R.string.ga35_action_poi_page_click_all_pic);
						PhotoResult _photos = poiInfo.getPhotos();
						ArrayList<PhotoItem> photoLists = _photos.getPhotos();
						if (photoLists != null) {
							int max = _photos.getMax();
							String ubCode = getUbCode();
							Intent intent = UiInfoPoiPhotoList.createIntent(UIInfoPOIInfo.this, photoLists, ubCode, max);
							startActivity(intent);
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	/**
	 * The guide and gas rows are hidden before any is shown, so redrawing with a newer bundle
	 * drops rows from the old one. hasTrafficGuideInfo becomes true once any row is shown. When
	 * poiDetail is null, no rows are reset and the flag stays false.
	 */
	void showDetailRows(PoiDetail poiDetail, boolean hasPhotoOrReviews) {
		boolean hasTrafficGuideInfo = false;

        if (poiDetail != null) {
            boolean hasGuideInfo = poiDetail.hasGuideInfo(this);
            boolean hasPremiumInfo = poiDetail.hasGasInfo(this);
            if (hasGuideInfo || hasPremiumInfo) {
                views.detailTable.setVisibility(View.VISIBLE);
                views.moreDivLine.setVisibility(View.VISIBLE);
            }

            views.rowTime.setVisibility(View.GONE);
            views.rowRestTime.setVisibility(View.GONE);
            views.rowCredit.setVisibility(View.GONE);
            views.rowUrl.setVisibility(View.GONE);
            views.rowIntro.setVisibility(View.GONE);
            views.rowTrafficGuide.setVisibility(View.GONE);
            views.rowOther.setVisibility(View.GONE);

            if (hasGuideInfo) {
                if (AppUtils.isValidString(poiDetail.getBusinessHours())) {
                    views.detailTime.setText(poiDetail.getBusinessHours());
                    views.rowTime.setVisibility(View.VISIBLE);
                    hasTrafficGuideInfo = true;
                }

                if (AppUtils.isValidString(poiDetail.getRestTime())) {
                    views.detailRestTime.setText(poiDetail.getRestTime());
                    views.rowRestTime.setVisibility(View.VISIBLE);
                    hasTrafficGuideInfo = true;
                }

                if (AppUtils.isValidString(poiDetail.getCreditCardInfo())) {
                    views.detailCreditCard.setText(poiDetail.getCreditCardInfo());
                    views.rowCredit.setVisibility(View.VISIBLE);
                    hasTrafficGuideInfo = true;
                }

                if (AppUtils.isValidString(poiDetail.getUrl())) {
                    views.detailUrl.setText(poiDetail.getUrl());
                    views.rowUrl.setVisibility(View.VISIBLE);
                    hasTrafficGuideInfo = true;
                }

                if (AppUtils.isValidString(poiDetail.getIntro())) {
                    views.detailIntro.setText(poiDetail.getIntro());
                    views.rowIntro.setVisibility(View.VISIBLE);
                    hasTrafficGuideInfo = true;
                }

                if (AppUtils.isValidString(poiDetail.getTransportGuide(this))) {
                    views.detailTrafficGuide.setText(poiDetail.getTransportGuide(this));
                    views.rowTrafficGuide.setVisibility(View.VISIBLE);
                    hasTrafficGuideInfo = true;
                }

                if (AppUtils.isValidString(poiDetail.getEquipmentText())) {
                    views.detailOther.setText(poiDetail.getEquipmentText());
                    views.rowOther.setVisibility(View.VISIBLE);
                    hasTrafficGuideInfo = true;
                }
            }

            views.rowParkingFee.setVisibility(View.GONE);
            views.rowParkingNote.setVisibility(View.GONE);
            views.rowGasType.setVisibility(View.GONE);
            views.rowGasService.setVisibility(View.GONE);
            views.rowGasSelf.setVisibility(View.GONE);
            views.rowGasBusiness.setVisibility(View.GONE);
            views.rowBooking.setVisibility(View.GONE);

            // Parking and gas station details
            if (hasPremiumInfo && !NaviTypeHelper.PremiumCheck.isNotPremium(this)) {
                if (AppUtils.isValidString(poiDetail.getFee())) {
                    views.detailParkingFee.setText(poiDetail.getFee());
                    views.rowParkingFee.setVisibility(View.VISIBLE);
                    hasTrafficGuideInfo = true;
                }

                if (AppUtils.isValidString(poiDetail.getParkType())) {
                    views.detailParkingNote.setText(poiDetail.getParkType());
                    views.rowParkingNote.setVisibility(View.VISIBLE);
                    hasTrafficGuideInfo = true;
                }

                if (AppUtils.isValidString(poiDetail.getGasType())) {
                    views.detailGasType.setText(poiDetail.getGasType());
                    views.rowGasType.setVisibility(View.VISIBLE);
                    hasTrafficGuideInfo = true;
                }

                if (AppUtils.isValidString(poiDetail.getGasService())) {
                    views.detailGasService.setText(poiDetail.getGasService());
                    views.rowGasService.setVisibility(View.VISIBLE);
                    hasTrafficGuideInfo = true;
                }

                if (AppUtils.isValidString(poiDetail.getGasSelf())) {
                    views.detailGasSelf.setText(poiDetail.getGasSelf());
                    views.rowGasSelf.setVisibility(View.VISIBLE);
                    hasTrafficGuideInfo = true;
                }

                if (AppUtils.isValidString(poiDetail.getGasBusiness())) {
                    views.detailGasBusiness.setText(poiDetail.getGasBusiness());
                    views.rowGasBusiness.setVisibility(View.VISIBLE);
                    hasTrafficGuideInfo = true;
                }
            }
        }

        // Shown whenever booking info exists, whatever the guide and premium checks decided. It
        // does not count toward hasTrafficGuideInfo.
        if (poiDetail != null && poiDetail.getBookingInfo() != null) {
            views.rowBooking.setVisibility(View.VISIBLE);
            BookingRowView bookingRowView = new BookingRowView(views.rowBooking);
            bookingRowView.bind(
                    this,
                    poiDetail.getBookingInfo(),
                    view -> openBookingSite(poiDetail.getBookingInfo()));
        }

		// The closing divider appears only when photos or reviews exist but no detail row was
		// shown. For example, photos with a null poiDetail show it.
		if (hasPhotoOrReviews && !hasTrafficGuideInfo) {
			views.divLineMoreEnd.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Logs the header name as the event label, then opens the booking URL in the in-app browser
	 * page under a fixed title.
	 */
	private void openBookingSite(RatingInfo bookingInfo) {
		String name = String.valueOf(views.poiName.getText());
		sendGaActionWithLabel(category, R.string.ga_action_poi_click_booking_com, name);
		startActivity(UIBrowser.newIntent(this, "Booking.com", bookingInfo.getBookingUrl()));
	}

    /**
     * True only for a successful coupon whose id is above zero. showCoupon, trackPageStatus and
     * the coupon click all use the same rule.
     */
    boolean hasCoupon(Coupon cp) {
		boolean result = cp != null
				&& cp.isSuccess()
				&& cp.couponId > 0;

		return result;
	}

	/**
	 * Needs a successful result with a non-empty photo list. This is stricter than
	 * showPhotoButton, which only checks the reported total.
	 */
	boolean hasPhotos(PhotoResult photos) {
		boolean hasPhotos = photos != null
				&& photos.isSuccess()
				&& photos.getPhotos().size() > 0;
		return hasPhotos;
	}
    boolean hasReviews(ReviewsResult reviews) {
        boolean result = reviews != null
                && reviews.isSuccess()
                && reviews.getReviews().size() > 0;
        return result;
    }

	/**
	 * A default picture is set before the remote image loads, and any cached copy is shown before
	 * the download runs. Each text view is shown only when its value is non-empty and hidden
	 * otherwise, so values from an earlier bundle never remain.
	 */
	void showCoupon(Coupon cp) {
		if (hasCoupon(cp)) {
			views.couponImage.setImageResource(R.drawable.coupon_pic_default);
			String imageUrl = cp.getPicUrl();
			if (hasText(imageUrl)) {
				ImageLoadTask task = new ImageLoadTask(this, views.couponImage, imageUrl);
				task.showCachedImage();
				task.execute();
			}

			String title = cp.getTitle();
			if (hasText(title)) {
				views.couponTitle.setText(title);
				views.couponTitle.setVisibility(View.VISIBLE);
			} else {
				views.couponTitle.setVisibility(View.GONE);
			}
			String marketingTitle = cp.getFormattedMarketingTitle();
			if (hasText(marketingTitle)) {
				views.couponMarketingTitle.setText(marketingTitle);
				views.couponMarketingTitle.setVisibility(View.VISIBLE);
			} else {
				views.couponMarketingTitle.setVisibility(View.GONE);
			}
			String price = cp.getPriceMsg();
			if (hasText(price)) {
				views.couponMoney.setText(price);
				views.couponMoney.setVisibility(View.VISIBLE);
			} else {
				views.couponMoney.setVisibility(View.GONE);
			}
			String couponName = cp.getName();
			if (hasText(couponName)) {
				views.couponName.setText(couponName);
				views.couponName.setVisibility(View.VISIBLE);
				views.couponLine.setVisibility(View.VISIBLE);
			} else {
				views.couponName.setVisibility(View.GONE);
				views.couponLine.setVisibility(View.GONE);
			}

			// Tag icon and time text depend on the coupon type
			int coupType = cp.couponType;
			// The coupon type picks the tag icon and the time text. For example, type 5 shows the
			// second tag icon with the days-left text, type 1 shows received text, and type 3 or
			// any other value hides the tag.
			if (coupType == 2) {
				views.couponTag.setImageResource(R.drawable.coupon_shop);
				views.couponTag.setVisibility(View.VISIBLE);
				views.couponTime.setText(cp.getLeftDaysText(this));
			} else if (coupType == 1) {
				views.couponTag.setImageResource(R.drawable.coupon_shop);
				views.couponTag.setVisibility(View.VISIBLE);
				views.couponTime.setText(cp.getReceivedText(this));
			} else if (coupType == 4
					|| coupType == 5) {
				views.couponTag.setImageResource(R.drawable.coupon_lk);
				views.couponTag.setVisibility(View.VISIBLE);
				views.couponTime.setText(cp.getLeftDaysText(this));
			} else if (coupType == 3) {
				views.couponTag.setVisibility(View.GONE);
				views.couponTime.setText(cp.getLeftDaysText(this));
			} else {
				views.couponTag.setVisibility(View.GONE);
				views.couponTime.setText(cp.getLeftDaysText(this));
			}
			views.couponGroup.setVisibility(View.VISIBLE);
		} else {
			// Hide coupon section
			views.couponGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the count before the label. A count of 12 gives 12 followed by the label string.
	 */
	String buildCommentCountText(PoiSummary summary) {
		String reviewLabel = getString(R.string.how_much_people_comment);
		return summary.getReviewsCountValue() + reviewLabel;
	}

	@Override
	public void initViews() {
		super.initViews();
		views.poiName = (TextView) findViewById(R.id.poi_name);
		views.poiCategory = (TextView) findViewById(R.id.poi_category);
		views.poiIcon = (ImageView) findViewById(R.id.poi_icon);
		views.ratingBar = (RatingBar) findViewById(R.id.poi_ratingbar);
		views.rateCount = (TextView) findViewById(R.id.poi_rate_count);
		views.phoneButton = (Button) findViewById(R.id.poi_phone_number);
		views.addressButton = (Button) findViewById(R.id.poi_address);

		views.detailTable = (TableLayout) findViewById(R.id.poi_detail);
		views.detailTime = (TextView) findViewById(R.id.detail_time);
		views.detailRestTime = (TextView) findViewById(R.id.detail_rest_time);
		views.detailCreditCard = (TextView) findViewById(R.id.detail_credit_card_info);
		views.detailUrl = (TextView) findViewById(R.id.detail_url);
		views.detailIntro = (TextView) findViewById(R.id.detail_intro);
		views.detailTrafficGuide = (TextView) findViewById(R.id.detail_traffic_guide);
		views.detailOther = (TextView) findViewById(R.id.detail_other);
		views.detailGasType = (TextView) findViewById(R.id.detail_gas_type);
		views.detailGasService = (TextView) findViewById(R.id.detail_gas_service);
		views.detailGasSelf = (TextView) findViewById(R.id.detail_gas_self);
		views.detailGasBusiness = (TextView) findViewById(R.id.detail_gas_business);
		views.detailParkingFee = (TextView) findViewById(R.id.detail_parking_fee);
		views.detailParkingNote = (TextView) findViewById(R.id.detail_parking_note);

		views.rowTime = (TableRow) findViewById(R.id.detail_tablerow_time);
		views.rowRestTime = (TableRow) findViewById(R.id.detail_tablerow_rest_time);
		views.rowCredit = (TableRow) findViewById(R.id.detail_tablerow_credit);
		views.rowUrl = (TableRow) findViewById(R.id.detail_tablerow_url);
		views.rowIntro = (TableRow) findViewById(R.id.detail_tablerow_intro);
		views.rowTrafficGuide = (TableRow) findViewById(R.id.detail_tablerow_traffic_guide);
		views.rowOther = (TableRow) findViewById(R.id.detail_tablerow_other);
		views.rowGasType = (TableRow) findViewById(R.id.detail_tablerow_gas_type);
		views.rowGasService = (TableRow) findViewById(R.id.detail_tablerow_gas_service);
		views.rowGasSelf = (TableRow) findViewById(R.id.detail_tablerow_gas_self);
		views.rowGasBusiness = (TableRow) findViewById(R.id.detail_tablerow_gas_business);
		views.rowParkingFee = (TableRow) findViewById(R.id.detail_tablerow_parking_fee);
		views.rowParkingNote = (TableRow) findViewById(R.id.detail_tablerow_parking_note);
		views.rowBooking = (TableRow) findViewById(R.id.detail_tablerow_booking);

		views.moreDivLine = (ImageView) findViewById(R.id.more_div_line);
		views.divLineMoreEnd = (ImageView) findViewById(R.id.div_line_more_end);

		views.couponGroup = (LinearLayout) findViewById(R.id.poi_info_coupon_group);
		views.couponImage = (ImageView) findViewById(R.id.poi_coupon_image);
		views.couponTag = (ImageView) findViewById(R.id.poi_coupon_tag);
		views.couponName = (TextView) findViewById(R.id.poi_coupon_name);
		views.couponLine = findViewById(R.id.poi_coupon_line);
		views.couponTitle = (TextView) findViewById(R.id.poi_coupon_title);
		views.couponMarketingTitle = (TextView) findViewById(R.id.poi_coupon_marketing_title);
		views.couponMoney = (TextView) findViewById(R.id.poi_coupon_money);
		views.couponTime = (TextView) findViewById(R.id.poi_coupon_time);
		views.poiInfoGroup = (RelativeLayout) findViewById(R.id.poi_info_group);

		views.picturesScroll = (HorizontalScrollView) findViewById(R.id.more_picture_group);
		views.progressLayout = (LinearLayout) findViewById(R.id.progress_with_text);
	}

	/**
	 * The first valid source wins: coupon, then poiResult, then placeInfo. With none valid, all
	 * four fields stay empty strings. The category stays empty for placeInfo.
	 */
	public void fillHeader() {
		String fullAddress = "";
		String phoneOrCoords = "";
		String imageUrl = "";
		String catagoryPath = "";
		if (isValid(coupon)) {
			fullAddress = coupon.getFullAddress();
			phoneOrCoords = coupon.getPhoneOrCoords();
			imageUrl = coupon.getFirstImageUrl();
			catagoryPath = coupon.getCategoryPath();
		} else if (isValid(poiResult)) {
			// The local names do not match what is stored here: the result's name goes to the name
			// view, its address to the address button, and its telephone to the phone button.
			fullAddress = poiResult.name;
			phoneOrCoords = poiResult.address;
			imageUrl = poiResult.telephone;
			catagoryPath = poiResult.category;
		} else if (isValid(placeInfo)) {
			fullAddress = placeInfo.poiName;
			phoneOrCoords = placeInfo.address;
			imageUrl = placeInfo.tel;
		}

		// Any failure while setting the views is printed, which can leave the header partly
		// filled.
		try {
			views.poiName.setText(fullAddress);
			views.addressButton.setText(phoneOrCoords);
			views.phoneButton.setText(imageUrl);
			views.poiCategory.setText(catagoryPath);
			// Shows the call button only when the value placed on the phone button is non-empty.
			toggleCallButton(imageUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Icon sources in priority order: an existing icon, poiResult brand and kind codes, coupon
	 * values, then nothing. Each found source returns early.
	 */
	@Override
	public void onInitComplete() {
		if (isValid(icon)) {
			views.poiIcon.setImageBitmap(icon);
			return;
		}

		if (isValid(poiResult)) {
			loadIconBitmap(poiResult.result.brd_code, poiResult.kindInfo.kind_code);
			return;
		}

		if (isValid(coupon)) {
			loadIconBitmap(coupon.getRankValue(),
					coupon.getCountValue());
			return;
		}

		if (isValid(Boolean.valueOf(isValid(placeInfo)))) {
			views.poiIcon
					.setBackgroundResource(R.drawable.icon_search_axis);
		}
		// Reached only when no earlier source supplied an icon. It clears the image, so a valid
		// trip stop shows just the background resource.
		views.poiIcon.setImageBitmap(null);
	}

	/**
	 * Tries the first code and falls back to the second when no icon matches. The result is kept
	 * in icon, which lets a later onInitComplete return early and is passed along when a favorite
	 * is saved. Out-of-memory errors are caught and printed, leaving the previous image.
	 */
	void loadIconBitmap(final int rank, final int count) {
		try {
			icon = IconLoader.getIconByKindCode(rank);
			if (icon == null) {
				icon = IconLoader.getIconByKindCode(count);
			}
			views.poiIcon.setImageBitmap(icon);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * index is the thumbnail slot that was tapped, which is also its position in the photo list.
	 */
	public void openPhotoViewer(int index){
		PhotoResult _photos = poiInfo.getPhotos();
		ArrayList<PhotoItem> photoLists = _photos.getPhotos();
		if (isValid(photoLists)) {
			int max = _photos.getMax();
			Intent intent = UIPOIPhotoViewer.newPhotoIntent(this, photoLists, getUbCode(), max, index);
			startActivity(intent);
		}
	}

	void toggleCallButton(String content) {
		if (hasText(content)) {
			views.phoneButton.setVisibility(View.VISIBLE);
		} else {
			views.phoneButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing unless the debug flag is set. The listener is not removed here, so the
	 * background is rebuilt on every layout pass.
	 */
	protected void setupBackgroundBlur() {
		if (!AppFlags.debugMode)
			return;

		views.poiInfoGroup.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Bitmap bitmap = createBlurredBackground();

						if (bitmap != null)
							views.poiInfoGroup.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				});
	}

	/**
	 * Takes the top-left area of the startup image at the group's size, makes it a mutable copy,
	 * and darkens it with black at alpha 75 of 255, about 29 percent. A zero size or an area
	 * larger than the image throws IllegalArgumentException, and then null is returned and the
	 * background is left alone.
	 */
	private Bitmap createBlurredBackground() {
		Bitmap bitmap = null;
		try {
			int w = views.poiInfoGroup.getWidth();
			int h = views.poiInfoGroup.getHeight();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inScaled = false;

			Paint maskPaint = new Paint();
			int mask = 75;
			maskPaint.setColor(Color.argb(mask, 0, 0, 0));
			Bitmap source = BitmapFactory.decodeResource(getResources(),
					R.drawable.startup_bg, options);
			bitmap = Bitmap.createBitmap(source, 0, 0, w, h).copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawRect(new Rect(0, 0, w, h), maskPaint);
			source.recycle();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * A null or empty list leaves the existing rows in place. Otherwise the group is cleared and
	 * refilled with at most 10 rows, so 25 reviews give 10.
	 */
	public void showReviews(ReviewsResult reviews) {
		ArrayList<Review> list = reviews.getReviews();
		if (list == null)
			return;

		LinearLayout ll = (LinearLayout) findViewById(R.id.review_group);

		if (!(list.size() > 0))
			return;

		ll.removeAllViews();

		final int MAX_COUNT = 10;
		for (int i = 0; i < MAX_COUNT && i < list.size(); i++) {
			View rowView = ReviewAdapter.bindReviewView(this, i, list.get(i),
					null);
			ll.addView(rowView);
		}
	}

	/**
	 * Fills only the image slots already present in the scroll's first child. With 3 slots and 8
	 * photos, the first 3 are shown and the rest are skipped. Slots beyond the photo count keep
	 * their layout state.
	 */
	public void showPhotoThumbnails(PhotoResult photos) {
		ArrayList<PhotoItem> list = photos.getPhotos();
		int index = 0;
		LinearLayout scrollContainer = (LinearLayout) views.picturesScroll
				.getChildAt(0);
		int imageCount = scrollContainer.getChildCount();

		for (PhotoItem albumData : list) {
			String realImageUrl = albumData.getImgUrlSmall();
			realImageUrl = AppUtils.replaceTestHost(realImageUrl);

			if (index < imageCount) {
				LinearLayout albums = (LinearLayout) views.picturesScroll
						.getChildAt(0);
				final ImageView picture = (ImageView) albums.getChildAt(index);

				picture.setImageResource(R.drawable.photo_default);
				picture.setVisibility(View.VISIBLE);

				// A per-slot copy of the index, so each thumbnail opens its own position in the
				// viewer.
				final int idx = index;
				picture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPhotoViewer(idx);
						sendGaEvent(category, R.string.ga34_action_poi_page_click_one_pic);
					}
				});

				new ImageLoadTask(this, picture, realImageUrl).execute();

				index++;
			}
		}
	}

	@Override
	public void bindListeners() {
		super.bindListeners();
		views.couponGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean hasNetwork = AppUtils.checkNetwork(UIInfoPOIInfo.this);

				if (hasNetwork && poiInfo != null
						&& poiInfo.getCpInfo() != null) {
					Coupon cp = poiInfo.getCpInfo();

					if (cp != null) {

						boolean hasCoupon = isValid(cp) && cp.couponId > 0;
						if (hasCoupon) {
							sendGaEvent(category, R.string.ga33_action_poi_page_click_coupon_pic);
							// The bundle's coupon is copied into the list coupon type that the
							// coupon page's intent is built from.
							CouponListResult.Coupon couponData = new CouponListResult.Coupon();
							couponData.copyFrom(poiInfo.getCpInfo());
							Intent mIntent = UIInfoCoupon.createIntent(UIInfoPOIInfo.this, couponData);
							startActivity(mIntent);
						}
					}

				}

			}
		});
		views.phoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button button = (Button) v;
				String number = (String) button.getText();
				callPhone(number);
			}
		});
		views.addressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});
	}

	/**
	 * Builds a map intent centred on the WGS84 position, labelled with the favorite name and
	 * carrying the search marker icon.
	 */
	private Intent buildMapIntent() {
		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_search_axis);

		Intent intent = IntentFactory.createWgs84Intent(
				this, UIMap.class, wgs84Position, getFavoriteName(), 0);
		IntentHelper.putIconExtra(intent, icon);
		return intent;
	}

	@Override
	protected Intent createMapIntent() {
		if (isPoiData())
			return buildMapIntent();

		Intent intent = super.createMapIntent();
		
		PoiSummary mPoiInfoResult = null;
		if (poiInfo != null)
			mPoiInfoResult = poiInfo.getPoiInfo();

		intent.putExtra("mPoiInfoResult", mPoiInfoResult);
		intent.putExtra("mUbcode", getUbCode());
		return intent;
	}

	/**
	 * Dials only on devices that report telephony support. Otherwise the tap does nothing.
	 */
	void callPhone(String phoneNumber) {
		boolean hasTelephoneModule = AppUtils.hasTelephony(this);
		if (hasTelephoneModule) {
			AppUtils.dialPhone(this, phoneNumber);
		}
	}

	@Override
	public String getShareText() {
		StringBuffer sb = new StringBuffer();

		sb.append(getFavoriteName() + "\n");
		// append rating if reviews count > 0
		if (poiInfo != null && poiInfo.getPoiInfo() != null
				&& poiInfo.getPoiInfo().getReviewsCountValue() > 0) {
			sb.append(String.format(
					getString(R.string.share_rating),
					"" + Math.round(poiInfo.getPoiInfo().getRating())) + "\n");
		}
		String poiName = getPoiName();
		if (poiName != null && poiName.length() > 0) {
			sb.append(poiName + "\n");
		}
		sb.append(getAddressText() + "\n");
		try {
			String localKingUrl = poiInfo.getPoiDetail().getLocalKingUrl();
			if (isValid(localKingUrl))
				sb.append(localKingUrl + "\n");
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}

		return sb.toString();
	}

	@Override
	public String getShareTitle() {
		return getFavoriteName();
	}

	@Override
	public String getPageTitle() {
		return null;
	}

	@Override
	public String getPoiId() {
		// use poi id when it's valid, otherwise an empty string
        return (poiInfo != null
                && poiInfo.getPoiInfo() != null
                && hasText(poiInfo.getPoiInfo().getPoiId())) ? poiInfo.getPoiInfo().getPoiId() : "";
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_poi_info;
	}

	/**
	 * The favorite item is always built from poiResult.
	 */
	@Override
	public FavoriteItem getTargetInfo(){
		return new FavoriteItem(poiResult);
	}

	/**
	 * POI information behavior<br/>
	 */
	public static final int LOADING_POI_INFO = 200;
	public static final int LOADED_POI_INFO = 201;

	/**
	 * LOADING hides the data sections but does not touch the progress layout. LOADED only hides
	 * the progress layout. Any other value does nothing.
	 */
	public void setSectionVisibility(int status) {
		switch (status) {
		case LOADING_POI_INFO:
			views.couponGroup.setVisibility(View.GONE);
			views.detailTable.setVisibility(View.GONE);
			views.moreDivLine.setVisibility(View.GONE);
			views.picturesScroll.setVisibility(View.GONE);
			break;

		case LOADED_POI_INFO:
			views.progressLayout.setVisibility(View.GONE);
			break;
		}

	}

	@Override
	protected void prepareRoute() {
		sendGaEvent(gaCategory, R.string.ga31_action_poi_page_click_add_fav);

		int favType = dataManager.getFavoriteTypeWithPoi(isNdbData(),isPositionData(),isPoiData(),isWgs84Data(),
						poiResult,
						ndbResult,
						wgs84Position,
						poiHelper);

        dataManager.getFavoriteType(isNdbData(),isPositionData(),isPoiData(),poiResult,wgs84Position);

		//remove favorite
		if(isFavoriteStored()){
			long id = dataManager.addFavoriteById(poiResult.getUbcode());

			if(id>0) {
				FavoriteItem fav = dataManager.getFavorite(id);
				FavoriteHelper.deleteFavorite(fav);
				FavoriteHelper.removeEmptyTags();
				MemberHelper.syncSingleFavDelete(this,fav,dataManager);
			}else{
				showFavRemovedToast();
			}

			return;
		}

		addFavorite(UIInfoPOIInfo.this, favType);
	}

	/**
	 * Asks for a name, then saves the favorite with the coupon, position, result, type and icon. A
	 * non-negative id counts as success, and only then is the button refreshed and local favorites
	 * uploaded. Cancelling does nothing.
	 */
	private void addFavoriteWithName(final Context context, String name, final int favType){

        FavoriteHelper.askFavoriteName(context, name, new FavoriteNameCallback() {
            @Override
            public void onNameConfirmed(String name) {
                boolean isFromGpsPhoto = isFrom(UIInfoGPSPhoto.class);

                favoriteId = dataManager.addFavoriteOfType(context, name, coupon, wgs84Position,
                        poiResult, favType, icon, UIInfoPOIInfo.this.name, isFromGpsPhoto);

                if (favoriteId >= 0) {
                    //update the name displayed when jumping from the fav page
                    if (isFrom(UIInfoFav.class)) {
                        views.poiName.setText(name);
                        dataManager.setName(name);
                    }
                    applyFavoriteName(favType);
                    updateFavoriteButton(favoriteButton);

                    showFavAddedToast();
                    MemberHelper.uploadLocalFavData(context, false);

                } else {
                    showFavAddFailToast();
                }
            }

            @Override
            public void onCancelled() {
            }
        });
	}

	/**
	 * The default name is the favorite name, or the stored one when the page is opened from the
	 * favorite list. Non-premium installs get the name dialog. Premium installs open the tag
	 * screen with request 6516.
	 */
	private void addFavorite(Context context, int favType) {

		boolean isFromFav = isFrom(UIInfoFav.class);

		String defaultName = getFavoriteName();

		if(isFromFav){
			defaultName = dataManager.getName();
		}

		this.favType = favType;

		if(NaviTypeHelper.PremiumCheck.isNotPremium(context)){
			addFavoriteWithName(context,defaultName,favType);

		}else{
			boolean isFromGpsPhoto = isFrom(UIInfoGPSPhoto.class);
			Intent intent = UIInfoFavTagAddNewFav.createIntent(context,
                    ndbResult,
                    null,
                    this.favType,
                    isFromGpsPhoto);

			startActivityForResult(intent, 6516);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		DebugLog.logDebug(logTag, "onActivityResult");

		if(resultCode == RESULT_OK) {
			if (requestCode == 6516) {
				DebugLog.logDebug(logTag, "onActivityResult REQUEST_CODE_ADD_NEW_TAG");
			}
		}

	}

	/**
	 * Starts the add-favorite flow at page open, but only while favorite syncing reports active,
	 * using the same type rule as prepareRoute.
	 */
	void autoAddFavorite(){

        if (FavoriteHelper.isSyncing()){

            int favType = dataManager.getFavoriteTypeWithPoi(isNdbData(),isPositionData(),
                    isPoiData(),isWgs84Data(),poiResult,
                    ndbResult,
                    wgs84Position,
                    poiHelper);

            addFavorite(this, favType);
        }
    }

    /**
     * Attached to the review button by showReviewButton. It reads poiInfo at click time and passes
     * the code, average info, total count and loaded reviews to the review list page.
     */
    View.OnClickListener reviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendGaEvent(category, R.string.ga36_action_poi_page_click_all_comments);
            ReviewsResult reviews = poiInfo.getReviews();
            Intent intent = UIInfoPOIReview.createIntent(
                    UIInfoPOIInfo.this,
                    getUbCode(),
                    poiInfo.getReviewAvgInfo(),
                    reviews.getMaxCount(),
                    reviews.getReviews());

            startActivity(intent);
        }
    };

	/**
	 * Plain holder for the page's views. It has no logic, and initViews fills every field.
	 */
	class PoiInfoViews {

		TextView poiName;
		TextView poiCategory;
		ImageView poiIcon;
		RatingBar ratingBar;
        TextView rateCount;
		Button phoneButton;
		Button addressButton;

		TableLayout detailTable;
		TextView detailTime;
		TextView detailRestTime;
		TextView detailCreditCard;
		TextView detailUrl;
		TextView detailIntro;
		TextView detailTrafficGuide;
		TextView detailOther;

		TextView detailGasType;
		TextView detailGasService;
		TextView detailGasSelf;
		TextView detailGasBusiness;
		TextView detailParkingFee;
		TextView detailParkingNote;

		TableRow rowTime;
		TableRow rowRestTime;
		TableRow rowCredit;
		TableRow rowUrl;
		TableRow rowIntro;
		TableRow rowTrafficGuide;
		TableRow rowOther;

		TableRow rowGasType;
		TableRow rowGasService;
		TableRow rowGasSelf;
		TableRow rowGasBusiness;
		TableRow rowParkingFee;
		TableRow rowParkingNote;

		TableRow rowBooking;

		ImageView moreDivLine;
		ImageView divLineMoreEnd;

		LinearLayout couponGroup;
		ImageView couponImage;
		ImageView couponTag;
		TextView couponName;
		View couponLine;
		TextView couponTitle;
		TextView couponMarketingTitle;
		TextView couponMoney;
		TextView couponTime;
		RelativeLayout poiInfoGroup;

		HorizontalScrollView picturesScroll;

		LinearLayout progressLayout;

		public PoiInfoViews() {}
	}

	/**
	 * Empty hook that onCreate calls after the header is filled. Subclasses can override it to set
	 * up more views.
	 */
	public void onSetupExtras() {}
}
