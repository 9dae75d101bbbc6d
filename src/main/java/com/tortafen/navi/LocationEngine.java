/*
 * Runs a dedicated looper thread that owns GPS, network-position and weather state for the app.
 * Other code posts message codes through the static postMessage methods, and the handler built in
 * run() turns them into opening or closing GPS for a bit mask of clients, polling network
 * positions, and scheduling weather downloads. Fixes from the GPS listener are copied into the
 * shared GPSDATA and currPos. A one-second timer thread ages out stale fixes, logs rows and hands
 * the data to the native engine, and a semaphore keeps the two writers apart. The thread must be
 * started before messages are posted, since run() creates the handler.
 */
package com.tortafen.navi;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.navi.jni.GPSDATA;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * Nearly all state is static, so a second instance shares the handler, location manager, GPSDATA
 * and currPos with the first; each constructor call also replaces the static context.
 */
public class LocationEngine extends Thread
{
	static final String TAG = "LocationEngine" ;
	static final boolean DEBUG = DebugHelper.checkOpen() ;
	
    /**
     * Period in ms of the timer task that revalidates the fix and passes mGpsData to the native
     * engine; it is also the interval between GPS log rows.
     */
    public static final int GPS_DATA_CHECK_PERIOD = 1000 ;
    public static final int WEATHER_CHECK_PERIOD = 60000 ;   // 1 minute
    public static final int COUPON_CHECK_PERIOD = 600000 ;   // 10 minute
    static final public int CLOSING_GPS_WAIT_TIME = 30*1000 ;
    
    public static final int REQUEST_LOCATION_UPDATE_TIME = 1000;
    /**
     * Network position polls after the first use this 30 s period; the first waits
     * GET_INTERENT_LOCATION_HIGH_PERIOD (10 s).
     */
    public static final int GET_INTERENT_LOCATION_PERIOD = 30000 ; //get location every 30s
    /**
     * Read by updateTimeLocated: currPos counts as current for 60 s after its Updatetime.
     */
    public static final int POSITION_VALID_PERIOD = 60000 ; //position is valid for 60s
    public static final int GET_INTERENT_LOCATION_HIGH_PERIOD = 10000;

    public static final int MSG_START_GET_INTERENT_POSITION = 100;
    public static final int MSG_STOP_GET_INTERENT_POSITION = 101;
    public static final int MSG_GET_INTERENT_POSITION_NOW = 102;
    public static final int MSG_NAVI_GET_GPS_POSITION = 103; // open gps if needed and report whether a fix is available
	public static final int MSG_OPEN_GPS = 104 ;
	public static final int MSG_CLOSE_GPS = 105 ;
	public static final int MSG_CLOSE_GPS_ON_PAUSE = 106 ;
	public static final int MSG_OPEN_GPS_ON_RESUME = 107 ;
	public static final int MSG_CLOSE_GPS_ON_STOP = 108 ;
	public static final int MSG_CLOSE_GPS_ON_SCREEN_OFF = 109 ;
	public static final int MSG_OPEN_GPS_ON_SCREEN_ON = 110 ;
	public static final int MSG_GPS_STATUS_CHANGED = 120;
	
	public static final int MSG_START_WEATHER_UPDATE = 121 ;
	public static final int MSG_STOP_WEATHER_UPDATE = 122 ;
	
	public static final int MSG_START_DR_CALIBRATION = 123;
	public static final int LOCATION_CACHE_COUNT = 10;
	/**
	 * Compared against two clocks: the timer task uses elapsedRealtime since the last fix, while
	 * MSG_NAVI_GET_GPS_POSITION uses wall-clock time since currPos.Updatetime.
	 */
	public static final int GPS_LOST_SIGNAL_TIMEOUT_VALUE = 5000;
	
	public static final int GPS_STATUS_POLLING_PERIOD = 1000;

	
    /**
     * Created inside run(), so it is null until the thread has started; the int form of
     * postMessage drops messages until then.
     */
    private static Handler mHandler; 
    /**
     * Starts at the 10 s high rate and is switched to 30 s by the first
     * MSG_GET_INTERENT_POSITION_NOW.
     */
    private int internetGetPositionPeriod = GET_INTERENT_LOCATION_HIGH_PERIOD;
    
    private static Context context;
    private static MyLocationManager mLocationManager = null;
    private static GPSDATA mGpsData = null;
	public static boolean bGPSOpen = false; 
	public static boolean bGPSConnected = false;
	private boolean bRequiredGPSFixedMsg = false;	// a GPS fixed message is still owed to the UI
	
	public static boolean bWebServiceOn = false;
	public static boolean bWebServiceConnnected = false;
	
    public static final int VALID = 1;
	public static final int INVALID = 0;
	public static final int FAILED = 0;
	public static final int OKAY = 1;
    public static final int CONN_OFF = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    
	/**
	 * mGpsPort holds these bits for each client holding GPS; GPS_CLOSE (0) means none. Example:
	 * SETTING_GPS then NAVI_GPS gives 0x06, and closing NAVI_GPS leaves 0x02, so GPS stays on.
	 */
	public static final int GPS_CLOSE = 0;
    public static final int FRIEND_GPS = 0x01;
    public static final int SETTING_GPS = 0x02;
    public static final int NAVI_GPS = 0x04;
    /**
     * Bits saved when GPS is shut for pause, stop or screen off, restored on resume; -1 means
     * nothing is saved.
     */
    public static int mBackupGpsPort = -1;
    
	/**
	 * While bPosFix is set, updateGPSInfo forces a minimum speed for iPosFix (8) updates, then
	 * clears the flag and resets the count.
	 */
	public static boolean bPosFix = false;
	private static int iPosFix = 8;

	public static boolean bLogEnable = false;
    
    public static boolean g_InTunnelMode = false;
	private static SensorManager mySensorManager = null;
	private static int Initial_Count = 30;
	private int torrance_value;
	private static boolean INS_ready;
	private int DR_working_value = 5;
 	private static int DR_TIME_ALLOWANCE = 30000;
	
	private static double PI_DR = 3.1415926535;
	
	public static final boolean USE_INS = false;
	public static double g_multiplier_instance = 1.0;
	/**
	 * Fair one-permit semaphore that serialises writes to mGpsData between the timer thread and
	 * the location callback, and is taken around the hand-off to the native engine.
	 */
	public static Semaphore smpdr_activate = new Semaphore(1, true);
	private long mlastLocTick;				//Get timestamp from location update.
	private boolean  sersorrunning ;
	private FileWriter mLogStream ;			//Save gps data while bLogEnable = true

	/**
	 * Bit mask of GPS clients; zero means GPS is closed, and the first non-zero transition opens
	 * it.
	 */
	private int mGpsPort ;
	private TimerTask mSetGPSValueTask;
    private Timer mTimerSetGPSValue;
	
    private byte mWsResult ;
    
    /**
     * Keyed by city id; created on the first parsed record and filled from the weather download
     * thread, so a later record with the same id replaces the earlier one.
     */
    public static HashMap<Integer, WeatherMap> g_WeatherMap ;
    private String mWeatherStr = "" ;
    private boolean mbWeatherCheck = false ;
    
    
    /**
     * Shared current position, written by GPS fixes (PosType 1), network fixes (PosType 14) and
     * the loaders; getCurrentLocation replaces the object itself.
     */
    public static com.tortafen.model.Position currPos ;
    private static final String PREF_CURR_POS = "CURR_POS";
 
    private static long calibration_start_time = 0;
    private double alt ;
    
    
    private float mAccuracy;		//gps accuracy

    /**
     * Set to -1 by the timer task when the fix has aged out; only read when writing a log row.
     */
    public int who_write_location;
    private int flat_cnt, rising_cnt, desc_cnt, time_count, rdstate, g_total_cnt, g_total_break_cnt ;
    private double accmulate_distance = 0.0;
    private double current_angle=0.0, current_heading = 0.0;
    private double dr_lat, dr_lon, dr_heading, dr_spd, base_lat, base_lon, base_speed, base_heading;
    private double max_gz_static, min_gz_static, base_angle;
    /**
     * Switched between 40 and 300 by elevation_estimation as the slope state changes.
     */
    private double fix_lat = 0.0, fix_lon=0.0, torrance_meters ;
    /**
     * SpeedBuffer is in km/h; speed_estimation divides it by 3.6 to get m/s.
     */
    private double DegBuffer = 0.0, SpeedBuffer = 0.0;
    private double sum_pitching = 0.0, sum_heading, g_bias=0.0;
    private double g_th=0.0,  gxo=0.0, gyo=0.0, gzo=0.0;
    private long p_t=0, t_diff=0 ,tick_time=0;
	private long get_path_time;
	private boolean lock_pos;
    private double pre_lon = 0.0 , pre_lat = 0.0;     
	private boolean start_dr;
    
    /**
     * Restores the last known position before the GPSDATA is shared, so currPos is never left at
     * 0,0 after construction; GPSDATA is created only once across instances.
     */
    public LocationEngine( Context cxt, String threadName )
    {
    	super( threadName );
    	
    	context = cxt;
		
    	currPos = new com.tortafen.model.Position(0.0f,0.0f);
    	loadLocation();
    	
    	if(mGpsData==null)
    		mGpsData = new GPSDATA();
    	
		initDR();
    }
    
	public static MyLocationManager getLocationManager()
	{
		return mLocationManager;
	}
	
	public static GPSDATA getGPSDATA()
	{
		return mGpsData;
	}
	public static  Location getLastLoc()
	{
		return mLastLoc;
	}
	
	/**
	 * Tries the CURR_POS preferences first, then the nowloc file in the data directory, and falls
	 * back to a fixed default position.
	 */
	void loadLocation() 
	{
		SharedPreferences preference = context
		.getSharedPreferences("CURR_POS",
				Context.MODE_PRIVATE);


		long updateTime = preference.getLong("updateTime",0);
		float lat = preference.getFloat("lat",0);
		float lon = preference.getFloat("lon",0);
		// A stored value of exactly 0 in either coordinate is treated as no stored position, so
		// the file is consulted instead.
		if(lat != 0 && lon != 0){
			currPos.Updatetime = updateTime ;
			currPos.Lon= (double)lon;
			currPos.Lat= (double)lat;
			NaviKing.syncCurrPosToNowLoc();
		}else{
			String fileName = "nowloc";
			try {
				fileName = DataDirectoryHelper.GetNaviKingDataPath() + fileName; 
				File f = new File(fileName);
				if(f.exists()){
					// The file is decoded as BIG5; a line that fails to parse throws to the outer
					// catch, leaving the values from earlier lines in place.
					InputStreamReader read = new InputStreamReader(new FileInputStream(f), "BIG5");
					BufferedReader reader=new BufferedReader(read);
					try {
					String line;
					// each line: updateTime,lon,lat; the last valid line wins
					while ((line = reader.readLine()) != null) 
					{ 
						String[] loc = line.split(","); 
						// Only lines with exactly three comma-separated fields are used, e.g. a
						// line with two fields is skipped.
						if(loc.length == 3 && loc[1] != null && loc[2] != null){
							currPos.Updatetime = Long.parseLong(loc[0]);
							currPos.Lon =  Double.parseDouble(loc[1]);
							currPos.Lat = Double.parseDouble(loc[2]);
						}
					} 
					} finally {
						reader.close();
					}
				}
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
			

		// Reached when neither source gave a non-zero pair, including when the file is missing or
		// unreadable.
		if(currPos.Lon == 0.0 || currPos.Lat ==0) {
			currPos.Lon = 121.522361;  //default position
			currPos.Lat = 25.026833;
		}

		if (DEBUG) { Log.i(TAG, "Initial current position - Lon = " + currPos.Lon + ",Lat = " + currPos.Lat); }
	}

	/**
	 * Leaves dead-reckoning off and the sensor manager unset; sensors are only registered later by
	 * MSG_START_DR_CALIBRATION.
	 */
	void initDR()
	{
		start_dr = false;
		INS_ready = false;
		base_lat = 0;
		base_lon = 0;
		torrance_value = 40;
		g_InTunnelMode = false;
		sersorrunning  = false;
		g_bias = 0;
		DR_working_value = 5;
		mySensorManager = null;
		lock_pos = false; //locks the current position while entering a tunnel
	}
	
    /**
     * Binds a Looper to this thread so the handler, and the GPS listener registered from it, run
     * their callbacks here; Looper.loop() blocks until quit().
     */
    public void run()
    {
    	Looper.prepare();
    	mHandler = new Handler()
    	{
			@Override
			public void handleMessage(Message msg)
			{
			    Message pmsg;
			    
				switch( msg.what )
				{
					case MSG_START_GET_INTERENT_POSITION:
						Log.i(TAG, "MsgHandler: MSG_START_GET_INTERENT_POSITION" );
						
						// The check keeps repeated start messages from stacking up several polling
						// chains.
						if( !mHandler.hasMessages( MSG_GET_INTERENT_POSITION_NOW ) )
						{
							pmsg = Message.obtain( mHandler, MSG_GET_INTERENT_POSITION_NOW );
							postMessage( pmsg, internetGetPositionPeriod );
						}
						bWebServiceOn = true;
						break;

					case MSG_STOP_GET_INTERENT_POSITION:
						Log.i(TAG, "MsgHandler: MSG_STOP_GET_INTERENT_POSITION" );
						
						// Unregisters the network listeners before cancelling the pending poll,
						// then posts message 32 with CONN_OFF outward.
						StopGetLocation();
						mHandler.removeMessages( MSG_GET_INTERENT_POSITION_NOW );
						bWebServiceOn = false; 
						bWebServiceConnnected = false;
						NaviKing.postMessage(32,0,CONN_OFF);
						break;
						
					case MSG_GET_INTERENT_POSITION_NOW:
						Log.i(TAG, "MsgHandler: MSG_GET_INTERENT_POSITION_NOW" );
						
						// 0xFFFF has bit 0 set, so a GPS fix younger than 30 s skips the network
						// query.
						StartGetLocation( 0xFFFF );
						// Example: start at t, first poll at t+10 s, then polls at t+40 s, t+70 s
						// and so on.
						if (internetGetPositionPeriod == GET_INTERENT_LOCATION_HIGH_PERIOD) {
							internetGetPositionPeriod = GET_INTERENT_LOCATION_PERIOD;
						}
						if( !mHandler.hasMessages( MSG_GET_INTERENT_POSITION_NOW ) )
						{
							pmsg = Message.obtain( mHandler, MSG_GET_INTERENT_POSITION_NOW );
							postMessage( pmsg, internetGetPositionPeriod );
						}
						break;
						
					case MSG_NAVI_GET_GPS_POSITION:
						Log.i(TAG, "MsgHandler: MSG_NAVI_GET_GPS_POSITION" );
						
						// Only the first client opens GPS; later clients just add their bit.
						if( mGpsPort == GPS_CLOSE )
							bGPSOpen = DoOpenGPS();
						
						mGpsPort |= NAVI_GPS;
						
						// A fresh fix is one with non-zero coordinates and Updatetime within 5000
						// ms of now; then messages 31, 30 and 32 (CONNECTED) are sent at once.
						if (bGPSOpen && bGPSConnected && currPos.Lon != 0 && currPos.Lat !=0 && currPos.Updatetime != 0
								&& (System.currentTimeMillis() - currPos.Updatetime < GPS_LOST_SIGNAL_TIMEOUT_VALUE))
						{
							NaviKing.postMessage(new int[] {31});
							NaviKing.postMessage(new int[] {30});
							
							NaviKing.postMessage(32,1,CONNECTED);
							bRequiredGPSFixedMsg = false;
							
						}
						else
						{
							// Without a fresh fix, updateGPSInfo sends message 31 on the next GPS
							// update instead.
							bRequiredGPSFixedMsg = true ;
						}
						break;
						
					case MSG_OPEN_GPS:
						Log.i(TAG, "MsgHandler: MSG_OPEN_GPS" );
						
						if( mGpsPort == GPS_CLOSE )
							bGPSOpen = DoOpenGPS();
						
						if( bGPSOpen )
						{
							// The caller's client bit arrives in arg1; it is only recorded when
							// GPS is open.
							mGpsPort |= msg.arg1;
							if( msg.arg1 == NAVI_GPS ) 
							{
							}
						}
						break;
						
					case MSG_CLOSE_GPS:
						Log.i(TAG, "MsgHandler: MSG_CLOSE_GPS" );
						
						if( mGpsPort != GPS_CLOSE ) {
							// Clears only the bits given in arg1, so other clients keep GPS
							// running.
							mGpsPort &= ~(msg.arg1);
							
							// Dead-reckoning sensors belong to navigation and are released as soon
							// as the navigation bit goes, even if GPS stays open.
							if ((msg.arg1 & NAVI_GPS) != 0) {
								closeDRsensor();
							}
							// Example: 0x05 with arg1 NAVI_GPS leaves 0x01, so GPS stays open;
							// arg1 FRIEND_GPS afterwards reaches zero and closes it.
							if( mGpsPort == GPS_CLOSE ) {
								closeGPS();
								bGPSOpen = false;
								bGPSConnected = false;
							}
						}
						break;
						
					case MSG_CLOSE_GPS_ON_PAUSE:
						Log.i(TAG, "MsgHandler: MSG_CLOSE_GPS_ON_PAUSE" );
						
						// keep GPS running while a friend or navigation client uses it
						if( (mGpsPort & (FRIEND_GPS | NAVI_GPS)) != 0 ) 
						{
							mBackupGpsPort = -1;
							break;
						}
						// Saves the bits so MSG_OPEN_GPS_ON_RESUME can reopen GPS for the same
						// clients.
						mBackupGpsPort = mGpsPort;
						mGpsPort = 0;
						bGPSOpen = false;
						bGPSConnected = false;
						closeGPS();
						break;
						
					case MSG_OPEN_GPS_ON_RESUME:
						Log.i(TAG, "MsgHandler: MSG_OPEN_GPS_ON_RESUME" );
						
						// -1 means GPS was kept running over the pause, so only an external
						// Bluetooth receiver that has dropped is reopened.
						if( mBackupGpsPort == -1 ) {
							//bluetooth GPS is on, but disconnected: reconnect
							if((mLocationManager != null) && NaviKing.CheckBluetoothSDKVersion() && SettingsManager.getIsExternalGPS() && BluetoothManager.CheckBTOn()){
								if(mLocationManager.isBTDisconnected())
								{
									closeGPS();
									openGPS();
								}
							} 
						}
						else {
							Log.i(TAG, "mBackup != -1");
							// Restores the saved clients and reopens GPS if any were saved.
							mGpsPort = mBackupGpsPort;
							if( mGpsPort != GPS_CLOSE )
							{
								bGPSOpen = DoOpenGPS();
							}
								
							// Re-centres on the car only when navigation held GPS and g_GuideMode
							// is GPS_MEASURE.
							if( ((mGpsPort & NAVI_GPS) != 0) && (NaviKing.naviManager.g_GuideMode == NaviManager.GPS_MEASURE) )
							{
								NaviEngine.BackToCarPosition();
							}
							mBackupGpsPort = -1;
						}
						
						break;
						
					case MSG_CLOSE_GPS_ON_STOP:
						Log.i(TAG, "MsgHandler: MSG_CLOSE_GPS_ON_STOP" );
						
						// Unlike pause, stop saves and closes GPS whatever clients hold it, and
						// leaves bGPSConnected for closeGPS to clear.
						mBackupGpsPort = mGpsPort;
						mGpsPort = 0;
						bGPSOpen = false;
						closeGPS();
						break;
						
					case MSG_CLOSE_GPS_ON_SCREEN_OFF:
						Log.i(TAG, "MsgHandler: MSG_CLOSE_GPS_ON_SCREEN_OFF" );
						
						// Saves the bits only when GPS is open, so a second screen-off message
						// does not overwrite them with zero.
						if( mGpsPort != GPS_CLOSE )
						{
							mBackupGpsPort = mGpsPort;
							mGpsPort = 0;
							bGPSOpen = false;
							bGPSConnected = false;
							closeGPS();
						}
						break;
						
					case MSG_START_WEATHER_UPDATE:
					{
						Log.i(TAG, "MsgHandler: MSG_START_WEATHER_UPDATE");
						
						mbWeatherCheck = true ;
						updateWeather();
						
						// schedule the next update at 4:50, 10:50 or 16:50
						if (!mHandler.hasMessages(MSG_START_WEATHER_UPDATE)) {
							// Example: at 11:20 the next slot is 16:50 the same day, so the delay
							// is 5 h 30 min, or 19,800,000 ms; at exactly 4:50 the next slot is
							// 10:50, so the delay is never zero.
							Time tmNow = new Time();
							Time tmNew = new Time();
							long tmDiff = 0;
							
							tmNow.setToNow();
							
							if (tmNow.hour < 4 || (tmNow.hour == 4 && tmNow.minute < 50))
							{
								tmNew.set(0, 50, 4, tmNow.monthDay, tmNow.month, tmNow.year);
								tmDiff = tmNew.toMillis(false) - tmNow.toMillis(false);
							}
							else if (tmNow.hour < 10 || (tmNow.hour == 10 && tmNow.minute < 50))
							{
								tmNew.set(0, 50, 10, tmNow.monthDay, tmNow.month, tmNow.year);
								tmDiff = tmNew.toMillis(false) - tmNow.toMillis(false);
							}
							else if (tmNow.hour < 16 || (tmNow.hour == 16 && tmNow.minute < 50))
							{
								tmNew.set(0, 50, 16, tmNow.monthDay, tmNow.month, tmNow.year);
								tmDiff = tmNew.toMillis(false) - tmNow.toMillis(false);
							}
							else
							{
								// After 16:50 the next slot is 4:50 on the following day, got by
								// bumping monthDay by one before converting to millis.
								tmNew.set(0, 50, 4, tmNow.monthDay, tmNow.month, tmNow.year);
								tmNew.monthDay = tmNew.monthDay + 1;
								tmDiff = tmNew.toMillis(false) - tmNow.toMillis(false);
							}
							
							mHandler.sendEmptyMessageDelayed(MSG_START_WEATHER_UPDATE, tmDiff);
						}
						break;
					}
				
					case MSG_STOP_WEATHER_UPDATE:
					{
						Log.i(TAG, "MsgHandler: MSG_STOP_WEATHER_UPDATE");
						
						mbWeatherCheck = false ;
						
						// Cancels the pending slot message; a download thread already started
						// still runs and may refill g_WeatherMap.
						if (mHandler.hasMessages(MSG_START_WEATHER_UPDATE)) {
							mHandler.removeMessages(MSG_START_WEATHER_UPDATE);
						}
						
						break;
					}
					
					case MSG_START_DR_CALIBRATION:
					{
						Log.i(TAG, "MsgHandler: MSG_START_DR_CALIBRATION");
						// Calibration state is reset before the sensors are registered, since
						// registering stamps calibration_start_time.
						init_ins_parameters();
						openDRsensor();
						break;
					}
					
				}
			}
    	};
    	
		Looper.loop();
    }
    
    /**
     * Truncates toward zero to six decimals through an int cast; float precision can leave small
     * residues in the result.
     */
    public float fixedValue( float fVal )
    {
    	int intVal = (int)( fVal * 1e6f );
    	float fixVal = (float)intVal/1e6f;
    	return fixVal;
    }
    
    /**
     * Example: 121.5223619 becomes 121522361 as an int, then 121.522361. Magnitudes above about
     * 2147.48 saturate at the int limits.
     */
    public static double fixedValue( double dVal )
    {
    	int intVal = (int)( dVal * 1e6 );
    	double fixVal = (double)intVal/1e6;
    	return fixVal;
    }
    

	/**
	 * Calls updateGPSInfo directly on the calling thread; the source tag is not used.
	 */
	private void updateGPSInfoInOtherThread( String source )
	{
        updateGPSInfo();
	}

	/**
	 * Updatetime 0 gives false, since the difference from now is far above 60 s.
	 */
	public static boolean updateTimeLocated()
	{
	    return System.currentTimeMillis() - currPos.Updatetime <= POSITION_VALID_PERIOD;
	}
	
	/**
	 * Both Message forms dereference mHandler without a check, so they need run() to have started.
	 */
	public static void postMessage( Message msg )
	{
		mHandler.sendMessage( msg );
	}

	public static void postMessage( Message msg, int millis )
	{
		mHandler.sendMessageDelayed( msg, millis );
	}
    
	/**
	 * Up to three ints map to what, arg1 and arg2; extra values are ignored, and an empty array
	 * sends what 0.
	 */
	public static void postMessage( int... arg )
	{
		if( mHandler != null )
		{
			int what = 0, arg1=0, arg2=0 ;
			if( arg != null )
			{
				
				if( arg.length > 0 )
					what = arg[0] ;
				if( arg.length > 1 )
					arg1 = arg[1] ;
				if( arg.length > 2 )
					arg2 = arg[2] ;
						
				mHandler.sendMessage(Message.obtain( mHandler, what, arg1, arg2 ));
			}
		}
	}
	
	/**
	 * Ends the thread once the messages already due have run. GPS and the network position are
	 * released first, as their updates come on this thread's loop.
	 */
	public static void quit()
	{
		if( mHandler != null )
		{
			postMessage( MSG_CLOSE_GPS, FRIEND_GPS | SETTING_GPS | NAVI_GPS );
			postMessage( MSG_STOP_GET_INTERENT_POSITION );
			mHandler.getLooper().quitSafely();
		}
	}
	
    /**
     * Announces CONNECTING (message 32 with 1) before opening; the result is always true, so
     * bGPSOpen is set as soon as opening starts.
     */
    private boolean DoOpenGPS()
    {
		Log.i(TAG, "DoOpenGPS");
		NaviKing.postMessage( 32, 1, CONNECTING );

		openGPS();
	    return true;
    }
    
	private void openGPS() 
	{
		Log.i(TAG, "openGPS()");

		// The manager is created and subscribed only once while open; closeGPS clears it so the
		// next open subscribes again.
		if(mLocationManager == null){
			Log.i(TAG, "reqeust mLocationListener");
			boolean isExternalGPS = SettingsManager.getIsExternalGPS();
			boolean isSdkSupport = NaviKing.CheckBluetoothSDKVersion() ;
			// External GPS is used only when the setting is on and the Bluetooth SDK check passes.
			int externalGpsFlag = ( isExternalGPS && isSdkSupport )?1:0 ;
			mLocationManager = new MyLocationManager(context,externalGpsFlag);
	        // Asks for GPS updates every 1000 ms with no distance filter; registered on this
	        // looper thread, callbacks arrive here.
	        mLocationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, REQUEST_LOCATION_UPDATE_TIME, 0, mLocationListener);
		}
		
		// The timer is created once per open and runs first at once, then every
		// GPS_DATA_CHECK_PERIOD ms on its own thread.
		if( mTimerSetGPSValue == null )
        {
        	mSetGPSValueTask = new TimerTask() 
        	{
                public void run() 
                {
                	// Does nothing while GPS is closed, so a tick that races with closeGPS is
                	// skipped.
                	if( (mGpsData != null) && bGPSOpen )
                	{
                		smpdr_activate.acquireUninterruptibly();
                		// mlastLocTick 0 means no fix yet or GPS was closed; either way the data
                		// is marked invalid. Example: a last fix 6000 ms ago exceeds 5000 ms and
                		// is invalidated.
                		if ((mlastLocTick == 0) || (SystemClock.elapsedRealtime() - mlastLocTick > GPS_LOST_SIGNAL_TIMEOUT_VALUE) )
                		{
                			//Must set position invalid when GPS signal is lost for 5 seconds.
                			who_write_location = -1;
                			
                			bGPSConnected = false;
                			mGpsData.xyok1 = INVALID;
                		}
                
                		// Without a valid fix, the clock time is stamped so the native engine
                		// still gets a current date; Time.month is zero-based, hence +1.
                		if( mGpsData.xyok1 <=0 )
                		{
                			Time tm = new Time();
                			tm.setToNow();
                			mGpsData.year = tm.year;
                			mGpsData.month= tm.month+1;
                			mGpsData.day = tm.monthDay;
                			mGpsData.hour = tm.hour;
                			mGpsData.min = tm.minute;
                			mGpsData.sec = tm.second;
                		}

                		// Logging runs before the hand-off, inside the semaphore, so a row matches
                		// the data passed on.
                		handleGpsLogToFile();
                		
                		NaviEngine.SetGpsData( mGpsData ) ;
                		smpdr_activate.release();
                	}
                }
            };
        
        	mTimerSetGPSValue = new Timer( "SetGPSValue" );
            mTimerSetGPSValue.schedule( mSetGPSValueTask, 0, GPS_DATA_CHECK_PERIOD );
        }
	}
	
	private void closeGPS()
	{
		Log.i(TAG, "closeGPS()");
		// Stopping the timer first keeps it from handing stale data on while the rest is torn
		// down; the log file is closed with it.
		if( mTimerSetGPSValue != null )
		{
			
			mTimerSetGPSValue.cancel();
			mTimerSetGPSValue = null ;
			mSetGPSValueTask.cancel();
			mSetGPSValueTask = null ;

			if(mLogStream != null){
				try {
					mLogStream.write("\r\n");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					mLogStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				 mLogStream = null;
			}
		}
		
		// Clearing the manager lets openGPS create and subscribe a new one.
		if(mLocationManager != null)
		{
			Log.i(TAG, "remove updates mLocationListener");
			mLocationManager.removeUpdates(mLocationListener);
			mLocationManager = null ;
		}
		closeDRsensor();
		
		bGPSConnected = false;
		// Resetting the tick makes the next timer task treat the fix as lost until a new fix
		// arrives.
		mlastLocTick = 0;
		mGpsData.xyok1 = INVALID;
		NaviKing.postMessage(32,1,CONN_OFF);
	}

    /**
     * Copies the latest fix into mGpsData and currPos under the semaphore; speed, altitude and
     * bearing keep their previous values when the fix lacks them.
     */
    private void updateGPSInfo()
    {
    	if( mLocationManager != null && bGPSOpen )
    	{
    		smpdr_activate.acquireUninterruptibly();
    		
			Time tm = new Time();
			tm.setToNow();
			mGpsData.year = tm.year;
			mGpsData.month= tm.month+1;
			mGpsData.day = tm.monthDay;
			mGpsData.hour = tm.hour;
			mGpsData.min = tm.minute;
			mGpsData.sec = tm.second;
    		
    	    if( mLastLoc != null )
    	     {
    	    	// The fix also becomes the current position, stamped with wall-clock time and
    	    	// PosType 1.
    	    	currPos.Lon = mGpsData.x = mLastLoc.getLongitude();
    	    	currPos.Lat = mGpsData.y = mLastLoc.getLatitude();
    	    	currPos.Updatetime = System.currentTimeMillis(); 
    	    	currPos.PosType = 1 ;
    	    	
    	    	bGPSConnected = true;
    	      	if(mLastLoc.hasSpeed()){
    	    		// Android reports speed in m/s; the engine gets km/h, e.g. 10 m/s becomes 36.
    	    		mGpsData.speed = ( mLastLoc.getSpeed() * 3.6 );
    	    	}
    	    	
    	    	if(mLastLoc.hasAltitude()) 
    	    		mGpsData.high = mLastLoc.getAltitude(); 
    	    	
    	    	if(mLastLoc.hasBearing())
    	    		mGpsData.deg = (int)mLastLoc.getBearing();

    	    	// 3 is written here as the valid-fix value; the timer task treats values <= 0 as
    	    	// no fix.
    	    	mGpsData.xyok1 = 3;
    	    	mAccuracy = mLastLoc.getAccuracy();
    	    }
    	    else
    	    {
    	    	mGpsData.xyok1 = INVALID;
    	    	bGPSConnected = false;
    	    }
		    // while a position fix is forced, report a minimal speed for a few updates
		    if( bPosFix ) 
		    {
		    	// Example: with speed 0 on each of eight updates, speed becomes 3 each time; on
		    	// the eighth the counter hits 0 and the flag clears.
		    	if( mGpsData.speed == 0 )
		    		mGpsData.speed = 3;
			    iPosFix--;
			    if( iPosFix == 0 )
			    {
				    bPosFix = false;
				    iPosFix = 8;
			    }
		    }
		    	
			smpdr_activate.release();
    	    // Sent after releasing the semaphore so the message post does not hold the lock.
    	    if( bRequiredGPSFixedMsg )
    	    {
    	    	NaviKing.postMessage( new int[]{31});
    	    	bRequiredGPSFixedMsg = false;
    	    }
    	}
	}

	/**
	 * Returns 1 when a fresh GPS fix is used or a network lookup was attempted, and 0 when there
	 * is no active data network.
	 */
	int StartGetLocation( int posType )
	{
		
		// A GPS fix counts only if bit 0 is requested, GPS is open and the fix came from GPS
		// (PosType 1) within the last 30 s.
		if( (posType & 0x01) > 0 && bGPSOpen && currPos.PosType == 1
				&& currPos.Updatetime != 0 && System.currentTimeMillis() - currPos.Updatetime <=GET_INTERENT_LOCATION_PERIOD )
		{
			return 1;
		}
		
		
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();
		if (nwInfo == null) {
			Log.i( "getLocationbyInternet", "there is no any data network, including 3G or wifi.");
			return 0 ;
		} else {
	    	// The first call only creates the agent, which subscribes to network providers; later
	    	// calls read its last known location.
	    	if(mAGPSListener==null){ 
	    		mAGPSListener = new MyAGPSAgent(NaviKing.getInstance()); 
	    	}else{
	    		Location mLocation = mAGPSListener.getLastKnownLocation();
	    		updateCurrentLocationFromInternet(mLocation);
	    		
				if( DEBUG && mLocation != null  )
					Log.i("LocationEngine","GET_INTERENT_POSITION_NOW:"+mLocation.toString());
			}
		}
		return 1 ;
	}
	MyAGPSAgent mAGPSListener;
	/**
	 * Always returns 1, also when no agent was running.
	 */
	int StopGetLocation() 
	{
		if(mAGPSListener != null){
			Log.i( "sonav/locationListener", "StopGetLocation" );
			mAGPSListener.unregisterAll();
			mAGPSListener = null;
		}
		return 1;
	}

	private final LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// elapsedRealtime is monotonic, so clock changes do not affect the 5 s lost-signal
			// check in the timer task.
			mlastLocTick = SystemClock.elapsedRealtime();
			// Keeps a copy of the location, so the stored fix does not change if the caller reuses
			// the object.
			mLastLoc = new Location(location); 
			updateGPSInfoInOtherThread("onLocationChanged");
		}
		public void onProviderDisabled(String provider) {
			// Zeroing the tick keeps the timer task marking the data invalid until a new fix
			// arrives.
			bGPSConnected = false;				
			mlastLocTick = 0 ;
			mGpsData.xyok1 = INVALID;
			Log.i(TAG, "GPS closed!!");
		}
		public void onProviderEnabled(String provider) {
			Log.i(TAG, "GPS start!!");
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i(TAG, "onStatusChanged");
		}
	};
	
	/**
	 * Reads only the preferences, not the nowloc file, and rounds to six decimals; it replaces the
	 * shared currPos object.
	 */
	public static com.tortafen.model.Position getCurrentLocation(Context mCtx)

	{
		currPos = new com.tortafen.model.Position(0.0f,0.0f);

    	SharedPreferences preference = mCtx.getSharedPreferences(PREF_CURR_POS, Context.MODE_PRIVATE );

		
		long updateTime = preference.getLong("updateTime",0);
		float lat = preference.getFloat("lat",0);
		float lon = preference.getFloat("lon",0);
		if(lat !=0 && lon !=0)
		{
			currPos.Updatetime = updateTime ;
			currPos.Lon= fixedValue( (double)lon );
			currPos.Lat= fixedValue( (double)lat );
		}
		
		// Falls back to the same default as loadLocation when either coordinate is zero.
		if(currPos.Lon == 0.0 || currPos.Lat ==0)
		{	// default position
			currPos.Lon = 121.522361 ;
			currPos.Lat = 25.026833 ;
		}
	
		return currPos ;
	}
	
	public static int getgpsok(){
		return mGpsData.xyok1 ;
	}
	
	private static Location mLastLoc = null;
	
	 /**
	  * Returns the first non-loopback IPv4 address outside 192.168.x.x, or null if there is none
	  * or the interfaces cannot be listed.
	  */
	 public static String getMobileIPAddres() {
		  try {
		   for (Enumeration<NetworkInterface> en = 
		     NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		    NetworkInterface intf = en.nextElement();
		    for (Enumeration<InetAddress> enumIpAddr = 
		      intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		     InetAddress inetAddress = enumIpAddr.nextElement();
		     if (!inetAddress.isLoopbackAddress()) {  
		      if(inetAddress instanceof Inet4Address){
		    	  String ipAddress = inetAddress.getHostAddress().toString();
		    	  if(ipAddress.startsWith("192.168.") == false){
		    		  return ipAddress;
		    	  }
		      }       
		     }
		    }
		   }
		  } catch (SocketException e) {
		   Log.e("getMobileIP", e.toString());
		  }
		  return null;
	 }
	
	
	/**
	 * Listens on every provider except GPS and feeds each update into currPos as a network
	 * position.
	 */
	class MyAGPSAgent implements LocationListener
	{
		Context mCtx;
		Criteria mCriteria;

		List<String> providers;
		
		public MyAGPSAgent(Context mCtx)
		{
			Log.i("LocationEngine", "start MyAGPSAgent");
			// Stores the system location manager in the outer field, which getLastKnownLocation
			// and unregisterAll also use.
			mAGPSLocrManger = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
			mCriteria = new Criteria() ;
			mCriteria.setAccuracy(Criteria.ACCURACY_FINE)  ;
			mCriteria.setPowerRequirement(Criteria.ACCURACY_FINE) ;
			mCriteria.setCostAllowed(true)  ;
			mCriteria.setAltitudeRequired(false);
			mCriteria.setBearingRequired(true) ;
			mCriteria.setSpeedRequired(false) ;
			getLastKnownLocation();
			providers = mAGPSLocrManger.getAllProviders();
			// Each provider is subscribed separately, so one that throws does not stop the others.
			for( String provider : providers )
				if( !provider.equals(LocationManager.GPS_PROVIDER) )
				{
					if( DEBUG )
						Log.i("LocationEngine", "Provider:"+provider );
					try {
						// Minimum time is 30 s (5 s in debug) and minimum distance 100 m (0 in
						// debug).
						mAGPSLocrManger.requestLocationUpdates(provider, AGPS_MIN_UPDATE_SECONDS*1000L, AGPS_MIN_UPDATE_DISTANCE , this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
		
		/**
		 * When a matching enabled provider exists it reads the last known network location;
		 * otherwise it returns the first non-null last location from the enabled matching
		 * providers, or null.
		 */
		public Location getLastKnownLocation()
		{
			Location mLoc = null;
			try {
				//Check if exists the best provider
				String bestPr = mAGPSLocrManger.getBestProvider(mCriteria, true);
				if(bestPr != null){
					mLoc = mAGPSLocrManger.getLastKnownLocation("network");
				}else{
					//use loop to get the loc
					providers = mAGPSLocrManger.getProviders(mCriteria, true);
					if(providers != null){
						for (String provider : providers) {
							if(DEBUG)Log.i("LocationEngine", "GetBestProvider:"+provider);
							mLoc = mAGPSLocrManger.getLastKnownLocation(provider);
							if (mLoc != null) {
								return mLoc;
							}
						} 
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mLoc;
		}
		
		
		public void onLocationChanged(Location location) {
			if( DEBUG )
				Log.i("LocationEngine", "onLocationChagned:"+location.toString()+",PosType:"+location.getProvider() );
			
			updateCurrentLocationFromInternet(location);
			
		}
		public void onProviderDisabled(String provider) {
			Log.i("LocationEngine", "onProviderDisabled");
		}
		public void onProviderEnabled(String provider) {
			Log.i("LocationEngine", "onProviderEnabled");
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i("LocationEngine", "onStatusChanged");
		}
		
		/**
		 * Removes updates for the agent held in the outer field, then clears that field.
		 */
		public void unregisterAll(){
			Log.i("LocationEngine", "unregisterAll");
			mAGPSLocrManger.removeUpdates(mAGPSListener);
			mAGPSListener = null;
			mCriteria = null ;
			mCtx = null;
		}

	}

	/**
	 * Instance fields initialised in declaration order, so they are set before any MyAGPSAgent is
	 * built.
	 */
	final int AGPS_MIN_UPDATE_SECONDS = DEBUG ? 5:30;
	final int AGPS_MIN_UPDATE_DISTANCE = DEBUG ? 0:100;
	LocationManager mAGPSLocrManger;

	/**
	 * Triggers a download only when run during the minutes 4:50, 10:50 or 16:50 while weather
	 * checking is on.
	 */
	private TimerTask weatherTask = new TimerTask()
	{
		public void run()
		{
			if (mbWeatherCheck)
			{
				Date d = new Date();
				int iHour = d.getHours();
				int iMin = d.getMinutes();
				if ((iHour == 4 && iMin == 50) || (iHour == 10 && iMin == 50) || (iHour == 16 && iMin == 50))
				{
					updateWeather();
				}
			}
		}
	};

	private SensorEventListener mySensorEventListener = new SensorEventListener()
	{
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		public void onSensorChanged(SensorEvent event)
		{
			// For an orientation sensor, values[0] is the azimuth in degrees.
			current_angle = event.values[0];
		}
	};

	private SensorEventListener myGSensorEventListener = new SensorEventListener()
	{
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		public void onSensorChanged(SensorEvent event) {}
	};
	
	/**
	 * Downloads on a new thread so this looper is not blocked; nothing is done while checking is
	 * off.
	 */
	private void updateWeather()
	{
		if( mbWeatherCheck )
		{
			Thread t1 = new Thread(new Runnable(){
				public void run() {
					Log.i(TAG, "Updating weather now!");
					GeoBotWSClient gb = new GeoBotWSClient();
					WebServiceCommand wc = new WebServiceCommand(29);
					wc.setUKCode("");
					gb.setCommand(wc);
					// A result of 1 means success; only then is the response parsed, and failures
					// leave the map as it was.
					mWsResult = gb.syncStart();
					if (mWsResult == 1) {
						mWeatherStr = wc.getRespString();
						parseWeatherString(mWeatherStr);
					}
				}
				
			}, "updateWeather");
			t1.start();
		}
	}
	
	// format: cityId,iconId,rainProbability,maxTemp,minTemp,updateMonthDay;...
	private void parseWeatherString(String weatherStr)
	{
		// Records are split on ';' and fields on ','. Example: "12,3,40,28,21,x" gives city 12,
		// icon 3, rain 40, max 28, min 21 and the sixth field kept as text.
		StringTokenizer st = new StringTokenizer(weatherStr, ";");
		try
		{
			while (st.hasMoreTokens())
			{
				String cityStr = st.nextToken();
				StringTokenizer stCity = new StringTokenizer(cityStr, ",");
				
				WeatherMap wm = new WeatherMap();
				String tmpStr = stCity.nextToken();
				if (tmpStr != null)
				{
					try
					{
						// A non-numeric field becomes 0, e.g. "12,a,..." stores icon 0.
						int tmpValue = Integer.parseInt(tmpStr);
						wm.cityId = tmpValue;
					} catch(NumberFormatException nfe)
					{
						wm.cityId = 0;
					}
				} else
				{
					wm.cityId = 0;
				}
				
				tmpStr = stCity.nextToken();
				if (tmpStr != null)
				{
					try
					{
						int tmpValue = Integer.parseInt(tmpStr);
						wm.weatherIconId = tmpValue;
					} catch(NumberFormatException nfe)
					{
						wm.weatherIconId = 0;
					}
				} else
				{
					wm.weatherIconId = 0;
				}
				
				tmpStr = stCity.nextToken();
				if (tmpStr != null)
				{
					try
					{
						int tmpValue = Integer.parseInt(tmpStr);
						wm.rainProbability = tmpValue;
					} catch(NumberFormatException nfe)
					{
						wm.rainProbability = 0;
					}
				} else
				{
					wm.rainProbability = 0;
				}
				
				tmpStr = stCity.nextToken();
				if (tmpStr != null)
				{
					try
					{
						int tmpValue = Integer.parseInt(tmpStr);
						wm.maxTemp = tmpValue;
					} catch(NumberFormatException nfe)
					{
						wm.maxTemp = 0;
					}
				} else
				{
					wm.maxTemp = 0;
				}
				
				tmpStr = stCity.nextToken();
				if (tmpStr != null)
				{
					try
					{
						int tmpValue = Integer.parseInt(tmpStr);
						wm.minTemp = tmpValue;
					} catch(NumberFormatException nfe)
					{
						wm.minTemp = 0;
					}
				} else
				{
					wm.minTemp = 0;
				}
				
				// A record with fewer than six fields throws here or earlier; the outer catch ends
				// parsing, keeping records already stored.
				wm.updateMonthDay = stCity.nextToken();
				
				if (g_WeatherMap == null) g_WeatherMap = new HashMap<Integer, WeatherMap>();
				// Keyed by city id, so a duplicate id replaces the earlier entry.
				g_WeatherMap.put(new Integer(wm.cityId), wm);
			}
		} catch(Exception e)
		{
			Log.i("parseWeatherString", "error = " + e.getMessage());
			Log.i("parseWeatherString", "weatherStr = " + weatherStr);
			e.printStackTrace();
		}
	}
		
	/**
	 * Forces the next get_INS_ready call to check the calibration again.
	 */
	public static void init_INS_ready()
	{
		INS_ready =  false ;
	}
	
	public boolean get_INS_ready()
	{
		if( INS_ready == true )
			return true ;
		else {
			// calibration still not done after 4 seconds: restart the G-sensor calibration
			if((time_count > 8) || (calibration_start_time == 0)||((System.currentTimeMillis() - calibration_start_time)<4000) );
			else
			{				
				// Reached when calibration started at least 4000 ms ago and time_count is at most
				// 8; the accelerometer (type 1) is re-registered at the fastest rate with counters
				// and biases cleared. Needs openDRsensor to have set mySensorManager.
				List<Sensor> myGSensors ;
				myGSensors = mySensorManager.getSensorList(1);

				mySensorManager.unregisterListener(myGSensorEventListener);

				calibration_start_time = System.currentTimeMillis();
				time_count = 0 ;
				g_bias=0;g_th=0;gxo=0;gyo=0;gzo=0;
				mySensorManager.registerListener(myGSensorEventListener, myGSensors.get(0), SensorManager.SENSOR_DELAY_FASTEST);
			}
		}
		return INS_ready ;
	}
	
	/**
	 * Returns a speed in m/s from a previous speed, an acceleration reading in g and a time step,
	 * falling back to the buffered GPS speed when the reading is out of range.
	 */
	private double speed_estimation( double init_spd, double g_sensor, double time_diff)
	{
		double speed = 0 ;
		
		// The reading is scaled by 0.7 and the calibrated bias removed before any threshold test.
		double g_total = g_sensor*0.7;

		g_total -= g_bias;
		
		double g_total_abs = 0.0, g_th_local, g_th_anchor;	// m/s2
		
		// Braking is amplified: x1.3 at low buffered speed (<= DR_working_value km/h), or x1.2
		// when the GPS state is -2 (x1.44 going downhill).
		if(g_total < 0.0)
		{
			if(mGpsData.xyok1 != -2){
				if(SpeedBuffer<=DR_working_value)
					g_total=g_total*1.3;
			}
			else
			{
				if(sum_pitching <0.0)
					g_total=g_total*1.2;
				g_total=g_total*1.2;
			}
			g_total_abs = -1 * g_total ; 
		}
		else if(g_total > 0.0)
		{
			// Acceleration under GPS state -2 is damped by 0.725, or by 0.725 twice (about 0.526)
			// going uphill.
			if(mGpsData.xyok1 == -2){
				if(sum_pitching>0.0)
					g_total=g_total*0.725;
				g_total=g_total*0.725;
			}
			g_total_abs = g_total ;
		}
		
		// Under GPS state -2 the threshold is widened: with a multiplier of 1.0, (1.0+0.8)*1.25
		// gives 2.25 times g_th.
		if( mGpsData.xyok1 == -2 ){
			g_th_anchor = (g_multiplier_instance+0.8)*g_th;
			g_th_anchor = g_th_anchor + 0.25*g_th_anchor;
			g_th_local = g_th_anchor;
		}
		else 
			g_th_local = g_multiplier_instance * g_th ;
		
		if ( g_total_abs - g_th_local > 0 )
		{
			if ( g_total > 0 )
			{
				g_total_break_cnt = 0;
									
				if ( SpeedBuffer == 0.0 )		//起步加速度累計
				{
					g_total_cnt++;
					if(init_spd < 5/3.6)
						g_total_cnt++;
				}
			}
			else if ( g_total < 0 )			//累計減速度
			{
				if ( SpeedBuffer > 0 )
				{	
					g_total_cnt = 0;
					g_total_break_cnt++;
				}
			}
		
			// acceleration out of range: fall back to the buffered GPS speed
			if ( (( g_total >= g_th_local + 0.5 ) || ( g_total <= -2 ) || ( g_total_cnt >= 50 )) && mGpsData.xyok1 != -2 )
			{
				// Outside GPS state -2, a jump of 0.5 above the threshold, braking of -2 or 50
				// start counts stops dead-reckoning and returns the buffered speed in m/s.
				g_total_break_cnt = 0 ;
				g_total_cnt=0 ;
				start_dr = false;
				speed =  SpeedBuffer/3.6;
				return speed;
			}
			else
			{
				start_dr = true;
				// Integrates v = v0 + 9.8*a*dt; e.g. 10 m/s with 0.1 g over 0.5 gives 10.49 m/s.
				speed =  init_spd + 9.8*g_total*time_diff;
			}
		}
		else
		{
			// After 20 braking counts at low buffered speed, the buffer decays: below 3 km/h it
			// drops to 0, otherwise it is cut by 20%, e.g. 4 km/h becomes 3.2 km/h, about 0.889
			// m/s.
			if( ( g_total_break_cnt >= 20 ) && ( SpeedBuffer <= DR_working_value ) && mGpsData.xyok1 != -2 )
			{
				g_total_break_cnt = 0 ;
				g_total_cnt = 0 ;
				if(SpeedBuffer < 3.0)
					SpeedBuffer = 0.0;
				else{
					SpeedBuffer = SpeedBuffer*0.8;
				}
				init_spd = SpeedBuffer/3.6;
			}
			start_dr = true;
			speed = init_spd;
			
		}
		
		// cap the speed at 100 kph on road state 7
		if ( speed > 0 )
		{
			// 100 km/h is about 27.78 m/s; the cap applies only when rdstate is 7, and
			// non-positive results become 0.
			if ( speed >= 100.0 / 3.6 )
			{
				if ( rdstate == 7 )
				{
					speed = 100.0 / 3.6;
				}
			}
		}
		else
			speed = 0.0;
		
		return speed;
		
	}
	
	/**
	 * Classifies slope from the bias-corrected vertical acceleration against a band of g_th plus
	 * 0.003; each sample moves its own counter up and the others down, so brief noise does not
	 * change state.
	 */
	private void elevation_estimation()
	{
		double g_total = gzo ;
		
		g_total -= g_bias;
		
		double z_th_local = g_th; // m/s2
		double th = 0.003 ;
	
		
		if ( g_total > z_th_local+th )
		{
			rising_cnt++;
			
			if ( flat_cnt > 0 )
				flat_cnt--;
		
			if ( desc_cnt > 0 )
				desc_cnt--;
			
			// Six rising samples in a row (counter above 5) mark uphill: pitching +5 and torrance
			// 300, unless rdstate is 7.
			if ( rising_cnt > 5 )
			{
				if(rdstate != 7){
				flat_cnt = 0;
				desc_cnt = 0;
				sum_pitching = 5.0;
				
				if ( torrance_meters != 300 )
				{
					torrance_meters = 300;
				}
				}
			}
			
		}
		else if ( g_total < (-z_th_local)-th )
		{
			desc_cnt++;
			
			if ( flat_cnt > 0 )
				flat_cnt--;
				
			if ( rising_cnt > 0 )
				rising_cnt--;
				
			// Six descending samples mark downhill: pitching -5, and torrance drops back to 40 if
			// it was 300.
			if ( desc_cnt > 5 )
			{
				if(rdstate != 7){
				flat_cnt = 0;
				rising_cnt = 0;
				sum_pitching = -5.0;
				
				if ( torrance_meters == 300 )
				{
					torrance_meters = 40;
				}
				}
			}
		}
		else
		{
			flat_cnt++;
			
			if ( desc_cnt > 0 )
				desc_cnt--;
				
			if ( rising_cnt > 0 )
				rising_cnt--;
				
			// Flat needs more than 20 samples before pitching returns to 0 and torrance to 40.
			if ( flat_cnt > 20 )
			{
				if(rdstate != 7){
				rising_cnt = 0;
				desc_cnt = 0;
				sum_pitching = 0;
				if ( torrance_meters == 300 )
				{
					torrance_meters = 40;
				}
				}
			}
		}
		
	}
	
	/**
	 * Prepares a fresh calibration; INS_ready takes USE_INS (false), so get_INS_ready reports not
	 * ready until calibration sets it.
	 */
	public void init_ins_parameters()
	{
		start_dr = false;
		INS_ready = USE_INS ;
		time_count = 0 ;
		calibration_start_time = 0;
		max_gz_static = 0; min_gz_static=0;
		// -1 marks that no base heading has been taken yet.
		base_heading = -1 ;
		t_diff = 0 ;
		sum_pitching = 0 ;
		sum_heading = 0 ;
		g_bias = 0; p_t=0;
		g_InTunnelMode = false ;

		DR_working_value=5;
	}
	
	/**
	 * Clears only the timing state of the integration, leaving calibration untouched.
	 */
	private void ZeroParameter()
	{
		t_diff=0;
		tick_time=0;
	}
	
	
  /**
   * Registers only when no manager is held, so repeated calibration messages do not
   * double-register; both an orientation sensor and an accelerometer must exist.
   */
  private void openDRsensor(){
	if(NaviKing.SDKVersion >= Build.VERSION_CODES.CUPCAKE){	
		if( mySensorManager == null ){
			mySensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> mySensors ;
			mySensors = mySensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			List<Sensor> myGSensors ;
			myGSensors = mySensorManager.getSensorList(1);	
			if((mySensors != null) && (mySensors.size()>0) && (myGSensors != null)&& (myGSensors.size() >0 ) ){
				mySensorManager.registerListener( mySensorEventListener, mySensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
				mySensorManager.registerListener(myGSensorEventListener, myGSensors.get(0), SensorManager.SENSOR_DELAY_NORMAL);
				
				// Stamps the start that get_INS_ready measures its 4 s calibration window from.
				calibration_start_time = System.currentTimeMillis();
				sersorrunning = true ;
			}
			else{
				// Without both sensors the manager is dropped, so a later call tries again.
				mySensorManager = null ;
				sersorrunning = false ;
			}
		}
	}
	else{
		sersorrunning = false;
	}
  }
  private void closeDRsensor()
	{
		if( mySensorManager != null )
		{ 
			mySensorManager.unregisterListener(mySensorEventListener);
			mySensorManager.unregisterListener(myGSensorEventListener);
		
			// Clearing the manager lets the next openDRsensor register afresh.
			mySensorManager = null ;
		}
	}
  /**
   * Reports whether any client bit is set, not whether bGPSOpen is true.
   */
  public boolean checkGPSOpen()
  {
	  return mGpsPort != GPS_CLOSE ;
  }
  
  /**
   * Called on the timer thread each second under the semaphore; it opens, closes or appends to the
   * log depending on bLogEnable.
   */
  private void handleGpsLogToFile() {
	  if(bLogEnable == true && mLogStream == null)
	  {
		  long currentTime = System.currentTimeMillis();
		  String fileName = "gpsLog";
		  try {
			  fileName = DataDirectoryHelper.GetNaviKingDataPath() + fileName + currentTime + ".log";
			  // A new file named gpsLog plus the current millis is opened in append mode for each
			  // logging session, and the header is written once.
			  mLogStream = new FileWriter(fileName,true);
		  } catch (IOException e1) {
			  e1.printStackTrace();
		  }
			
		  if(mLogStream != null){
			  try {
				  mLogStream.write("latitude,longitude,speed,elevation,date,xyok,xyok1,deg,rdstate,who_write_location,dr_spd,base_speed,gzo,t_diff,accuracy\r\n");
			  } catch (IOException e) {
				  e.printStackTrace();
			  }
		  }
	  }
	  else if(bLogEnable == false && mLogStream != null)
	  {
		  try {
			mLogStream.write("\r\n");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		  try {
			mLogStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mLogStream = null;
	  }
	  
	  if(mLogStream != null){
		  // One row has 15 columns matching the header, with the date packed as year/month/day
		  // hh:mm:ss.
		  String lineString = String.format("%f,%f,%f,%f,%d/%d/%d %02d:%02d:%02d,%d,%d,%d,%d,%d,%f,%f,%f,%d,%f\r\n",
				  mGpsData.x,
				  mGpsData.y,
				  mGpsData.speed,
				  mGpsData.high,
				  mGpsData.year,
				  mGpsData.month,
				  mGpsData.day,
				  mGpsData.hour,
				  mGpsData.min,
				  mGpsData.sec,
				  mGpsData.xyok,
				  mGpsData.xyok1,
				  mGpsData.deg,
				  rdstate,
				  who_write_location,
				  dr_spd,
				  base_speed,
				  gzo,
				  t_diff,
				  mAccuracy
				  );
		  
		  try {
			  mLogStream.write(lineString);
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
	  }
  } 
  
  /**
   * A null location leaves currPos unchanged; otherwise the position is marked as network-sourced
   * (PosType 14) and messages 30 and 32 are sent.
   */
  private void updateCurrentLocationFromInternet(Location location){
		if(location != null){
			
			currPos.Lat= location.getLatitude();
			currPos.Lon= location.getLongitude();
			currPos.Updatetime = System.currentTimeMillis();
			currPos.PosType = 14 ;
			NaviKing.postMessage(new int[] {30});
			// Message 32 is sent twice, CONNECTED then CONNECTING, and the connected flag is left
			// false.
			NaviKing.postMessage(32,0,CONNECTED);
			bWebServiceConnnected = false;
			NaviKing.postMessage(32,0,CONNECTING);
		}
	}
	
}
