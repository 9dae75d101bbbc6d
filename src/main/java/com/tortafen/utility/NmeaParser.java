/*
 * Parses a batch of NMEA sentences into one Location. GGA gives altitude, GSA gives the active
 * satellite ids and DOP-based accuracy, RMC gives time, position, speed and bearing, and GSV gives
 * the satellites in view. All state is static and carries across calls: GSA ids mark GSV
 * satellites as active, the accuracy from the last GSA is applied to RMC fixes, and fixNotified
 * limits the first-fix event to once. A GpsStatus listener, when set, receives started, first-fix
 * and satellite-status events, and a LocationListener receives the Location when an RMC sentence
 * with status A was seen. Nested helpers filter sentences, convert fields and can append raw
 * sentences to a log file.
 */
package com.tortafen.utility;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.text.format.Time;
import android.util.Log;

import com.tortafen.AppFlags;
import com.tortafen.widget.GpsSatelliteInfo;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class NmeaParser
{
	/**
	 * Reset to false at the start of each parseNmea call and set true only by an RMC sentence with
	 * status A, so isFixed reflects the latest batch.
	 */
	static boolean fixed = false;


	/**
	 * Bit set of the sentence types seen: 1 GGA, 2 RMC, 4 GSA, 8 VTG, and 0x10 to 0x80 for GSV
	 * messages 1 to 4. GSV message 1 clears it.
	 */
	private static byte sentenceFlags;

	/**
	 * Expected flag bits for the announced GSV message count. For example, 2 messages give 0x3f,
	 * which is the four sentence-type bits plus 0x10 and 0x20.
	 */
	private static byte satelliteMask;

	private static boolean dataReceived;

	private static int bufferLength;
	// whether fix message was sent or not
	private static boolean fixNotified;
	// whether we have received a GGA sentence
	private static boolean hasGgaSentence;
	// estimated accuracy of position data using the current DOP value.
	private static float accuracy = 50.0f;

	// list of satellites in satellite system
	public static List<GpsSatelliteInfo> satellites;

	// array of satellite ids from the GSA sentence.

	private static String[] satelliteIds = new String[12];

	private static LocationListener locationListener;

	private static GpsStatus.Listener gpsStatusListener;

	@SuppressWarnings("deprecation")
	public static Location parseNmea(long millis, String[] params, String provider)
	{
		// One Location is built per call and returned even without a fix. It carries only the
		// fields set by sentences in params.
		Location loc = new Location(provider);

		try
		{
			sentenceFlags = 0;
			double d1 = 0;
			float f1 = 0;
			fixed = false;
			byte[] bufferBytes = new byte[1024];
			for (int i = 0; i < params.length; i++)
			{
				String msg = params[i];
				// log raw sentences to a file when enabled
				if (AppFlags.upgradeNeeded)
					NmeaLogger.writeLog(msg);

				// skip non-NMEA messages
				if (!NmeaUtils.isNmeaSentence(msg))
					continue;

				dataReceived = true;
				try
				{
					// trim the checksum
					int starIndex = msg.indexOf('*');
					// Sentences without '*' are not parsed; they are only copied into bufferBytes.
					if (starIndex >= 0)
					{
						bufferLength = 0;
						// Cutting at '*' drops the checksum without checking it, so the last field
						// parses cleanly; for example, '...,1.5*3A' ends in '1.5'.
						msg = msg.substring(0, starIndex);

						if (msg.startsWith("$GPGGA"))
						{
							// GPS fix data
							sentenceFlags |= 1;
							hasGgaSentence = true;

							if (gpsStatusListener != null)
							{
								gpsStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
							}
							final String[] vals = msg.split(",");

							// GGA field 9 is altitude. A missing or blank field leaves 0.0, and
							// altitude is set even when no fix follows.
							double altitude = 0.0;
							// altitude above MSL in meters
							if (vals.length >= 10)
								altitude = parseDoubleOrZero(vals[9]);

							loc.setAltitude(altitude);
						}
						else if (msg.startsWith("$GPGSA"))
						{
							// DOP and active satellites
							sentenceFlags |= 4;
							final String[] vals = msg.split(",");

							// satellite ids
							if (vals.length > 14)
							{
								// GSA fields 3 to 14 hold up to 12 ids of satellites used in the
								// solution. They replace the previous ids only when fields up to
								// index 14 exist.
								for (int i2 = 0; i2 < 12; i2++)
									satelliteIds[i2] = vals[i2 + 3];
							}

							// set the accuracy based on the DOP
							accuracy = 50.0f;
							// Accuracy resets to 50. When field 16 (HDOP) is present, it becomes
							// HDOP times 10, so HDOP 1.2 gives 12. It reaches the Location only
							// through a later RMC sentence, in this batch or a following one.
							if (vals.length >= 17)
							{
								String s = vals[16];

								if (s != null && s.length() > 0)
								{
									accuracy = Float.valueOf(s) * 10.0f;
								}
							}
						}
						else if (msg.startsWith("$GPRMC"))
						{
							// recommended minimum sentence
							sentenceFlags |= 2;

							final String[] rmcVals = msg.split(",");

							// Field 2 is the RMC status, and only 'A' counts as a fix. Fields up
							// to index 9 must exist because time, position, speed and bearing are
							// read from them below.
							if (rmcVals.length >= 10 && rmcVals[2].contains("A"))
							{
								fixed = true;
								// fixNotified is not cleared in this class, so the first-fix event
								// fires at most once per process.
								if (!fixNotified)
								{
									fixNotified = true;
									if (gpsStatusListener != null)
									{
										gpsStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
									}
								}
								// Any exception here keeps fields already set on loc and the fixed
								// flag, and the loop continues with the next sentence.
								try
								{
									if (rmcVals[1].length() > 0 && rmcVals[9].length() > 0)
									{
										// A non-zero millis from the caller overrides the sentence
										// time. With 0, the time is built from RMC field 1
										// (hhmmss) and field 9 (ddmmyy).
										if (millis != 0)
											loc.setTime(millis);
										else
										{// build the UTC time from the sentence's time and date fields
											int indxOfdot = rmcVals[1].indexOf(".");
											String s1 = (indxOfdot > 0) ? rmcVals[1].substring(0, rmcVals[1].indexOf(".")) : rmcVals[1];

											String s2 = rmcVals[9];

											Time t = new Time("UTC");
											// Time.set takes second, minute, hour, day, month and
											// year in that order. Seconds above 59 are clamped to
											// 59, the month becomes zero-based and the two-digit
											// year gets 2000 added. For example, time '123519.00'
											// loses '.00' and yields hour 12, minute 35, second
											// 19.
											t.set((Integer.parseInt(s1.substring(4, 6)) > 59) ? 59 : Integer.parseInt(s1.substring(4, 6)), Integer.parseInt(s1.substring(2, 4)), Integer.parseInt(s1.substring(0, 2)), Integer.parseInt(s2.substring(0, 2)), Integer.parseInt(s2.substring(2, 4)) - 1, Integer.parseInt(s2.substring(4, 6))
												+ 2000);
											loc.setTime(t.toMillis(true));
										}
									}
									if (rmcVals[3].length() > 0)
									{
										d1 = NmeaUtils.convertNmeaCoordinate(rmcVals[3], rmcVals[4]);

										loc.setLatitude(d1);
									}

									if (rmcVals[5].length() > 0)
									{
										d1 = NmeaUtils.convertNmeaCoordinate(rmcVals[5], rmcVals[6]);

										loc.setLongitude(d1);

									}

									if (rmcVals[7].length() > 0)
									{

										// Field 7 is speed in knots, and 0.5144 converts it to
										// metres per second, so 10 knots gives 5.144.
										f1 = parseFloatOrZero(rmcVals[7]) * 0.5144f;

										loc.setSpeed(f1);
									}

									if (rmcVals[8].length() > 0)
									{
										// Field 8 is course over ground in degrees and becomes the
										// bearing.
										f1 = parseFloatOrZero(rmcVals[8]);

										loc.setBearing(f1);
									}
									loc.setAccuracy(accuracy);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}

						}
						else if (msg.startsWith("$GPVTG"))
						{
							// velocity and bearing
							sentenceFlags |= 8;
						}
						else if (msg.startsWith("$GPGSV"))
						{
							// satellites in view
							final String[] vals = msg.split(",");
							// GSV field 2 is this message's number and field 1 is the total count.
							// Only the first character of field 2 is switched on here.
							switch (vals[2].charAt(0))
							{// message number
							case '1':// first message: clear old data
								// Message 1 starts a new satellite cycle. It clears all flag bits,
								// including those set by other sentence types earlier in this
								// batch, and empties the satellite list.
								sentenceFlags = 0;
								switch (vals[1].charAt(0))
								{// total number of messages
								case '1':
									satelliteMask = (byte) 0x1f;
									break;
								case '2':
									satelliteMask = (byte) 0x3f;
									break;
								case '3':
									satelliteMask = (byte) 0x7f;
									break;
								case '4':
									satelliteMask = (byte) 0xff;
									break;
								}
								satellites.clear();
								sentenceFlags |= 0x10;
								break;
							case '2':// second message
								sentenceFlags |= 0x20;
								break;
							case '3':// third message
								sentenceFlags |= 0x40;
								break;
							case '4':// fourth message
								sentenceFlags |= 0x80;
								break;
							}

							// Each GSV message carries up to four satellites, in groups of four
							// fields from index 4: PRN, elevation, azimuth and SNR. A satellite is
							// marked active when its PRN matches a stored GSA id.
							if (vals.length > 4)
							{
								boolean isInSatelliteSystem = false;
								GpsSatelliteInfo sat;

								for (int i2 = 0; i2 < satelliteIds.length; i2++)
								{
									if (satelliteIds[i2] != null && NmeaUtils.isSameSatelliteId(vals[4], satelliteIds[i2]))
									{
										isInSatelliteSystem = true;
										break;
									}
								}

								if (vals.length > 6)
								{
									// SNR in field 7 may be absent. createSatellite then gets
									// null, and parseFloatOrZero turns it into 0.
									sat = createSatellite((vals.length > 7) ? vals[7] : null, vals[5], vals[6], vals[4], isInSatelliteSystem);

									satellites.add(sat);
								}

								if (vals.length > 10)
								{
									isInSatelliteSystem = false;
									for (int i2 = 0; i2 < satelliteIds.length; i2++)
									{
										if (satelliteIds[i2] != null && NmeaUtils.isSameSatelliteId(vals[8], satelliteIds[i2]))
										{
											isInSatelliteSystem = true;
											break;
										}
									}

									float dbv = 0.0f;
									if (vals.length > 11)
										dbv = parseFloatOrZero(vals[11]);
									float elevationVal = parseFloatOrZero(vals[9]);
									float azimuthVal = parseFloatOrZero(vals[10]);
									int prn = parseIntOrZero(vals[8]);

									sat = new GpsSatelliteInfo(prn, dbv, elevationVal, azimuthVal, isInSatelliteSystem);

									satellites.add(sat);
								}

								if (vals.length > 14)
								{
									isInSatelliteSystem = false;
									for (int i2 = 0; i2 < satelliteIds.length; i2++)
									{
										if (satelliteIds[i2] != null && NmeaUtils.isSameSatelliteId(vals[12], satelliteIds[i2]))
										{
											isInSatelliteSystem = true;
											break;
										}
									}

									float dbv = 0.0f;
									if (vals.length > 15)
										dbv = parseFloatOrZero(vals[15]);
									float elevationVal = parseFloatOrZero(vals[13]);
									float azimuthVal = parseFloatOrZero(vals[14]);
									int prn = parseIntOrZero(vals[12]);

									sat = new GpsSatelliteInfo(prn, dbv, elevationVal, azimuthVal, isInSatelliteSystem);

									satellites.add(sat);
								}

								if (vals.length > 18)
								{
									isInSatelliteSystem = false;
									for (int i2 = 0; i2 < satelliteIds.length; i2++)
									{
										if (satelliteIds[i2] != null && NmeaUtils.isSameSatelliteId(vals[16], satelliteIds[i2]))
										{
											isInSatelliteSystem = true;
											break;
										}
									}

									float dbv = 0.0f;
									if (vals.length > 19)
										dbv = parseFloatOrZero(vals[19]);
									float elevationVal = parseFloatOrZero(vals[17]);
									float azimuthVal = parseFloatOrZero(vals[18]);
									int prn = parseIntOrZero(vals[16]);

									sat = new GpsSatelliteInfo(prn, dbv, elevationVal, azimuthVal, isInSatelliteSystem);

									satellites.add(sat);
								}
							}

							// The status event fires after the last message of a cycle, when the
							// message number equals the total, for example message 3 of 3.
							if (parseIntOrZero(vals[2]) == parseIntOrZero(vals[1]))
							{
								if (gpsStatusListener != null)
								{
									gpsStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
								}
							}
						}
					}
					else
					{
						bufferLength = msg.length();
						msg.getBytes(0, bufferLength, bufferBytes, 0);
					}
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					e.printStackTrace();
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
			}


			// notify the location listener once a fix was parsed

			if (fixed && locationListener != null)
			{
				Log.i("test log", "bFixed && mLocationListener != null");
				// The listener gets the same Location object that is returned to the caller.
				locationListener.onLocationChanged(loc);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return loc;
	}

	/**
	 * Returns 0 for null, blank or non-numeric text, so a missing field reads as 0 instead of
	 * aborting the sentence. The other two parse helpers follow the same rule.
	 */
	private static int parseIntOrZero(String i)
	{
		int returnVal = 0;
		try
		{
			returnVal = Integer.valueOf(i);
		}
		catch (Exception e)
		{
		}
		return returnVal;
	}

	private static double parseDoubleOrZero(String i)
	{
		double returnVal = 0.0;
		try
		{
			returnVal = Double.valueOf(i);
		}
		catch (Exception e)
		{

		}
		return returnVal;
	}

	/**
	 * Builds one satellite from raw GSV strings; any value that fails to parse becomes 0.
	 */
	private static GpsSatelliteInfo createSatellite(String dbval, String elFieldVal, String azFieldVal, String prnFieldVal, boolean isActiveVal)
	{
		float dbv = parseFloatOrZero(dbval);
		float elevation = parseFloatOrZero(elFieldVal);
		float azimuth = parseFloatOrZero(azFieldVal);
		int prn = parseIntOrZero(prnFieldVal);

		return new GpsSatelliteInfo(prn, dbv, elevation, azimuth, isActiveVal);
	}

	private static float parseFloatOrZero(String i)
	{
		float returnVal = 0.0f;
		try
		{
			returnVal = Float.valueOf(i);
		}
		catch (Exception e)
		{
		}
		return returnVal;
	}

	public static boolean isFixed()
	{
		return fixed;
	}

	static class NmeaUtils
	{
		public static boolean isNmeaSentence(String sentence)
		{
			// Only GPS talker prefixes are accepted, so sentences such as $GNRMC are skipped by
			// parseNmea.
			String[] filters = { "$GPGGA", "$GPGSA", "$GPRMC", "$GPVTG", "$GPGSV" };

			if (sentence != null && sentence.length() > 0)
			{
				boolean isSentence = false;
				for (String filter : filters)
				{
					if (sentence.startsWith(filter))
					{
						isSentence = true;
						break;
					}
				}
				return isSentence;
			}
			return false;
		}

		/**
		 * Compares ids as integers, so '07' and '7' match. Null, blank or non-numeric ids never
		 * match.
		 */
		private static boolean isSameSatelliteId(String id1, String id2)
		{
			try
			{
				if (id1 != null && id1.length() > 0 && id2 != null && id2.length() > 0)
					return Integer.parseInt(id1) == Integer.parseInt(id2);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}

		// parses the NMEA location data fields
		public static double convertNmeaCoordinate(String val, String cardinalitySign)
		{
			// Converts ddmm.mmmm or dddmm.mmmm to decimal degrees, and W or S makes the result
			// negative. For example, 4807.038 splits into 48 degrees and 7.038 minutes: 48 + 7/60
			// + 0.038/60 = 48.1173.
			final double coordinate = Double.parseDouble(val);
			final int degreeValue = (int) (coordinate / 100.0);

			double tempCoordinate = coordinate - ((double) degreeValue * 100.0);
			final int minutes = (int) tempCoordinate;

			double coordinateVal = degreeValue + ((double) minutes) / 60.0 + (tempCoordinate - ((double) minutes)) / 60.0;

			if (cardinalitySign.indexOf("W") > -1 || cardinalitySign.indexOf("S") > -1)
			{
				coordinateVal = 0.0 - coordinateVal;
			}

			return coordinateVal;
		}

	}

	static class NmeaLogger
	{
		static FileWriter logWriter;

		public static void openLog()
		{
			// The writer is opened only once. If opening fails it stays null, and the next
			// writeLog tries again.
			if (logWriter == null)
			{
				try
				{
					logWriter = new FileWriter(createLogFile());
				}
				catch (Exception e)
				{
				}
			}
		}

		public static File createLogFile()
		{
			File logFile = null;

			try
			{
				long timestamp = AppUtils.currentTimeMillis();
				// Each opened log is a new file in this directory, named with the current time in
				// milliseconds.
				String dirName = "/mnt/sdcard/naviking_nmea_log/";

				File directory = new File(dirName);
				@SuppressWarnings("unused")
				boolean ok = directory.mkdir();

				String fileName = dirName + "NMEA_LOG_" + timestamp + ".nmea";

				logFile = new File(fileName);

				if (!logFile.exists())
				{
					ok = logFile.createNewFile();
				}
			}
			catch (Exception e)
			{
			}

			return logFile;
		}

		public static void writeLog(String nmeaSentence)
		{
			if (nmeaSentence == null)
				return;

			if (logWriter == null)
				openLog();

			try
			{
				// Flushing after each write keeps the file current even if the process ends.
				logWriter.write(nmeaSentence);
				logWriter.flush();
			}
			catch (Exception e)
			{
			}

		}

	}

}
