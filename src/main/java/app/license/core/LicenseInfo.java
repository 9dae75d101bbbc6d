package app.license.core;

import app.license.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @brief This is the license information.
 * 
 */
public class LicenseInfo {
	
	
	/* The default license type. */
	public static final int DEFAULT_LICENSE_TYPE = 0;
	
	
	/* The unlimited service type. */
	public static final String UNLIMITED_SERVICE_TYPE = "unlimited";
	
	
	/* The duration service type. */
	public static final String DURATION_SERVICE_TYPE = "time interval";
	
	
	/* The TAG for log. */
	private static final String TAG = "LicenseInfo";
	
	
	/* The time zone to parse time for license. */
	private static final String TIME_ZONE_ID = "GMT+08:00";
	
	
	/* The date format to parse time. */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	
	/* The package name tag in the license. */
	private static final String PACKAGE_NAME_TAG = "packageName";
	
	
	/* The license type tag in the license. */
	private static final String LICENSE_TYPE_TAG = "licenseType";
	
	
	/* The service type tag in the license. */
	private static final String SERVICE_TYPE_TAG = "serviceType";
	
	
	/* The user ID tag in the license. */
	private static final String USER_ID_TAG = "userId";
	
	
	/* The IMEI tag in the license. */
	private static final String IMEI_TAG = "IMEI";
	
	
	/* The begin time tag in the license. */
	private static final String BEGIN_TIME_TAG = "beginTime";
	
	
	/* The end time tag in the license. */
	private static final String END_TIME_TAG = "endTime";
	
	
	/*
	 * The license handler to parse license string to license
	 * information.
	 */
	private class LicenseHandler extends DefaultHandler {

		/* The buffer to store text temporarily. */
		private StringBuilder textBuffer;
		
		
		/* The date format to parse license times in the license time zone. */
		private SimpleDateFormat dateFormat;
		
		
		/*
		 * (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#resolveEntity
		 * 		(String, String)
		 */
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
			// Every external entity or DTD reference resolves to empty text, so parsing never
			// reads anything the license names outside itself.
			return new InputSource(new StringReader(""));
		}
		
		
		/*
		 * (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
		 */
		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
			
			// The buffer and format are rebuilt for each document, so one handler can be reused
			// and never carries text or state from an earlier parse.
			textBuffer = new StringBuilder();
			TimeZone timeZone = TimeZone.getTimeZone(TIME_ZONE_ID);
			// License times are read as GMT+08:00 wall time, so "23:59:59" in the license is
			// 15:59:59 UTC.
			dateFormat = new SimpleDateFormat(DATE_FORMAT);
			dateFormat.setTimeZone(timeZone);
		}
		
		
		/*
		 * (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startElement
		 * 		(String, String, String, Attributes)
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
		}

		
		/*
		 * (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#characters
		 * 		(char[], int, int)
		 */
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			
			// One element's text may arrive in several chunks, so it is collected here and
			// consumed only at the end tag.
			textBuffer.append(ch, start, length);
		}

		
		/*
		 * (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#endElement
		 * 		(String, String, String)
		 */
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			
			String name = null;
			// Prefer the qualified name and fall back to the local name when the parser leaves the
			// qualified name blank. Matching is exact and case-sensitive.
			if ((qName == null) || (qName.trim().length() == 0)) {
				name = localName;
			}
			else {
				name = qName;
			}
			
			if (name != null) {
				if (name.equals(PACKAGE_NAME_TAG)) {
					packageName = textBuffer.toString();
				}
				else if (name.equals(LICENSE_TYPE_TAG)) {
					// Empty text keeps the previous value, which is DEFAULT_LICENSE_TYPE unless an
					// earlier tag set it.
					if (textBuffer.toString().length() > 0)
						licenseType = Integer.parseInt(textBuffer.toString());
				}
				else if (name.equals(SERVICE_TYPE_TAG)) {
					serviceType = textBuffer.toString();
				}
				else if (name.equals(IMEI_TAG)) {
					imei = textBuffer.toString();
				}
				else if (name.equals(USER_ID_TAG)) {
					userId = textBuffer.toString();
				}
				else if (name.equals(BEGIN_TIME_TAG)) {
					// The time is reset first, so empty or unparsable text leaves it null. A
					// repeated tag replaces the earlier value.
					beginTime = null;
					if (textBuffer.toString().length() > 0) {
						Date date;
						try {
							date = dateFormat.parse(textBuffer.toString());
							beginTime = Calendar.getInstance();
							beginTime.setTime(date);
						} catch (ParseException e) {
							if (LicenseConstants.enableError)
								Logger.error(TAG, e.toString());
						}
					}
				}
				else if (name.equals(END_TIME_TAG)) {
					endTime = null;
					if (textBuffer.toString().length() > 0) {
						Date date;
						try {
							date = dateFormat.parse(textBuffer.toString());
							endTime = Calendar.getInstance();
							endTime.setTime(date);
						} catch (ParseException e) {
							if (LicenseConstants.enableError)
								Logger.error(TAG, e.toString());
						}
					}
				}
			}
			// Cleared after every end tag, including unknown and container elements, so one
			// element's text is not added to the next.
			textBuffer.setLength(0);
		}
	}
	
	
	/* The package name of this license. */
	public String packageName;
	
	
	/* The license type. */
	public int licenseType;
	
	
	/* The service type. */
	public String serviceType;
	
	
	/* The IMEI associate with the license. */
	public String imei;
	
	
	/* The user ID associate with the license. */
	public String userId;
	
	
	/* The begin time of this license. */
	public Calendar beginTime;
	
	
	/* The end time of this license. */
	public Calendar endTime;
	
	
	/**
	 * @brief This is the license information
	 * 	constructor.
	 * 
	 */
	public LicenseInfo() {
		packageName = null;
		licenseType = DEFAULT_LICENSE_TYPE;
		serviceType = null;
		imei = null;
		userId = null;
		beginTime = null;
		endTime = null;
	}
	
	
	/**
	 * @brief This method will parse the data of license and fill
	 * 	them in the license information fields.
	 * 
	 * @param data [String], This is the XML string of license.
	 * @return [boolean] - true for success, false otherwise.
	 */
	public boolean parse(String data) {

		
		// Fills fields from the XML text. Tags that are missing keep their constructor defaults. A
		// null string throws NullPointerException.
		if (LicenseConstants.enableInfo)
			Logger.trace(TAG, "parse()");
		// True only when the whole document parses. Fields filled before a failure keep their
		// values.
		boolean ret = false;
		LicenseHandler licenseHandler = new LicenseHandler();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		
		try {
			// The bytes use the platform default charset.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(data.getBytes());
			SAXParser sp = spf.newSAXParser();
			sp.parse(inputStream, licenseHandler);
			ret = true;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	
	/**
	 * @brief This method will check whether the license
	 * 	information is for this app.
	 * 
	 * @param packageName [String], This is the package name
	 * 	of this app.
	 * @param imei [String], This is the IMEI of this device.
	 * @param licenseType [int], This is the license type.
	 * @return [boolean] - true for valid, false otherwise.
	 */
	public boolean isValid(String packageName, String imei, int licenseType) {
		// The checks run in this order: argument emptiness, IMEI, package name, license type,
		// service type, and then the time window. The first failure returns false.
		if (LicenseConstants.enableInfo)
			Logger.trace(TAG, "isValid()");
		
		boolean ret = true;
		
		// Empty or null arguments fail even when the stored values are also empty or null.
		if ((imei == null) || (imei.length() <= 0))
			return false;
		if ((packageName == null) || (packageName.length() <= 0))
			return false;
		
		/* Check IMEI */
		if ((this.imei == null) || (!imei.equals(this.imei))) {
			if (LicenseConstants.enableError) {
				Logger.error(TAG, "IMEI error");
				Logger.error(TAG, "licensed IMEI=" + this.imei);
				Logger.error(TAG, "IMEI=" + imei);
			}
			return false;
		}
		
		/* Check package name */
		if ((this.packageName == null) || 
			(!packageName.equals(this.packageName))) {
			if (LicenseConstants.enableError) {
				Logger.error(TAG, "PackageName error");
				Logger.error(TAG, "licensed PackageName=" + this.packageName);
				Logger.error(TAG, "PackageName=" + packageName);
			}
			return false;
		}
		
		
		/* Check license type */
		if (licenseType != this.licenseType) {
			if (LicenseConstants.enableError) {
				Logger.error(TAG, "LicenseType error");
				Logger.error(TAG, "licensed LicenseType=" + this.licenseType);
				Logger.error(TAG, "LicenseType=" + licenseType);
			}
			return false;
		}

		/* Check service type */
		if (this.serviceType == null) {
			if (LicenseConstants.enableError)
				Logger.error(TAG, "ServiceType null");
			return false;
		}
		
		// An unlimited license ignores beginTime and endTime.
		if (this.serviceType.equals(UNLIMITED_SERVICE_TYPE)) {
			if (LicenseConstants.enableInfo)
				Logger.trace(TAG, "ServiceType=UNLIMITED_SERIVE_TYPE");
			ret = true;
		}
		else if (this.serviceType.equals(DURATION_SERVICE_TYPE)) {
			if (LicenseConstants.enableInfo)
				Logger.trace(TAG, "ServiceType=DURATION_SERIVE_TYPE");
			
			/* Check time */
			Calendar calendar = Calendar.getInstance();
			// A duration license needs both bounds. If either one was absent or could not be
			// parsed, it is invalid.
			if ((beginTime != null) && (endTime != null)) {
				ret = true;
				// Both bounds are strict, so a check made exactly at beginTime or endTime fails.
				ret = ret && beginTime.before(calendar);
				ret = ret && endTime.after(calendar);
				
				if ((!ret) && (LicenseConstants.enableError)) {
					Logger.error(TAG, "expired license");
				}
			}
			else {
				ret = false;
			}
		}
		else {
			if (LicenseConstants.enableError) {
				Logger.error(TAG, "ServiceType error");
				Logger.error(TAG, "ServiceType=" + this.serviceType);
			}
			ret = false;
		}
		
		return ret;
	}
}
