/*
 * Registration screen that shows the device identifier, takes a serial number, checks it with the
 * server and stores the resulting credentials. The navi type read at setup picks the confirm
 * handler: type 0 runs RegisterAuthTask, type 1000 runs SerialAuthTask, and any other type only
 * shows a debug toast. Each task queries the server in the background for one or two device
 * identifiers and checks the returned six-character number locally. On success it saves
 * credentials, on failure it uploads tracking data, and back on the UI thread it either opens the
 * declare screen or shows an error built from the server's number. Attempt counters in the checker
 * classes block further tries, and twenty logo taps make a successful registration also write the
 * serial to a file that later prefills the input.
 */
package com.tortafen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.json.WebAgent;
import com.tortafen.model.ResultResponse;
import com.tortafen.request.SerialRequest;
import com.tortafen.model.response.member.MemberDeviceResponse;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.AppUtils;
import com.tortafen.utility.DebugLog;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DialogUtils;
import com.tortafen.utility.NaviKingTrackingUploader;
import com.tortafen.utility.NaviSettings;
import com.tortafen.utility.NaviTypeHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.auther.AuthManager;
import com.tortafen.utility.auther.LicenseHelper;
import com.tortafen.utility.auther.OfficialN5Checker;
import com.tortafen.utility.encrypt.CryptoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.Executors;

public class UIRegisterRemind extends Activity{

	private final String tag = "UIRegisterRemind";
	
	/**
	 * Bound in initComponent, which runs again after every configuration change, so these always
	 * point at the current layout's views.
	 */
	EditText serialEdit;
	Button confirmButton;
	Button leaveButton;
	ImageView logoImage;
	TextView imeiText;
	
	/**
	 * initComponent must run first because makeActionUI, setValue and initEditText all use the
	 * bound views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_register_remind);
		BaseActivity.setupActivity(this);
		
		initComponent();
		makeActionUI();
		setValue();
		initEditText();
	}

	/**
	 * Reads only the first line of the register file, base64-decodes it and prefills the serial
	 * field; a missing file lands in the FileNotFoundException catch and leaves the field empty.
	 */
	private void initEditText() {
		
		File fileRegisterDir = getRegisterDir();
		try {
			BufferedReader buffer = new BufferedReader(new FileReader(fileRegisterDir));
			String temp = buffer.readLine();
			if (DeviceUtils.isValidString(temp)) {
				String decode = CryptoUtil.base64Decode(temp);
				serialEdit.setText(decode);
			}
			
			buffer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

	public void initComponent() {

		serialEdit = (EditText) findViewById(R.id.editText);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		leaveButton = (Button) findViewById(R.id.btnLeave);
		logoImage = (ImageView) findViewById(R.id.imageView_logo);
		imeiText = (TextView) findViewById(R.id.imei);
	}
	
	void setValue() {
		imeiText.setText(getSerialNumberForDisplay());
	}
	
	/**
	 * With a SIM change reported, shows both sorted SIM ids as "[first,second]"; otherwise shows
	 * the id from getDeviceId3.
	 */
	String getSerialNumberForDisplay() {
		String imei = "";
		if (DeviceUtils.isSimChanged(this)) {
			String[] simIds = DeviceUtils.getSortedSimIds(this);
			imei = "[" + simIds[0] + "," + simIds[1] + "]";
		} else {
			imei = DeviceUtils.getDeviceId3(this);
		}
		return imei;
	}
	
	/**
	 * In the SIM-changed case the bracketed string is never empty and never equals the fixed value
	 * below, so only the getDeviceId3 branch can make this return true.
	 */
	boolean hasNoSerialId() {
		String serialNumber = getSerialNumberForDisplay();
		
		if (null == serialNumber || serialNumber.length() == 0 || serialNumber.equals("02000000000000"))
			return true;
		
		return false;
	}
	
	/**
	 * Each logo tap raises clickCount; from the twentieth tap on, every tap shows the toast, and
	 * the count survives configuration changes because the field is not reset.
	 */
	public void makeActionUI() {

		initConfirmButtonListener();
		
		leaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				killApplication();
			}
		});

		logoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCount++;
				if (isForgeModeOpen()) {
					DeviceUtils.showToastRes(UIRegisterRemind.this, R.string.open_serial_number_mode);
				}
			}
		});
	}

	/**
	 * The listener is chosen once per setup; a navi type of 5, for example, falls to default and
	 * the confirm button only shows the debug toast.
	 */
	private void initConfirmButtonListener() {
		int naviType = NaviTypeHelper.getNaviType(this);
		
		switch (naviType) {
		case 0:
			confirmButton.setOnClickListener(confirmListener);
			break;
		case 1000:
			confirmButton.setOnClickListener(serialConfirmListener);
			break;
		default:
			confirmButton.setOnClickListener(unsupportedVersionListener);
		}
		
	}

	private boolean isForgeModeOpen() {
		return (clickCount >= 20);
	}

	private int clickCount = 0; 
	
	/**
	 * Checks run in order: attempt limit, missing device id, then connectivity. A locally rejected
	 * serial counts an attempt here, and an accepted one counts in the task's onPreExecute, so
	 * each confirmed try counts once either way.
	 */
	View.OnClickListener confirmListener = new View.OnClickListener() {

		public void onClick(View v) {
			boolean isConnected = DeviceUtils.isNetworkConnected(UIRegisterRemind.this);
			if (AuthManager.SerialAuthChecker.isAttemptLimitReached()) {
				showExceededDialog();
			} else if (hasNoSerialId()) {
				showUnknownDeviceDialog();
			} else if (isConnected) {
				String serial = getSerialNumberInput();
				if (AuthManager.AuthVerifier.isValidSerial(serial)) {
					new RegisterAuthTask(serial).execute();
				} else {
					AuthManager.SerialAuthChecker.increaseAttemptCount();
					showFailDialog();
				}
			} else {
				AppUtils.showToastResource(UIRegisterRemind.this, R.string.not_connect_internet);
			}
		}
	};	
	
	/**
	 * Only input of exactly eight characters reaches the server, with the stripped form passed as
	 * the verify code. The task runs on a cached thread pool created for this click rather than on
	 * the default serial executor.
	 */
	View.OnClickListener serialConfirmListener = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			boolean isConnected = DeviceUtils.isNetworkConnected(UIRegisterRemind.this);
			if (OfficialN5Checker.SerialInputChecker.isReachLimit()) {
				showExceededDialog();
			} else if (hasNoSerialId()) {
				showUnknownDeviceDialog();
			} else if (isConnected) {
				String serialNumber = getSerialNumberInput();
				String authNumber = OfficialN5Checker.SerialInputChecker.stripCheckLetters(serialNumber);
				if (serialNumber.length() == 8) {
					new SerialAuthTask(serialNumber, authNumber)
							.executeOnExecutor(Executors.newCachedThreadPool());
				} else {
					OfficialN5Checker.SerialInputChecker.recordFailCount();
					showFailDialog();
				}
			} else {
				AppUtils.showToastResource(UIRegisterRemind.this, R.string.not_connect_internet);
			}
		}
	};

	View.OnClickListener unsupportedVersionListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			DebugLog.toastDebugText(UIRegisterRemind.this, true, "未定義的版本");
		}
	};
	
	/**
	 * Returns the raw text without trimming, so "12345678 " with a trailing space is nine
	 * characters and fails the length-8 check.
	 */
	protected String getSerialNumberInput() {
		return serialEdit.getEditableText().toString();
	}

	public void killApplication() {
		DeviceUtils.exitApplication();
	}

	/**
	 * The dialog's listener does nothing, so its button only closes the dialog and the user stays
	 * on this screen.
	 */
	public void showUnknownDeviceDialog() {
		AlertDialog dialog = DialogUtils.createUnknownDeviceIdDialog(this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}
	
	public void showExceededDialog() {
		AlertDialog dialog = DialogUtils.createOutOfTryCountDialog(this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						killApplication();
					}
				}).create();
		dialog.show();
	}
	
	/**
	 * The serialNumber field holds the typed serial, and verifyCode holds its stripped form from
	 * serialConfirmListener.
	 */
	class SerialAuthTask extends AsyncTask<Object, Object, String> {

		ProgressDialog progressDialog;
		String serialNumber;
		String verifyCode;
		
		public SerialAuthTask(String serialNumber, String verifyCode) {
			super();
			this.serialNumber = serialNumber;
			this.verifyCode = verifyCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
			// Counted before the request starts, so the attempt counts even if the network call
			// fails.
			AuthManager.SerialAuthChecker.increaseAttemptCount();
		}

		@Override
		protected String doInBackground(Object... params) {
			String imeiCode;
			String checkDeviceActiveResult;

			boolean isSimChanged = DeviceUtils.isSimChanged(UIRegisterRemind.this);
			String[] simids = DeviceUtils.getSortedSimIds(UIRegisterRemind.this);
			if (isSimChanged && null != simids[0] && null != simids[1]) {
				SerialRequest serialInfo;
				ResultResponse httpResult;
				serialInfo = new SerialRequest(serialNumber,simids[0]);
				httpResult = WebAgent.checkDeviceActiveState(UIRegisterRemind.this, serialInfo);
				
				boolean is1 = checkAuth(simids[0], serialNumber, httpResult, verifyCode);
				
				if (is1) {
					checkDeviceActiveResult = httpResult.getVerifyNumber();
				} else {
					serialInfo = new SerialRequest(serialNumber,simids[1]);	
					httpResult = WebAgent.checkDeviceActiveState(UIRegisterRemind.this, serialInfo);
					
					checkAuth(simids[1], serialNumber, httpResult, verifyCode);
					
					checkDeviceActiveResult = httpResult.getVerifyNumber();
				}
			} else {
				imeiCode = DeviceUtils.getDeviceId3(UIRegisterRemind.this);
				SerialRequest serialInfo = new SerialRequest(serialNumber,imeiCode);
				ResultResponse httpResult = WebAgent.checkDeviceActiveState(UIRegisterRemind.this, serialInfo);
				checkDeviceActiveResult = httpResult.getVerifyNumber();
			
				checkAuth(imeiCode, serialNumber, httpResult, verifyCode);
			}

			
			return checkDeviceActiveResult;
		}

		@Override
		protected void onPostExecute(String checkDeviceActiveResult) {
			super.onPostExecute(checkDeviceActiveResult);
			progressDialog.dismiss();
			if (OfficialN5Checker.RegistrationChecker.isOfficialRegistered(UIRegisterRemind.this)) {
				startNaviKingActivity();
			} else {
				showDialogForAuth(checkDeviceActiveResult);
			}
			
		}
		
		/**
		 * Created on first use and not cancelable, so the user cannot dismiss it while the request
		 * is pending.
		 */
		protected void showProgress() {
			if (null == progressDialog) {
				progressDialog = new ProgressDialog(UIRegisterRemind.this);
				progressDialog.setMessage(getString(R.string.progress_dialog_authing));
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		}
	}
	
	/**
	 * The imei field holds the text typed into the serial field, as passed by confirmListener.
	 */
	class RegisterAuthTask extends AsyncTask<Object, Object, String> {

		ProgressDialog progressDialog;
		String imei;
		
		public RegisterAuthTask(String imei) {
			super();
			this.imei = imei;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
			AuthManager.SerialAuthChecker.increaseAttemptCount();
		}

		@Override
		protected String doInBackground(Object... params) {
			String serialNum;
			String checkDeviceActiveResult;

			boolean isSimChanged = DeviceUtils.isSimChanged(UIRegisterRemind.this);
			String[] simids = DeviceUtils.getSortedSimIds(UIRegisterRemind.this);
			if (isSimChanged && null != simids[0] && null != simids[1]) {
				MemberDeviceResponse httpResult;
				httpResult = WebAgent.MemberDeviceApi.checkDeviceActiveStateByAccount(UIRegisterRemind.this, imei,simids[0]);
				
				boolean is1 = checkAuthResult(simids[0], imei, httpResult);
				
				if (is1) {
					checkDeviceActiveResult = httpResult.getVerifyNumber();
				} else {
					httpResult = WebAgent.MemberDeviceApi.checkDeviceActiveStateByAccount(UIRegisterRemind.this, imei,simids[1]);
					checkAuthResult(simids[1], imei, httpResult);
					checkDeviceActiveResult = httpResult.getVerifyNumber();
				}
			} else {
				serialNum = DeviceUtils.getDeviceId3(UIRegisterRemind.this);
				MemberDeviceResponse httpResult = WebAgent.MemberDeviceApi.checkDeviceActiveStateByAccount(UIRegisterRemind.this, imei, serialNum);
				checkDeviceActiveResult = httpResult.getVerifyNumber();
			
				checkAuthResult(serialNum, imei, httpResult);
			}

			
			return checkDeviceActiveResult;
		}
		
		/**
		 * Verification runs only when the verify number has exactly six characters; otherwise
		 * validResult stays false. If verify throws, validResult stays false; if only
		 * extractSerial throws, a true result is kept. A wrong six-character number triggers both
		 * the local-check-fail and the register-fail uploads.
		 */
		boolean checkAuthResult(String serialNum, String imei, 
				MemberDeviceResponse httpResult) {
			boolean validResult = false;
			
			String googleAccountNumber = "";
			
			String strVerifyNumber = httpResult.getVerifyNumber();
			
			final int FLAG_AUTHNUM = 6;
			
			if (strVerifyNumber != null && strVerifyNumber.length() == FLAG_AUTHNUM) {
				try {
					validResult = AuthManager.AuthVerifier.verify(serialNum, imei, strVerifyNumber);
					googleAccountNumber = AuthManager.AuthVerifier.extractSerial(imei);
				} catch (AuthManager.ParifyException e) {
					e.printStackTrace();
				}
				
				if (!validResult) {
					NaviKingTrackingUploader.TrackingUploads.uploadRegisterDataWhenLocalCheckFail2(UIRegisterRemind.this,true, serialNum, imei, strVerifyNumber, googleAccountNumber);
				}
			}
			
			DebugHelper.logDebug("RegisterData", 
					"checkDeviceActiveState()\n" + 
							"use imei:"+serialNum + "\n" + 
							"VerifyNumber:"+strVerifyNumber + "\n" +
							"isValidResult(): " + validResult);
			if (validResult) {
				saveRegisterData3(serialNum, imei, httpResult);
			} else {
				String appVersion = AppUtils.getVersionName(UIRegisterRemind.this);
				NaviKingTrackingUploader.TrackingUploads.uploadRegisterDataWhenRegisterFail2(UIRegisterRemind.this, serialNum, imei, appVersion, httpResult.getVerifyNumber());
			}
			return validResult;
		}


		/**
		 * In forge mode the typed text (imei here) is written to the register file, which
		 * initEditText reads back on the next setup.
		 */
		void saveRegisterData3(String serialNum, String imei,
				MemberDeviceResponse memberDevice) {
			if (isForgeModeOpen()) {
				saveSerialData(imei);
			}
			
			NaviSettings.OfficialRegister.setOfficialRegister(UIRegisterRemind.this, serialNum, imei, memberDevice.getVerifyNumber());
			
			DebugHelper.logDebug("RegisterData", 
					"saveRegisterData()\n" + 
							"imei: "+serialNum + "\n" + 
							"serialNumber: "+imei + "\n" + 
							"checkDeviceActiveResult: " + memberDevice.getVerifyNumber());
		}

		@Override
		protected void onPostExecute(String checkDeviceActiveResult) {
			super.onPostExecute(checkDeviceActiveResult);
			progressDialog.dismiss();
			
			boolean isAuthenticated = false;
			try {
				isAuthenticated = AuthManager.SerialAuthChecker.checkAuth(UIRegisterRemind.this);
			} catch (AuthManager.ParifyException e) {
				e.printStackTrace();
			}
			
			if (isAuthenticated) {
				startDeclareActivity();
			} else {
				showDialogForAuth(checkDeviceActiveResult);
			}
			
		}
		
		protected void showProgress() {
			if (null == progressDialog) {
				progressDialog = new ProgressDialog(UIRegisterRemind.this);
				progressDialog.setMessage(getString(R.string.progress_dialog_authing));
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		}
	}
	
	
	void showDialogForAuth(String response) {
		showFailDialog(getAuthErrorText(response));
	}

	/**
	 * "10" gives the specific code-10 text, "3" gives the generic text with "(3)", and null or
	 * "abc" fails parsing, giving the generic text with "(-99)".
	 */
	public String getAuthErrorText(String response) {
		String errorCode = response;
		int errorCodeInt = -99;
		try {
			errorCodeInt = Integer.parseInt(errorCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String errorText = getString(R.string.auth_error_code_0) + "(" + errorCodeInt
				+ ")";

		if (errorCodeInt == 10) {
			errorText = getString(R.string.auth_error_code_10);
		}

		return errorText;
	}
	
	/**
	 * Marks the app licensed before opening the declare screen; this activity is not finished.
	 */
	public void startDeclareActivity() {
		LicenseHelper.setLicensed(true);
		startActivity(UIDeclareActivity.getLaunchIntent(this));
	}
	
	/**
	 * Opens the same screen as startDeclareActivity but leaves the license flag alone; on the
	 * SerialAuthTask path saveRegisterData2 has already set it.
	 */
	public void startNaviKingActivity() {
		startActivity(UIDeclareActivity.getLaunchIntent(this));
	}
	
	/**
	 * Creates the file if needed, then overwrites it with the base64 text and no line break, which
	 * matches initEditText reading a single line.
	 */
	private void saveSerialData(String str) {
		File fileRegisterDir = getRegisterDir();
		if (!fileRegisterDir.exists()) {
			try {
				fileRegisterDir.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fileOut = new FileOutputStream(fileRegisterDir);
			PrintWriter out = new PrintWriter(fileOut);
			out.write(CryptoUtil.base64Encode(str));
			out.flush();
			out.close();
			fileOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The returned path is read and written directly as a file.
	 */
	private File getRegisterDir() {
		return new File(DataDirectoryHelper.getRegisterFolderPath(this));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.info_register_remind);
		
		initComponent();
		makeActionUI();
		setValue();
		initEditText();
	}
	
	/**
	 * The first argument goes to verifyNumber and, if valid, is saved as imeiCode, because the
	 * call to saveRegisterData2 swaps the order again. From SerialAuthTask this stores the device
	 * or SIM id as imeiCode and the typed serial as serialNumber.
	 */
	boolean checkAuth(String serialNumber, String imeiCode, ResultResponse httpResult, String authNumber6) {
		boolean validResult = false;
		
		if (httpResult.getVerifyNumber() != null && httpResult.getVerifyNumber().length() == 6) {
			validResult = OfficialN5Checker.VerifyNumber.verifyNumber(serialNumber, authNumber6,
					httpResult.getVerifyNumber());
			if (!validResult) {
				NaviKingTrackingUploader.TrackingUploads.uploadRegisterDataWhenLocalCheckFail2(UIRegisterRemind.this,false, serialNumber, imeiCode, httpResult.getVerifyNumber(), authNumber6);
			}
		}
		
		DebugHelper.logDebug("RegisterDataN5", 
				"checkDeviceActiveState()\n" + 
						"use imei:"+serialNumber + "\n" + 
						"serialNumber:"+imeiCode + "\n" + 
						"VerifyNumber:"+httpResult.getVerifyNumber() + "\n" + 
						"authNumber6:" + authNumber6 + "\n" +
						"isValidResult(): " + validResult);
		if (validResult) {
			saveRegisterData2(imeiCode, serialNumber, authNumber6, httpResult.getVerifyNumber());
		} else {
			String appVersion = AppUtils.getVersionName(UIRegisterRemind.this);
			NaviKingTrackingUploader.TrackingUploads.uploadRegisterDataWhenRegisterFail2(UIRegisterRemind.this, serialNumber, imeiCode, appVersion, httpResult.getVerifyNumber());
		}
		return validResult;
	}

	/**
	 * The two credential setters take the auth and verify numbers in opposite orders, so each call
	 * must keep its own order.
	 */
	void saveRegisterData2(String serialNumber, String imeiCode,
			String authNumber6, String verifyNumber) {
		if (isForgeModeOpen()) {
			saveSerialData(serialNumber);
		}
		NaviSettings.RegistrationCredentials.setRegistrationImeiCredentials(this, imeiCode, authNumber6, verifyNumber);
		NaviSettings.RegistrationCredentials.setWsCredentials(this, imeiCode, verifyNumber, authNumber6);
		
		LicenseHelper.setLicensed(true);
		DebugHelper.logDebug("RegisterDataN5", 
				"saveRegisterData()\n" + 
						"imei: "+imeiCode + "\n" + 
						"strAuthNum6: "+authNumber6 + "\n" + 
						"serialNumber: "+serialNumber + "\n" + 
						"strVerifyNumber: " + verifyNumber);
	}
	
	public void showFailDialog() {
		String message = getString(R.string.dialog_register_fail);
		showFailDialog(message);
	}
	
	/**
	 * The first listener given to createRetryInputDialog exits the application; the second only
	 * dismisses the dialog so the user can retype.
	 */
	public void showFailDialog(String message) {
		AlertDialog dialog = DialogUtils.createRetryInputDialog(this, message,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						killApplication();

					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}


}
