/*
 * Collects stateless static helpers used across the app: device and telephony queries,
 * soft-keyboard control, vibration patterns, network checks, string and time formatting, EXIF GPS
 * reading and progress-dialog construction. No field holds state between calls, since all fields
 * are constants, and each method reads system services or its arguments afresh. Helpers that build
 * a new Handler must be called from a thread with a Looper, normally the main thread, while the
 * toast and dialog helpers post themselves to the UI thread. The keyboard helpers share
 * getInputMethodManager, hideKeyboardOnScrolledList reuses hideSystemKeyboard, finishDelay reuses
 * forceCloseTask, and the MCC and MNC readers both parse the string from getNetWorkOperator.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.UIMessage;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Utility
{

	/**
	 * @param activity
	 *            get system Service phone
	 * @return whether the device supports the phone feature
	 */
	public static boolean isSupportPhoneFeature(Activity activity)
	{
		TelephonyManager mgr = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Devices without telephony report PHONE_TYPE_NONE, and a null manager is treated the same
		// way, so both give false.
		return (mgr != null && mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) ? true
				: false;
	}

	/**
	 * @param phoneNumberWithoutPrefix
	 *            input phone number; ex. 24881234
	 * @return phone number after append prefix number; ex. 0224881234
	 */
	public static String appendPrefixNumber(String phoneNumberWithoutPrefix)
	{
		// Any number not starting with "0" is taken as local and gets "02" in front, so "24881234"
		// becomes "0224881234", while "0224881234" and null come back unchanged.
		boolean isLocalNumber = (phoneNumberWithoutPrefix != null
				&& !phoneNumberWithoutPrefix.startsWith("0")) ? true : false;
		return isLocalNumber ? phoneNumberWithoutPrefix = "02"
				+ phoneNumberWithoutPrefix : phoneNumberWithoutPrefix;
	}


	/**
	 * <li>replace photo url with IP address
	 */
	public static String replacePhotoUrl(String m_url)
	{
		// Replaces every occurrence of one fixed host token with a fixed numeric host. A URL
		// without the token is returned as is, and a null URL throws NullPointerException.
		String url = m_url.replace("np-ts2", "203.0.113.6");
		return url;
	}

	public static void doVibrator(Context context, VibratorMode vMode)
	{
		Vibrator myVibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

		// VIBRATOR_MODE_KEYBOARD and any unknown type fall to the default branch, which gives a
		// single short pulse.
		switch (vMode.getType())
		{
			case VibratorMode.VIBRATOR_MODE_TOUCH:

				// Vibrator pattern entries alternate off and on durations in milliseconds,
				// starting with a wait, so this is three 100 ms pulses separated by 10 ms pauses.
				long[] times = new long[]
				{ 10, 100, 10, 100, 10, 100 };
				// A repeat index of 5 loops the pattern from its last entry instead of stopping,
				// so the vibration continues until cancelled; the default branch passes -1 to play
				// once.
				int repeat = 5;
				myVibrator.vibrate(times, repeat);
				break;

			case VibratorMode.VIBRATOR_MODE_DEMOTOUCH:
				myVibrator.vibrate(500);
				break;
			default:
				myVibrator.vibrate(new long[]
				{ 10, 100 }, -1);
				break;
		}
	}

	public static void forceCloseTask()
	{
		// Kills the current process outright, so no activity lifecycle callbacks run and any
		// unsaved state is lost.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static boolean isFileSystemMountExternalStorage()
	{
		// Only MEDIA_MOUNTED counts, so a read-only mount gives false.
		boolean hasSDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return hasSDCard;
	}

	public static String getBrandName()
	{
		// Returns the device model string, not the manufacturer.
		return Build.MODEL;
	}

	public static String getHardwareId(Context context)
	{
		// Starts empty so that a NullPointerException from a missing telephony service still
		// returns an empty string.
		String hardwareId = "";
		try
		{
			TelephonyManager telMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			hardwareId = telMgr.getDeviceId();
			if (hardwareId == null)
			{
				// fall back to the Wi-Fi MAC address, padded to 14 characters
				WifiManager wifiMgr = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				hardwareId = wifiInfo.getMacAddress();
				if (hardwareId == null)
				{
					hardwareId = "";
				}
				else
				{
					// Stripping the colons from a six-byte MAC leaves 12 hex characters, so the
					// loop appends two "0" to reach 14.
					hardwareId = hardwareId.replaceAll(":", "");
					while (hardwareId.length() < 14)
					{
						hardwareId += "0";
					}
				}
			}
		} catch (NullPointerException e)
		{
			// After a caught NullPointerException the value held so far is returned, which is null
			// if the Wi-Fi manager or its connection info was missing after the device id came
			// back null.
			e.printStackTrace();
		}

		return hardwareId;
	}

	public static String getMobileIPAddres()
	{
		try
		{
			// Walks every interface in enumeration order and returns the first IPv4 address that
			// is neither loopback nor under an excluded prefix; IPv6 addresses are skipped.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address)
					{
						String str = inetAddress.getHostAddress().toString();
						// Only the "192.168." and "10.0." prefixes are excluded, so addresses
						// under 10.1. or 172.16. are still returned.
						if (!str.startsWith("192.168.")
								&& !str.startsWith("10.0."))
						{
							return str;
						}

					}
				}
			}
		} catch (SocketException ex)
		{
			ex.printStackTrace();
		}
		// Null when no interface has a matching address or the enumeration throws SocketException.
		return null;
	}

	public static int getMMC(Context ctx)
	{
		int mcc = 0;
		try
		{
			String networkOperator = getNetWorkOperator(ctx);
			boolean notEmpty = networkOperator != null
					&& networkOperator.length() > 0;
			if (notEmpty)
			{
				// The operator string is the MCC followed by the MNC, so "12345" gives MCC 123
				// here and MNC 45 in getMNC; a null or empty string leaves 0.
				mcc = Integer.parseInt(networkOperator.substring(0, 3));
			}
		} catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		return mcc;
	}

	public static int getMNC(Context ctx)
	{
		int mnc = 0;
		try
		{
			String networkOperator = getNetWorkOperator(ctx);
			boolean notEmpty = networkOperator != null
					&& networkOperator.length() > 0;
			if (notEmpty)
			{
				// Everything after the three MCC digits is the MNC, which can be two or three
				// digits long.
				mnc = Integer.parseInt(networkOperator.substring(3));
			}
		} catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		return mnc;
	}

	static String getNetWorkOperator(Context ctx)
	{
		TelephonyManager tel = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Both getMMC and getMNC call this method. A missing telephony service throws
		// NullPointerException here, and those callers catch it and return 0.
		String networkOperator = tel.getNetworkOperator();
		return networkOperator;
	}

	public static String converByteToGbString(long byteSize)
	{
		String result = "0.0";
		if (byteSize > 0L)
		{
			// One binary gigabyte is 1,073,741,824 bytes, so 1,610,612,736 bytes formats as
			// "1.50".
			double divisor = 1L << 30; // OS file system Gb size.
			double gbSize = byteSize / divisor;
			// String.format uses the default locale, so the decimal separator may be a comma. Zero
			// or negative input returns "0.0", which has one decimal instead of two.
			result = String.format("%1.2f", gbSize);
		}
		return result;
	}

	public static boolean checkIsGPSOpen(Activity activity)
	{
		boolean bGpsOpen = false;
		try
		{
			// The setting holds a comma-separated list of enabled location providers. A null value
			// throws NullPointerException, which is caught below and leaves false.
			String gps = Settings.System.getString(
					activity.getContentResolver(),
					"location_providers_allowed");
			bGpsOpen = gps.contains("gps");
		} catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		return bGpsOpen;

	}

	/**
	 * @param activity
	 *            get system soft input keyboard
	 * @param editTextBinder
	 *            get input Binder of edit text
	 */
	public static void hideSystemKeyboard(final Activity activity,
			final IBinder editTextBinder)
	{
		// new Handler() binds to the calling thread's Looper, so this method must run on a thread
		// that has one.
		Handler mHandler = new Handler();

		// The keyboard is hidden 300 ms after the call.
		mHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				InputMethodManager inputManager = getInputMethodManager(activity);
				if (inputManager != null)
				{
					inputManager.hideSoftInputFromWindow(
							editTextBinder,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}
		}, 300);

	}

	public static void showSystemSoftKeyboard(final Activity activity,
			final EditText editText)
	{
		// The request waits for the next global layout pass, when the EditText is attached and
		// measured, rather than showing the keyboard at once.
		final InputMethodManager inputManager = getInputMethodManager(activity);
		if (inputManager != null)
		{

			final ViewTreeObserver viewTreeObserver = editText
					.getViewTreeObserver();
			viewTreeObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
					{

						@Override
						public void onGlobalLayout()
						{
							// The listener removes itself first so the keyboard is shown only
							// once. The view's current observer is read again because the captured
							// one may no longer be alive, and removing a listener from a dead
							// observer throws IllegalStateException.
							if (editText.getViewTreeObserver().isAlive())
							{
								editText.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							}

							inputManager.showSoftInput(editText,
									InputMethodManager.SHOW_IMPLICIT);
						}
					});
		}
	}

	public static void showSystemSoftKeyboardByForced(Activity activity)
	{
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);

		if (imm != null)
		{
			// toggleSoftInput flips the current state, so calling this while the keyboard is
			// already shown hides it.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	public static void hideSystemSoftKeyboardByForced(Activity activity)
	{
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
		}
	}

	public static InputMethodManager getInputMethodManager(Activity activity)
	{

		InputMethodManager inputManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return inputManager;
	}

	/**
	 * @param activity
	 * @param scrolledListView
	 * @param editTextBinder
	 *            auto hide keyboard on scrolled list .
	 */
	public static void hideKeyboardOnScrolledList(final Activity activity,
			ListView scrolledListView, final IBinder editTextBinder)
	{
		// A ListView holds only one scroll listener, so this replaces any listener already set.
		scrolledListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

				// Every scroll state change, including the return to idle, schedules another hide
				// 300 ms later.
				hideSystemKeyboard(activity, editTextBinder);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{

			}
		});

	}

	/**
	 * @param activity
	 *            help Activity to do not show system keyboard 2.avoid retouch
	 *            edittext
	 */
	public static void hiddenSystemKeyboardWhileOnRequestFocus(Activity activity)
	{
		// The keyboard stays hidden even when a field takes focus, until the window's soft input
		// mode is changed again.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 
	 * @return whether or not the internet connected
	 */
	public static boolean isNetworkWorking(Activity activity)
	{
		ConnectivityManager mConnectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the presence of an active network is tested; a null result means there is no
		// default network and gives false.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static int bitMaskMsbFirst(int idx)
	{
		// Maps a bit index to a mask within one byte, most significant bit first: idx 0 gives
		// 0x80, 7 gives 0x01, and 9 wraps to give 0x40. A negative idx such as -1 leaves a
		// remainder of -1, a shift of 8 and a result of 0x100.
		return 0x01 << (7 - (idx % 8));
	}

	public static final String SHARE_INTENT_TYPE = "text/plain";

	public static final String RANKING_BY_PEOPLE = "人評分";

	static String appendToShareContent(Activity activity, String content)
	{
		String DATA_ERROR_HINT = "";
		// A null content becomes "\n" alone; any other content is returned with one leading
		// newline.
		DATA_ERROR_HINT = (content == null) ? DATA_ERROR_HINT : content;
		content = "\n" + DATA_ERROR_HINT;
		return content;
	}

	public static boolean isStringEmptyOrNull(String src)
	{
		return (src == null || src.length() == 0);
	}

	public static void finishDelay()
	{
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				forceCloseTask();
			}
		}, 1000);
	}

	public static int getScreenOreintation(Activity activity)
	{
		return activity.getResources().getConfiguration().orientation;
	}

	public static void showToast(final Activity activity, final String msg)
	{
		activity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{

				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

			}
		});
	}

	public static void showToast(final Activity activity, final int msg)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

			}
		});
	}

	public static String adjustNull(String str)
	{
		if (!checkStringNotEmpty(str))
		{
			return "";
		}

		return str;

	}

	public static boolean checkStringNotEmpty(String str)
	{
		// Unlike isStringEmptyOrNull, the literal text "null" also counts as empty, so adjustNull
		// maps null, "" and "null" to "".
		return (str != null && str.length() > 0 && !str.equals("null"));
	}

	public static String getTimeMillis()
	{
		long mTime = System.currentTimeMillis();
		return String.valueOf(mTime);
	}

	public static Long getTimeMillisFromString(String millinTime)
	{
		// Inverse of getTimeMillis; null or non-numeric text throws NumberFormatException.
		return Long.parseLong(millinTime);
	}

	public static void setSoftInputVisible(final Context context, final EditText edittext)
	{
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard at once, without the layout wait of showSystemSoftKeyboard, so the
		// EditText should already be laid out.
		imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void openWeb(Activity activity, String url)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		// startActivity throws ActivityNotFoundException when no installed app handles the URL.
		activity.startActivity(i);
	}

	public static ProgressDialog buildProgressDialogAndSetCancelIfDismiss(final Context ctx,
			int titleResId, int messageResId, final AsyncTask asyncTask)
	{
		DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (asyncTask != null)
				{
					// Runs on every dismissal, including after the task has finished, when cancel
					// has no effect; true interrupts the worker thread if the task is still
					// running.
					asyncTask.cancel(true);

				}
			}
		};
		// The dialog is returned without being shown, so the caller must call show().
		return buildProgressDialog(ctx, titleResId, messageResId, onDismissListener);

	}

	public static ProgressDialog
			buildProgressDialog(final Context ctx, int titleResId, int messageResId,
					DialogInterface.OnDismissListener onDismissListener)
	{
		ProgressDialog progessDialog = new ProgressDialog(ctx);
		progessDialog.setOnDismissListener(onDismissListener);
		progessDialog.setIndeterminate(true);
		progessDialog.setTitle(titleResId);
		// A messageResId of -1 leaves the dialog without message text.
		if (messageResId != -1)
		{
			progessDialog.setMessage(ctx.getString(messageResId));
		}
		return progessDialog;
	}

	/**
	 * Wraps one int type that doVibrator switches on; values other than TOUCH and DEMOTOUCH,
	 * including KEYBOARD, get the default pulse.
	 */
	public static class VibratorMode
	{

		public static final int VIBRATOR_MODE_TOUCH = 1;
		public static final int VIBRATOR_MODE_DEMOTOUCH = 2;
		public static final int VIBRATOR_MODE_KEYBOARD = 3;

		int mType;

		public VibratorMode(int type)
		{
			this.mType = type;
		}

		public int getType()
		{
			return mType;
		}
	}

	public static class SqlUtility
	{
		/**
		 * <li>truncate num to at most 5 digits after the point: i.e 121.12345678=>>121.12345
		 */
		final static int SEARCH_LENGHT_AFTER_POINT = 6;

		public static double getCompareWgs84Number(double num)
		{
			String strNum = String.valueOf(num);
			// Keeping five digits after the point means cutting at the point's index plus 6.
			// "121.12345678" has its point at 3, so substring(0, 9) gives "121.12345". The value
			// is truncated, not rounded, and a value with five or fewer decimals, such as 121.5,
			// comes back unchanged.
			final int indexAfterPoint = strNum.indexOf(".") + SEARCH_LENGHT_AFTER_POINT;
			if (indexAfterPoint <= strNum.length())
			{
				String newNum = strNum.substring(0, strNum.indexOf(".")
						+ SEARCH_LENGHT_AFTER_POINT);
				num = Double.valueOf(newNum);
			}

			return num;

		}

	}

	static final float TAIWAN_LAT_MIN = 21, TAIWAN_LAT_MAX = 27;
	static final float TAIWAN_LON_MIN = 118, TAIWAN_LON_MAX = 124;

	public static float[] getGpsLocation(File file)
	{
		float[] latLong = null;
		try
		{
			float[] _latLon = new float[2];
			ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());

			// getLatLong fills the array as latitude then longitude and returns false when the
			// file has no GPS tags, which leaves the result null; an IOException also leaves null.
			if (exifInterface.getLatLong(_latLon))
			{
				latLong = _latLon;
			}

		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return latLong;
	}

	/**
	 * 
	 * @return current date as yyyyMMdd
	 */
	public static String getCurrentTimeDateForamt()
	{
		Time tm = new Time();
		tm.set(System.currentTimeMillis());
		// Time.month counts from 0, so 1 is added. A month field of 2 becomes "03" and a monthDay
		// of 7 becomes "07", giving year, month and day with no separators.
		int _month = tm.month + 1;
		String year = String.valueOf(tm.year);
		String month = String.valueOf(_month < 10 ? "0" + _month : _month);
		String monthDay = String.valueOf(tm.monthDay < 10 ? "0" + tm.monthDay : tm.monthDay);
		String result = year + month + monthDay;
		return result;
	}

	public static void showNotBuyVrDialog()
	{
		// Posts to the NaviKing instance's UI thread, so this method may be called from any
		// thread.
		NaviKing.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				final UIMessage msgDialog = new UIMessage(NaviKing.getInstance(),
						3);
				msgDialog
						.setMessageTitle(NaviKing.getInstance().getString(
								R.string.setting_purchase_name));
				msgDialog.setMessageBody(NaviKing.getInstance().getString(
						R.string.purchase_hint_you_have_no_buy_voice),
						Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				// The negative button only dismisses the dialog.
				msgDialog.setNegativeButtonListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						msgDialog.dismiss();
					}
				});
				msgDialog.show();
			}
		});
	}
}
