/*
 * Gate screen that checks the network and then, depending on the type code from NaviTypeHelper,
 * either opens the map view directly or first runs a registration check. Without a network, or
 * after a failed check, a dialog leads back to the home screen. Registration types run
 * SoftMobileAuthTask: its listener's onStart shows the remaining days, and onStop shows the
 * connect-fail dialog. The dialog buttons run homeCallback (openHome) or verifyCallback
 * (openAuth).
 */
package com.tortafen.ui.navi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.info.BasePoiInfoActivity;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.ClassLoaderUtil;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.StateListener;
import com.tortafen.utility.auther.AuthManager;
import com.tortafen.utility.auther.SoftMobileAuthTask;

import java.util.concurrent.Executors;

/**
 * 嘗試開啟 Route Activity ，如果不被授權就直接回主頁
 */
public class UIVerifyNaviPermission extends BasePoiInfoActivity {

	protected static String TAG = "UIVerifyNaviPermisson";

    private boolean simulateMode;
    private int routeMode;
    /** The class name of a home screen that replaces UIHome; null keeps UIHome. */
    private String homeClassName;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMenuItemId(0);

		// openAuth later passes on the simulateMode and routeMode read in readIntentExtras.
		checkPermission();
	}

    @Override
    public int getLayoutId() {
        return R.layout.verify_navi_permisson;
    }

    @Override
    public void bindListeners() {

    }

    @Override
    protected void onInitComplete() {

    }

    @Override
    public void readIntentExtras(Bundle extras) {
        super.readIntentExtras(extras);
        // The keys match createIntent. Absent keys read as false and 0.
        simulateMode = extras.getBoolean("SimulateMode");
        routeMode = extras.getInt("CurrentRouteMode");

    }

    public static Intent createIntent (Context context,
                                       Class<? extends Activity> clazz,
                                       boolean simulateMode,
                                       int mode) {
        // clazz is the activity to start, not necessarily this one.
        Intent intent = new Intent(context, clazz);
        intent.putExtra("SimulateMode", simulateMode);
        intent.putExtra("CurrentRouteMode", mode);
        return intent;
    }

	private void checkPermission() {
        // 註冊/授權 確認， 須在檢查網路之後

        if (!AppUtils.checkNetwork(this)) {
            showConnectFailDialog();
            return;
        }

        int navType = NaviTypeHelper.getNaviType(this);
        // A type code not listed here does nothing, and this screen stays open.
        switch (navType) {
            // 以下不需要註冊
            case 0:
            case 10:
            case 50:
            case 60:
            case 90:
            case 120:
                openAuth();
                break;

            // 以下需要註冊，註冊前需要 Internet
            case 20:
            case 220:
            case 1002:
            case 1013:
                verifyAuth(this);
                break;
        }
	}

    private void showConnectFailDialog() {
        // 1002 and 1013 share one message and 20 has its own. Every other type, including the
        // types that need no registration, gets the register-fail text.
        int navType = NaviTypeHelper.getNaviType(this);
        int dialogText;
        switch (navType) {
            case 1002:
            case 1013:
                dialogText = R.string.dlg_msg_n5_connect_fail;
                break;

            case 20:
                dialogText = R.string.dlg_msg_connect_fail;
                break;

            default:
                dialogText = R.string.dlg_msg_register_fail;
                break;
        }

        showAlert(getString(R.string.dlg_title_connect_fail),
                getString(dialogText),
                homeCallback, homeCallback);
    }

    /**
     * 打開首頁
     */
    private void openHome() {
        // A non-null homeClassName is loaded by name through ClassLoaderUtil in place of UIHome.
        Class<?> homeClass = (homeClassName ==null) ? UIHome.class : ClassLoaderUtil.loadClass(homeClassName);
        Intent intent = new Intent(this, homeClass);
        // CLEAR_TOP returns to an existing home instance and finishes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        RouteActivity.withSkipTimer(intent);
        startActivity(intent);
    }

    /**
     * 打開/維持 MapView
     */
    private void openAuth() {
        AuthManager.startMapView(this, simulateMode, routeMode);
    }

    private void showAlert(String title, String msg,
                           final Callback onYesCallback,
                           final Callback onCancelCallback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Back presses and outside touches don't dismiss the dialog, so the positive button is the
        // usual way on.
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setTitle(title);

        builder.setPositiveButton(R.string.dlg_btn_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onYesCallback != null)
                            onYesCallback.run();
                    }
                });

        builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCancelCallback != null)
                    onCancelCallback.run();
            }
        });

        builder.show();
    }

    public void verifyAuth(Context context) {
        StateListener listener = createAuthCallback();
        // The task runs on a new cached thread pool with an empty string argument. Its result
        // comes back only through the listener.
        new SoftMobileAuthTask(context, listener, true)
                .executeOnExecutor(Executors.newCachedThreadPool(), "");
    }

    private StateListener createAuthCallback() {
        return new StateListener() {
            @Override
            public void onStart() {
                int daysRemaining = AuthManager.getRemainingDaysFromPrefs(UIVerifyNaviPermission.this);
                showRemainingDays(daysRemaining);
            }

            @Override
            public void onStop() {
                showConnectFailDialog();
            }
        };
    }

    private void showRemainingDays(int remaining) {

        // More than 30 days shows the welcome text with the count, 1 to 30 the thanks text with
        // the count, and 0 or less the overdue text. For example, 45 days means confirm opens the
        // map view, while 0 means confirm goes home. Together the three branches cover every int.
        if (remaining > 30) {
            showAlert(getString(R.string.dlg_title_welcome_for_use),
                    getString(AuthManager.AuthMessages.getRegisterSuccessMessage(this), remaining),
                    verifyCallback, verifyCallback);

        } else if (remaining > 0 && remaining <= 30) {
            showAlert(getString(R.string.dlg_title_thanks_for_use),
                    getString(AuthManager.AuthMessages.getRemainLessThan30Message(this), remaining),
                    verifyCallback, verifyCallback);

        } else if (remaining <= 0) {

            showAlert(getString(R.string.dlg_title_thanks_for_use),
                    getString(AuthManager.AuthMessages.getOverdueMessage(this)),
                    homeCallback, homeCallback);
        }
    }

    @Override
    protected void prepareRoute() {
        // Do nothing
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /***********************************
     *  以下只是為了提供 Callback 處理
     *********************************/

    public interface Callback { void run(); }

    /**
     * Dialog actions: homeCallback goes to the home screen, and verifyCallback opens or keeps the
     * map view through AuthManager.
     */
    Callback homeCallback = new Callback() {
        @Override public void run() { openHome(); }
    };

    Callback verifyCallback = new Callback() {
        @Override
        public void run() { openAuth(); }
    };
}
