/*
 * Base screen of the app's FragmentActivity family. onCreate runs a fixed chain of hooks that
 * subclasses override, mostly empty here: theme, content view, view lookup, window and action bar
 * set-up, intent extras, listeners, trial screen. Navigation context travels between screens as
 * three intent extras, which onCreate reads and which every intent this screen starts carries
 * again. A static list of open screens and the last one created is kept from onCreate to
 * onDestroy, so static helpers can reach or finish them. The rest are analytics, keyboard,
 * orientation and value-check helpers, many reachable under several names that forward to one
 * body.
 */
package com.tortafen.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tortafen.AppFlags;
import com.tortafen.navi.PoiSearch;
import com.tortafen.navi.SettingEngine;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.info.UIInfoFav;
import com.tortafen.ui.info.UIInfoFavHelp;
import com.tortafen.utility.AnalyticsHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.NotificationHelper;
import com.tortafen.utility.auther.SoftMobileHelper;

import java.util.ArrayList;

/**
 * TrialScreen supplies the default bindListeners and setListeners hooks that onCreate calls;
 * onTouch here never consumes a touch.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnTouchListener, TrialScreen {

    protected static String logTag2 = "BaseActivity";
    /**
     * The log tag of the screens that give none of their own.
     */
    protected static final String TAG = "BaseActivity";
    /**
     * Static final, so it is read once when the class loads and later changes of the debug setting
     * do not reach it.
     */
    protected static final boolean debugEnabled = DebugHelper.isDebugEnabled();

    /**
     * When set, getPageName returns it directly and skips the lookup chain.
     */
    public String pageName = null;
    public String customPageName = "";
    /**
     * For showing menu(s) programmatically.
     */
    int menuFlags = 0;
    protected Menu optionsMenu;
    boolean entryFlag = false;
    /**
     * Whether attachNaviExtras copies entryType onto the intents this screen starts; toggled by
     * enableEntryType and disableEntryType.
     */
    boolean passEntryType = true;
    /**
     * Read from the EntryType extra: 1 to 4 count as a download entry, 5 is checked by
     * isEntryTypeFive, and 0 is the value when the extra is missing.
     */
    protected int entryType = 0;

    /**
     * Nonzero means a navi action is pending. It is read from and passed on as the naviActoin
     * extra, and resetNaviAction clears it.
     */
    protected int naviAction = 0;
    /**
     * Class name of the activity that started this one.
     */
    protected String callingName;

    /**
     * The order matters: the theme must be set before setContentView, and findViews needs the
     * content view, so the view hooks run before the extras are read. Views are therefore set up
     * before naviAction, entryType or the subclass extras are known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Updated first so that getInstance already returns this screen while the hooks below run.
        instance = this;
        openActivities.add(this);

        // Must run before setContentView, because the platform does not accept window feature
        // requests once content is set.
        requestWindowFeatureIfNeeded();

        // applyTheme checks the layout id, so getLayoutId is asked twice and should return the
        // same value both times.
        applyTheme(getLayoutId());
        setContentView(getLayoutId());

        findViews();
        bindViews();

        applyFullScreen(this);

        useMusicVolumeStream();

        initViews2();
        initViews();

        // Turns off the indeterminate progress spinner, which only exists when
        // shouldRequestProgress asked for the feature.
        hideProgressBar();

        setupActionBar(this);

        // Read before the subclass hooks so naviAction, entryType and callingName are already set
        // when those hooks run.
        readNaviExtras(getIntent().getExtras());

        // getExtras may be null when the intent carries none, so every extras hook must accept
        // null.
        onInitExtra(getIntent().getExtras());
        readSubclassExtras(getIntent().getExtras(), savedInstanceState);
        bindListeners();
        setListeners();
        setupListeners();
        initListeners();
        setClickListeners();
        bindClickListeners();
        setupClickListeners();

        // showTrialScreen runs after all the extras and listener hooks, and onInitComplete runs
        // last of all.
        showTrialScreen();
        onInitComplete();

        DebugHelper.enableStrictMode();
    }

    /**
     * Hands the intent extras to the hooks that subclasses read them in, under each of their names.
     * The state hooks get the extras with a saved instance state laid over them.
     */
    private void readSubclassExtras(Bundle extras, Bundle savedInstanceState) {
        readIntentExtras(extras);
        readArguments(extras);
        readExtras(extras);
        initExtras(extras);
        onInitExtras(extras);
        loadExtras(extras);
        // With no saved state, the hooks get the extras themselves, possibly null. Otherwise the
        // extras are copied, so the intent's own Bundle is left unchanged, and saved keys override
        // extras keys of the same name. Example: extras {EntryType=2} and saved {EntryType=5} give
        // a state with EntryType=5.
        Bundle state = extras;
        if (savedInstanceState != null) {
            // An empty Bundle when there are no extras, so the state hooks always get a non-null
            // bundle when there is saved state.
            state = extras == null ? new Bundle() : new Bundle(extras);
            state.putAll(savedInstanceState);
        }
        restoreState(state);
        restoreArguments(state);
        onLoadState(state);
        readSavedState(state);
        parseBundle(state);
        initParams(state);
        initData(state);
        onInitData(state);
        onSetupContent(state);
        handleBundle(state);
        onPrepareContent(state);
    }

    // Hooks of onCreate under the names the subclasses give them; each does nothing here.
    public void bindViews() {
    }

    public void initViews() {
    }

    public void setupListeners() {
    }

    public void initListeners() {
    }

    public void setClickListeners() {
    }

    public void bindClickListeners() {
    }

    public void setupClickListeners() {
    }

    /**
     * These extras hooks get the intent extras unchanged, which may be null.
     */
    protected void readIntentExtras(Bundle extras) {
    }

    protected void readArguments(Bundle extras) {
    }

    protected void readExtras(Bundle extras) {
    }

    protected void initExtras(Bundle extras) {
    }

    protected void onInitExtras(Bundle extras) {
    }

    protected void loadExtras(Bundle extras) {
    }

    /**
     * From here on the hooks get the extras merged with the saved state, as built in
     * readSubclassExtras.
     */
    protected void restoreState(Bundle state) {
    }

    protected void restoreArguments(Bundle state) {
    }

    protected void onLoadState(Bundle state) {
    }

    protected void readSavedState(Bundle state) {
    }

    protected void parseBundle(Bundle state) {
    }

    protected void initParams(Bundle state) {
    }

    protected void initData(Bundle state) {
    }

    protected void onInitData(Bundle state) {
    }

    protected void onSetupContent(Bundle state) {
    }

    protected void handleBundle(Bundle state) {
    }

    protected void onPrepareContent(Bundle state) {
    }

    protected void onInitComplete() {
    }

    /**
     * A screen that is no trial screen shows none.
     */
    @Override
    public void showTrialScreen() {
    }


    /**
     * Override to return true to get the indeterminate progress feature. It is asked before the
     * content view is set.
     */
    protected boolean shouldRequestProgress() {
        return false;
    }

    private void requestWindowFeatureIfNeeded() {
        if (shouldRequestProgress()) {
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }
    }

    /**
     * First hook given the intent extras, before readNaviExtras' results are used and before the
     * other extras hooks.
     */
    protected void onInitExtra(Bundle extras) {
    }

    /**
     * Applies the theme without action bar to the home layouts, and AppTheme to all others.
     */
    protected void applyTheme(int layoutId) {
        if (layoutId == R.layout.home || layoutId == R.layout.home_ad) {
            setTheme(R.style.AppTheme_withoutActionBar);
        } else {
            setTheme(R.style.AppTheme);
        }
    }

    /**
     * The keys must match those attachNaviExtras writes, including the spelling naviActoin. A
     * missing key gives 0, 0 or null; with no extras at all, the fields keep their values.
     */
    private void readNaviExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        naviAction = extras.getInt("naviActoin", 0);
        entryType = extras.getInt("EntryType", 0);
        callingName = extras.getString("CallingName", null);
        DebugHelper.logDebug(logTag2, "EntryType:" + entryType);
    }

    /**
     * In order to use volume buttons to adjust music stream.
     */
    public void useMusicVolumeStream() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Resets the POI search; enableNavigationFlagIfNeeded calls it while a navi action is pending.
     */
    protected void initNavi() {
        PoiSearch.resetSearch();
    }

    /**
     * Full screen is used only in landscape and only for screens other than UIHome; every other
     * case forces the status bar visible. Each branch first clears the flag the other branch adds,
     * so the two flags are not set together. Example: a landscape settings screen gets
     * FLAG_FULLSCREEN, while UIHome in landscape gets FLAG_FORCE_NOT_FULLSCREEN. The method is
     * static, so screens outside this family use it too.
     */
    public static void applyFullScreen(Activity activity) {
        boolean shouldHideStatusBar = true;

        if (activity instanceof UIHome) {
            shouldHideStatusBar = false;
        }

        boolean isLandscape = isLandscape(activity);
        if (shouldHideStatusBar && isLandscape) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    void hideProgressBar() {
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Shows the back icon as the home button of the action bar.
     */
    @SuppressLint("NewApi")
    protected static void setupActionBar(Activity activity) {
        // NoSuchMethodError is caught so that a platform without these ActionBar methods only
        // prints the trace and keeps its default bar.
        try {
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setIcon(R.drawable.head_icon_back);

                // setDisplayOptions replaces every display option at once, so the calls after it
                // turn home, title and logo use back on one by one.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayUseLogoEnabled(true);

                actionBar.setDisplayShowHomeEnabled(true);

            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the flags that onCreateOptionsMenu passes to OptionMenuHelper; they take effect the
     * next time the menu is created.
     */
    protected void setMenuResId(int menuFlags) {
        this.menuFlags = menuFlags;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Hides the action bar if there is one.
     *
     * @param activity Activity.
     */
    @SuppressLint("NewApi")
    public static void hideActionBar(Activity activity) {
        try {
            if (activity.getActionBar() != null) {
                activity.getActionBar().hide();
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The analytics screen name comes from getPageName on every resume, so an override of that
        // name takes effect at the next resume.
        AnalyticsHelper.setScreenName(this, getPageName());

        // Cancels the app notification each time the screen comes to the front.
        initTracker();

        showBaseInfo();
    }

    /**
     * Does anything only when the navi type matches 1014. checkAuthStatus runs only when
     * consumeFromSoftMobileFlag returns true, because && stops at the first false. The map view
     * opens only when both checks pass.
     */
    private void showBaseInfo() {
        if (!NaviTypeHelper.matchesNaviType(this, 1014)) {
            return;
        }

        if (SoftMobileHelper.consumeFromSoftMobileFlag() && SoftMobileHelper.isAuthSuccess(SoftMobileHelper.checkAuthStatus(this))) {
            SettingEngine.enableMapViewFlag();
            SoftMobileHelper.openMapView(this);
        }
    }

    void initTracker() {
        NotificationHelper.cancelNotification(this);
    }

    /**
     * The volume keys are handled here and consumed, so the default key handling does not also run
     * for them. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                AppUtils.adjustVolume((AudioManager) getSystemService(AUDIO_SERVICE), keyCode);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public int getLayoutId() {
        return getLayoutResId();
    }

    public int getLayoutResId() {
        return 0;
    }

    /**
     * Hook for subclasses, called during onCreate after the views are found.
     */
    public void initViews2() {

    }

    /**
     * Hook for subclasses to look up their views after the content view is set.
     */
    public void findViews() {

    }

    @Override
    public boolean onTouch(View view, MotionEvent mv) {
        return false;
    }

    /**
     * Returns true for every item and never calls super, so no other handler gets the item. Home
     * finishes the screen only when canGoUp allows it; BaseActivity2's canGoUp also reacts to a
     * running download.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home && canGoUp()) {
            finish();
        }
        return true;
    }

    /**
     * UIHome never finishes through the Up button; every other screen does.
     */
    boolean canGoUp() {
        return !(this instanceof UIHome);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the first Menu passed in is kept. Every call still fills the menu it receives from
        // menuFlags.
        if (this.optionsMenu == null) {
            optionsMenu = menu;
        }
        OptionMenuHelper.populateMenu(menu, menuFlags);
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Looks the name up in order: pageName if set, then the chain getGaPageName,
     * getAnalyticsPageName, getPageTitle, getPageViewName, and last the canonical class name.
     * Overriding any link of the chain sets the name. getCanonicalName is null for anonymous and
     * local classes.
     */
    public String getPageName() {
        if (pageName == null) {
            String name = getGaPageName();
            return name != null ? name : this.getClass().getCanonicalName();
        }
        return pageName;
    }

    // The page name under the other names subclasses give it; null when none is given.
    public String getGaPageName() {
        return getAnalyticsPageName();
    }

    public String getAnalyticsPageName() {
        return getPageTitle();
    }

    public String getPageTitle() {
        return getPageViewName();
    }

    public String getPageViewName() {
        return null;
    }

    /**
     * The same kind of forwarding for the event name; the chain ends at getGaPageEvent, which
     * returns null here.
     */
    public String getGaEventName() {
        return getEventName();
    }

    public String getEventName() {
        return getGaPageEvent();
    }

    public String getGaPageEvent() {
        return null;
    }

    /**
     * Maps a requested screen to the one to open. UIInfoFav becomes UIInfoFavHelp while
     * getFirstUseFav reads 0; any other class comes back unchanged.
     */
    public Class<? extends BaseActivity> resolveActivityClass(Class<? extends BaseActivity> activityCls) {

        if (activityCls == UIInfoFav.class) {
            if (NaviSettings.getFirstUseFav(this) == 0) {
                activityCls = UIInfoFavHelp.class;
            }
        }
        return activityCls;
    }

    public void onBackBtnClick(View v) {
        finish();
    }

    /**
     * Logs an analytics event made of the subject and message strings, with a label and a numeric
     * value.
     */
    public void showAlertWithLong(int subject, int message, String custom_label, Long custom_value) {
        AnalyticsHelper.logEventWithValue(this,
                getString(subject),
                getString(message),
                custom_label,
                custom_value);
    }

    /**
     * Resolves both string ids, then logs them through showAlert, which subclasses can override.
     */
    public void showAlertWithIds(int subject, int comments, String customDimenstion) {
        String subjectStr = getString(subject);
        String commentsStr = getString(comments);

        showAlert(subjectStr, commentsStr, customDimenstion);
    }

    public void showAlertWithTitle(String typeTitle, int subject, String customDimension) {
        String commentsStr = getString(subject);

        showAlert(typeTitle, commentsStr, customDimension);
    }


    public void showAlert(String typeTitle, String subjectStr, String customDimension) {
        AnalyticsHelper.logAnalyticsEvent(this, typeTitle, subjectStr, customDimension);
    }

    /**
     * When f_alert is 1 nothing is logged; any other value logs the title and the resolved
     * message.
     */
    public void showAlertIfNeeded(String alertTitle, int alertMsgResId, int f_alert) {
        if (f_alert == 1) {
            return;
        }
        String messageText = getString(alertMsgResId);

        AnalyticsHelper.logAnalyticsEvent(this, alertTitle, messageText, null);
    }

    public void showAlertByIds(int titleID, int messageID) {
        AnalyticsHelper.logAnalyticsEvent(this, getString(titleID), getString(messageID), null);
    }

    public void showAlertByResId(String titleStr, int subjectID) {
        AnalyticsHelper.logAnalyticsEvent(this, titleStr, getString(subjectID), null);
    }

    public void showAlertText(String titleStr, String message) {
        AnalyticsHelper.logAnalyticsEvent(this, titleStr, message, null);
    }

    /**
     * Every start from this screen, including startActivityOf and startPage, carries the navi
     * extras.
     */
    @Override
    public void startActivity(Intent intent) {
        attachNaviExtras(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        attachNaviExtras(intent);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * attachNaviExtras runs twice here, once directly and once in the startActivityForResult
     * override. The second pass writes the same values, and EntryType is not written again because
     * the intent already has it.
     */
    public void startActivityWithNavi(Intent intent, int requestCode) {
        attachNaviExtras(intent);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Skips attachNaviExtras, so the intent goes out without the navi extras.
     */
    public void startActivityResultRaw(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Writes naviActoin and CallingName on every call, replacing any values the caller set.
     * EntryType follows the rule below. The receiving screen reads all three back in
     * readNaviExtras.
     */
    private void attachNaviExtras(Intent intent) {
        if (intent == null) {
            return;
        }

        intent.putExtra("naviActoin", naviAction);

        // After disableEntryType, EntryType is not sent, so the receiver reads its default of 0. An
        // EntryType the caller put in the intent stays.
        if (passEntryType && !intent.hasExtra("EntryType")) {
            intent.putExtra("EntryType", entryType);
        }

        // The full class name. isSameCallingClass in the receiving screen compares only its last
        // dot segment.
        intent.putExtra("CallingName", this.getClass().getName());
    }

    protected boolean isPortraitMode() {
        return Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation;
    }

    /**
     * 0: Configuration.ORIENTATION_UNDEFINED;
     * 1: Configuration.ORIENTATION_PORTRAIT;
     * 2: Configuration.ORIENTATION_LANDSCAPE;
     * 3: Configuration.ORIENTATION_SQUARE;
     */
    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Resets naviAction to 0.
     */
    protected void resetNaviAction() {
        naviAction = 0;
    }

    protected boolean hasNaviAction() {
        return naviAction != 0;
    }

    /**
     * Hides the navigation bar only when AppFlags.recordingEnabled is set; otherwise it changes
     * nothing.
     */
    @SuppressLint("NewApi")
    public static void hideSystemUi(final Activity activity) {
        if (AppFlags.recordingEnabled) {
            activity.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public static void logDebug(String tag, String msg) {
        DebugHelper.logDebug(tag, msg);
    }

    /**
     * @return Shared instance of LocationService.
     */
    public static LocationService getAppSettings() {
        return LocationService.getInstance();
    }

    protected boolean isNonEmpty(String str) {
        return str != null && str.length() > 0;
    }

    protected boolean isNonEmptyList(ArrayList<? extends Object> list) {
        return isNotNull(list) && list.size() > 0;
    }

    /**
     * @return Whether not null.
     */
    public static boolean isNotNull(Object obj) {
        return obj != null;
    }


    /**
     * True only for entryType 1 to 4; 0, 5 and every other value give false.
     */
    public boolean isDownloadEntry() {
        switch (entryType) {
            case 1:
            case 2:
            case 3:
            case 4:
                return true;
        }
        return false;
    }

    public boolean isEntryTypeFive() {
        return entryType == 5;
    }

    public void enableEntryType() {
        passEntryType = true;
    }

    /**
     * Applies to the intents started after the call; entryType itself is kept, so isDownloadEntry
     * still answers from it.
     */
    public void disableEntryType() {
        passEntryType = false;
    }

    /**
     * Goes through the startActivity override, so the navi extras are attached.
     */
    protected void startActivityOf(Class<? extends Activity> act) {
        Intent dIntent = new Intent(this, act);
        startActivity(dIntent);
    }

    /**
     * toggleSoftInput with SHOW_FORCED brings the keyboard up, then showSoftInput asks for it on
     * searchText. Both calls use the InputMethodManager of the application context.
     */
    public void showKeyboard(EditText searchText) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        imm.showSoftInput(searchText, InputMethodManager.SHOW_FORCED);
    }


    /**
     * Uses the window token of searchText, so the field must be attached to a window for the
     * keyboard to close.
     */
    public void hideKeyboard(EditText searchText) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), 0);
    }

    /**
     * Starts from oContext, not from this screen, so the startActivity override applies only when
     * oContext is a BaseActivity. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the
     * target to the front and finishes the screens above it. layout_id is passed as a String.
     */
    @SuppressWarnings("rawtypes")
    public void launchWithLayout(Context oContext, Class targetCLS, String layout_id) {
        Intent intent = new Intent(oContext, targetCLS);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("layout_id", layout_id);
        oContext.startActivity(intent);
    }

    @SuppressWarnings("rawtypes")
    public void launchActivity(Context oContext, Class targetCLS) {
        Intent intent = new Intent(oContext, targetCLS);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        oContext.startActivity(intent);
    }

    /**
     * Validates whether related to the calling class through the passed class name.
     *
     * @param checkClass Class object tends to handle.
     * @return Result.
     */
    public boolean isSameCallingClass(Class<? extends Activity> checkClass) {

        // callingName is null when the starting intent had no CallingName extra, for example when
        // it was sent through startActivityResultRaw.
        if (callingName == null || checkClass == null) {
            return false;
        }

        // Only the last dot segment of callingName is compared. For "com.tortafen.ui.UIHome"
        // that gives "UIHome". Same-named classes in other packages also match. A nested class
        // name such as "Outer$Inner" never equals its simple name "Inner".
        String checkClassSimpleName = checkClass.getSimpleName();
        String[] splitedCallingNames = callingName.split("\\.");
        String callingActivtySimpleName = "";

        // A callingName made only of dots splits into an empty array, and then the compared name
        // stays empty.
        if (splitedCallingNames != null && splitedCallingNames.length > 0) {
            callingActivtySimpleName = splitedCallingNames[splitedCallingNames.length - 1];
        }

        boolean isTheSameClassName = callingActivtySimpleName.equals(checkClassSimpleName);

        StringBuilder logMsgBuilder = new StringBuilder();
        logMsgBuilder.append("isTheSameClassName:");
        logMsgBuilder.append(isTheSameClassName);
        logMsgBuilder.append("\n");
        logMsgBuilder.append("mCallingActivityFullName:");
        logMsgBuilder.append(callingName);
        logMsgBuilder.append("\n");
        logMsgBuilder.append("callingActivtySimpleName:");
        logMsgBuilder.append(callingActivtySimpleName);
        logMsgBuilder.append("\n");
        logMsgBuilder.append("checkClassSimpleName:");
        logMsgBuilder.append(checkClassSimpleName);
        DebugLog.logDebug(debugEnabled, logTag2, logMsgBuilder.toString());

        return isTheSameClassName;
    }


    // Helpers that subclasses and the screens outside this family call under these names.

    public static final boolean DEBUG = debugEnabled;

    /**
     * The last created screen of this family that is still open. onCreate sets it, and onDestroy
     * hands it to the newest remaining screen.
     */
    private static BaseActivity instance;

    /** The screens of this family that are created and not yet destroyed. */
    private static final ArrayList<BaseActivity> openActivities = new ArrayList<>();

    /**
     * This screen leaves the list before a new instance is chosen, so a destroyed screen is never
     * returned. Example: with A, B and C open and C as instance, destroying C makes B the
     * instance, while destroying B leaves C. The static list holds each screen until its onDestroy
     * runs.
     */
    @Override
    protected void onDestroy() {
        openActivities.remove(this);
        if (instance == this) {
            instance = openActivities.isEmpty() ? null : openActivities.get(openActivities.size() - 1);
        }
        super.onDestroy();
    }

    /**
     * Finishes the open screens of the given class; false when none was open.
     */
    public static boolean closeActivityOfClass(Class<? extends Activity> activityClass) {
        boolean closed = false;
        // The loop runs over a copy, so changes to openActivities during the loop do not affect
        // it. Only an exact class match is closed, not a subclass of activityClass, and a screen
        // that is already finishing is skipped and does not count.
        for (BaseActivity activity : new ArrayList<>(openActivities)) {
            if (activity.getClass() == activityClass && !activity.isFinishing()) {
                activity.finish();
                closed = true;
            }
        }
        return closed;
    }

    /**
     * The window, action bar and volume set-up of onCreate, for screens that do not extend this
     * class.
     */
    public static void setupActivity(Activity activity) {
        applyFullScreen(activity);
        setupActionBar(activity);
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Only the full-screen rule depends on orientation, so it alone is applied again.
     */
    public static void applyConfigurationChange(Activity activity) {
        applyFullScreen(activity);
    }

    public static boolean isValidResult(Object result) {
        return isNotNull(result);
    }

    /**
     * The open screen of this family created last; null when none is open.
     */
    public static BaseActivity getInstance() {
        return instance;
    }

    public static void applyScreenSettings(Activity activity) {
        setupActivity(activity);
    }

    /**
     * Unlike applyTheme(int), it always applies AppTheme. Like any setTheme call, it must come
     * before the activity sets its content view to take effect.
     */
    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    public static void printLog(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void log(String tag, String msg) {
        logDebug(tag, msg);
    }

    /**
     * Applies the full-screen rule and, when recording is enabled, hides the navigation bar.
     */
    protected void setupWindow() {
        applyFullScreen(this);
        hideSystemUi(this);
    }

    /**
     * The option menu flags (see OptionMenuHelper) under the names the subclasses set them by.
     */
    protected void setMenuItemId(int flags) {
        setMenuResId(flags);
    }

    protected void setOptionMenuId(int flags) {
        setMenuResId(flags);
    }

    protected void setOptionsMenuId(int flags) {
        setMenuResId(flags);
    }

    protected void setOptionMenuType(int flags) {
        setMenuResId(flags);
    }

    protected void setMenuType(int flags) {
        setMenuResId(flags);
    }

    protected void setMenuMode(int flags) {
        setMenuResId(flags);
    }

    protected void applyViewMode(int flags) {
        setMenuResId(flags);
    }

    protected void setMenuState(int flags) {
        setMenuResId(flags);
    }

    protected void setMenuFlags(int flags) {
        setMenuResId(flags);
    }

    protected void setOptions(int flags) {
        setMenuResId(flags);
    }

    protected void setupOptionsMenu(int flags) {
        setMenuResId(flags);
    }

    /**
     * ORs the flag into menuFlags and keeps the flags already set, while the setters above replace
     * all of them. Example: menuFlags 0b01 with flag 0b10 gives 0b11.
     */
    protected void addMenuItem(int flag) {
        setMenuResId(menuFlags | flag);
    }

    protected void addMenuFlag(int flag) {
        setMenuResId(menuFlags | flag);
    }

    /**
     * Only adds to the window's flags; nothing in this class clears flags set this way.
     */
    protected void setWindowFlags(int flags) {
        getWindow().addFlags(flags);
    }

    protected void applyWindowFlags(int flags) {
        getWindow().addFlags(flags);
    }

    /**
     * Analytics events: the category and the action's string resource, with an optional label.
     */
    public void logGaClick(String category, int actionResId) {
        AnalyticsHelper.logAnalyticsEvent(this, category, getString(actionResId), null);
    }

    /**
     * The item id is sent as the label text.
     */
    public void logMenuClick(String category, int actionResId, int itemId) {
        AnalyticsHelper.logAnalyticsEvent(this, category, getString(actionResId), String.valueOf(itemId));
    }

    public void logAnalyticsEvent(String category, int actionResId) {
        logGaClick(category, actionResId);
    }

    public void trackAction(String category, int actionResId) {
        logGaClick(category, actionResId);
    }

    public void sendGaEventNoLabel(String category, int actionResId) {
        logGaClick(category, actionResId);
    }

    /**
     * Sends the action text as given, with a null label.
     */
    public void trackActionText(String category, String action) {
        sendGaEvent(category, action);
    }

    public void trackEvent(String category, int actionResId) {
        logGaClick(category, actionResId);
    }

    /**
     * The overloads that take a label pass it through; the others send null.
     */
    public void trackEvent(String category, int actionResId, String label) {
        AnalyticsHelper.logAnalyticsEvent(this, category, getString(actionResId), label);
    }

    public void sendGaEvent(String category, int actionResId) {
        logGaClick(category, actionResId);
    }

    public void sendGaEvent(String category, int actionResId, String label) {
        trackEvent(category, actionResId, label);
    }

    public void sendGaActionWithLabel(String category, int actionResId, String label) {
        trackEvent(category, actionResId, label);
    }

    /**
     * Here the category is also a string resource, resolved before logging.
     */
    public void sendGaEvent(int categoryResId, int actionResId) {
        logGaClick(getString(categoryResId), actionResId);
    }

    public void sendGaEvent(int categoryResId, int actionResId, String label) {
        AnalyticsHelper.logAnalyticsEvent(this, getString(categoryResId), getString(actionResId), label);
    }

    /**
     * The long value goes to logEventWithValue, as in showAlertWithLong.
     */
    public void sendGaEvent(int categoryResId, int actionResId, String label, long value) {
        AnalyticsHelper.logEventWithValue(this, getString(categoryResId), getString(actionResId), label, value);
    }

    public void sendGaEvent(String category, String action) {
        AnalyticsHelper.logAnalyticsEvent(this, category, action, null);
    }

    public void sendGaEvent(String category, String action, String label) {
        AnalyticsHelper.logAnalyticsEvent(this, category, action, label);
    }

    protected void startPage(Class<? extends Activity> page) {
        startActivityOf(page);
    }

    public void launchForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void launchActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * A navi action is done once the user leaves this screen for another.
     */
    protected void prepareForLeaving() {
        resetNaviAction();
    }

    /**
     * The map restores its view mode when this screen hands it a navi action.
     */
    protected void enableMapViewFlagIfNeeded() {
        if (hasNaviAction()) {
            SettingEngine.enableMapViewFlag();
        }
    }

    /**
     * Resets the POI search only while a navi action is pending.
     */
    protected void enableNavigationFlagIfNeeded() {
        if (hasNaviAction()) {
            initNavi();
        }
    }

    // Which screen started this one, under the names the subclasses ask it by.
    public boolean isActivityInStack(Class<? extends Activity> checkClass) {
        // Compares only the screen that started this one, through isSameCallingClass; no task or
        // back stack is inspected.
        return isSameCallingClass(checkClass);
    }

    public boolean isActivityInTask(Class<? extends Activity> checkClass) {
        return isSameCallingClass(checkClass);
    }

    public boolean isInStack(Class<? extends Activity> checkClass) {
        return isSameCallingClass(checkClass);
    }

    public boolean isInBackStack(Class<? extends Activity> checkClass) {
        return isSameCallingClass(checkClass);
    }

    public boolean isFrom(Class<? extends Activity> checkClass) {
        return isSameCallingClass(checkClass);
    }

    public boolean isLaunchedFrom(Class<? extends Activity> checkClass) {
        return isSameCallingClass(checkClass);
    }

    public boolean isCalledFrom(Class<? extends Activity> checkClass) {
        return isSameCallingClass(checkClass);
    }

    protected boolean isPortrait() {
        return isPortraitMode();
    }

    public void showSoftInput(EditText editText) {
        showKeyboard(editText);
    }

    public void hideSoftInput(EditText editText) {
        hideKeyboard(editText);
    }

    // The value checks of this class under the names the subclasses use.
    protected boolean hasText(String str) {
        return isNonEmpty(str);
    }

    protected boolean isNotEmpty(String str) {
        return isNonEmpty(str);
    }

    protected boolean isPresent(String str) {
        return isNonEmpty(str);
    }

    protected boolean isValid(String str) {
        return isNonEmpty(str);
    }

    /**
     * Overloads are picked at compile time: a String argument picks isValid(String), which also
     * rejects an empty string, and any other object only has to be non-null.
     */
    protected boolean isValid(Object obj) {
        return isNotNull(obj);
    }

    protected boolean hasItems(ArrayList<? extends Object> list) {
        return isNonEmptyList(list);
    }

    protected boolean hasEntries(ArrayList<? extends Object> list) {
        return isNonEmptyList(list);
    }

}
