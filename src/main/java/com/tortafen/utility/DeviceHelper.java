/*
 * Answers yes/no questions about which build variant of the app is running and what hardware it
 * runs on. Build-variant checks pass fixed numeric codes to AuthManager.CheckTargetVersion.
 * Hardware checks read Build fields, a system property, an identifier from IMEI, or public static
 * fields of a vendor build class found by reflection. IsPNDDevice combines several of these
 * checks. Two results are cached in static fields on their first call, so later calls in the same
 * process reuse them.
 */
package com.tortafen.utility;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;

import com.android.yecon.IMEI;
import com.tortafen.MioSKUID;
import com.tortafen.NaviKing;

import java.lang.reflect.Field;

public class DeviceHelper
{
	/**
	 * API level 19; isAndroid4_4_2Version compares the running SDK level with it using >=.
	 */
	final static int ANDROID_KITKAT_VERSION = 19; // KITKAT
	/**
	 * Identifier that IsTryWinDevice compares with the value returned by IMEI.get_IMEI.
	 */
	final static String TRYWIN_PND_A777_UUID = "3578800324206830";
	/**
	 * Cache for IsTryWinDevice: null means not yet read, and an empty string means reading failed
	 * and will not be tried again.
	 */
	static	String trywin_uuid = null;
	/**
	 * Null until IsChtITSVersion first runs; after that it holds the answer for the rest of the
	 * process.
	 */
	static Boolean bITSVersion= null;
	private static final String TAG = null;
	
	public static boolean IsChtITSVersion(Context context)
	{
		// Only the first call asks AuthManager, so a different context passed later does not
		// change the cached answer.
		if (bITSVersion == null)
			bITSVersion = AuthManager.CheckTargetVersion(context, 200);
		
		return bITSVersion;
	}
	
	public static boolean IsMIOVersion(Context context)
	{
		return AuthManager.CheckTargetVersion(context, 100);
	}

	public static boolean IsTryWinVersion(Context context)
	{
		return AuthManager.CheckTargetVersion(context, 110);
	}

	public static boolean IsSamsungVersion(Context context)
	{
		// True when either of the two version codes matches.
		return AuthManager.CheckTargetVersion(context, 90)
				|| AuthManager.CheckTargetVersion(context, 120);
	}
	
	public static boolean IsGoogleVersion(Context context)
	{
		boolean result = false;
		// Reads AuthManager.GetVersion directly instead of CheckTargetVersion, so the context
		// argument is not used; codes 5 and 6 both count.
		boolean isGoogleStd = AuthManager.GetVersion() == 5;
		boolean isGooglePro = AuthManager.GetVersion() == 6;
		
		result = (isGoogleStd || isGooglePro);
		return result;
	}
	
    public static boolean IsTryWinDevice(Context context)
    {
    	// The identifier is read once; a null result leaves the cache null, so the next call tries
    	// again.
    	if (trywin_uuid == null)
    	{
	        try
	        {
	        	trywin_uuid = IMEI.get_IMEI();
			}
	        catch (ExceptionInInitializerError err)
	        {
	        	trywin_uuid = "";
	        	err.printStackTrace();
	        }
	        catch(NoClassDefFoundError err)
	        {
	        	trywin_uuid = "";
	        	err.printStackTrace();
            }
    	}
    	
    	// && binds tighter than ||, so a true result from DebugHelper.checkFakePNDDevice makes the
    	// whole result true whatever the identifier is; otherwise the identifier must be non-empty
    	// and equal the constant.
    	return (trywin_uuid != null && trywin_uuid.length() > 0) && trywin_uuid.equals(TRYWIN_PND_A777_UUID) || DebugHelper.checkFakePNDDevice();
    }
    
    public static boolean IsAutonetPNDVersion(Context ctx)
    {
    	return AuthManager.CheckTargetVersion(ctx, 300);
    }
    
	public static boolean IsXiaoMiVersion(Context context)
	{
		return AuthManager.CheckTargetVersion(context, 130);
	}
	
	public static boolean IsXiaoMiDevice(Context context) 
	{
	    boolean isXiaomiDevice = false;
	    boolean isTwBuildDevice = false;
	    boolean isHongmiDevice = false;
	    boolean isXiaomi3Device = false;
	    boolean isXiaomi3WCDMADevice = false;
	    // Read before any reflection, so the region still counts when the vendor class cannot be
	    // loaded.
	    boolean isXiaoBuildCNOrTW = isXiaoBuildCNOrTW();
		boolean isMi4i = false;

	    try 
	    {
			// If this class cannot be loaded, every reflective read below is skipped, all board
			// flags stay false and the method returns false.
			Class miuiBuildIInfoClass = Class.forName("miui.os.Build"); 	       
			
			try
			{
				// For a static field, getBoolean ignores its object argument; a missing,
				// non-boolean or inaccessible field leaves the flag false.
				Field fieldIsTwBuild = miuiBuildIInfoClass.getField("IS_TW_BUILD");
	            isTwBuildDevice = (Boolean)(fieldIsTwBuild.getBoolean(miuiBuildIInfoClass));
			}
			catch (NoSuchFieldException e) 
			{
			    // ignore
			}
			catch (IllegalArgumentException e) 
			{
			    // ignore
			}
			catch (IllegalAccessException e) 
			{
			    // ignore
			}

			try
			{
				//取出Local Class的DEVICE
				String miDeviceName = "";
				String miModelName = "";

				try
				{
					Field build = miuiBuildIInfoClass.getField("DEVICE");;
					miDeviceName = (String)(build.get(miuiBuildIInfoClass));

					Field model = miuiBuildIInfoClass.getField("MODEL");;
					miModelName = (String)(model.get(miuiBuildIInfoClass));
				}
				catch (NoSuchFieldException e)
				{
					// ignore
				}
				catch (IllegalArgumentException e)
				{
					// ignore
				}
				catch (IllegalAccessException e)
				{
					// ignore
				}

				// The flag needs both a substring match on DEVICE and an exact match on MODEL; a
				// null from either field leaves it false.
				if(miDeviceName!=null && miDeviceName.contains("ferrari") && miModelName!=null && miModelName.equals("Mi 4i"))
				{
					isMi4i = true;
				}
				else
				{
					isMi4i = false;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			try
	    	{
	            Field fieldIsXiaomi = miuiBuildIInfoClass.getField("IS_XIAOMI");
	            isXiaomiDevice = (Boolean)(fieldIsXiaomi.getBoolean(miuiBuildIInfoClass));
			}
	        catch (NoSuchFieldException e) 
	    	    {
	    	        // ignore
	    	    }
	        catch (IllegalArgumentException e) 
	        {
	            // ignore
	        }
	        catch (IllegalAccessException e) 
			{
	            // ignore
	        }
	        	
				try
				{
			   Field fieldIsHongmi = miuiBuildIInfoClass.getField("IS_HONGMI");
	           isHongmiDevice = (Boolean)(fieldIsHongmi.getBoolean(miuiBuildIInfoClass));
				}
	    		catch (NoSuchFieldException e) 
	    	    {
	    	        // ignore
	    	    }
	        catch (IllegalArgumentException e) 
	        {
	            // ignore
	        }
	        catch (IllegalAccessException e) 
			{
	            // ignore
	        }
	        	
	        try
			{
	           Field fieldIsXiaomi3 = miuiBuildIInfoClass.getField("IS_MITHREE");
		       isXiaomi3Device = (Boolean)(fieldIsXiaomi3.getBoolean(miuiBuildIInfoClass));
			}
	        catch (NoSuchFieldException e) 
	    	    {
	    	        // ignore
	    	    }
	        catch (IllegalArgumentException e) 
	        {
	            // ignore
	        }
	        catch (IllegalAccessException e) 
			{
	            // ignore
	        }

	        // The same read as the blocks above, done through the shared helper.
	        isXiaomi3WCDMADevice = checkReflectionField(miuiBuildIInfoClass, "IS_MITHREE_WCDMA");
	       
	    }
	    catch (ClassNotFoundException e)
	    {
	        // ignore
	    }
	    catch (IllegalArgumentException e) 
		{
	        // ignore
	    }
	        	        	
	    boolean isPassBuildCNOrTW = isTwBuildDevice || isXiaoBuildCNOrTW;
	    boolean isXiaoMiBoard = (isXiaomiDevice || isHongmiDevice || isXiaomi3Device || isXiaomi3WCDMADevice || isMi4i);
	    
	    // Both groups must hold. Example: region CN with no board flag set gives true & false,
	    // which is false.
	    return isPassBuildCNOrTW & isXiaoMiBoard;
	}

	/**
	 * Returns the public static boolean field named fieldName of the given class, or false when
	 * that field is missing, not boolean or not accessible.
	 */
	static boolean checkReflectionField(Class miuiBuildIInfoClass, String fieldName)
	{
		boolean bResult = false;
		try
		{
			Field fieldIsXiaomi3WCDMA = miuiBuildIInfoClass.getField(fieldName);
			bResult = (Boolean)(fieldIsXiaomi3WCDMA.getBoolean(miuiBuildIInfoClass));
		}
		catch (NoSuchFieldException e)
		{
			// ignore
		}
		catch (IllegalArgumentException e)
		{
			// ignore
		}
		catch (IllegalAccessException e)
		{
			// ignore
		}
		return bResult;
	}

    static public boolean IsMIODevice(Context context)
    {
    	// Model and SKU must both match exactly, unless DebugHelper.checkFakePNDDevice returns
    	// true, which decides the result alone because && binds tighter than ||.
    	String Model = android.os.Build.MODEL;
		MioSKUID ms = new MioSKUID(context);
		String SKUID = ms.getSKUID();
    	
    	return DebugHelper.checkFakePNDDevice() || (Model != null && Model.compareTo("MioPad 6") == 0) && (SKUID.compareTo("8901")==0); 
    }

	public static boolean isXiaoBuildCNOrTW()
	{
		boolean isXiaoBuildCNOrTW = false;

		try	
				{
			// An unset property falls back to "default", which matches neither region, so the
			// result is false.
			String region = SystemProperties.get("ro.miui.region","default"); 
			
			boolean isCN = region.equals("CN");
			boolean isTW = region.equals("TW");
			isXiaoBuildCNOrTW = isCN || isTW;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}			
		return isXiaoBuildCNOrTW;
	}
    
    static public boolean IsPNDDevice(Context context)
    {
    	// The TryWin path needs both the version code and the hardware identifier, and
    	// short-circuiting reads the identifier only when that version matches; the other two
    	// paths need only their version code.
    	return IsMIOVersion(context) 
    			|| (IsTryWinVersion(context) && IsTryWinDevice(context)) 
    			|| IsAutonetPNDVersion(context);
    }
    
    //判斷是否為Android 4.4.2的版本
  	static boolean isAndroid4_4_2Version()
  	{
  		// True for API level 19 and every later level.
  		return NaviKing.getSDKVersion() >= ANDROID_KITKAT_VERSION;
  	}
  	
  	//判斷是否為三星的裝置
  	static boolean isSamsungDevice()
  	{
		String brandName = Build.BRAND;
		
		// Exact, case-sensitive match against a single brand string; a null or empty brand gives
		// false.
		boolean result = brandName != null && brandName.length() > 0 && brandName.equals("samsung") ? true : false;

  		return result;
  	}
  	
  	//判斷是否為三星的裝置且版本為Android 4.4.2
  	static public boolean isSamsung443Device()
  	{
		// Both the brand check and the API-level check must pass.
		return isSamsungDevice() && isAndroid4_4_2Version();
  	}
  	
}
