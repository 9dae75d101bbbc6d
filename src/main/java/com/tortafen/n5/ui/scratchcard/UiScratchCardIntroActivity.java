/*
 * Introduces the scratch card flow and routes to the right next screen. When the device is already
 * registered, onCreate switches to the renew title and shows the renew dialog, whose second button
 * closes this screen. The menu item then opens the renew screen for a registered device and the
 * input screen otherwise. Registration is checked again at tap time.
 */
package com.tortafen.n5.ui.scratchcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.tortafen.n5.scratchcard.LicenseChecker2;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.DialogUtils;

public class UiScratchCardIntroActivity extends BaseActivity {

    // region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addMenuItem(8388608);
        checkRenew();
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_scratch_card_intro;
    }

    @Override
    public void setListeners() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Same id as the menu item added in onCreate.
        if (item.getItemId() == 8388608) {
            openNextScreen();
        }
        return true;
    }
    // endregion

    //region Scratch Card Functions
    boolean needsRenew() {
        // True whenever LicenseChecker2 reports the device as registered.
        return !LicenseChecker2.isUnregistered(this);
    }

    private void checkRenew() {
        if (needsRenew()) {
            setTitle(R.string.scratch_card_renew_title);
            showRenewDialog();
        }
    }

    private void showRenewDialog() {
        // The first listener only dismisses, leaving the user on this screen; the second also
        // finishes the activity.
        DialogUtils.createScratchCardRenewDialog(this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    public void openNextScreen() {
        if (needsRenew()) {
            Intent intent = new Intent(this, UiScratchCardRenewActivity.class);
            startActivity(intent);

        } else {
            Intent intent = new Intent(this, UiScratchCardInputActivity.class);
            startActivity(intent);
        }

    }
    // endregion
}
