/*
 * Base of the settings screens. After BaseActivity's onCreate, it applies the full-screen rule
 * again, sets default preferences and registers this screen as a listener of
 * NaviSettings.settingsPrefs, sets up the action bar again, and runs openDemo. openDemo calls
 * seven empty hooks through which pages show their current values. The analytics page name is
 * always the class's canonical name.
 */
package com.tortafen.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.tortafen.utility.AnalyticsHelper;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviSettings;

public abstract class BaseSettingsActivity extends BaseActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    protected static final boolean debugFlag = DebugHelper.isDebugEnabled();

    public final String layoutIdKey = "layout_id";
    /**
     * Final and null, so getPageName always returns the canonical class name.
     */
    public final String pageNameOverride = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyFullScreen(this);
        // onInitExtra is empty here, so this call does nothing unless a subclass overrides it. A
        // subclass override then runs twice, once inside super.onCreate and once here.
        onInitExtra(getIntent().getExtras());
        // Registration comes after all BaseActivity hooks, so preference changes made during those
        // hooks are not delivered to this listener.
        selectSystemMode();

        initActionBar();

        openDemo();
    }

    @Override
    public String getPageName() {
        if (pageNameOverride == null) {
            return this.getClass().getCanonicalName();
        }
        return pageNameOverride;
    }

    /**
     * @param str    Specific title/label.
     * @param comStr String resources.
     */
    @Override
    public void showAlertByResId(String str, int comStr) {
        AnalyticsHelper.logAnalyticsEvent(this, str, getString(comStr), null);
    }

    @Override
    public void showAlertWithTitle(String titleType, int messagesId, String custom_dimension) {
        AnalyticsHelper.logAnalyticsEvent(this, titleType, getString(messagesId), custom_dimension);
    }

    @Override
    public void launchActivity(Context oContext, Class targetCLS) {
        Intent intent = new Intent(oContext, targetCLS);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        oContext.startActivity(intent);
    }

    public void initActionBar() {
        setupActionBar(this);
    }

    /**
     * Defaults are set on the default SharedPreferences, but the listener is registered on
     * NaviSettings.settingsPrefs, not on the preferences passed in.
     */
    private void selectSystemMode() {
        NaviSettings.initDefaultPrefs(PreferenceManager.getDefaultSharedPreferences(this));
        NaviSettings.settingsPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empty on purpose, so settings screens read no extras through this hook.
     */
    @Override
    public void onInitExtra(Bundle extras) {
    }

    /**
     * Applies the landscape full-screen rule again when the orientation changes without a restart.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyFullScreen(this);
    }

    /**
     * Shows the settings' current values, through the hooks the pages name for it.
     */
    public void openDemo() {
        onPreload();
        initData();
        onInitData();
        loadSettings();
        syncSwitchStates();
        refresh();
        refreshValues();
    }

    public void onPreload() {
    }

    public void initData() {
    }

    public void onInitData() {
    }

    public void loadSettings() {
    }

    public void syncSwitchStates() {
    }

    public void refresh() {
    }

    public void refreshValues() {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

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
}
