/*
 * Defines the integer codes that the recognition worker in CNPRecog puts in the what field of
 * Handler messages, covering outcomes such as success, abort, timeout and failure, and progress
 * events for start, recording volume and end.
 */
package com.prilaren.utility;

/**
 * Holds constants only; codes 1 to 7 report an outcome or a failure, and codes 33 to 36 mark
 * progress.
 */
public class CNPMessage {
	

	/** 
	 * 辨識成功
	 */ 
	public static final int MSG_RECOGNITION_OK      = 1; 
	/**
	 * 辨識中止<br>
	 * 發生原因：使用者中斷語音辨識。
	 */
	public static final int MSG_RECOGNITION_ABORT   = 2;
	/**
	 * 辨識已超時
	 */
	public static final int MSG_RECOGNITION_TIMEOUT = 3; 
	/**
	 * 使用者所說的話，存檔失敗
	 */
	public static final int MSG_RECOGNITION_OPEN_WAVE_FAIL = 4; 
	/**
	 * 辨識失敗
	 */
	public static final int MSG_RECOGNITION_FAIL    = 5; 
	/**
	 * 連線逾時
	 */
	public static final int MSG_RECOGNITION_CONNECT_TIMEOUT = 7;
	/**
	 * 語音辨識開始<br>
	 * 發生原因：語音辨識開始執行,後續MSG_RECORD_ING紀錄使用者講話的音量
	 */
	public static final int MSG_RECOGNITION_START   = 33;
	/**
	 * 錄音開始
	 */
	public static final int MSG_RECORD_START        = 35;
	/**
	 * 錄音結束
	 */
	public static final int MSG_RECORD_END= 36;
	/**
	 * 錄音中<br>
	 * 參數用於音量提示。
	 */
	public static final int MSG_RECORD_ING = 35;
	/**
	 * 錄音失敗
	 */
	public static final int MSG_RECORD_FAIL         = 6; 
	/**
	 * 語音辨識執行中
	 */
	public static final int MSG_RECOGNIZE_ING = 36;
	/**
	 * 語音辨識結束<br>
	 * 第一個參數為辨識結果。
	 */
	public static final int MSG_RECOGNITION_END = 34;

}
