/*
 * Lets the user choose by voice or by button whether the target point becomes a replaced
 * destination, a new destination or an earlier stop. On resume, the recognizer and TTS are created
 * once, commands are registered for the route's target state, and a prompt plays. Each recognition
 * result is either played back as a hint or dispatched at once. When a prompt finishes,
 * onMessageHandled dispatches the stored voiceStatus or restarts recognition, based on playMode.
 * Spoken commands 80, 67 and 56/66/81 end as clicks on the three buttons, which change the route
 * and start route computation.
 */
package com.tortafen.n5.ui.vr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.tortafen.model.TargetPoint;
import com.tortafen.voice.VoiceResources;
import com.tortafen.voice.VrPrompts;
import com.tortafen.naviking.std.R;
import com.tortafen.navi.RouteEndpoints;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugHelper;

import java.util.ArrayList;

/**
 * Voice screen to replace, extend or insert the destination
 */
public class UiVoiceSelect extends BaseVoiceControlActivity {

	private Button extendButton;
	private Button replaceButton;
	private Button insertButton;
	/**
	 * Read from the intent extras and returned by getRouteItem, so each button hands this same
	 * point to the navi manager.
	 */
	TargetPoint targetPoint;

	@Override
	public int getPlayingStringRes() {
		return R.string.vr_dest_setting;
	}

	@Override
	public int getRecordingStringRes() {
		return R.string.vr_dest_setting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		startVoiceSession();
	}

	/**
	 * Creates the recognizer and TTS, then registers the commands
	 * for the current route state.
	 */
	public void startVoiceSession(){
		// Only runs while vrSdk is null, so later resumes reuse the session. A failed recognizer
		// or TTS returns before any command is registered or prompt played.
		if(vrSdk == null){
			setVoiceState(BaseVoiceActivity.VoiceState.SW_GROUP_VR_PLAYING);

			handler = new BaseVoiceActivity.VrSdkHandler();
			createVrSdk(handler);

			if(vrSdk.createRecognizer() != 0){
				Log.v("VRUtils", "Create recognizer fail.");
				return ;
			}

			if(vrSdk.createPlay() !=0){
				Log.v("VRUtils", "Create TTS fail.");
				return ;
			}

            //add custom commands
            RouteEndpoints.TargetState state = this.getNaviManager().getState();
			// DEST_ONLY registers extend, insert and replace. FULL registers only the replace-only
			// words (81) and hides the extend and insert buttons. Any other state registers
			// nothing and plays no prompt.
			switch(state){
				case DEST_ONLY:
						addDestOnlyCommands();
						playReplaceDest();
					break;

				case FULL:
						addFullCommands();
						playReplaceDestFull();
						// config button display
						extendButton.setVisibility(View.GONE);
						insertButton.setVisibility(View.GONE);
					break;

				default:
					break;
			}
		}
	}

	/*
	 * VR Recognizer Result Handlers
	 */

	@Override
	public void onRecognitionMessage(Message msg) {
		if (isButtonPressed("onRecognitionEnd"))
			return;

		try
		{
			// 取得語音結果資訊
			Integer[] nBestValue = new Integer[3];
            // The command id comes back in nBestValue[1]; a null list means nothing was
            // recognized, and the timeout hint is played.
            ArrayList<String> nBestRear = vrSdk.getNBest(msg.arg1, 1, nBestValue);
            // Set before any prompt, so that when the hint finishes, onMessageHandled takes its
            // 301 branch and dispatches voiceStatus.
            playMode = 301;
			if (nBestRear == null) {
				showHintTimeout();
			}
			else {
				int type = nBestValue[1];
                logRecognizerResult(type, nBestRear);
                // Hint types keep their id here for later. For example, 67 plays the midpoint
                // hint; when it ends, onMessageHandled calls dispatchCommand(67), which clicks
                // insertButton.
                voiceStatus = type;

				switch (type) {
                    case 52:
                        playCloseHintAgain();
                        break;
                    case 56:
                    case 66:
                    case 67:
                    case 80:
                    case 81:
                        if(type == 67){
                            playMidPointHint();
                        }else if(type == 80){
                            playExtendHint();
                        }else if(type == 66 || type == 81 || type == 56)
                            playReplaceHint();
                        break;
					default:
						// Other ids run at once; dispatchCommand clears voiceStatus first, so the
						// 301 branch does not run them a second time.
						dispatchCommand(type);
						break;
				}
			}
		}
		catch (NullPointerException npe) {
			// A null pointer anywhere in handling returns the screen to the idle hint instead of
			// ending the activity.
			showHintIdle();
			npe.printStackTrace();
		}
	}

    void playReplaceDest() {
        playPrompt(true,
                getString(R.string.vr_speak_replace_dest),
                VrPrompts.replaceDestPrompts[0]);
    }

    /**
     * Same text as playReplaceDest but with the FULL-state audio prompts.
     */
    void playReplaceDestFull() {
        playPrompt(true,
                getString(R.string.vr_speak_replace_dest),
                VrPrompts.replaceDestFullPrompts[0]);
    }

    /**
     * The three hints speak the first word of their command list, with audio chosen from the
     * matching prompt list.
     */
    void playReplaceHint() {
        playPrompt(false,
                VoiceResources.naviReplaceWords[0],
                VrPrompts.getPromptPath(this, VrPrompts.replacePrompts));
    }

    void playExtendHint() {
        playPrompt(false,
                VoiceResources.naviExtendWords[0],
                VrPrompts.getPromptPath(this, VrPrompts.extendPrompts));
    }

    void playMidPointHint() {
        playPrompt(false,
                VoiceResources.naviMidPointWords[0],
                VrPrompts.getPromptPath(this, VrPrompts.midPointPrompts));
    }

    void logRecognizerResult (int type, ArrayList<String> nBestRear) {
        if (DebugHelper.isDebugEnabled() || DebugHelper.hasVrLog(this)) {
            String result = nBestRear.get(0);
            // Only the first 10 characters are shown, so a 25-character result is cut to 10 before
            // the type is appended.
            AppUtils.showToast(this,  "Recognizer Result:" +
                    result.substring(0, Math.min(10, result.length())) + "type=" + type);
        }
    }

	@Override
	public void onMessageHandled(Message msg) {
		switch (playMode) {
		case 301:
			// 58 is the only id that closes the screen, and only after the prompt has finished.
			if (voiceStatus == 58) {
				voiceStatus = -1;
				finish();
			}
			else {
				if (voiceStatus != -1) {
					dispatchCommand(voiceStatus);
				}
			}
			break;

		case 303:
		case 304:
			// Prompt modes 303 and 304 restart listening when their playback ends, if the
			// recognizer still exists.
			if (vrSdk != null) {
				vrSdk.startRecog(2);
			}
			break;

			default:
				break;
		}
	}

	/*
	 * 更新語音指令
	 */

	private void addDestOnlyCommands() {
		// The ids registered here are the values that onRecognitionMessage and dispatchCommand
		// switch on, so the word lists and the switch cases must change together.
		addCommands(vrSdk, VoiceResources.homeWords, 51);
		addCommands(vrSdk, VoiceResources.reinputWords, 63);
		addCommands(vrSdk, VoiceResources.closeWords, 52);
		addCommands(vrSdk, VoiceResources.jokeWords, 58);
		addCommands(vrSdk, VoiceResources.naviExtendWords, 80);
        addCommands(vrSdk, VoiceResources.naviMidPointWords, 67);
        addCommands(vrSdk, VoiceResources.naviReplaceWords, 66);
		addCommands(vrSdk, VoiceResources.backToNaviWords, 55);
	}

	private void addFullCommands(){
		addCommands(vrSdk, VoiceResources.homeWords, 51);
		addCommands(vrSdk, VoiceResources.reinputWords, 63);
		addCommands(vrSdk, VoiceResources.closeWords, 52);
		addCommands(vrSdk, VoiceResources.jokeWords, 58);
		addCommands(vrSdk, VoiceResources.naviReplaceOnlyWords, 81);
		addCommands(vrSdk, VoiceResources.backToNaviWords, 55);
	}

	/*
	 * 處理語音指令
	 */

	private void dispatchCommand(int status) {
		// Cleared first so that a finishing prompt does not dispatch again. Case 58 puts it back,
		// so onMessageHandled then finishes the screen.
		voiceStatus = -1;

		switch (status) {
            case 51:
				goHome();
				break;
            case 52:
				restartActivity();
				break;
            case 63:
            case 68:
				startVoiceMain(this);
                break;
            case 58:
                voiceStatus = 58;
                break;
            case 55:
				startMapView();
				break;
			case 53:
				checkHomeAndNavigate();
				break;
            case 70:
				checkOfficeAndNavigate();
				break;
            case 80:
                extendButton.performClick();
                break;
            case 67:
                insertButton.performClick();
                break;
            case 56:
            case 66:
            case 81:
                replaceButton.performClick();
                break;
			default:
				break;
		}
	}

	/*
	 * 實作基礎方法
	 */

	@Override
	public TargetPoint getRouteItem() {
		return targetPoint;
	}

	@Override
	public void readIntentExtras(Bundle extras) {
		if (extras == null)
			return;

		VoiceResources.ValueHolder.setValue(extras.getInt("BUNDLE_VOICE_ENTRY_PAGE"));

        // A missing key leaves targetPoint null, and the buttons then pass null to the navi
        // manager.
        targetPoint = (TargetPoint) extras.get("bundle_target_point");
	}

	@Override
	public void initViews() {
		super.initViews();

		extendButton = (Button) findViewById(R.id.btn_extend);
		replaceButton = (Button) findViewById(R.id.btn_replace);
		insertButton = (Button) findViewById(R.id.btn_insert);
	}

	/*
	 * 變數和參數的存取
	 */

	public static Intent createIntent(Activity activity, TargetPoint targetPoint) {
		// Carries the target point and the current entry-page value, which readIntentExtras on the
		// new screen reads back.
		Intent intent = new Intent(activity, UiVoiceSelect.class);
		intent.putExtra("bundle_target_point", targetPoint);
		intent.putExtra("BUNDLE_VOICE_ENTRY_PAGE",
                VoiceResources.ValueHolder.getValue());
		return intent;
	}

	/*
	 * UI設定和事件處理
	 */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The layout is rebuilt, so the views must be found and the listeners bound again before
		// the saved voice state is reapplied.
		setContentView(R.layout.vr_select);
		initViews();
		bindListeners();

		setVoiceState(currentState);
	}

	@Override
	public void bindListeners() {
		extendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 extendButton.setTextColor(
				        getResources().getColor(R.color.text_highlight));

				// The extend button calls replaceDest. buttonPressed is set before the route task
				// starts, so voice handling can tell that a button was used.
				getNaviManager().replaceDest(getRouteItem());
				buttonPressed = true;
				startRouteTask();
			}
		});

		replaceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                replaceButton.setTextColor(
                        getResources().getColor(R.color.text_highlight));

				// The replace button calls setDest with the same target point.
				getNaviManager().setDest(getRouteItem());
				buttonPressed = true;
				startRouteTask();
			}
		});

		insertButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
               insertButton.setTextColor(
                        getResources().getColor(R.color.text_highlight));

				// The insert button calls setPrevDest, placing the point before the current
				// destination.
				getNaviManager().setPrevDest(getRouteItem());
				buttonPressed = true;
				startRouteTask();
			}
		});
	}

	/*
	 * 實作基礎方法
	 */

	@Override
	public int getLayoutId() {
		return R.layout.vr_select;
	}


}
