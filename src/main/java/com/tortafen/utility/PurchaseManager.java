/*
 * Keeps the catalog of purchasable items and records on this device whether an item was bought. A
 * purchase is stored as an MD5 hex digest of the item's product ID for the current platform joined
 * with the hardware ID, and checkPurchaseItem counts an item as owned only when the stored digest
 * equals a freshly computed one. The VR done and refund methods also switch related navigation and
 * voice settings along with the record.
 */
package com.tortafen.utility;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.PurchaseData;
import com.tortafen.ui.SceneManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import net.emome.hamiapps.sdk.store.Transaction;

public class PurchaseManager
{

	public static final String TAG = "PurchaseData";
	public static boolean DEBUG = false;
	/**
	 * Built lazily by getPurchaseDatas and kept for the life of the process; the VR methods call
	 * that method before reading the map.
	 */
	private static HashMap<Integer , PurchaseData> purchaseMap;

	public static final String VR_ITEM_MARKET_PRODUCT_ID = "com.tortafen.naviking.vr";
	public static String VR_ITEM_HAMI_PRODUCT_ID = "com.tortafen.vr";
	public static String VR_ITEM_NORMAL_PRODUCT_ID = "com.tortafen.vr";

	public static final int VR_ITEM_DESC = R.string.purchase_my_item_vr_desc;
	public static final int VR_ITEM_ICON_RES = R.drawable.icon_small_vr_kitt;
	public static final int VR_ITEM_INDEX = 0;
	public static final int VR_ITEM_TITLE = R.string.purchase_my_item_vr_name;
	public static final int VR_ITEM_SUBTITLE = R.string.purchase_my_item_vr_subname;

	public static final int BUY_ITEM_DEFAULT_PRICE = 0;

	public static HashMap<Integer , PurchaseData> getPurchaseDatas(Context context)
	{


		if (purchaseMap == null)
		{
			purchaseMap = new HashMap<Integer, PurchaseData>();
			HashMap<Integer,String> productID_VR = new HashMap<Integer, String>();

			// key: platform type from AuthManager.GetVersion()
			productID_VR.put(3, VR_ITEM_HAMI_PRODUCT_ID);
			productID_VR.put(6, VR_ITEM_MARKET_PRODUCT_ID);
			productID_VR.put(0, VR_ITEM_NORMAL_PRODUCT_ID);

			PurchaseData data_vr = new PurchaseData(0,0,context.getString(VR_ITEM_TITLE)
					, context.getString(VR_ITEM_SUBTITLE), context.getString(VR_ITEM_DESC)
					, productID_VR, VR_ITEM_ICON_RES);
			// The VR lookups below read key 0, so they depend on this entry's getIndex() returning
			// 0.
			purchaseMap.put(data_vr.getIndex(), data_vr);

		}
		return purchaseMap;
	}
	public static int getPlatformType()
	{
		return AuthManager.GetVersion();
	}

	public static String getPurchaseItem(PurchaseData data)
	{
		String productID = getProductID(data);
		return SettingsManager.getPurchaseMD5History(productID);
	}

	public static String getProductID(PurchaseData data)
	{
		String id = "";
		try
		{
			// productMap is keyed by platform type; a platform with no entry gives null from the
			// map, while a null data or map throws and is caught, leaving "".
			id = data.productMap.get(getPlatformType());

		}
		catch (NullPointerException e)
		{

		}


		return id;
	}


	public static boolean checkPurchaseItem(Context context,PurchaseData data)
	{
		boolean matched = false;
		try
		{
			String shardKey = getPurchaseItem(data);
			String productID = getProductID(data);

			String genderKey = genderDeviceCode(context,productID);
			// Because the digest binds product ID and hardware ID, a record from another device or
			// for another product does not match; the empty string written on refund never matches
			// either, since an MD5 digest always yields at least one hex character for each of its
			// 16 bytes.
			if (shardKey != null)
			{
				if (shardKey.equals(genderKey))
				{
					matched = true;
				}
			}

		}
		catch (NullPointerException e)
		{
			Log.v("Purchase","checkpurchase fail!");
			matched = false;
		}

		return matched;
	}


	private static boolean SetPurchaseItem(Context context,PurchaseData data)
	{
		String productID = getProductID(data);
		String myMD5 = genderDeviceCode(context,productID);
		return SettingsManager.setPurchaseMD5History(productID, myMD5);
	}

	public static void clearPurchaseItem()
	{
		String productID = "";
		String myMD5 = "";
		SettingsManager.setPurchaseMD5History(productID, myMD5);
	}

	private static boolean SetRefundPurchaseItem(Context context,PurchaseData data)
	{
		String productID = getProductID(data);
		String myMD5 = "";
		return SettingsManager.setPurchaseMD5History(productID, myMD5);
	}

	public static void SetPurchaseVRDone(Context context)
	{
		final int VR_INDEX = 0;
		getPurchaseDatas(context);
		PurchaseData vrPruchaseData = purchaseMap.get(VR_INDEX);
		// Besides writing the record, sets quick button 1, voice 4 and the custom-voice flag;
		// SetPurchaseVRRefund puts them back to 0, 0 and false.
		SettingsManager.setNaviQuickbutton(1);
		SettingsManager.setLangVoice(4);
		NaviKing.isCustomLangVoice = true;
		SetPurchaseItem(context,vrPruchaseData);
	}

	public static void SetPurchaseVRRefund(Context context)
	{
		final int VR_INDEX = 0;
		getPurchaseDatas(context);
		PurchaseData vrPruchaseData = purchaseMap.get(VR_INDEX);
		SettingsManager.setNaviQuickbutton(0);
		SettingsManager.setLangVoice(0);
		NaviKing.isCustomLangVoice = false;
		SetRefundPurchaseItem(context,vrPruchaseData);
	}


	public static void SavePurchaseVRTime(Transaction transaction)
	{
		// The transaction date in milliseconds is saved as both the purchase time and the last
		// check time, along with the transaction ID and receipt.
		long time = HamiPurchaseAgent.GetTimeInMillisFromString(transaction.getDate());
		SettingsManager.setVRPurchaseTime(time);
		SettingsManager.setVRPurchaseCheckTime(time);
		SettingsManager.setVRPurchaseTransactionID(transaction.getIdentifier());
		SettingsManager.setVRPurchaseTransactionReceipt(transaction.getReceipt());
	}


	public static String genderDeviceCode(Context context,String productID)
	{
		String deviceID = AuthManager.GetHardwareId(context);

		try
		{
			String sourcData =  productID+ deviceID;
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(sourcData.getBytes());
			byte messageDigest[] = algorithm.digest();
			StringBuffer hexString = new StringBuffer();
			for (byte b : messageDigest)
			{
				// Bytes are written without zero padding, so 0x0A then 0xFF become "aff" and the
				// digest can be shorter than 32 characters; stored records depend on this exact
				// format.
				hexString.append(Integer.toHexString(0xFF & b));
			}

			String MD5_DATA = hexString.toString();

			if (CheckDebugOpen())
			{
				Log.v(TAG , "ProductID: " + productID +",DeviceID:"+deviceID+ ",MD5:" + MD5_DATA);
			}

			return hexString.toString();

		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable, in which case checkPurchaseItem compares the
		// stored value against "".
		return "";
	}


	public static boolean checkDeviceVRSupported()
	{
		String myDeviceName = Build.MODEL;

		// Needs SceneManager.getActivity() to be non-null; a model is unsupported only on an
		// exact, case-sensitive match with an entry of the resource array.
		String[] VR_NOT_SUPPORT_LIST = SceneManager.getActivity().getResources().getStringArray(R.array.vr_device_not_support);
		for (String deviceName : VR_NOT_SUPPORT_LIST)
		{
			if (deviceName.equals(myDeviceName))
			{
				return false;
			}
		}
		return true;
	}

	public static boolean CheckDebugOpen()
	{
		// Logging of IDs and digests requires both the DEBUG flag and DebugHelper.checkOpen().
		if (DEBUG && DebugHelper.checkOpen())
		{
			return true;
		}
		return false;
	}


}
