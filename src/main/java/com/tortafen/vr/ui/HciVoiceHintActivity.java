/*
 * Shows one voice hint, whose title and message come from VrTtsUtils.buildTtsResult for a hint
 * type and two text parts, and then voices it through VoicePrompts. readIntentExtras stores the
 * extras and calls showHint at once. When the hint's speech finishes, handleTtsResult first checks
 * the shared VoiceResources.RetryCounter, and at two or more it resets the counter and closes
 * voice recognition. Otherwise the hint type decides whether a failure is counted, the counter is
 * reset, or the screen just finishes. Recognition results and service readiness are ignored here.
 */
package com.tortafen.vr.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortafen.voice.VoiceResources;
import com.tortafen.voice.VrTtsUtils;
import com.tortafen.n5.ui.vr.HintInfo;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.DebugHelper;
import com.tortafen.vr.VoicePrompts;

public class HciVoiceHintActivity extends HciVoiceBaseActivity {
    int bundleType;
    /**
     * True when this hint should count as a failed recognition, which countRecognitionFailure adds
     * to the shared counter.
     */
    boolean recogFailed;
    String part1;
    String part2;

    /**
     * Only the type and the failure flag are set here. Unless a caller adds "bundle_part1" and
     * "bundle_part2", readIntentExtras falls back to empty strings for both parts.
     */
    public static Intent createIntent(Context context, int bundleType,
                                      boolean recordFailed) {
        Intent intent = new Intent();
        intent.setClass(context, HciVoiceHintActivity.class);
        intent.putExtra("bundle_type", bundleType);
        intent.putExtra("BUNDLE_ADD_RECOGZINE_FAIL_COUNT", recordFailed);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void readIntentExtras(Bundle extras) {
        super.readIntentExtras(extras);
        if (extras != null) {
            bundleType = extras.getInt("bundle_type");
            recogFailed = extras.getBoolean("BUNDLE_ADD_RECOGZINE_FAIL_COUNT");
            part1 = extras.getString("bundle_part1", "");
            part2 = extras.getString("bundle_part2", "");
            showHint();
        }
    }

    /**
     * Writes into hintTitleView and hintMessageView from the base class, so those views must
     * already exist when the extras are read.
     */
    private void showHint() {
        HintInfo hintInfo = VrTtsUtils.buildTtsResult(this, bundleType, part1, part2);
        hintTitleView.setText(hintInfo.getTitle());
        hintMessageView.setText(hintInfo.getMessage());

        VoicePrompts.showUiPrompt(this, hintInfo);
    }

    /**
     * Increments the shared counter only when this hint was started with the failure flag.
     */
    public void countRecognitionFailure() {
        if (recogFailed)
            VoiceResources.RetryCounter.increment();
    }

    @Override
    void handleTtsResult(int event, String result) {
        DebugHelper.logDebug("HciVoiceHintActivity", "count:" + VoiceResources.RetryCounter.getCount());

        // The counter check runs before the per-type switch. For example, once two failures are
        // counted, the next finished hint closes voice recognition instead of taking its type's
        // branch.
        if (VoiceResources.RetryCounter.isAtLeastTwo()) {
            VoiceResources.RetryCounter.reset();
            closeVr();
            finish();
        } else {
            // Types not listed in this switch leave the activity open after the speech ends.
            switch (bundleType) {
                case 0:
                    finish();
                    break;
                case 8:
                    finish();
                    break;
                case 11:
                    finish();
                    break;
                case 1:
                    // Type 1 counts a failure before finishing, so repeated failures can reach the
                    // two-count threshold on a later hint.
                    countRecognitionFailure();
                    finish();
                    break;

                case 5: {
                    // Type 5 clears the failure count, so earlier failures no longer push later
                    // hints toward closing.
                    VoiceResources.RetryCounter.reset();
                    finish();
                    break;
                }
            }
        }

    }

    @Override
    void handleRecognitionResult(String result, boolean isLocalCmd) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.vr_hint;
    }

    @Override
    void onServiceReady() {

    }

    @Override
    int getTitleResId() {
        return R.string.vr_hint_title;
    }

    @Override
    int getSummaryResId() {
        return R.string.vr_hint_content;
    }
}
