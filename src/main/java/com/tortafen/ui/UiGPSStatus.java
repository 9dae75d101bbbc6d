/*
 * Shows live GPS status for the activity. After onCreate adds the satellite view, a timer fires
 * every second after a one-second delay and posts a refresh to the main-thread handler. Each
 * refresh redraws satellites, updates GpsInfoHelper from engine and location data, copies its
 * texts into the views and prints the current date and time. onDestroy cancels the timer and drops
 * queued posts so no refresh runs after teardown.
 */
package com.tortafen.ui;

import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.LocationService;
import com.tortafen.utility.gps.GpsSatelliteManager;
import com.tortafen.widget.SatelliteView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class UiGPSStatus extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.ui_gps_status;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSatelliteView();
		startTimer();
	}

	@Override
	protected void onDestroy() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		// Clears refreshes the timer already posted before cancel, which would otherwise touch
		// views after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * The null check keeps a second call from starting another timer.
	 */
	void startTimer() {
		if (null == timer) {
			timer = new Timer("TimerUpdate");
			timer.schedule(new GpsRefreshTask(),
					1000,
					1000);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	public void findViews() {
		satellitesLayout = (LinearLayout) findViewById(R.id.ui_gps_satellites_layout);
		speedText = (TextView) findViewById(R.id.ui_gps_speed_tv);
		errorDistanceText = (TextView) findViewById(R.id.ui_gps_errordistance_tv);
		degreeText = (TextView) findViewById(R.id.ui_gps_degree_tv);
		coordinatesText = (TextView) findViewById(R.id.ui_gps_coordinates_tv);
		dateText = (TextView) findViewById(R.id.ui_gps_date_tv);
		timeText = (TextView) findViewById(R.id.ui_gps_time_tv);
	}

	@Override
	public void setListeners() {

	}

	private void initSatelliteView() {
		satelliteView = new SatelliteView(this);
		satellitesLayout.addView(satelliteView);
	}

	/**
	 * Reads values computed by GpsInfoHelper, so updateGpsInfo must run before this in each tick,
	 * as GpsRefreshTask does.
	 */
	private void updateInfo() {
		speedText.setText(GpsInfoHelper.getSpeedText());
		errorDistanceText.setText(GpsInfoHelper.getErrorDistanceText());
		coordinatesText.setText(GpsInfoHelper.getCoordinatesText());
		degreeText.setText(GpsInfoHelper.getDegreeText(getResources()));
	}

	public void updateSatellites() {
		satelliteView.setSatellites(GpsSatelliteManager.getSatellites());
	}

	public void updateGpsInfo() {
		GpsInfoHelper.update(EngineApi.ApiProxy_getInteger(4, 0),
				LocationService.getAccuracy(), LocationService.getLocation(this),
				LocationService.getBearing());
	}

	private Timer timer;
	private Handler handler = new Handler();

	/**
	 * run executes on the timer's thread, which must not touch views, so the work is posted to the
	 * handler created with the activity.
	 */
	public class GpsRefreshTask extends TimerTask {
		@Override
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					updateSatellites();
					updateGpsInfo();
					updateInfo();
					updateDateTime();
				}
			});
		}
	}

	/**
	 * Both strings come from one Calendar reading, so date and time always match: a four-digit
	 * year with two-digit month and day, and a 24-hour clock.
	 */
	void updateDateTime() {
		long millis = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);

		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		String dateStr = df.format(cal.getTime());
		dateText.setText(dateStr);

		df = new SimpleDateFormat("HH:mm:ss");
		String timeStr = df.format(cal.getTime());
		timeText.setText(timeStr);
	}

	private LinearLayout satellitesLayout;

	/**
	 * 繪出衛星的方式
	 */
	private SatelliteView satelliteView;

	private TextView speedText;
	private TextView errorDistanceText;
	private TextView degreeText;
	private TextView coordinatesText;

	private TextView dateText;
	private TextView timeText;
}
