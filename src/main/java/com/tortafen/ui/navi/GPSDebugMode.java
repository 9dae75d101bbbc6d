/*
 * Shows a live log of NMEA sentences while the GPS debug screen is open. Entering sets the static
 * logging flag and labels the title by GPS source. Only when NMEA parsing is in use does it start
 * a self-reposting task, which every delayTime ms drains the sentence list shared with
 * MyLocationManager into the text view. Tapping the log toggles auto-scroll. Leaving clears the
 * text and the shared list, resets the flag and removes the pending task.
 */
package com.tortafen.ui.navi;

import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.navi.MyLocationManager;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class GPSDebugMode extends UIControl {
	
	/**
	 * Static and public; set true in onEnter and false in onExit, so it reflects whether this
	 * screen is open.
	 */
	public static boolean bStartLogging = false;
	int delayTime = 500;
	
	@Override
	protected void loadSubViews() {
		
	}
	
	@Override
	protected void init() {
		CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.internet_btn_back);
		CompositeButton btnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		
		
		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnToPrevious();
			}
		});
		
	}

	
	
	
	TextView textView;
	TextView debugTitle;
	TextView debugNMEA;
	Handler mHandler;
	boolean bAutoScroll = true;

	
	@Override
	protected void onEnter() {
		bStartLogging = true;
		showNMEAStatus();
	}

	@Override
	protected void onExit() {
		try {
			if (debugNMEA != null)
				debugNMEA.setText("");

			bStartLogging = false;
			if (MyLocationManager.resolve_nmea_data != null)
				MyLocationManager.resolve_nmea_data.clear();
			
			// Without this the task would keep reposting itself after the screen closes; nulling
			// the handler makes the next showNMEAStatus create a new one.
			mHandler.removeCallbacks(refreshNmeaStauts);
			mHandler = null;
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void unloadSubViews() {

	}
	
	private void showNMEAStatus()
	{
		boolean bOpen = MyLocationManager.IsUsingNMEAParsing();
		debugTitle = (TextView) view.findViewById(R.id.gps_debug_title);
		debugNMEA = (TextView) view.findViewById(R.id.gps_debug_nmea);
		
		if (mHandler == null)
			mHandler = new Handler();
		debugNMEA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bAutoScroll = (bAutoScroll) ? false : true;
			}
		});
		if (bOpen) {
			debugTitle.setText("Using NMEA." + ((MyLocationManager.GetGpsSourceType() == 1) ? "(Bluetooth)" : "(Internal)"));
			refreshNmeaStauts.run();
		}else
		{
			debugTitle.setText("Using INTERNAL-GPS.");
		}
	}
	
	Runnable refreshNmeaStauts = new Runnable() {

		@Override
		public void run() {
			// Both the list and the semaphore belong to MyLocationManager; the list is only read
			// and cleared while the semaphore is held, so nothing added between append and clear
			// is lost.
			ArrayList<String> nmeaDatas = MyLocationManager.resolve_nmea_data;
			Semaphore mSp = MyLocationManager.mSp;
			String data;
			if (mSp != null) {
				if (nmeaDatas != null) {
					try {
						mSp.acquire();
						debugNMEA.setLineSpacing(0.0f, 0.9f);
						for (String s : nmeaDatas) {
							// Each replace puts a line break before a known sentence tag and shows
							// the tag bold and coloured: GGA and GSA share one colour, RMC and VTG
							// another, GSV a third; other sentences are appended unmarked.
							data = s.replace("$GPGGA", "<br /><b><font color='#ff0000'>$GPGGA</font></b>");
							data = data.replace("$GPGSA", "<br /><b><font color='#ff0000'>$GPGSA</font></b>");
							data = data.replace("$GPRMC", "<br /><b><font color='#ffFF00'>$GPRMC</font></b>");
							data = data.replace("$GPVTG", "<br /><b><font color='#ffFF00'>$GPVTG</font></b>");
							data = data.replace("$GPGSV", "<br /><b><font color='#ffFFff'>$GPGSV</font></b>");
							debugNMEA.append(Html.fromHtml(data));
						}
						nmeaDatas.clear();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						mSp.release();
					}
				}
			}
			if (bAutoScroll)
			{
				ScrollView scrollView;
				scrollView = (ScrollView) view.findViewById(R.id.gps_debug_scrollview);
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
			// Reposted even when the semaphore or list is null, so logging starts once
			// MyLocationManager creates them.
			mHandler.postDelayed(refreshNmeaStauts, delayTime);
		}
	};
	
}
