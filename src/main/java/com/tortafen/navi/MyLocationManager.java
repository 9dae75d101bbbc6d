/*
 * Supplies location fixes and satellite status from one of three sources: the system GPS provider
 * as is, the system provider's raw NMEA sentences parsed here, or an external Bluetooth receiver
 * read once per second. The constructor picks the mode, requestLocationUpdates starts it and
 * removeUpdates stops it. Most state is static, so a new instance overwrites the previous one's
 * mode and becomes the one the fallback uses. In both parsing modes ParsingNMEAData turns
 * sentences into one reused Location, a satellite list and synthetic GpsStatus events for the
 * caller's listeners. In NMEA mode a check five seconds after start falls back to plain system
 * fixes if no sentence was recognized.
 */
package com.tortafen.navi;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.ui.navi.GPSDebugMode;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class MyLocationManager {
	private static String TAG = "MyLocationManager";
	public static final int INTERNAL_GPS = 0;
	public static final int EXTERNAL_GPS = 1;
	/**
	 * Equals the highest source index, EXTERNAL_GPS.
	 */
	public static final int MAX_GPS_INDEX = 1;

	private static LocationManager mLocationManager;
	private static MyLocationManager myLocationManger = null;

	private static NMEAListenter mNmeaListener;
	private static LocationListener mLocationListener;
	/**
	 * The timer, its task, the Bluetooth manager and the buffer belong to the instance, so
	 * removeUpdates must run on the instance that started the external source to cancel its timer.
	 */
	private Timer mTimerExternalGPS;
	
	private static Context mContext;

	/* For External GPS */
	private TimerTask mExternalGPSTask;
	/**
	 * The external read runs every 1000 ms, starting with no delay.
	 */
	private static final int PERIOD_TIME = 1 * 1000;
	private static final int DELAY_TIME = 0 * 1000;
	private BluetoothManager mBTManager;
	/**
	 * Length of a cut-off sentence kept at the start of buffer; the next external read appends
	 * after it so the sentence is completed.
	 */
	private static int m_nBufStart = 0;
	/**
	 * 1024-byte read buffer, created lazily and dropped by resetNMEASetting.
	 */
	byte[] buffer;
	/**
	 * One Location mutated in place and passed to the listener on every fix, so a listener that
	 * keeps a fix must copy it.
	 */
	private static Location mLastLoc;

	/* Determine Flag */
	private static boolean mUsingNMEAReceived = false;
	/**
	 * Set by any GGA sentence and cleared on reset; answers isProviderEnabled in external mode.
	 */
	private static boolean mIsGPSEnabled = false;
	/**
	 * Makes GPS_EVENT_FIRST_FIX go out once per session.
	 */
	private static boolean mFirstFixed = false;
	public static boolean bSetNMEAAlwaysOpen = true;	
	private static Runnable mCheckNMEATask;
	/**
	 * Set once any recognized sentence is parsed; nothing here clears it, so a later check passes
	 * if an earlier session saw NMEA.
	 */
	private static boolean mCheckNMEAWork = false;
	private static final int NMEA_TEST_DELAY_TIME = 5000;
	/**
	 * One bit per sentence seen: GGA 0x01, RMC 0x02, GSA 0x04, VTG 0x08, GSV messages 1 to 4 are
	 * 0x10 to 0x80; cleared at the start of each parse call and at GSV message 1.
	 */
	private static byte mNMEAFlag = 0;
	/**
	 * Expected mask for the GSV total, e.g. a total of 2 gives 0x3f: the four non-GSV bits plus
	 * GSV messages 1 and 2.
	 */
	private static byte mNMEAFlagRef = 0;
	private static int gpsSourceType;
	private static GpsStatus.Listener mGPSStatusListener;
	private static Handler mHandler;
	/**
	 * Rebuilt on each GSV cycle by the parser and read by getSatellites.
	 */
	private static List<MyGpsSatellite> cSatellites; // for internal & external GPS usage.
	/**
	 * Single permit guarding resolve_nmea_data; code reading that list should take the same
	 * permit.
	 */
	public static Semaphore mSp = null;
	public static ArrayList<String> resolve_nmea_data = null;
	/**
	 * PRNs from the latest GSA; the constructor fills it with "" so no satellite counts as used
	 * before the first GSA.
	 */
	private static String[] mUseInFixed = new String[12];
	/**
	 * Open only while LocationEngine.bLogEnable is on.
	 */
	private static FileWriter LogStream = null;

	/**
	 * Registered with the system in NMEA mode so the GPS provider stays active and sends
	 * sentences; its own fixes are only logged because the parser supplies fixes.
	 */
	private static final LocationListener mEmptyLocationListener = new LocationListener() {
		public void onLocationChanged(Location loc) {
			Log.d(TAG, "onLocationChanged lon=" + loc.getLongitude() + "lat=" + loc.getLatitude());
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * NMEA parsing is used when the SDK level is at least 5 and the stored provider state is 0;
	 * the external source is honoured only then, e.g. state 1 with EXTERNAL_GPS requested yields
	 * INTERNAL_GPS with plain system fixes.
	 */
	public MyLocationManager(Context _context, int _gpsSourceType) {
		Log.v(TAG, "MyLocationManager");
		mContext = _context;
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		cSatellites = new ArrayList<MyGpsSatellite> ();
		myLocationManger = this;
		
		if (IsSupportNMEA()) {
			mUsingNMEAReceived = (SettingsManager.GetGPSProviderState(NaviKing.getInstance()) == 0) ? true
					: false;
		} else {
			mUsingNMEAReceived = false;
		}
		gpsSourceType = (mUsingNMEAReceived == false)
				? INTERNAL_GPS
				: _gpsSourceType;
		for(int i = 0; i < mUseInFixed.length; i++)
			mUseInFixed[i] = "";
	}

	public static int GetGpsSourceType() {
		return gpsSourceType;
	}
	
	/**
	 * True after a manager was created but no read timer runs, i.e. the connection failed or
	 * updates were removed.
	 */
	public boolean isBTDisconnected() {
		return (mBTManager != null && mTimerExternalGPS == null ); 
	}

	/**
	 * Stores the listener in mLocationListener so the parser and the fallback can reach it.
	 */
	void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		Log.i(TAG, "requestLocationUpdates(), provider=" + provider);
		// Created once and reused; though a TimerTask, it is posted to mHandler as a Runnable and
		// so runs on that handler's thread.
		if(mCheckNMEATask == null)
			mCheckNMEATask = new TimerTask() {
				public void run() {
					if (!mCheckNMEAWork) {
						if (DebugHelper.DEBUG)
							Log.i(TAG, "Test Fail : Device does not support NMEA Parsing!");
						SwitchToInternalGPS();
					} else {
						if (DebugHelper.DEBUG)
							Log.i(TAG, "Test OK : Device support NMEA Parsing!");
					}
					// The status listener only served to delay this check until GPS started, so it
					// is dropped here.
					removeSystemGpsStatusListener(onGpsStatusChange);	
				}
			};
		
		// Bound to the calling thread's Looper, which that thread must have.
		if(mHandler == null)
			mHandler = new Handler();

		if (gpsSourceType == INTERNAL_GPS) {
			mLocationListener = listener;
			if (mUsingNMEAReceived) {
				Log.i(TAG, "requestLocationUpdates() - INTERNAL_GPS (Using NMEA)");
				mLocationManager.requestLocationUpdates(provider, minTime, minDistance, mEmptyLocationListener);
				// With the provider on, the five-second check starts now; otherwise
				// onGpsStatusChange starts it on GPS_EVENT_STARTED.
				if(mLocationManager.isProviderEnabled(provider)) {
					Log.i(TAG, "Provider Enable");
					mHandler.postDelayed(mCheckNMEATask, NMEA_TEST_DELAY_TIME);
				}
				else {
					Log.i(TAG, "Provider Disable");
					addSystemGpsStatusListener(onGpsStatusChange);
				}
				// A second call does not register a second NMEA listener.
				if (mNmeaListener == null) {
					mNmeaListener = new NMEAListenter(provider);
					mNmeaListener.addNMEAListener(mLocationManager);
				}
				// The Location keeps the provider name from the first request until reset.
				if (mLastLoc == null) {
					mLastLoc = new Location(provider);
					mNMEAFlag = 0;
				}
				if (buffer == null) {
					buffer = new byte[1024];
				}
			} else {
				Log.i(TAG, "requestLocationUpdates() - INTERNAL_GPS");
				mLocationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
			}
		} else if(gpsSourceType == EXTERNAL_GPS) {
			Log.i(TAG, "requestLocationUpdates() - EXTERNAL_GPS");
			mLocationListener = listener;
			if (mBTManager == null) {
				mBTManager = new BluetoothManager();
			}

			try {
				String preferDeviceAddr = SettingsManager.getExternalGPSAddr();
				// On failure mTimerExternalGPS stays null, so isBTDisconnected reports true.
				if(!mBTManager.connectDevice(preferDeviceAddr)) {
					Log.i("GPS", "Connect Fail!");
				} else {
					if (mLastLoc == null) {
						mLastLoc = new Location("externalGPS");
						mNMEAFlag = 0;
					}
					
					// A call while the timer runs does not start a second reader.
					if (mTimerExternalGPS == null) {
						mExternalGPSTask = new TimerTask() {
							@Override
							public void run() {
								if (buffer == null) {
									buffer = new byte[1024];
								}
								try {
									final InputStream is = mBTManager.getInputStream();
									// Reads into the space after any kept fragment: with 20 bytes
									// kept, up to 1004 new bytes, and the string covers 20 plus
									// count bytes in the default charset.
									int count = is.read(buffer, m_nBufStart, 1024 - m_nBufStart);
									if(count > 0) {
										String[] NmeaDataStr = (new String(buffer, 0, m_nBufStart
												+ count)).split("\r\n");
										// Timestamp 0 makes the parser take time from RMC;
										// listener callbacks run on this timer thread.
										ParsingNMEAData(0, NmeaDataStr, "externalGPS");
									}
								} catch (IOException ex) {
									ex.printStackTrace();
								}
							}
						};
						mTimerExternalGPS = new Timer("externalGPSTimer");
						mTimerExternalGPS.scheduleAtFixedRate(mExternalGPSTask, DELAY_TIME, PERIOD_TIME);
					}
				}	
			} catch (Exception e1) {
				e1.printStackTrace();
			}	
		}
	}

	// The system refuses GpsStatus listeners to apps that target Android 12 or later; fixes and
	// NMEA sentences still come.
	private static void addSystemGpsStatusListener(GpsStatus.Listener listener) {
		try {
			mLocationManager.addGpsStatusListener(listener);
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same guard as adding: an unsupported listener call is logged, not thrown.
	 */
	private static void removeSystemGpsStatusListener(GpsStatus.Listener listener) {
		try {
			mLocationManager.removeGpsStatusListener(listener);
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * In NMEA and external modes one listener is held and fed events by the parser; a later call
	 * replaces it.
	 */
	public void addGpsStatusListener(GpsStatus.Listener listener) {
		Log.i(TAG, "addGpsStatusListener() ");
		if (gpsSourceType == INTERNAL_GPS) {
			if (mUsingNMEAReceived)
				mGPSStatusListener = listener;
			else
				addSystemGpsStatusListener(listener);
		} else {
			mGPSStatusListener = listener;
		}
	}

	/**
	 * In those modes the argument is ignored and the held listener cleared.
	 */
	public void removeGpsStatusListener(GpsStatus.Listener listener) {
		Log.i(TAG, "removeGpsStatusListener() ");
		if (gpsSourceType == INTERNAL_GPS) {
			if (mUsingNMEAReceived)
				mGPSStatusListener = null;
			else
				removeSystemGpsStatusListener(listener);
		} else {
			mGPSStatusListener = null;
		}
	}

	/**
	 * Reads gpsSourceType, which SwitchToInternalGPS may have changed, so after a fallback the
	 * plain branch removes the caller's listener.
	 */
	public void removeUpdates(LocationListener listener) {
		Log.i(TAG, "removeUpdates() ");
		if (gpsSourceType == INTERNAL_GPS) {
			if (mUsingNMEAReceived) {
				if (mHandler != null)
					mHandler.removeCallbacks(mCheckNMEATask);
				mLocationManager.removeUpdates(mEmptyLocationListener);
				removeSystemGpsStatusListener(onGpsStatusChange);
				if (mNmeaListener != null) {
					mNmeaListener.removeNMEAListener(mLocationManager);
					mNmeaListener = null;
				}
				resetNMEASetting();
			} else {
				mLocationManager.removeUpdates(listener);
			}
		} else {
			if (mTimerExternalGPS != null) {
				mTimerExternalGPS.cancel();
				mTimerExternalGPS = null;
			}
			resetNMEASetting();
			
			try {
				// close is static; a NullPointerException from it is logged so stopping continues.
				BluetoothManager.close();	
			} catch(NullPointerException npe) {
				npe.printStackTrace();
			}
		}
		// The NMEA log file is closed in every mode.
		if(LogStream != null)
		{
			try {
				LogStream.write("\r\n");
				LogStream.close();
			} catch (IOException e) {
				Log.e(TAG, "LogStream do 'write' or 'close' got Exception!");
				e.printStackTrace();
			}
			LogStream = null;
		}
	}
	
	public static boolean IsUsingNMEAParsing() {
		return mUsingNMEAReceived;
	}
	
	/**
	 * Sends GPS_EVENT_STOPPED to the held listener; the satellite list is kept.
	 */
	private void resetNMEASetting() {
		Log.i(TAG, "resetNMEASetting() ");
		mIsGPSEnabled = false;
		mFirstFixed = false;
		buffer = null;
		mLastLoc = null;
		m_nBufStart = 0;
		if (mGPSStatusListener != null) 
			mGPSStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
	}

	/**
	 * Registered only when the provider was off at request time; GPS_EVENT_STARTED schedules the
	 * NMEA check and relies on mHandler from requestLocationUpdates.
	 */
	private final static GpsStatus.Listener onGpsStatusChange = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				Log.i("GpsStatus", "onGpsStatusChange-GPS started");
				mHandler.postDelayed(mCheckNMEATask, NMEA_TEST_DELAY_TIME);
				break;
 			case GpsStatus.GPS_EVENT_STOPPED:
				Log.i("GpsStatus", "onGpsStatusChange-GPS stopped");
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				Log.i("GpsStatus", "onGpsStatusChange-GPS first fix");
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Log.i("GpsStatus", "onGpsStatusChange-GPS_EVENT_SATELLITE_STATUS");
				break;
			}
		}
	};
	
	/**
	 * Internal mode, even with NMEA parsing, asks the system; external mode uses the GGA flag.
	 */
	public boolean isProviderEnabled(String provider) {
		return (gpsSourceType == INTERNAL_GPS) ? mLocationManager.isProviderEnabled(provider) : mIsGPSEnabled;
	}
	
	public List<MyGpsSatellite> getSatellites() {
		MyGpsSatellite mgs;
		List <MyGpsSatellite> satellites = new ArrayList<MyGpsSatellite> (); 
		if (gpsSourceType == INTERNAL_GPS && !mUsingNMEAReceived)
		{		
			// A null status gives an empty list.
			GpsStatus status = mLocationManager.getGpsStatus(null);		
			if (status == null) 
				return satellites;
			Iterable<GpsSatellite> iSatellites = status.getSatellites();
			for (GpsSatellite oSat : iSatellites)  {
				mgs = new MyGpsSatellite (oSat);
				satellites.add(mgs); 
			}}
		else
		{
			// Copies so the caller's list survives the next GSV cycle clearing cSatellites; the
			// elements are the parser's objects.
			for (int i=0 ; i < cSatellites.size() ; i++)
				satellites.add(cSatellites.get(i));
		}
		return satellites; 
	}
	public static boolean IsSupportNMEA() {
		// The SDK string is parsed as an integer; level 5 and above counts as supported.
		int sdkVer = Integer.parseInt(Build.VERSION.SDK);
		boolean bVer = (sdkVer >= 5) ? true : false;
		Log.i(TAG, "IsSupportNMEAReceived() ,Supported : " + String.valueOf(bVer));
		return bVer;
	}

	/**
	 * Input is ddmm.mmmm; e.g. "2530.5" with "S": Degree 25, Min 30, Sec 0.5 as a fraction of a
	 * minute, so 25 + 0.5 + 0.5/60 = 25.50833, negated to -25.50833; any W or S in Ref negates.
	 */
	public static double DMSStr2Coordinates(String DMSString, String Ref) {
		double Dummy;
		Dummy = Double.parseDouble(DMSString);
		int Degree = (int) ((Dummy) / 100);
		int Min = (int) (Dummy - (Degree * 100));
		double Sec = Dummy - (Degree * 100) - Min;
		double ret = Degree + (Min / 60.0) + (Sec / 60.0);
		if (Ref.indexOf("W") > -1 || Ref.indexOf("S") > -1) {
			ret = 0 - ret;
		}
		return ret;
	}

	/**
	 * Runs from the check task. The flag is cleared first so requestLocationUpdates takes the
	 * plain system branch, registering the stored listener for GPS_PROVIDER at 1000 ms and 0 m;
	 * the held status listener then goes to the system too.
	 */
	private static void SwitchToInternalGPS() {
		Log.i(TAG, "Switch NMEA to InternalGPS()");
		if (DebugHelper.checkOpen() == true) {
			Toast.makeText(NaviKing.getInstance(), "Switch to INTERNAL GPS...", Toast.LENGTH_LONG).show();			
		}
		mUsingNMEAReceived = false;
		if (mNmeaListener != null) {
			mNmeaListener.removeNMEAListener(mLocationManager);
			mNmeaListener = null;
		}
		if(myLocationManger != null) {
			mLocationManager.removeUpdates(mEmptyLocationListener);
			removeSystemGpsStatusListener(onGpsStatusChange);
			myLocationManger.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
			if (mGPSStatusListener != null)
				myLocationManger.addGpsStatusListener(mGPSStatusListener);
		}
	}

	/**
	 * Processes one batch, one sentence per element, and strips checksums in place, changing the
	 * caller's array; fires onLocationChanged at most once per batch.
	 */
	public static void ParsingNMEAData(long timestamp, String[] NmeaDataStr, String providerName) {
		// A file named with the current milliseconds is opened in append mode when logging turns
		// on and closed when it turns off; raw lines are written before checksums are stripped.
		if(LocationEngine.bLogEnable == true && LogStream == null)
		{
			long currentTime = System.currentTimeMillis();
			String fileName = DataDirectoryHelper.GetNaviKingDataPath() + "nmeaLogger_" + currentTime + ".log";
			try {
				LogStream = new FileWriter(fileName, true);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		else if(LocationEngine.bLogEnable == false && LogStream != null)
		{
			try {
				LogStream.write("\r\n");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				LogStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			LogStream = null;
		}
		if(LogStream != null)
		{
			for(int i = 0; i < NmeaDataStr.length; i++)
			{
				try {
					LogStream.write(NmeaDataStr[i]);
					LogStream.write("\r\n");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(DebugHelper.checkOpen() == true && GPSDebugMode.bStartLogging == true) {
		    if(mSp == null)
		    	mSp = new Semaphore(1);
		    if(resolve_nmea_data == null)
		    	resolve_nmea_data = new ArrayList<String>();
		    	
			for(String nmeaString: NmeaDataStr) {
				try {
					mSp.acquire();
					resolve_nmea_data.add(nmeaString);
				}
				catch(InterruptedException e)
				{
					// An interrupt while waiting discards the captured list.
					if(resolve_nmea_data != null)
						resolve_nmea_data.clear();
					e.printStackTrace();  
				}
				finally
				{
					mSp.release();
				}
			}
		}

		try {	
			int i;
			mNMEAFlag = 0;
			boolean bFixed = false;
			// Without an instance buffer a throwaway array takes the fragment copy, so nothing is
			// carried to a next read.
			byte[] buffer = (myLocationManger != null && myLocationManger.buffer != null)
					? myLocationManger.buffer : new byte[1024];
			if (mLastLoc == null) {
				mLastLoc = new Location(providerName);
			}

			for (i = 0; i < NmeaDataStr.length; i++) {
				if (IsNmeaString(NmeaDataStr[i]) == true) {
					mCheckNMEAWork = true;
					try {
						// A recognized sentence without '*' is taken as cut off mid-read: its
						// bytes go to the buffer start and m_nBufStart holds its length. A later
						// complete sentence in the batch resets it to 0, so carry-over survives
						// only when the fragment is the last recognized one.
						int idx = NmeaDataStr[i].indexOf('*');
						if (idx >= 0)
							m_nBufStart = 0;
						else {
							m_nBufStart = NmeaDataStr[i].length();
							// This getBytes form copies the low byte of each char.
							NmeaDataStr[i].getBytes(0, m_nBufStart, buffer, 0);
							continue;
						}

						// Dropping "*hh" lets the last field split cleanly.
						NmeaDataStr[i] = NmeaDataStr[i].substring(0, idx);
						if (NmeaDataStr[i].startsWith("$GPGGA")) {
							// Every GGA marks GPS running and sends GPS_EVENT_STARTED; altitude
							// from field 9 is stored whether or not a fix is valid.
							mNMEAFlag |= 0x01;
							mIsGPSEnabled = true;
							if (mGPSStatusListener != null) {
								mGPSStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
							}
							String[] GPGGA = NmeaDataStr[i].split(",");
							if (GPGGA.length > 9 && GPGGA[9].length() > 0) {
								try {
									mLastLoc.setAltitude(Double.parseDouble(GPGGA[9]));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (NmeaDataStr[i].startsWith("$GPGSA")) {
							mNMEAFlag |= 0x04;
							String[] GPGSA = NmeaDataStr[i].split(",");
							// Fields 3 to 14 hold the 12 PRN slots, so at least 15 fields are
							// needed; empty slots are kept as "" and never match.
							if(GPGSA.length > 14) {
								for(int k = 0; k < 12; k++) {
									mUseInFixed[k] = GPGSA[k + 3]; 
								}
							}
						} else if (NmeaDataStr[i].startsWith("$GPRMC")) {
							mNMEAFlag |= 0x02;
							String[] GPRMC = NmeaDataStr[i].split(",");

							// At least 10 fields makes indexes 1 to 9 safe; a status other than A
							// ignores the sentence.
							if (GPRMC.length >= 10) {
								// value Validation
								// A=data valid or V=data not valid
								if (GPRMC[2].contains("A")) {
									bFixed = true;

									if (!mFirstFixed) {
										mFirstFixed = true;
										if (mGPSStatusListener != null) {
											mGPSStatusListener
													.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
										}
									}
									// A parse failure stops the remaining fields, but bFixed is
									// already true, so the listener gets the Location with the
									// fields set so far.
									try {
										// UTC Time
										if (GPRMC[1].length() > 0 && GPRMC[9].length() > 0) {
											// A nonzero timestamp from the system callback wins
											// over the sentence time.
											if (timestamp != 0)
												mLastLoc.setTime(timestamp);
											else {
												String UTCTime;
												// hhmmss.sss is cut to hhmmss.
												if (GPRMC[1].indexOf(".") > 0) {
													UTCTime = GPRMC[1].substring(0, GPRMC[1].indexOf("."));
												} else {
													UTCTime = GPRMC[1];
												}

												String date = GPRMC[9];
												Time time = new Time(Time.TIMEZONE_UTC);
												// "123519" gives 12:35:19, while seconds above 59
												// become 59; the date is ddmmyy, with the month made
												// zero-based and 2000 added to the year.
												if (Integer.parseInt(UTCTime.substring(4, 6)) > 59) {
													time.set(59, // Seconds
														Integer.parseInt(UTCTime.substring(2, 4)), // Minutes
														Integer.parseInt(UTCTime.substring(0, 2)), // hour
														Integer.parseInt(date.substring(0, 2)), // Date
														Integer.parseInt(date.substring(2, 4)) - 1, // Month (-1)
														Integer.parseInt(date.substring(4, 6)) + 2000); // Year (+2000)
												} else {
													time.set(Integer.parseInt(UTCTime.substring(4, 6)), // Seconds
														Integer.parseInt(UTCTime.substring(2, 4)), // Minutes
														Integer.parseInt(UTCTime.substring(0, 2)), // hour
														Integer.parseInt(date.substring(0, 2)), // Date
														Integer.parseInt(date.substring(2, 4)) - 1, // Month (-1)
														Integer.parseInt(date.substring(4, 6)) + 2000); // Year (+2000)
												}
												mLastLoc.setTime(time.toMillis(true));
											}
										}

										// Latitude
										if (GPRMC[3].length() > 0) {
											mLastLoc.setLatitude(DMSStr2Coordinates(GPRMC[3], GPRMC[4]));
										}

										// Longitude
										if (GPRMC[5].length() > 0) {
											mLastLoc.setLongitude(DMSStr2Coordinates(GPRMC[5], GPRMC[6]));
										}

										// Speed Over Ground
										if (GPRMC[7].length() > 0) {
											// Knots to metres per second: 10 knots gives 5.144.
											mLastLoc.setSpeed(Float.parseFloat(GPRMC[7]) * 0.5144f);
											// To meter/second
										}

										// Course Over Ground
										if (GPRMC[8].length() > 0) {
											mLastLoc.setBearing(Float.parseFloat(GPRMC[8]));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} else if (NmeaDataStr[i].startsWith("$GPVTG")) {
							mNMEAFlag |= 0x08;
						} else if (NmeaDataStr[i].startsWith("$GPGSV")) {
							String[] GPGSV = NmeaDataStr[i].split(",");
							// Field 2 is the message number, field 1 the total; message 1 clears
							// the list and flags to start a new cycle.
							switch (GPGSV[2].charAt(0)) {
								case '1':
									mNMEAFlag = 0;
									switch (GPGSV[1].charAt(0)) {
									case '1':
										mNMEAFlagRef = 0x1f;
										break;
									case '2':
										mNMEAFlagRef = 0x3f;
										break;
									case '3':
										mNMEAFlagRef = 0x7f;
										break;
									case '4':
										mNMEAFlagRef = (byte)0xFF;
										break;
									}
									cSatellites.clear();
									mNMEAFlag |= 0x10;
									break;
								case '2':
									mNMEAFlag |= 0x20;
									break;
								case '3':
									mNMEAFlag |= 0x40;
									break;
								case '4':
									mNMEAFlag |= 0x80;
									break;
							}
							MyGpsSatellite mgs;
							// Up to four satellites sit in groups of PRN, elevation, azimuth and
							// SNR at fields 4, 8, 12 and 16; a group is added when its azimuth
							// field exists, SNR being optional. The first group parses its PRN
							// directly, so an empty one throws and skips the sentence; later
							// groups default it to 0.
							if (GPGSV.length > 4) {
								boolean UsedInFix = false;
								for(int k = 0; k < 12; k++) {
									// Matched against the latest GSA, so a GSV arriving before GSA
									// in a batch uses the previous GSA.
									if(mUseInFixed[k] != null && isMatch(GPGSV[4], mUseInFixed[k])) {
										UsedInFix = true;
										break;
									}
								}
								float SNR = 0, Elevation = 0, Azimuth = 0;
								if(GPGSV.length > 6)
								{
									if (GPGSV.length > 7 && GPGSV[7] != null && GPGSV[7].length() > 0) {                             		
										SNR = Float.parseFloat(GPGSV[7]);                                       
									}            
									if (GPGSV[5] != null && GPGSV[5].length() > 0) {
										Elevation = Float.parseFloat(GPGSV[5]);
									}        
									if (GPGSV[6] != null && GPGSV[6].length() > 0) {
										Azimuth = Float.parseFloat(GPGSV[6]);
									}
									mgs = new MyGpsSatellite(Integer.parseInt(GPGSV[4]), SNR, Elevation,Azimuth, UsedInFix);
									cSatellites.add(mgs);
								}
								if(GPGSV.length > 10)
								{
									UsedInFix = false;
									for(int k = 0; k < 12; k++) {
										if(mUseInFixed[k] != null && isMatch(GPGSV[8], mUseInFixed[k])) {
											UsedInFix = true;
											break;
										}
									}
									SNR = 0; 
									Elevation = 0; 
									Azimuth = 0;
									if(GPGSV.length > 11 && GPGSV[11] != null && GPGSV[11].length() > 0) {
										SNR = Float.parseFloat(GPGSV[11]);                                          
									}            
									if (GPGSV[9] != null && GPGSV[9].length() > 0) {
										Elevation = Float.parseFloat(GPGSV[9]);
									}        
									if (GPGSV[10] != null && GPGSV[10].length() > 0) {
										Azimuth = Float.parseFloat(GPGSV[10]);
									}
									int pnr = 0;
									if (GPGSV[8] != null && GPGSV[8].length() > 0) {
										pnr = Integer.parseInt(GPGSV[8]);
									}
									mgs = new MyGpsSatellite(pnr, SNR, Elevation, Azimuth, UsedInFix);
									cSatellites.add(mgs);
								}
								if(GPGSV.length > 14) {
									UsedInFix = false;
									for(int k = 0; k < 12; k++) {
										if(mUseInFixed[k] != null && isMatch(GPGSV[12], mUseInFixed[k])) {
											UsedInFix = true;
											break;
										}
									}
									SNR = 0;                   
									Elevation = 0;         
									Azimuth = 0;
									if(GPGSV.length > 15 && GPGSV[15] != null && GPGSV[15].length() > 0) {
										SNR = Float.parseFloat(GPGSV[15]);                                             
									}            
									if (GPGSV[13] != null && GPGSV[13].length() > 0) {
										Elevation = Float.parseFloat(GPGSV[13]);
									}        
									if (GPGSV[14] != null && GPGSV[14].length() > 0) {
										Azimuth = Float.parseFloat(GPGSV[14]);
									}
									int pnr = 0;
									if(GPGSV[12] != null && GPGSV[12].length() > 0) {
										pnr = Integer.parseInt(GPGSV[12]);
									}
									mgs = new MyGpsSatellite(pnr, SNR, Elevation, Azimuth, UsedInFix);
									cSatellites.add(mgs);
								}
								if(GPGSV.length > 18) {
									UsedInFix = false;
									for(int k = 0; k < 12; k++) {
										if(mUseInFixed[k] != null && isMatch(GPGSV[16], mUseInFixed[k])) {
											UsedInFix = true;
											break;
										}
									}
									SNR = 0;                   
									Elevation = 0;         
									Azimuth = 0;
									if(GPGSV.length > 19 && GPGSV[19] != null && GPGSV[19].length() > 0) {
										SNR = Float.parseFloat(GPGSV[19]);                                             
									}            
									if (GPGSV[17] != null && GPGSV[17].length() > 0) {
										Elevation = Float.parseFloat(GPGSV[17]);
									}        
									if (GPGSV[18] != null && GPGSV[18].length() > 0) {
										Azimuth = Float.parseFloat(GPGSV[18]);
									}
									int pnr = 0;
									if(GPGSV[16] != null && GPGSV[16].length() > 0) {
										pnr = Integer.parseInt(GPGSV[16]);
									}
									mgs = new MyGpsSatellite(pnr, SNR, Elevation, Azimuth, UsedInFix);
									cSatellites.add(mgs);
								}	
							}
							{
								// After the last message of a cycle, e.g. 3 of 3, the listener is
								// told the list is complete.
								if (Integer.parseInt(GPGSV[2]) == Integer.parseInt(GPGSV[1])) {
									if (mGPSStatusListener != null) {
											mGPSStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
									}
								}
							}
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}

			// Sent after the whole batch, so a GGA altitude later in the same batch is included.
			if (bFixed && mLocationListener != null) {
				mLocationListener.onLocationChanged(mLastLoc);
			}
		}
		        catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Only GP-prefixed types match, so e.g. $GNRMC is ignored and does not pass the NMEA check.
	 */
	public static boolean IsNmeaString(String nmea) {
		String[] gpsNMEA = { "$GPGGA", "$GPGSA", "$GPRMC", "$GPVTG", "$GPGSV" };
		boolean b = false;
		if (nmea != null && nmea.length() > 0) {
			for (String NMEA : gpsNMEA) {
				if (nmea.startsWith(NMEA)) {
					b = true;
					break;
				}
			}
		}
		return b;
	}
	
	/**
	 * Compares numerically, so "03" matches "3"; empty or non-numeric input gives false.
	 */
	private static boolean isMatch(String s1, String s2)
	{
		boolean bRet = false;
		try {
			if ( (s1 != null && s1.length() > 0) && (s2 != null && s2.length() > 0) )
			{
				int i1 = Integer.parseInt(s1);
				int i2 = Integer.parseInt(s2);
				if (i1 == i2)
					bRet = true;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return bRet;
	}
}
