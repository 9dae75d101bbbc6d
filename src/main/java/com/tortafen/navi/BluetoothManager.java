/*
 * Manages an RFCOMM link to a Bluetooth GPS receiver over the standard Serial Port Profile UUID.
 * connectDevice opens the socket held in a static field shared by all instances, getInputStream
 * reads from that socket and close releases it, so getInputStream yields a stream only after a
 * successful connectDevice. CheckBTOn and CheckDeviceState test adapter state and reachability
 * without touching that field. FindBlueToothDevice caches bonded devices as name-to-address pairs
 * in the static deviceList, which GetList returns.
 */
package com.tortafen.navi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public class BluetoothManager {

	//藍芽GPS的socket
	private static  BluetoothSocket  mBTGPSSocket  = null;
	/**
	 * The Serial Port Profile UUID, used by both connectDevice and the probe in CheckDeviceState.
	 */
	private static final String GPS_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	
	/**
	 * Stays null until FindBlueToothDevice sees at least one bonded device. Names are keys, so two
	 * devices with the same name keep only the address put last.
	 */
	public static HashMap<String, String> deviceList = null;
	public static String preferAddr = null;
	public static String BT_ACTION_REQUEST_ENABLE = BluetoothAdapter.ACTION_REQUEST_ENABLE;
	
	public BluetoothManager(){
		
	}
	
	/**
	 * 連線藍芽裝置，傳入裝置位址
	 */
	public boolean connectDevice(String address){
		//取得 Adapter
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();		
		//取得 Device
		BluetoothDevice bd = ba.getRemoteDevice(address);				
		
		try {
			// connect blocks until the link is up or throws. True is returned only when it
			// completes.
			mBTGPSSocket = bd.createRfcommSocketToServiceRecord(UUID.fromString(GPS_UUID));					
			mBTGPSSocket.connect();
			
			return true;
			
		} catch (IOException e) {
			// On IOException the socket is closed before returning false; the SecurityException
			// and IllegalArgumentException paths return false without closing.
			close();
			e.printStackTrace();
		} catch (SecurityException e){
			e.printStackTrace();
		} catch (IllegalArgumentException e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	/**
	 * 確認藍芽功能是否開啟
	 */
	public static boolean CheckBTOn(){
		
		// Stays false when getDefaultAdapter returns null, which happens on hardware without
		// Bluetooth.
		boolean isBTEnabled = false;
		
		try {
			
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			
			if (ba!=null){
				isBTEnabled = ba.isEnabled();
			}
			
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		
		return isBTEnabled;
	}
	

	/**
	 * Probes the device by connecting, waiting 200 ms and closing. Empty or malformed addresses
	 * and a disabled adapter return false without a try. The probe uses its own socket and leaves
	 * the shared socket field used by connectDevice untouched.
	 */
	public static boolean CheckDeviceState(String address){
		
		boolean isBTConn = false;
		
		if(address == null || address.length() == 0){
			
			return isBTConn;
			
		} else {
			
			if(!BluetoothAdapter.checkBluetoothAddress(address)){
				
				return isBTConn;
				
			}else{
				//取得 Adapter
				BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
				//取得 Device
				BluetoothDevice bd = ba.getRemoteDevice(address);
				boolean isBTEnabled = ba.isEnabled();
				
				if(isBTEnabled){
					BluetoothSocket probeSocket = null;
					try {
						
						probeSocket = bd.createRfcommSocketToServiceRecord(UUID.fromString(GPS_UUID));
						probeSocket.connect();
						
						Thread.sleep(200);
						probeSocket.close();
						
						// Set only after connect, the 200 ms wait and close all succeed; any
						// exception leaves it false.
						isBTConn = true;
						
					} catch (IOException e) {
						try {
							if(probeSocket != null){
								probeSocket.close();
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					} catch (InterruptedException e){
						e.printStackTrace();
					} catch (SecurityException e){
						e.printStackTrace();
					} catch (IllegalArgumentException e){
						e.printStackTrace();
					}
				}				
			}
		}
		
		return isBTConn;
		
	}
	
	
	public static void close(){
		try {
			if(mBTGPSSocket != null){
				mBTGPSSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException npe){
			npe.printStackTrace();
		}
		
	}
	
	public InputStream getInputStream(){
		// Null is returned when no socket has been made or the stream cannot be obtained.
		InputStream BOINStream = null;
		
		try {
			if(mBTGPSSocket != null){
				BOINStream = mBTGPSSocket.getInputStream();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return BOINStream;
	}
	
	
	public static void FindBlueToothDevice(){
		
		try {
			
			//取得 Adapter
			BluetoothAdapter Ba = BluetoothAdapter.getDefaultAdapter();
			
			Set<BluetoothDevice> paireDevices = Ba.getBondedDevices();
			
			// The map is built only once: after it is non-null, later calls do not refresh it even
			// if pairings change.
			if (paireDevices.size() > 0 && deviceList==null) {
				
				deviceList = new HashMap<String,String>();
				
				for (BluetoothDevice bDevice : paireDevices) {

					deviceList.put(bDevice.getName(), bDevice.getAddress());
					
				}
			} 
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
			
	}
	
	/**
	 * May return null if FindBlueToothDevice has not found any bonded device.
	 */
	public static HashMap<String, String> GetList(){
		return deviceList;
	}
}
