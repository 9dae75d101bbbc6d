package com.tortafen.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.tortafen.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Thread with its own Looper. Messages drive a cycle: connect, read one frame, post it to the
 * view, then queue the next round. getImagesFromStreaming reads frames on the caller's thread
 * instead, without the looper.
 */
public class MJPGDecoder extends Thread {

	public static final String DEMO_URL = "http://cif5.nfreeway.gov.tw/live-view/mjpg/video.cgi?camera=13&1292781308996";

	// Boundary that separates the parts of the multi-part stream.
	private static final String HEAD_COMPANY = "--blueeyes";
	private static final String HEAD_LENGTH = "Content-Length: ";

	/**why skip 2 bytes?
	 * for http protocol, there is a blank line between header and content data
	 **/
	private static final int SKIP_LENGTH = 2;

	private static final int READ_BUFFER_SIZE = 8192;

	public static final String TAG = "Streaming";

	private static final byte[] SOI_MARKER = { (byte) 0xFF, (byte) 0xD8 };

	/**
	 * Static, so all instances share it. Only the thread that last opened a fresh connection
	 * passes isCurrentThread(), and any other decoder thread quits on its next
	 * MSG_START_CONNECTING.
	 */
	private static long threadID = 0;
	static boolean bDebug = false;
	static int myIndex = 1000;

	private String url = "";
	private DataInputStream is = null;
	private URLConnection conn = null;
	private ImageView img = null;

	//thread controller
	private Handler mHandler;
	private final String threadName;

	public static final int MSG_START_CONNECTING = 0;
	public static final int MSG_GET_STREMING = 1;
	public static final int MSG_QUIT = 2;

	public static final int MSG_PAUSE = 3;
	public static final int MSG_RESUME = 4;

	// Default screen timer for single frame.
	private int screenTimer = 200;
	private int timeOut = 20000;
	private int skip_frame = 2;
	private int mBmpTotal = 10;

	private GetImageCallback m_callback;

	private int length = -1;

	private Bitmap mBmpPrevious;


	/**empty constructor**/
	public MJPGDecoder(){
		super();
		threadName = "MJPGDecoder";
		setName(threadName);
	}

	/**parameter ImageView**/
	public MJPGDecoder(ImageView _img){
		this();
		img = _img;
	}

	/**
	 * thread implementation
	 */
	@Override
	public void run() {
		// Must come before the Handler is created, since the Handler binds to this thread's
		// Looper.
		Looper.prepare();
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case MSG_START_CONNECTING:
					try {
						if(conn == null || is == null){
							//thread ID for control.
							threadID = Thread.currentThread().getId();
							Log("MSG_START_CONNECTING.\n" + "URL:"+url + " threadID="+threadID);
							length = -1;

							conn = (new URL(url)).openConnection();
							conn.setReadTimeout(timeOut);
							conn.connect();
							is = new DataInputStream(conn.getInputStream());
							Log("MSG_START_CONNECTING - Done.");
						}

						// A decoder whose thread id is no longer the recorded one stops here
						// instead of streaming.
						if( isCurrentThread() == false ){
							sendCommandMsg( MSG_QUIT );
						}else{
							sendCommandMsg( MSG_GET_STREMING );
						}
					} catch (IOException e) {
						e.printStackTrace();
						img.post(new Runnable(){

							@Override
							public void run() {
								img.setScaleType(ImageView.ScaleType.CENTER);
								img.setImageResource(R.drawable.traffic_cam_error);
							}

						});
						sendCommandMsg( MSG_QUIT );
					}
					break;
				case MSG_GET_STREMING:
					try {
						int _available = is.available();
						Log("MSG_GET_STREMING. " + "available=" + _available);

						if( isCurrentThread() ){
							// Discards skip_frame parts before each shown frame; with the default
							// 2, one frame in three is displayed.
							for(int k = 1 ; k <= skip_frame ; k++){
								int mLength = getLength(is);
								getContent(is, mLength, true, true);
							}

							length = getLength(is);
							final byte[] byteDatas = getContent(is, length, false, true);

							if( isCurrentThread() && byteDatas != null){
								try{
									final Bitmap bm = BitmapFactory.decodeByteArray(byteDatas, 0, byteDatas.length);
									if( bm != null && bm.getHeight() != -1){
										if(img != null){
											// Runs on the UI thread. The old bitmap is recycled
											// only after the new one is set, so the view never
											// holds a recycled bitmap.
											img.post(new Runnable(){
												@Override
												public void run(){
													img.setScaleType(ImageView.ScaleType.FIT_CENTER);
													img.setImageBitmap(bm);
													if(mBmpPrevious != null){
														mBmpPrevious.recycle();
														mBmpPrevious = null;
													}
													mBmpPrevious = bm;
												}
											});
										}

									}
								}catch(OutOfMemoryError oome){
									oome.printStackTrace();
								}

							}
						}

						if(_available == -1){
							// no data available, wait.
							Thread.sleep(100);
						}

						// Loops back to connect. Because conn and is are still open, this only
						// rechecks the thread and queues the next frame.
						sendCommandMsg( MSG_START_CONNECTING );
					} catch (IOException e) {
						Log("URL Not Found! @"+url);
						e.printStackTrace();
						sendCommandMsg( MSG_QUIT );
					}catch(ArrayIndexOutOfBoundsException aib){
						aib.printStackTrace();
					}catch(NullPointerException npe){
						npe.printStackTrace();
					}catch(InterruptedException ie){
						ie.printStackTrace();
					}
					break;
				case MSG_QUIT:
					Log("MSG_QUIT");
					try{
						if(is!=null){
							is.close();
							is = null;
							conn = null;
						}
					}catch(IOException ioe){
						ioe.printStackTrace();
					}
					// Ends Looper.loop() in run(). A null handler makes later sendCommandMsg calls
					// no-ops.
					mHandler.getLooper().quit();
					mHandler = null;
					break;
				}
			}

		};

		sendCommandMsg( MSG_START_CONNECTING );

		Looper.loop();
	}

	private boolean isCurrentThread(){
		return Thread.currentThread().getId() == threadID ? true : false;
	}

	/** Send message to thread to control. **/
	public void sendCommandMsg(int MSG){
		try{
			if( mHandler != null){
				Message msgSend = Message.obtain(mHandler, MSG, 0, 0);
				mHandler.sendMessage( msgSend );
			}
		}catch(NullPointerException npe){
			npe.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** Set target URL for decoder. **/
	public void setUrl(String url) {
		this.url = url;
		try {
			if(is != null ){
				is.close();
				conn = null;
				is = null;
			}
		}catch(NullPointerException npe){
			npe.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Set the skipping frames between displayed frame. **/
	public boolean setSkipFrames(int skip){
		boolean bReturn = false;
		if(skip >= 0){
			skip_frame = skip;
			bReturn = true;
		}

		return bReturn;
	}

	/**
	 * Number of slots getImagesFromStreaming fills, so bmpToGet needs at least this length; values
	 * below 1 are rejected.
	 */
	public boolean setImageCount(int nCount){
		boolean bReturn = false;
		if(nCount >= 1){
			mBmpTotal = nCount;
			bReturn = true;
		}
		return bReturn;
	}

	/** disconnect **/
	private void Disconnect(){
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch(NullPointerException npe){
				npe.printStackTrace();
			} catch(NumberFormatException nfe){
				nfe.printStackTrace();
			}
			is = null;
		}
	}

	/**
	 * main implementation.
	 * parse multi-part format, get JPEG images and return requested bitmaps to callee.
	 */
	public Bitmap[] getImagesFromStreaming(Bitmap[] bmpToGet, GetImageCallback callBack){
		Bitmap[] bmpRet = null;
		m_callback = callBack;

		for(int i = 0 ; i < mBmpTotal ; i++) {
			try{
				if (conn == null || is == null) {
					try {
						conn = (HttpURLConnection) (new URL(url)).openConnection();
						conn.setReadTimeout(20000);
						conn.setConnectTimeout(20000);
						conn.connect();
						is = new DataInputStream(conn.getInputStream());
					} catch (SocketTimeoutException e) {
						Log.i(TAG, "SocketTimeoutException");
						e.printStackTrace();
						Disconnect();
						return null;
					}
				}

				for(int k = 1 ; k <= skip_frame ; k++){
					int mLength = getLength(is);
					if(m_callback !=null && m_callback.IsAbort()){
						Disconnect();
						return null;
					}
					getContent(is, mLength, true, true);
					if(m_callback != null && m_callback.IsAbort()){
						Disconnect();
						return null;
					}
				}

				int mLength = getLength(is);
				if( m_callback != null && m_callback.IsAbort()){
					Disconnect();
					return null;
				}
				if( m_callback != null && m_callback.IsAbort()){
					Disconnect();
					return null;
				}
				final byte[] byteDatas = getContent(is, mLength, false, true);
				if(byteDatas != null){
					// Decode image
					try{
						bmpToGet[i] = BitmapFactory.decodeByteArray(byteDatas, 0, byteDatas.length);
						if(bmpToGet[i] != null){
							//this is a good one, continue.
						}else{
							//this one is bad, try to assume the previous
							if(i == 0){
								// Set to -1 so the loop's increment retries slot 0; a first frame
								// that fails to decode is never replaced.
								i = -1;
								//fail to get image.
							}else{
								// A later frame that fails to decode reuses the previous Bitmap,
								// so several slots may hold the same object.
								bmpToGet[i] = bmpToGet[i-1];
							}
						}
					}catch(NullPointerException npe){
						npe.printStackTrace();
						i = i - 1;
					}
				}else{
					// Null content means an abort inside getContent; the retry then returns null
					// at the next abort check.
					i = i - 1;
				}
			} catch (IOException e) {
				e.printStackTrace();
				Disconnect();
				return null;
			}catch(ArrayIndexOutOfBoundsException aib){
				aib.printStackTrace();
				Disconnect();
				return null;
			}catch(NullPointerException npe){
				npe.printStackTrace();
				Disconnect();
				return null;
			}catch(InterruptedException ie){
				ie.printStackTrace();
				Disconnect();
				return null;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				Disconnect();
				return null;
			}
		}	// end of for i

		Disconnect();
		bmpRet = bmpToGet;
		return bmpRet;
	}

	/** determine if current image has end-of-image marker. **/
	boolean findEOI(byte[] _bt){
		// Integer.toHexString sign-extends negative bytes, so 0xFF 0xD9 (JPEG end-of-image)
		// compares as "ffffffff", "ffffffd9". Needs at least 2 bytes.
		String hexStrBytes = Integer.toHexString(_bt[_bt.length - 2]);
		String hexStrBytesLast = Integer.toHexString(_bt[_bt.length - 1]);
		if ( hexStrBytes.equals("ffffffff") && hexStrBytesLast.equals("ffffffd9")){
			return true;
		}
		else return false;

	}

	/**determine if current image has start-of-image marker **/
	int findSOI(byte[] _bt){
		int destPosition = -1;
		byte[] destStream = null;

		int _len = _bt.length;
		int startPosition = -1;
		for(int i = 0 ; i < _len ; i++){
			if(startPosition == -1 && SOI_MARKER[0] == _bt[i] && SOI_MARKER[1] == _bt[i+1])
			{
				startPosition = i;

				destStream = new byte[_len - i];
				destStream[i-startPosition] = _bt[i];

				destPosition = startPosition;
				break;
			}
			else if (startPosition != -1){
				destStream[i-startPosition] = _bt[i];
			}
		}
		return destPosition;
	}

	/** get content length **/
	int getLength(DataInputStream is) throws IOException{
		String sLine;
		int i=0;
		if (m_callback != null && m_callback.IsAbort()){
			return i;
		}

		for(sLine = "";sLine==null || (sLine.startsWith(HEAD_LENGTH) == false);){
			if (m_callback != null && m_callback.IsAbort()){
				return i;
			}

			sLine = is.readLine();
			if(sLine == null){
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
		}
		// skip 2 bytes (blank line)
		is.skipBytes(SKIP_LENGTH);
		int length;
		try {
			length = Integer.parseInt(sLine.replace( HEAD_LENGTH, ""));
		} catch (NumberFormatException nfe) {
			throw new IOException("Invalid content length: " + sLine);
		}
		if (length < 0) {
			throw new IOException("Invalid content length: " + length);
		}
		return length;
	}

	/** get multipart content **/
	byte[] getContent(DataInputStream is, int length, boolean bSkip, boolean bWait)throws IOException, InterruptedException{
		byte[] mBytes = null;
		if(bSkip){
			if(bWait){
				int nActualSkip;
				for(; length > 0; length -= nActualSkip){
					if(m_callback != null && m_callback.IsAbort()){
						return null;
					}
					// skipBytes may skip fewer bytes than asked; the loop subtracts what was
					// actually skipped.
					nActualSkip = is.skipBytes(length);
				}
			}else{
				is.skipBytes(length);
			}
		}else{
			if(length < 0){
				throw new IOException("Invalid content length: " + length);
			}
			if(bWait){
				// Reads in chunks of at most 8192 bytes: 20000 bytes arrive as 8192, 8192 and
				// 3616. A 300-byte frame gets a 300-byte buffer.
				int bufferSize = Math.min(length, READ_BUFFER_SIZE);
				ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
				byte[] buffer = new byte[bufferSize];
				int nActualRead;
				for(; length > 0; length -= nActualRead){
					if(m_callback != null && m_callback.IsAbort()){
						return null;
					}
					nActualRead = is.read(buffer, 0, Math.min(length, buffer.length));
					if(nActualRead < 0){
						throw new EOFException();
					}
					out.write(buffer, 0, nActualRead);
				}
				mBytes = out.toByteArray();
			}else{
				mBytes = new byte[length];
				is.read(mBytes);
			}
		}

		return mBytes;
	}


	/**
	 * log helper
	 * @param str string to logcat
	 */
	public static void Log(String str) {
		if (bDebug) {
			String threadNum = "ThreadID:"+Thread.currentThread().getId();
			Log.v(TAG,threadNum+","+str);
		}
	}

	public static void Log(String str, Exception e) {
		if (bDebug) {
			Log(str);
			e.printStackTrace();
		}
	}


	/**
	 * Write image file to sdcard, just for debugging.
	 */
	private void writeFiles(byte[] byteDatas, int mLength) {
		myIndex++;
		File tempFile;
		try {
			tempFile = new File("/sdcard/cctv"+myIndex+"-"+mLength+".data");
			FileOutputStream fos = new FileOutputStream(tempFile);
			fos.write(byteDatas);
			fos.flush();
			Log.v(TAG,"Write Filename:"+myIndex);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Polled before and during each read; true stops the current fetch.
	 */
	public interface GetImageCallback {
		boolean IsAbort();
	}

}
