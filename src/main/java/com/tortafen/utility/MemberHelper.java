/*
 * Keeps the signed-in member's state in NaviSettings and syncs that member's settings, home and
 * office addresses, favorites and trip plans with the account server. Identity comes from two
 * stored records, a Localking account and a Facebook member; a valid id in either makes the user a
 * member, and most sync entry points return early without one. The nested MemberSyncTasks run each
 * server exchange as an AsyncTask on a new cached thread pool, then apply the reply on the UI
 * thread. Those tasks share two kinds of state with syncMemberData, syncChangedData and the change
 * checks: the recovery-success flags, and the last-recorded settings and address JSON strings.
 * After login, a loginFromWhere code is mapped by getTargetClass to a destination activity, and
 * navigateAfterLogin or the license checks act on that class.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.tortafen.json.WebAgent;
import com.tortafen.model.BackupSettingResponse;
import com.tortafen.model.BackupSettingResult;
import com.tortafen.model.BackupSettingResult2;
import com.tortafen.model.ErrorResult;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.LocalkingMemberInfo;
import com.tortafen.model.MemberInfo;
import com.tortafen.model.UserDataResult;
import com.tortafen.request.AccountRequest;
import com.tortafen.request.AddressHelper;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.SettingEngine;
import com.tortafen.ui.UIDBDownloadActivity;
import com.tortafen.ui.UIGoogleStdTrial;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.info.UIInfoFav;
import com.tortafen.ui.info.UIInfoFavManager;
import com.tortafen.ui.info.UIInfoFavTag;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.ui.navi.UINaviMenu;
import com.tortafen.ui.settings.HomeShortcutInfo;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.ui.settings.UiOfficeLicenseTransfer;
import com.tortafen.ui.trip.UITripPreview;
import com.tortafen.ui.trip.UiTripMain;
import com.tortafen.utility.auther.LicenseCallback;
import com.tortafen.utility.auther.LicenseChecker2;
import com.tortafen.utility.auther.LicenseHelper;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is class for convenient getting member information, from NaviSettings.
 */
public class MemberHelper {

    /**
     * Copied once from DebugLog.flagS; only gates the DebugLog.logDebug calls in this class, while
     * DebugHelper.logDebug calls are not gated by it.
     */
    public static final boolean DEBUG = DebugLog.flagS;
    /**
     * 60*60*12*1000 = 43,200,000 ms, which is 12 hours and fits an int. It is public and not
     * final, so other code can change the expiry window that isMemberDataExpired uses.
     */
    public static int memberCheckIntervalMs = 60*60*12*1000;

    // ===============================================================================
    // Static member methods
    // ===============================================================================

    public static boolean isMember(Context ctx) {
        // Both getters' results are dereferenced without a null check, so they must return
        // objects; getMemberIdSafe is the variant that tolerates nulls.
        LocalkingMemberInfo localkingMember = NaviSettings.UserProfile.getLocalkingMember(ctx);
        MemberInfo facebookMember = NaviSettings.UserProfile.getFacebookMember(ctx);

        // Either identity is enough: a valid Localking member id or a valid Facebook id text makes
        // this return true.
        if (AppUtils.isValidString(localkingMember.getMemberId()) ||
                AppUtils.isValidString(facebookMember.getIdText()))
            return true;
        else
            return false;
    }

    public static String getMemberId(Context context) {

        // The Localking account wins when both records hold a valid id; the Facebook id is used
        // only as a fallback.
        LocalkingMemberInfo localkingMember = NaviSettings.UserProfile.getLocalkingMember(context);
        MemberInfo facebookMember = NaviSettings.UserProfile.getFacebookMember(context);

        if(AppUtils.isValidString(localkingMember.getMemberId())) {
            return localkingMember.getMemberId();
            }
        else if(AppUtils.isValidString(facebookMember.getIdText())) {
            return facebookMember.getIdText();
            }

            else {
            // Callers get an empty string, never null, when neither record has a valid id.
            return "";
            }
        }


    public static LocalkingMemberInfo getMemberAccount(Context context) {
        return NaviSettings.UserProfile.getLocalkingMember(context);
    }

    public static MemberInfo getMemberSession(Context context) {
        return NaviSettings.UserProfile.getFacebookMember(context);
    }

    /**
     * The member key is the cached user name, which saveMemberData writes from the server's user
     * data.
     */
    public static String getMemberKey(Context context) {
        return NaviSettings.UserProfile.getCacheUserName(context);
    }

    /**
     * Clears only the Localking member record, not the Facebook one, so isMember can still be true
     * afterwards if a Facebook id is stored. The trip data, license entries and favorite sync time
     * are reset in that order.
     */
    public static void clearMemberData(Context context) {
        NaviSettings.UserProfile.clearLocalkingMember(context);
        clearMemberPrefs(context);
        clearHomeOfficeData(context);
        // getInstance(context) runs before the static ensureSyncTime(-1L), the same order used
        // wherever this class triggers a favorite sync.
        FavoriteHelper.getInstance(context);
        FavoriteHelper.ensureSyncTime(-1L);
    }

    /**
     * The context is cast to Activity, so callers, including clearMemberData, must pass an
     * Activity or a ClassCastException is thrown.
     */
    public static void clearMemberPrefs(Context context) {
        // trip
        TripManager.TripDataStore.clearAllPlans((Activity) context);
        // Resets every trip-sync marker to empty or false, so the next member starts with no
        // pending upload or redownload and no record of an earlier sync.
        NaviSettings.TripPlanState.setTripMemberNeedUploadPlanId(context, "");
        NaviSettings.TripPlanState.setTripSuggestRedownloadPlanId(context, "");
        NaviSettings.TripPlanState.setTripMemberRedownloadPlanId(context, "");
        NaviSettings.TripPlanState.setTripHasGetServerSuggestList(context, false);
        NaviSettings.TripPlanState.setTripHasSyncMemberOnce(context, false);

    }

    /**
     * Drops the stored license success entries and sets both the last and next member check times
     * to 0.
     */
    public static void clearHomeOfficeData(Context ctx) {
        NaviSettings.MemberLicense.clearMemberSuccessVoice(ctx);
        NaviSettings.MemberLicense.clearMemberSuccess(ctx);
        NaviSettings.MemberLicense.setMemberCheckTime(ctx, 0L);
        NaviSettings.MemberLicense.setMemberNextCheckTime(ctx, 0L);
    }


    /**
     * Stores whether the member license should be checked automatically; isHomeOfficeSyncFlagSet
     * reads the same setting back.
     */
    public static void setHomeOfficeSyncFlag(final Context context, final boolean shouldSync) {

        NaviSettings.MemberLicense.setNeedAutoCheckMemberLicense(context, shouldSync);
    }

    public static boolean isHomeOfficeSyncFlagSet(final Context context) {
        return NaviSettings.MemberLicense.isNeedAutoCheckMemberLicense(context);
    }

    /**
     * The last-updated stamp written here is what isMemberDataExpired later reads to decide
     * whether the cached user data is older than memberCheckIntervalMs.
     */
    public static void saveMemberData(Context ctx, UserDataResult userDataResult) {
        NaviSettings.UserProfile.setUserInfoData(ctx, userDataResult.getRawJson());
        NaviSettings.UserProfile.setUserInfoLastUpdated(ctx, AppUtils.currentTimeString());
        NaviSettings.UserProfile.setCacheUserName(ctx, userDataResult.getUsername());
        NaviSettings.UserProfile.setCacheUserScore(ctx, userDataResult.getScore());
    }

    /**
     * Reads the last-updated value and falls back to "0" when it is not a valid string. It then
     * parses it with parseLongOrZero and adds the 12-hour interval before comparing with the
     * clock.
     */
    public static boolean isMemberDataExpired(Context ctx) {

        String memberCheckTimeStr =
                AppUtils.isValidString(NaviSettings.UserProfile.getUserInfoLastUpdated(ctx))
                        ? NaviSettings.UserProfile.getUserInfoLastUpdated(ctx) : "0";

        long memberCheckTime = AppUtils.parseLongOrZero(memberCheckTimeStr);
        long curSystemTime = System.currentTimeMillis();

        // Worked example: a stored value of 1,000,000 counts as expired once the clock passes
        // 44,200,000. Exactly at 44,200,000 it is not expired, because the test is strict. A
        // missing stamp becomes 0 and so is expired at any current time.
        boolean memberDataExpired = memberCheckTime + memberCheckIntervalMs < curSystemTime;
        return memberDataExpired;
    }

    /**
     * Shows a login prompt with a "don't show again" checkbox. Confirming opens the login screen,
     * and skipping may switch the home tab. Either button can finish the calling activity.
     */
    public static void showLoginRemindDialog(final Context context, final int loginFromWhere, final boolean finishActivity) {

        View view = View.inflate(context, R.layout.dialog_view_checkbok, null);
        CheckBox btn = (CheckBox) view.findViewById(R.id.checkbox);

        btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The preference is written on every toggle, not when the dialog closes.
                // shouldShowLogin reads it, so a checked box stops future prompts even if the user
                // then taps login.
                if (isChecked) {
                    NaviSettings.setSelectedCheckboxRegister(context, true);
                } else {
                    NaviSettings.setSelectedCheckboxRegister(context, false);
                }
            }
        });
        btn.setText(R.string.checkbox_not_show_again);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.login_dialog_title));
        builder.setMessage(context.getString(R.string.remind_login_and_sync_fav));
        // Back and outside taps are ignored, so the dialog only closes through one of its two
        // buttons.
        builder.setCancelable(false);
        builder.setView(view);

        builder.setPositiveButton(context.getString(R.string.btn_immediately_login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Casts the context to Activity to build the login intent; the loginFromWhere code
                // travels with it so getTargetClass can route the user after login.
                Intent intent = UILoginMain.createLoginIntent((Activity)context, loginFromWhere);
                context.startActivity(intent);

                // Finishing happens after startActivity, so the login screen is already launched
                // when the caller goes away.
                if (finishActivity)
                    ((Activity) context).finish();
            }
        });

        // For codes 11 and 12 the context is also cast to UIHome inside switchHomeTab, so those
        // codes must only come from that activity.
        builder.setNegativeButton(context.getString(R.string.btn_sync_favorite_skip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                    // when skipping from one of the home screen entries, switch to the matching tab
                    if(loginFromWhere == 11 || loginFromWhere == 12)
                        switchHomeTab(context, loginFromWhere);

                // Runs for every skip, whether or not a tab switch happened.
                if (finishActivity)
                    ((Activity) context).finish();
            }
        });

        builder.show();
    }

    /**
     * Code 11 selects goToHomeOrOffice(1); any other code, in practice 12, selects
     * goToHomeOrOffice(3). The context must be a UIHome.
     */
    public static void switchHomeTab(Context context, int loginFromWhere) {

        boolean isFavTab = (loginFromWhere == 11) ? true : false;

        if(isFavTab) {
            ((UIHome) context).goToHomeOrOffice(1);
        }
        else {
            ((UIHome) context).goToHomeOrOffice(3);
        }
    }

    /**
     * Stores the error code as the GetPass value and refreshes the same last-updated stamp that
     * saveMemberData uses, so saving either one restarts the shared 12-hour window.
     */
    public static void saveMemberProfile(Context context, ErrorResult errorResult) {

        // set current time
        NaviSettings.UserProfile.setGetPass(context, errorResult.getErrorCode());
        NaviSettings.UserProfile.setUserInfoLastUpdated(context, AppUtils.currentTimeString());
    }

    /**
     * Shares the last-updated stamp with the member data, so both expire together.
     */
    public static boolean isGetPassExpired(Context ctx) {
        return isMemberDataExpired(ctx);
    }

    /**
     * Reads GetPass through SettingsManager.Member rather than NaviSettings.UserProfile, and
     * always wraps it with code 1.
     */
    public static com.tortafen.model.PassCodeResult getCachePassCode(Context ctx) {
        return new com.tortafen.model.PassCodeResult(1, SettingsManager.Member.getGetPass(ctx));
    }

    /**
     * Rebuilds an ErrorResult from the stored GetPass text with a fixed code of 1, without
     * contacting the server.
     */
    public static ErrorResult getMemberProfile(Context context) {

        String getPassStr = NaviSettings.UserProfile.getGetPass(context);
        ErrorResult errorResult = new ErrorResult(1, getPassStr);

        return errorResult;
    }

    /**
     * When the prompt is due, the show-every-start setting is cleared before the dialog opens, so
     * the prompt appears at most once until something sets that setting again.
     */
    public static void loginIfNeeded(Context context, int loginFromWhere, boolean finishActivity) {

        boolean shouldShow = shouldShowLogin(context);

        if(shouldShow) {
            NaviSettings.setShowRegisterEveryStart(context, false);
            showLoginRemindDialog(context, loginFromWhere, finishActivity);
            } //else enter NaviKing directly
        }

    /**
     * Members never get the prompt. A non-member gets it only when show-every-start is on and the
     * "don't show again" box was never checked. Example: a non-member with the setting on and the
     * box checked gets false.
     */
    public static boolean shouldShowLogin(Context context) {

        boolean isMember = isMember(context);
        boolean isShowEveryStart = NaviSettings.isShowRegisterEveryStart(context);
        boolean isNotSelectedCheckbox = !NaviSettings.isSelectedCheckboxRegister(context);

        if(isMember) {
            // do nothing even if isSelectedCheckboxRegister() == true or not
        }
        else {
            if(isShowEveryStart && isNotSelectedCheckbox) {
                return true;
            }
            else {
                return false;
            }
        }
        // Reached only by members, whose branch is empty.
        return false;
    }
	
/**
 * Members who are online start a full favorite sync with no callback. Offline members get no sync
 * and no queued work, and non-members are only logged.
 */
public static void uploadLocalFavData(final Context ctx, boolean uploadAllNoMatterWhat) {
        boolean isMember = MemberHelper.isMember(ctx);

        if (isMember) {
            if (AppUtils.checkNetwork(ctx)) {
                FavoriteHelper.syncFavorites(ctx,
                        false, null, false,false,false);
            }
        } else{

            DebugHelper.logDebug("MemberHelper", "uploadMemberLocalFavData() isMember: " + isMember);
        }
    }

    /**
     * For an online member, each data set is re-downloaded only when its last recovery failed and
     * the local copy still matches the last recorded JSON. Local edits made after a failed
     * recovery are therefore not overwritten. The two downloads are independent and may both
     * start.
     */
    public static void syncMemberData(Context context) {

        boolean isSettingsUnchanged = !isSettingsChanged(context);
        boolean isRecoverySettingsFailed =  !NaviSettings.isRecoverySettingsSuccess(context);

        boolean isHomeOfficeUnchanged = !isHomeOfficeChanged(context);
        boolean isRecoveryHomeOfficeFailed =  !NaviSettings.isRecoverySettingsSuccessFlag(context);

        boolean hasMember = isMember(context);
        boolean hasNetwork = AppUtils.checkNetwork(context);

        if(hasMember) {
            if(hasNetwork) {
                // Checked first, so the address download task is started before the settings
                // download, though the two then run concurrently.
                if(isRecoveryHomeOfficeFailed && isHomeOfficeUnchanged) {
                    // download Home and Office data from server
                    MemberSync.MemberSyncTasks.downloadHomeAndOffice(context, false);
                }

                if(isRecoverySettingsFailed && isSettingsUnchanged) {

                    // download user settings data
                        MemberSync.MemberSyncTasks.downloadSettings(context, false);

                }
            }
        }

    }

    /**
     * Runs the license check behind an indeterminate progress dialog, then always opens
     * UIGoogleStdTrial with CLEAR_TOP. Only a pass also marks the app as licensed through
     * LicenseHelper.
     */
    static void checkGoogleStdLicense(final Activity activity) {

        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(R.string.google_std_dialg_title_get_check_license);
        progressDialog.setMessage(activity.getString(R.string.google_std_dialg_msg_plz_wait));

        LicenseCallback googleStdLicenseCallback = new LicenseCallback() {
            @Override
            public void onCheckStarted() {
                // Skipping show() on a finishing activity avoids attaching a dialog window to an
                // activity that is being torn down.
                if(activity.isFinishing()) return;
                progressDialog.show();
            }

            @Override
            public void onCheckFinished() {
                if(activity.isFinishing()) return;
                // The dialog was made indeterminate above, so this test passes unless that setting
                // changes; the isFinishing guard still prevents dismissing on a dying activity.
                if(progressDialog.isIndeterminate())
                    progressDialog.dismiss();
            }

            @Override
            public void onLicensePassed() {
                // A pass is the only outcome that records the license; failed and rejected
                // outcomes open the same trial screen without it.
                DebugLog.logDebug(DEBUG, "MemberHelper", "checkMemberPermission onSuccessAndCheckLicesePass()");

                LicenseHelper.setLicensed(true);

                Intent intent = new Intent(activity, UIGoogleStdTrial.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);

            }

            @Override
            public void onLicenseFailed(int reason) {
                DebugLog.logDebug(DEBUG, "MemberHelper", "checkMemberPermission onSuccessAndCheckLiceseFail(), status:" + reason);
                Intent intent = new Intent(activity, UIGoogleStdTrial.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }

            @Override
            public void onLicenseRejected() {
                Intent intent = new Intent(activity, UIGoogleStdTrial.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);

            }

        };

        LicenseChecker2.runLicenseCheck(activity, googleStdLicenseCallback);

    }


    /**
     * A silent license check used after a sync. It runs only for navi types 50 and 1005, and it is
     * skipped when the destination is UIGoogleStdTrial because navigateAfterLogin runs
     * checkGoogleStdLicense with its own dialog for that destination.
     */
    static void checkMemberPermissionBackground2(final Context context, final Class goToWhere) {

        // getNaviType is called twice, once per comparison; at most one of the two flags can be
        // true.
        final boolean isGoogleStd3D = (NaviTypeHelper.getNaviType(context) == 50);
        final boolean isGoogleStdN5 = (NaviTypeHelper.getNaviType(context) == 1005);

        DebugLog.logDebug(DEBUG, "MemberHelper", "checkMemberPermissionBackground()\n" +
                "isGoogleStd3D:" + isGoogleStd3D + "\n" +
                "isGoogleStdN5:" + isGoogleStdN5);

        if (goToWhere == UIGoogleStdTrial.class)
            return;

        if (isGoogleStd3D || isGoogleStdN5) {

            LicenseCallback licenseCallback = new LicenseCallback() {
                @Override
                public void onCheckStarted() {
                }

                @Override
                public void onCheckFinished() {
                }

                // A passing check loads the voice license; the other outcomes only log or do
                // nothing, and no UI is shown in any case.
                @Override
                public void onLicensePassed() {
                    DebugLog.logDebug(DEBUG, "MemberHelper", "LocalKingMemberPermission.initN5VoiceLicense(ctx)");
                    LicenseChecker2.loadVoiceLicense(context);
                }

                @Override
                public void onLicenseFailed(int reason) {
                    DebugLog.logDebug(DEBUG, "MemberHelper", "checkMemberPermission onSuccessAndCheckLiceseFail(), status:" + reason);
                }

                @Override
                public void onLicenseRejected() {
                }
            };

            LicenseChecker2.runLicenseCheck(context, licenseCallback);
        }
    }

    /**
     * Deleting one remote favorite goes through the same batch path as tag deletes, with syncTag
     * false.
     */
    public static void deleteRemoteFavorite(Context context, FavoriteItem favoriteItem, FavoriteHelper favoriteHelper) {
        syncSingleFavDelete(context, favoriteItem, favoriteHelper);
    }

    public static void syncSingleFavDelete(Context context, FavoriteItem favoriteItem, FavoriteHelper favoriteHelper){

        // Wraps the item in a one-element list so syncFavTagDelete can treat it like a batch.
        ArrayList<FavoriteItem> oneItem = new ArrayList<>();
        oneItem.add(favoriteItem);
        syncFavTagDelete(context, oneItem, favoriteHelper, false);
    }

    /**
     * Builds one delete batch from the ids FavoriteHelper.loadFavoriteIds returns plus each item's
     * extraData. It sends the batch when online, and otherwise stores it as JSON text in
     * CacheDeleteFavJsonArray. Non-members return before anything is read or stored.
     */
    public static void syncFavTagDelete(final Context context, ArrayList<FavoriteItem> deleteItems,
                                FavoriteHelper favoriteHelper, final boolean syncTag) {

        boolean isMember = isMember(context);

        if (!isMember) {
            DebugHelper.logDebug("MemberHelper", "syncFavTagDeleteMultiFav() isMember: " + isMember);
            return;
        }

        JSONArray allDeleteJSONArray = FavoriteHelper.loadFavoriteIds(context);

        // Items whose extraData is null or empty are left out. Example: loaded [] with items
        // a(extraData "x") and b(extraData null) gives ["x"]. JSONArray.put does not remove
        // duplicates, so an id already loaded and added again appears twice.
        for(FavoriteItem f : deleteItems) {
            if(f.extraData != null && f.extraData.length() > 0) {
                allDeleteJSONArray.put(f.extraData);
            }
        }

        DebugHelper.logDebug("MemberHelper", "syncFavTagDeleteFav() isMember: " + isMember
        + ", allDeleteJSONArray:" + allDeleteJSONArray.toString());

        // An empty batch, with nothing loaded and nothing added, sends and stores nothing.
        boolean isDeleteSomeFavorite = allDeleteJSONArray.length() > 0;

        if (isMember && isDeleteSomeFavorite) {

            if (AppUtils.checkNetwork(context)) {

                FavoriteHelper.syncDeleteFavorites(context, allDeleteJSONArray, syncTag);
            }
            else {
                // The offline path keeps the batch as text for a later send; it replaces whatever
                // that setting held before.
                NaviSettings.UserProfile.setCacheDeleteFavJsonArray(context, allDeleteJSONArray.toString());
            }
        }
    }

    // download user options
    public static void downloadUserOptions (final Activity activity, final int loginFromWhere, final ProgressCallback callback) {
        // Non-members get no download and their callback is never invoked, so callers must not
        // wait on it in that case.
        boolean isMember = MemberHelper.isMember(activity);

        if(isMember) {
            MemberHelper.MemberSync.MemberSyncTasks.fetchUserOptions(activity, true, loginFromWhere, callback);
        }
    }

    /**
     * Unlike uploadLocalFavData, this passes the callback and does not check the network first, so
     * connectivity failures are left to FavoriteHelper.
     */
    public static void syncFavWithCallback(final Context ctx, final int loginFromWhere, final ProgressCallback callback) {
        boolean isMember = MemberHelper.isMember(ctx);

        if(isMember) {
            FavoriteHelper.getInstance(ctx);
            FavoriteHelper.syncFavorites(ctx,
                    false, callback, false,false,false);
        }
    }

    /**
     * Routes the user after login. UIHome is relaunched as a new task that clears the old one, and
     * UiTripMain opens on page index 1. UIGoogleStdTrial runs the license check, which opens that
     * screen itself. Favorite screens are started and the caller finished, and settings is started
     * without finishing. Every other target, such as UIInfoFavManager for code 4, only finishes
     * the current activity.
     */
    public static void navigateAfterLogin(Activity activity, int loginFrom) {
        Class goToWhere = getTargetClass(activity, loginFrom);
        
        if (goToWhere == UIDBDownloadActivity.class) {

            // The download screen is built by its own factory with arguments 2 and 2, and no
            // loginFromWhere extra is passed.
            activity.startActivity(UIDBDownloadActivity.createIntent(activity, 2, 2));

        } else if (goToWhere == UIHome.class) {

            // Code 2 swaps the generic UIHome class for whichever home class
            // UIHome.getHomeActivityClass returns; codes 10, 11 and 12 keep UIHome.
            if(loginFrom == 2) {
                goToWhere = UIHome.getHomeActivityClass(activity);
            }

            Intent intent = new Intent(activity, goToWhere);
            // NEW_TASK with CLEAR_TASK removes every activity below, so the login screen and
            // anything before it cannot be reached with back.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("loginFromWhere", loginFrom);
            activity.startActivity(intent);

        } else if(goToWhere == UiTripMain.class) {
            Intent intent = new Intent(activity, goToWhere);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("loginFromWhere", loginFrom);
            intent.putExtra("trip_main_page_index", 1);
            activity.startActivity(intent);

        } else if(goToWhere == UIGoogleStdTrial.class) {
            // No intent is started here; the trial screen opens from the license callback once the
            // check ends.
            checkGoogleStdLicense(activity);

        } else if(goToWhere == UIInfoFav.class
                || goToWhere == UIInfoFavTag.class) {

            Intent intent = new Intent(activity, goToWhere);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);

            activity.finish();

        } else if (goToWhere == UISettingsTotalActivity.class) {
            Intent intent = new Intent(activity, goToWhere);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);

        }else {
            // Reached for UIInfoFavManager, UIInfoPOIInfo, UINaviMenu, UITripPreview and
            // UiOfficeLicenseTransfer, which simply return to the screen that opened login.
            activity.finish();
        }
    }

    /**
     * Maps each loginFromWhere code to a destination class. Codes 1, 9 and 13 and any unknown code
     * give UISettingsTotalActivity, and 2 and 10 to 12 give UIHome. Each code from 3 to 8 and from
     * 14 to 17 has its own screen.
     */
    public static Class getTargetClass(Context context, int loginFrom) {

        Class goToWhere = UISettingsTotalActivity.class;

        switch (loginFrom)
        {
            case 1:
            case 13:
                goToWhere = UISettingsTotalActivity.class;
                break;


            case 2:
            case 10:
            case 11:
            case 12:
                goToWhere = UIHome.class;
                break;

            case 3:
                goToWhere = UiTripMain.class;
                break;

            case 4:
                goToWhere = UIInfoFavManager.class;
                break;

            case 5:
                goToWhere = UIInfoPOIInfo.class;
                break;

            case 6:
                goToWhere = UINaviMenu.class;
                break;

            case 7:
                goToWhere = UIInfoFavTag.class;
                break;

            case 8:
                goToWhere = UIInfoFav.class;
                break;

            case 9:
                goToWhere = UISettingsTotalActivity.class;
                break;

            case 14:
                goToWhere = UITripPreview.class;
                break;

            case 15:
                goToWhere = UIDBDownloadActivity.class;
                break;

            case 16:
                goToWhere = UIGoogleStdTrial.class;
                break;

            case 17:
                goToWhere = UiOfficeLicenseTransfer.class;
                break;

            // Unknown codes such as 0 or 18 fall back to the settings class chosen before the
            // switch; the toast appears only in debug builds.
            default:
                if(DebugHelper.isDebugEnabled())
                    Toast.makeText(context, "undefine case, comeFromWhere:" + loginFrom, Toast.LENGTH_SHORT).show();
                break;
        }

        return goToWhere;
    }

    /**
     * Destination 1 means home and 0 means office; any other value logs and returns a freshly
     * constructed, empty HomeShortcutInfo rather than null.
     */
    public static HomeShortcutInfo getSettingsByDestination(Context context, int nDestination) {
        HomeShortcutInfo addressObj = new HomeShortcutInfo();
        if(nDestination == 1)
        {
            addressObj = NaviSettings.getHomeLocation(context);
        }
        else if(nDestination == 0)
        {
            addressObj = NaviSettings.getOfficeLocation(context);
        }
        else
        {
            DebugHelper.logDebug("MemberHelper", "Undefine Destination type");
        }
        return addressObj;
    }

    /**
     * Same priority as getMemberId, Localking first and then Facebook, but each record is
     * null-checked before use; returns "" when both fail.
     */
    public static String getMemberIdSafe(Context context) {

        LocalkingMemberInfo localkingMember = NaviSettings.UserProfile.getLocalkingMember(context);
        MemberInfo facebookMember = NaviSettings.UserProfile.getFacebookMember(context);

        if(localkingMember != null && AppUtils.isValidString(localkingMember.getMemberId())) {
                return localkingMember.getMemberId();
                }
        else if(facebookMember != null && AppUtils.isValidString(facebookMember.getIdText())) {
                return facebookMember.getIdText();
                }
        else {
                return "";
            }
        }

    /**
     * Groups the server sync tasks; each public method builds a fresh AsyncTask and starts it
     * immediately on a new cached thread pool, so calls do not queue behind each other.
     */
    public static class MemberSync {

        public static class MemberSyncTasks {

            /**
             * Fetches the member's stored options with request code 14 and a single empty input.
             * It records the current local settings and addresses, and on code 1 applies the reply
             * inside the background call. The UI thread then shows the outcome. Only a failed
             * fetch navigates here, through navigateAfterLogin, after which both recovery flags
             * are cleared.
             */
            public static void fetchUserOptions(final Activity activity, final boolean isShowDialogAndDo,
                                                          final int loginFromWhere, final ProgressCallback callback)
            {
                DebugLog.logDebug(DEBUG, "MemberHelper", "getUserOptionsData()");

                AsyncTask<Void, Void, BackupSettingResponse> myTask = new AsyncTask<Void, Void, BackupSettingResponse>() {

                    // Stays null when isShowDialogAndDo is false; both dialog helpers test that
                    // flag before touching it.
                    ProgressDialog progressDialog = null;

                    protected void onPreExecute() {
                        showProgressDialog();
                    }

                    protected BackupSettingResponse doInBackgroundTask(Void... params)
                    {
                        String[] inputData = new String[1];
                        inputData[0] = "";

                        AccountRequest aResquest = new AccountRequest("", 14, inputData);
                        BackupSettingResponse aResult = WebAgent.AccountApi.getUserOptionInfo(activity, aResquest);

                        // These calls run before the reply is applied, so the recorded settings
                        // and address JSON describe the device as it was before this download.
                        String currentUserOption = SyncSettingsHelper.getAllSettingsJson(activity);

                        SyncSettingsHelper.sendSettingsJson(activity, currentUserOption);

                        String currentUserHomeAndOffice = AddressHelper.buildAddressJson(activity);
                        AddressHelper.saveAddressString(activity, currentUserHomeAndOffice);

                        if (aResult != null && aResult.getCode() == 1)
                        {
                            // handleSuccess runs on the worker thread, not the UI thread, because
                            // it is called from inside doInBackground.
                            handleSuccess(aResult);
                        }

                        return aResult;
                    }


                    @Override
                    protected BackupSettingResponse doInBackground(Void... voidParams){
                        return doInBackgroundTask(voidParams);
                    }

                    protected void onResult(BackupSettingResponse result)
                    {

                        String sResultMessage;

                        // Code 1 is the only success value; a null response takes the failure
                        // branch.
                        if (result != null && result.getCode() == 1)
                        {
                            sResultMessage = activity.getString(R.string.sync_all_success);
                        }
                        else
                        {
                            // Failure still moves the user on to the post-login screen, then
                            // clears both recovery flags so syncMemberData retries the downloads
                            // later.
                            MemberHelper.navigateAfterLogin(activity, loginFromWhere);
                            NaviSettings.setRecoverySettingsSuccess(activity, false);
                            NaviSettings.setRecoveryHomeOfficeSuccess(activity, false);
                            sResultMessage = activity.getString(R.string.sync_all_error);
                        }

                        // Without the dialog the task is silent and shows no toast for either
                        // outcome.
                        if (isShowDialogAndDo)
                            Toast.makeText(activity, sResultMessage, Toast.LENGTH_LONG).show();
                        
                        dismissProgressDialog();
                    }

                    @Override
                    protected void onPostExecute(BackupSettingResponse bResult)
                    {
                        onResult(bResult);
                    }

                    // Exceptions from dismiss are caught and printed, so a window that is already
                    // gone cannot crash the result handler.
                    void dismissProgressDialog()
                    {
                        if (isShowDialogAndDo)
                            if (progressDialog.isShowing())
                                try{
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                    }

                    // The dialog is created and shown only in dialog mode; creation failures are
                    // printed and leave progressDialog null, which dismissProgressDialog would
                    // then dereference.
                    void showProgressDialog()
                    {
                        if (isShowDialogAndDo)
                        try{
                            progressDialog = AppUtils.createCancellableProgressDialog(activity, R.string.checking_member_date
                                    , R.string.ui_dialog_body_msg_wait, this);
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Applies a successful reply in a fixed order: settings, then addresses, then
                    // trip plans. It then starts a favorite sync that reports to the caller's
                    // callback and ends with the silent license check for the login destination.
                    void handleSuccess(BackupSettingResponse responseResult) {
                        DebugLog.logDebug(DEBUG, "MemberHelper", "getUserOptionsData() handlerResultWhenSuccess()");

                        NaviSettings.setRecoverySettingsSuccess(activity, true);
                        NaviSettings.setRecoveryHomeOfficeSuccess(activity, true);

                        // The recovery flags are already true at this point. A failure in
                        // any step stops the remaining steps (account plans, favorite sync,
                        // permission check), but the flags stay true.
                        try
                        {
                            // A RuntimeException from any step is caught below, which skips every
                            // later step in this method.
                            JSONArray downloadOptions = responseResult.getDownloadOptions();
                            applyUserSettings(activity, downloadOptions);

                            // The parsed addresses are saved first, then the raw server array is
                            // stored as text, with "" when the array is null.
                            AddressHelper.saveAddresses(activity, responseResult.getHacDownloadOptions());
                            AddressHelper.saveAddressString(activity, jsonText(responseResult.getHacDownloadOptions()));

                            saveAccountPlans(responseResult.getPlanList());

                            FavoriteHelper.getInstance(activity);
                            // This is the only place the caller's ProgressCallback is passed on
                            // during fetchUserOptions.
                            FavoriteHelper.syncFavorites(activity,
                                    true, callback, true, false, false);

                            // Uses the same code mapping as navigateAfterLogin, so a code that
                            // maps to UIGoogleStdTrial skips the background check.
                            int comeFromWhere = loginFromWhere;
                            Class goToWhere = getTargetClass(activity, comeFromWhere);
                            checkMemberPermissionBackground2(activity, goToWhere);

                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }

                    // Parses the server's plan list into JSON objects and saves them as the
                    // downloaded plans.
                    void saveAccountPlans(JSONArray planIdList) {
                        ArrayList<JSONObject> list = TripManager.PlanIdList.parseJsonPlans(planIdList);
                        TripManager.PlanIdList.saveDownloadedPlans(activity, list);
                    }

                    // Settings are pushed to the engine only when applySettings returns true; a
                    // false result leaves everything as it was. A JSONException is printed and not
                    // rethrown, so handleSuccess carries on to the addresses.
                    void applyUserSettings(Context context, JSONArray downloadOptions) {

                        try
                        {
                            if (SyncSettingsHelper.applySettings(context, downloadOptions)) {
                                //update the json for backup
                                SyncSettingsHelper.sendSettingsJson(context, SyncSettingsHelper.getAllSettingsJson(context));

                                SettingEngine.applyAllSettings(context, false);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                };

                // A new cached pool is created for every call, so each task runs on its own thread
                // without waiting on other AsyncTasks.
                myTask.executeOnExecutor(Executors.newCachedThreadPool());
            }


            /**
             * Uploads settings with request code 10 and one input string. isUploadAllSettings
             * chooses whether getSettingsJson returns all settings or a subset. After a status of
             * 1 the current settings JSON is recorded again.
             */
            public static void uploadSettings(final Context context, final boolean isShowDialog, final boolean isUploadAllSettings)
            {
                AsyncTask<Void, Void, BackupSettingResult2> myTask = new AsyncTask<Void, Void, BackupSettingResult2>()
                {

                    ProgressDialog progressDialog = null;
                    @Override
                    protected void onPreExecute() {
                        // The dialog exists only when isShowDialog is true; onResult checks the
                        // same flag before calling isShowing.
                        if (isShowDialog)
                        {
                            progressDialog = AppUtils.createCancellableProgressDialog(context, R.string.checking_member_date
                                    , R.string.ui_dialog_body_msg_wait, this);
                            progressDialog.show();
                        }
                    }

                    protected BackupSettingResult2 doInBackgroundTask(Void... params)
                    {
                        String currentSettingsJson = SyncSettingsHelper.getSettingsJson(context, isUploadAllSettings);
                        String[] inputData = new String[1];
                        inputData[0] = currentSettingsJson;

                        AccountRequest aResquest = new AccountRequest("", 10, inputData);
                        BackupSettingResult2 backupSettingResult = WebAgent.AccountApi.uploadNaviKingOption(context, aResquest);
                        return backupSettingResult;
                    }

                    @Override
                    protected BackupSettingResult2 doInBackground(Void... voidParams){
                        return doInBackgroundTask(voidParams);
                    }

                    protected void onResult(BackupSettingResult2 result)
                    {
                        // getStatusCode is called without a null check, so the upload call must
                        // return a response object.
                        int statusCode = result.getStatusCode();

                        String sToastMessage;

                        if (isShowDialog && progressDialog.isShowing())
                            progressDialog.dismiss();

                        if (statusCode != 1) {
                            sToastMessage = context.getString(R.string.sync_error);
                        }
                        else {
                            // After a successful upload the full settings JSON is recorded, even
                            // when only part of it was sent.
                            String currentUploadData = SyncSettingsHelper.getAllSettingsJson(context);
                            SyncSettingsHelper.sendSettingsJson(context, currentUploadData);
                            sToastMessage = context.getString(R.string.sync_success);
                            sToastMessage += context.getString(R.string.download_values_of_setting_success);
                        }
                    }

                    @Override
                    protected void onPostExecute(BackupSettingResult2 result)
                    {
                        onResult(result);
                    }

                };

                myTask.executeOnExecutor(Executors.newCachedThreadPool());
            }

            /**
             * Downloads settings with request code 11 and no input. It records the current
             * settings, then sets the settings recovery flag from the status code and applies the
             * server values on success.
             */
            public static void downloadSettings(final Context context , final boolean isShowDialog)
            {
                AsyncTask<Void, Void, BackupSettingResult2> myTask = new AsyncTask<Void, Void, BackupSettingResult2>() {
                    Dialog progressDialog = null;

                    @Override
                    protected void onPreExecute() {
                        if (isShowDialog) {
                            progressDialog = AppUtils.createCancellableProgressDialog(context, R.string.checking_member_date
                                    , R.string.ui_dialog_body_msg_wait, this);
                            progressDialog.show();
                        }
                    }


                    protected BackupSettingResult2 doInBackgroundTask(Void... params)
                    {
                        AccountRequest aResquest;
                        BackupSettingResult2 backupSettingResult;
                        String[] inputData;

                        inputData = new String[0] ;
                        aResquest = new AccountRequest("", 11, inputData);
                        backupSettingResult = WebAgent.AccountApi.downloadNaviKingOption(context, aResquest);

                        return backupSettingResult;
                    }


                    @Override
                    protected BackupSettingResult2 doInBackground(Void... voidParams){
                        return doInBackgroundTask(voidParams);
                    }

                    protected void onResult(BackupSettingResult2 result)
                    {
                        int statusCode = result.getStatusCode();

                        // Recorded before the status check, so it runs on failure too.
                        SyncSettingsHelper.sendSettingsJson(context, SyncSettingsHelper.getAllSettingsJson(context));

                        String sToastMessage;

                        if (isShowDialog && progressDialog.isShowing())
                            progressDialog.dismiss();

                        if (statusCode != 1) {

                            NaviSettings.setRecoverySettingsSuccess(context, false);
                            sToastMessage = context.getString(R.string.sync_error);

                            // The failure toast casts the context to Activity, so callers must
                            // pass an Activity when a download might fail.
                            AppUtils.showToast((Activity) context, sToastMessage);
                        }
                        else {
                            // Applied before the flag is set true, so the flag is only raised
                            // after the new values reached SettingEngine or were found unchanged.
                            handleDownloadedSettings(result);

                            NaviSettings.setRecoverySettingsSuccess(context, true);

                            sToastMessage = context.getString(R.string.sync_success);
                            sToastMessage += context.getString(R.string.download_values_of_setting);
                        }
                    }

                    // Mirrors applyUserSettings: the engine is refreshed only when applySettings
                    // reports a change, and a JSONException is printed and swallowed.
                    void handleDownloadedSettings(BackupSettingResult2 result) {
                        try
                        {
                            JSONArray jsonArray = result.getOutputArray();
                            if (SyncSettingsHelper.applySettings(context, jsonArray)){
                                //update the json for backup
                                SyncSettingsHelper.sendSettingsJson(context, SyncSettingsHelper.getAllSettingsJson(context));
                                SettingEngine.applyAllSettings(context, false);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onPostExecute(BackupSettingResult2 result)
                    {
                        onResult(result);
                    }

                };

                myTask.executeOnExecutor(Executors.newCachedThreadPool());
            }


            /**
             * Uploads home and office with request code 12 as a two-element array, home first and
             * office second. isClearAddress sends two empty entries in their place. No dialog is
             * shown, and on a status of 1 the current address JSON is stored.
             */
            public static void uploadHomeAndOffice(final Context context, final boolean isClearAddress)
            {
                AsyncTask<Void, Void, BackupSettingResult> myTask = new AsyncTask<Void, Void, BackupSettingResult>()
                {

                    protected BackupSettingResult doInBackgroundTask(Void... params)
                    {
                        // Destination codes follow getSettingsByDestination: 1 reads home and 0
                        // reads office.
                        HomeShortcutInfo homeSettings = getSettingsByDestination(context, 1);
                        HomeShortcutInfo companySettings  = getSettingsByDestination(context, 0);
                        // The stored locations are read first and then replaced, so a clear sends
                        // blank entries without changing the local addresses.
                        if(isClearAddress)
                        {
                            homeSettings = new HomeShortcutInfo();
                            companySettings  = new HomeShortcutInfo();
                        }

                        HomeShortcutInfo[] inputData = new HomeShortcutInfo[2];
                        inputData[0] = homeSettings;
                        inputData[1] = companySettings;

                        AccountRequest aResquest = new AccountRequest("", 12, inputData);
                        BackupSettingResult backupSettingResult = WebAgent.AccountApi.uploadHacOption(context, aResquest);
                        return backupSettingResult;
                    }

                    @Override
                    protected BackupSettingResult doInBackground(Void... voidParams){
                        return doInBackgroundTask(voidParams);
                    }

                    protected void onResult(BackupSettingResult result)
                    {
                        // The result is used without a null check, so uploadHacOption must return
                        // an object.
                        int statusCode = result.getResultCode();

                        String sToastMessage;

                        if (statusCode != 1) {
                            sToastMessage = context.getString(R.string.sync_error);
                        }
                        else {
                            String currentUploadData = AddressHelper.buildAddressJson(context);
                            AddressHelper.saveAddressString(context, currentUploadData);
                            sToastMessage = context.getString(R.string.sync_success);
                            sToastMessage += context.getString(R.string.upload_home_and_company);
                        }
                    }

                    @Override
                    protected void onPostExecute(BackupSettingResult result)
                    {
                        onResult(result);
                    }

                };

                myTask.executeOnExecutor(Executors.newCachedThreadPool());
            }

            /**
             * Downloads home and office with request code 13 and no input. It stores the current
             * address JSON first, then sets the address recovery flag from the result code. On
             * success the server addresses are saved.
             */
            public static void downloadHomeAndOffice(final Context context , final boolean isShowDialog)
            {
                AsyncTask<Void, Void, BackupSettingResult> myTask = new AsyncTask<Void, Void, BackupSettingResult>() {
                    Dialog progressDialog = null;

                    @Override
                    protected void onPreExecute() {
                        if (isShowDialog) {
                            progressDialog = AppUtils.createCancellableProgressDialog(context, R.string.checking_member_date
                                    , R.string.ui_dialog_body_msg_wait, this);
                            progressDialog.show();
                        }
                    }

                    protected BackupSettingResult doInBackgroundTask(Void... params)
                    {
                        AccountRequest aResquest;
                        BackupSettingResult result;
                        String[] inputData;

                        inputData = new String[0]  ;
                        aResquest = new AccountRequest("", 13, inputData);
                        result = WebAgent.AccountApi.downloadHacOption(context, aResquest);

                        return result;
                    }


                    @Override
                    protected BackupSettingResult doInBackground(Void... voidParams){
                        return doInBackgroundTask(voidParams);
                    }

                    @Override
                    protected void onPostExecute(BackupSettingResult result)
                    {
                        onResult(result);
                    }

                    protected void onResult(BackupSettingResult result)
                    {
                        // getResultCode is called without a null check, so downloadHacOption must
                        // return an object.
                        int iResult = result.getResultCode();

                        if (isShowDialog && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // Runs before the result check, so the stored address string reflects the
                        // device even when the download fails.
                        String currentUploadData = AddressHelper.buildAddressJson(context);
                        AddressHelper.saveAddressString(context, currentUploadData);

                        if (iResult != 1) {
                            // A failed download clears the address recovery flag, which lets
                            // syncMemberData try again on a later call.
                            NaviSettings.setRecoveryHomeOfficeSuccess(context, false);
                            context.getString(R.string.sync_error);
                        }
                        else {
                            // Saves the parsed addresses, then overwrites the string stored above
                            // with the server array's text, which is "" when the array is null.
                            AddressHelper.saveAddresses(context, result.getOutputData());
                            String opValue = jsonText(result.getOutputData());
                            AddressHelper.saveAddressString(context, opValue);

                            String sToastMessage = context.getString(R.string.sync_success)
                                    + context.getString(R.string.download_home_and_company);
                            
                            NaviSettings.setRecoveryHomeOfficeSuccess(context, true);
                        }
                    }
                };

                myTask.executeOnExecutor(Executors.newCachedThreadPool());
            }
        }
    }

    /**
     * Compares the string SyncSettingsHelper.getSyncStatus returns with a freshly built settings
     * JSON; any textual difference, including key order, counts as a change. equals is called on
     * the stored value, so getSyncStatus must not return null.
     */
    public static boolean isSettingsChanged(Context context) {

        String lastUploadData = SyncSettingsHelper.getSyncStatus(context);
        String currentUploadData = SyncSettingsHelper.getAllSettingsJson(context);

        DebugHelper.logDebug("MemberHelper", "Setings lastUploadData:" + lastUploadData);
        DebugHelper.logDebug("MemberHelper", "Setings currentUploadData:" + currentUploadData);

        if(!lastUploadData.equals(currentUploadData)) {
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Compares the stored address string with a freshly built one by exact text; the stored value
     * must not be null because equals is called on it.
     */
    public static boolean isHomeOfficeChanged(Context context) {

        String lastUploadData = AddressHelper.getAddressString(context);
        String currentUploadData = AddressHelper.buildAddressJson(context);

        DebugHelper.logDebug("MemberHelper", "HomeAndOffice lastUploadData:" + lastUploadData);
        DebugHelper.logDebug("MemberHelper", "HomeAndOffice currentUploadData:" + currentUploadData);

        if(!lastUploadData.equals(currentUploadData)) {
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Despite the method's name, for an online member this starts uploadSettings with no dialog
     * and all settings; non-members and offline members get nothing.
     */
    public static void downloadFavData(final Context context) {
        if (isMember(context)) {
            if (AppUtils.checkNetwork(context)) {
                MemberSync.MemberSyncTasks.uploadSettings(context, false, true);
            }
        }
    }

    /**
     * Uploads local changes after the fact, the reverse of syncMemberData. Both change checks run
     * before membership is tested, so they execute and log even for non-members.
     */
    public static void syncChangedData(final Context context) {

        boolean isMember = isMember(context);
        boolean isHomeOfficeChanged = isHomeOfficeChanged(context);
        boolean isSettingsChanged = isSettingsChanged(context);

        if(isMember) {
            // The upload passes isUploadAllSettings as false, so only the subset chosen by
            // getSettingsJson is sent, and no network check is made first.
            if(isSettingsChanged) {
                // upload settings back to server
                MemberSync.MemberSyncTasks.uploadSettings(context, false, false);

            }

            // Runs independently of the settings upload; when both have changed, both tasks are
            // started.
            if(isHomeOfficeChanged ) {
                // upload Home and Office data
                MemberSync.MemberSyncTasks.uploadHomeAndOffice(context, false);
            }
        }
    }


    /** The stored home/office data is the server's JSON array as text ("" when absent). */
    private static String jsonText(JSONArray array) {
        return array == null ? "" : array.toString();
    }
}
