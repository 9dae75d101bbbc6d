/*
 * Runs the member center page. onCreate first shows the cached name and score, then loadMemberData
 * loads the profile icon and, when online, refreshes from the server. If the stored member data
 * has expired, refreshMemberInfo first obtains a new pass and then calls refreshMemberDetail;
 * otherwise refreshMemberDetail runs directly with the stored pass. A successful detail fetch
 * saves the data, may start the coupon check, and redraws the score. checkCouponId stores a
 * CouponInfo in nkCoupon; tapping the coupon button can then fetch a CouponItem into couponId
 * through refreshCoupon. Each network step runs in an AsyncTask with a cancellable progress
 * dialog. Its result is handled on the UI thread, and a context parameter there is cast to
 * Activity.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.json.WebAgent;
import com.tortafen.model.CouponCodeResult;
import com.tortafen.model.CouponInfo;
import com.tortafen.model.CouponItem;
import com.tortafen.model.CouponResult;
import com.tortafen.model.ErrorResult;
import com.tortafen.model.LocalkingMemberInfo;
import com.tortafen.model.MemberInfo;
import com.tortafen.model.UserDataResult;
import com.tortafen.request.AccountRequest;
import com.tortafen.request.CouponRequest;
import com.tortafen.request.EmptyDataRequest;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.demo.UIDemoActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.ImageLoadTask;
import com.tortafen.utility.MemberHelper;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.auther.OfficialN5Checker;

@SuppressWarnings("rawtypes")
public class UIMemberInfo extends BaseActivity {
	protected static String TAG = UIMemberInfo.class.getSimpleName();

	ImageView memberIcon;
	Button logoutButton;
	TextView memberNameView;
	TextView scoreView;
	TextView scoreLinkView;
	LinearLayout scoreLayout;
	ImageView scoreDivider;
	LinearLayout couponLayout;
	Button couponButton;
	TextView couponLinkView;
	/**
	 * Set by showCoupon and read by onClickCouponId to decide whether a tap should request a
	 * coupon item.
	 */
	CouponInfo nkCoupon;
	/**
	 * Stays null until refreshCoupon succeeds; once set, further coupon taps send no request.
	 */
	CouponItem couponId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setMenuResId(0);

		// Cached values are drawn first so the page has content while the async refresh started by
		// loadMemberData is still running.
		showScore();
		loadMemberData();
		setupScoreLink();
	}

	@Override
	protected void onInitExtra(Bundle bundle) {
	}

	@Override
	public String getPageName() {
		return getString(R.string.ga_page_view_member_center);
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_member_info;
	}

	@Override
	public void findViews() {
		super.findViews();

		scoreLinkView = (TextView) findViewById(R.id.score_link);
		memberIcon = (ImageView) findViewById(R.id.member_icon);
		logoutButton = (Button) findViewById(R.id.logout);
		memberNameView = (TextView) findViewById(R.id.member_name);
		scoreView = (TextView) findViewById(R.id.score);
		scoreDivider = (ImageView) findViewById(R.id.div_line_score);
		scoreLayout = (LinearLayout) findViewById(R.id.linearLayout_score);
		couponLayout = (LinearLayout) findViewById(R.id.linearLayout_naviking_coupons);
		couponButton = (Button) findViewById(R.id.naviking_coupons_btn);
		couponLinkView = (TextView) findViewById(R.id.naviking_coupons_link);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int ID_OF_HOME = android.R.id.home;

		switch (item.getItemId()) {
			case ID_OF_HOME:
				Intent intent = new Intent(this, UISettingsTotalActivity.class);
				// CLEAR_TOP brings back a running settings page and closes the activities above
				// it, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void setListeners() {
		logoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});
	}

	private void setupScoreLink() {
		String txt = getResources().getString(R.string.score_rule);
		SpannableString sps = new SpannableString(txt);
		// The underline covers the whole string, from index 0 to its length.
		sps.setSpan(new UnderlineSpan(), 0, sps.length(), 0);
		scoreLinkView.setText(sps);

		scoreLinkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.openScoreRule(UIMemberInfo.this);
				// The text is recolored after the first tap, so it stays marked as visited while
				// the page is open.
				scoreLinkView.setTextColor(getResources().getColor(R.color.text_dark_green));
			}
		});
	}

	private void loadMemberData() {
		MemberInfo member = NaviSettings.UserProfile.getFacebookMember(this);
		// The icon is loaded only for a stored Facebook member; otherwise the image from the
		// layout stays.
		if (member != null) {
			ImageLoadTask task = new ImageLoadTask(this, memberIcon, member.getImageUrlText());
			task.execute(new String[0]);
		}

		if (DeviceUtils.isNetworkConnected(this)) {
			// Expired data needs a new pass first: refreshMemberInfo fetches it and then chains
			// into refreshMemberDetail itself.
			if (MemberHelper.isMemberDataExpired(this)) {
				refreshMemberInfo(UIMemberInfo.this);
			} else {
				refreshMemberDetail(this);
			}
		} else {
			// Offline, only a toast appears and the cached score from showScore stays on screen.
			AppUtils.showToastResource(this, R.string.not_connect_internet);
		}
	}

	private void showScore() {
		memberNameView.setText(MemberHelper.getMemberKey(this));
		int score = NaviSettings.UserProfile.getCacheUserScore(this);
		// A negative cached score hides the score row, its link and its divider together; zero or
		// more is shown as a number, so 0 displays as "0".
		if (score >= 0) {
			scoreView.setText(score + "");
			scoreLayout.setVisibility(View.VISIBLE);
			scoreLinkView.setVisibility(View.VISIBLE);
			scoreDivider.setVisibility(View.VISIBLE);
		} else {
			scoreLayout.setVisibility(View.GONE);
			scoreLinkView.setVisibility(View.GONE);
			scoreDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * The context must be an Activity, because handleResult casts it for the toast.
	 */
	public void refreshMemberInfo(final Context context) {
		new AsyncTask() {
			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = AppUtils.createCancellableProgressDialog(context, R.string.refresh_member_info, R.string.ui_dialog_body_msg_wait, this);
				progressDialog.show();
			}

			@Override
			protected Object doInBackground(Object[] params) {
				ErrorResult passResult = fetchData((Void[]) params);
				return passResult;
			}

			@Override
			protected void onPostExecute(Object result) {
				handleResult((ErrorResult) result);
			}

			protected ErrorResult fetchData(Void... params) {
				LocalkingMemberInfo localkingMember = NaviSettings.UserProfile.getLocalkingMember(context);
				MemberInfo facebookMember = NaviSettings.UserProfile.getFacebookMember(context);
				ErrorResult passResult = null;
				// A Localking account is tried first, with its password. Only when its account
				// string fails isValidString is the Facebook member id used.
				if (AppUtils.isValidString(localkingMember.getAccount())) {
					passResult = WebAgent.PassApi.getPassByAccountAndDid(context, localkingMember.getAccount(), localkingMember.getPassword());
				} else {
					passResult = WebAgent.PassApi.getPassByMemberAccount(context, facebookMember.getIdText());
				}

				return passResult;
			}

			protected void handleResult(ErrorResult passResult) {
				// A null result maps to code 0, but the null check below means only the dialog is
				// dismissed in that case.
				int resultCode = passResult != null ? passResult.getStatusCode() : 0;

				if (progressDialog.isShowing()) progressDialog.dismiss();

				if (passResult != null) {
					// Any status other than 1 shows the fixed mismatch warning; the message read
					// from the result is overwritten before use.
					if (resultCode != 1) {
						String msg = passResult.getErrorMessage();
						msg = getString(R.string.warning_account_not_match_pw);
						AppUtils.showToast((Activity) context, msg);
					} else {
						// On success the pass is read from the result's error-code field, and the
						// update time is stored. The chained refreshMemberDetail then reads the
						// pass back from the profile.
						String pass = passResult.getErrorCode();
						NaviSettings.UserProfile.setGetPass(context, pass);

						String currentTime = AppUtils.currentTimeString();
						NaviSettings.UserProfile.setUserInfoLastUpdated(context, currentTime);

						refreshMemberDetail(context);
					}
				}
			}
		}.execute(new Void[0]);
	}

	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(getResources().getString(R.string.ui_dialog_body_logout_comfirm));
		builder.setPositiveButton(getResources().getString(R.string.dilog_btn_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Member data is cleared before leaving. finish then removes this page, so back
				// does not return to a logged-out member view.
				MemberHelper.clearMemberData(UIMemberInfo.this);

				Intent intent = new Intent(UIMemberInfo.this, UISettingsTotalActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.dilog_btn_cancel), new DialogInterface.OnClickListener() {
			// The negative button does nothing extra; the dialog closes on its own, as AlertDialog
			// buttons dismiss it.
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();

	}

	/**
	 * Same routing as on the about page: the developer demo while debug is on, the statement page
	 * otherwise.
	 */
	public void btnOnClickDeclare(View v) {
		if (DebugHelper.isDebugEnabled())
			startActivity(UIDemoActivity.getDemoIntent(this));
		else {
			Intent intent = new Intent(this, UIAboutNaviKingDeclare.class);
			startActivity(intent);
		}

	}

	/**
	 * Loads the member's data with the stored pass and refreshes the score.
	 * 
	 * @param context
	 */
	public void refreshMemberDetail(final Context context) {
		new AsyncTask() {
			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = AppUtils.createCancellableProgressDialog(context, R.string.refresh_member_info, R.string.ui_dialog_body_msg_wait, this);
				progressDialog.show();
			}

			@Override
			protected Object doInBackground(Object[] params) {
				UserDataResult userData = fetchData((Void[]) params);
				return userData;
			}

			@Override
			protected void onPostExecute(Object result) {
				handleResult((UserDataResult) result);
			}

			protected UserDataResult fetchData(Void... params) {
				String[] nextActions = new String[0];

				// The request carries the pass stored in the profile, the constant 9 and an empty
				// action list.
				AccountRequest request = new AccountRequest(NaviSettings.UserProfile.getGetPass(context), 9, nextActions);
				UserDataResult result = WebAgent.AccountApi.getLkUserData(context, request);
				return result;
			}

			protected void handleResult(UserDataResult userData) {
				int resultCode = userData.getResultCode();

				if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

				// A failed fetch is reported only in debug builds; normal users see the cached
				// values remain.
				if (resultCode != 1) {
					if (DebugHelper.isDebugEnabled()) AppUtils.showToast((Activity) context, getString(R.string.cannot_get_member_data));
				} else {
					MemberHelper.saveMemberData(context, userData);
					// The coupon check starts only after member data has been saved successfully.
					checkCouponByType(context);
				}

				// Runs on success and on failure, so the score view always matches whatever score
				// is now cached.
				showScore();
			}
		}.execute(new Void[0]);
	}

	public void onClickCouponId(View view) {
		// Acts only when a coupon of button type one has been loaded and no coupon item has
		// arrived yet; until one arrives, each tap starts a new request.
		if (nkCoupon != null && nkCoupon.isButtonTypeOne()) {
			if (couponId == null) {
				refreshCoupon(this, nkCoupon);
			}
		}
	}

	public void onClickCouponLink(View view) {
		Dialog dialog = DialogUtils.createNkCouponTutorialDialog(this).create();
		dialog.show();
	}

	private void checkCouponByType(Context context) {
		// Types for which isNotPremium returns false never check coupons.
		if (!NaviTypeHelper.PremiumCheck.isNotPremium(context)) return;

		int naviType = NaviTypeHelper.getNaviType(context);
		// Type 1000 checks only when officially registered; 1002, 1003, 1005 and 1006 always
		// check; any other type never does.
		switch (naviType) {
			case 1000:
				if (OfficialN5Checker.RegistrationChecker.isOfficialRegistered(context))
					checkCouponId(context);
				break;
			case 1002:
			case 1003:
			case 1005:
			case 1006:
				checkCouponId(context);
		}
	}

	private void showCoupon(CouponInfo coupon) {
		// A null coupon leaves the coupon layout exactly as it was.
		if (coupon != null) {

			nkCoupon = coupon;

			couponButton.setText(nkCoupon.getButtonMessage());
			couponButton.setVisibility(View.VISIBLE);

			// setFlags replaces the paint's whole flag set with the underline flag alone.
			couponLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			couponLinkView.setVisibility(View.VISIBLE);

			couponLayout.setVisibility(View.VISIBLE);

		}

	}

	private void showCouponId(CouponItem nkItem) {
		// Storing the item stops later taps on the coupon button from requesting again.
		couponId = nkItem;

		couponButton.setText(couponId.getButtonMessage());
		couponButton.setVisibility(View.VISIBLE);

		couponLayout.setVisibility(View.VISIBLE);
	}

	public void checkCouponId(final Context context) {
		new AsyncTask() {
			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = AppUtils.createCancellableProgressDialog(context, R.string.refresh_check_nkcoupon_id, R.string.ui_dialog_body_msg_wait, this);
				progressDialog.show();
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return fetchData((Void[]) params);
			}

			@Override
			protected void onPostExecute(Object result) {
				handleResult((CouponResult) result);
			}

			protected CouponResult fetchData(Void... params) {
				EmptyDataRequest request = new EmptyDataRequest();
				CouponResult result = WebAgent.getCouponList(context, request);
				return result;
			}

			protected void handleResult(CouponResult result) {
				int resultCode = result.getStatus();

				if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

				if (resultCode != 1) {
					if (DebugHelper.isDebugEnabled()) AppUtils.showToast((Activity) context, getString(R.string.cannot_get_member_data));
				} else {
					showCoupon(result.getCouponInfo());
				}
			}
		}.execute(new Void[0]);
	}

	/**
	 * The nkCoupon parameter shadows the field, so the request uses the coupon passed in at tap
	 * time.
	 */
	public void refreshCoupon(final Context context, final CouponInfo nkCoupon) {
		new AsyncTask() {
			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = AppUtils.createCancellableProgressDialog(context, R.string.refresh_nkcoupon_id, R.string.ui_dialog_body_msg_wait, this);
				progressDialog.show();
			}

			@Override
			protected Object doInBackground(Object[] params) {
				CouponCodeResult couponCode = fetchData((Void[]) params);
				return couponCode;
			}

			@Override
			protected void onPostExecute(Object result) {
				handleResult((CouponCodeResult) result);
			}

			protected CouponCodeResult fetchData(Void... params) {
				// The first request argument is an empty string; only the coupon id comes from the
				// coupon info.
				CouponRequest request = new CouponRequest("", nkCoupon.getCouponIdText());
				CouponCodeResult result = WebAgent.getCoupons(context, request);
				return result;
			}

			protected void handleResult(CouponCodeResult result) {
				int resultCode = result.getStatus();

				if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

				if (resultCode != 1) {
					if (DebugHelper.isDebugEnabled()) AppUtils.showToast((Activity) context, getString(R.string.cannot_get_member_data));
				} else {
					// On success the button switches to the coupon item's message and the layout
					// is made visible.
					showCouponId(result.getCouponItem());
				}
			}
		}.execute(new Void[0]);
	}
}
