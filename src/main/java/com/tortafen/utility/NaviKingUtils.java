/*
 * Static helpers built around the main activity that NaviKing.getInstance() returns: screen-size
 * detection, bitmap loading, connectivity and GPS checks, a remote link lookup, reversible string
 * encoding, hex digests, and package and process checks. Screen work starts in
 * Screen.GetScreenMetricsType, which sorts the default display's pixel size into one of the
 * SCREEN_* codes and caches it in mScreenResolutionType. isFullHDVersion, IsWXGASize,
 * getNaviKingScreenType and GetMaxMapSize all read that code. GetMaxMapSize calls GetViewSize
 * first, so the view and window points it reads are refreshed from the live layout and display.
 * The static caches (_isDebugBuild, the Screen points and sizes, bIsFullHdDevice) are filled
 * lazily and have no locking.
 */
package com.tortafen.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;
import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.newBitmapOption;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NaviKingUtils
{
    /**
     * Compared in isDebugBuild against Signature.hashCode() of each signing certificate, not
     * against a digest of the certificate.
     */
    protected static final int DEBUG_SIGNATURE_HASH = 232323;
    /**
     * Null until isDebugBuild first runs, then holds that answer for the rest of the process.
     */
    static Boolean _isDebugBuild;

    /**
     * Labels that GetScreenMetricsType logs for each SCREEN_* code, filled in the static block
     * below; a code with no entry logs as "null".
     */
    static HashMap<Integer,String>  screenMap = new HashMap<Integer,String>();
    public static String TAG = "NaviKing";
    /**
     * SCREEN_* code cached by GetScreenMetricsType, with -1 meaning not yet classified. While
     * DebugHelper.changeSize() is true it is overwritten on every call.
     */
    public static int mScreenResolutionType = -1;

    public static void PrintCurrentThreadName() {
        return;
    }
  /**
   * Only one timing can be open at a time, because startCount and endCount share the single static
   * mTotalTime.
   */
  public static void startCount(){
    mTotalTime = System.currentTimeMillis();
  }

  /**
   * Logs the milliseconds since the latest startCount; a start at 1000 ms and an end at 1250 ms
   * log "spend:250".
   */
  public static void endCount(String countName){
    Log.i("Time", "Run " + countName + " spend:" + (System.currentTimeMillis() - mTotalTime));
  }

  /**
   * Stays zero until startCount runs, so an endCount before any start logs the full current epoch
   * time.
   */
  static long mTotalTime = 0;



  /**
   * Logs the available memory, the low-memory threshold and the low-memory flag from
   * ActivityManager under an empty tag.
   */
  public static void PrintMem(Activity acitivty){
      ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
    ActivityManager myManager = (ActivityManager) acitivty.getSystemService(Context.ACTIVITY_SERVICE);
    myManager.getMemoryInfo(outInfo);
    Log.v("", "----------------------------");
    Log.v("", "AvailMem:" + outInfo.availMem);
    Log.v("", "ThresholdMem:" + outInfo.threshold);
    Log.v("", outInfo.lowMemory + "");
  }

    
  /**
   * Reads the app's signing signatures once and caches the result. A later call returns the cached
   * Boolean without asking the PackageManager again.
   */
  public static Boolean isDebugBuild(Context context) {
    if(_isDebugBuild == null) {
      try {
        // Set before the lookup so that a NameNotFoundException leaves false cached instead of
        // null, and later calls do not retry.
        _isDebugBuild = false;
        
        Signature[] sigs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        for(int i=0; i<sigs.length; i++) {
          // Each signature's hash is logged, so the value compared with DEBUG_SIGNATURE_HASH can
          // be read from the log.
          Log.d(TAG, "HashKey:" + sigs[i].hashCode());
          if(sigs[i].hashCode()==DEBUG_SIGNATURE_HASH) {
            Log.d(TAG, "This is a debug build!");
            _isDebugBuild = true;
            break;
          }
        }
      } catch(PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }
    
    return _isDebugBuild;
  }

    /**
     * Shared screen-size state. It holds the raw window and view sizes taken on the latest
     * GetViewSize call, a bottom-bar height derived once, and the first result reached in each
     * orientation. GetMaxMapSize depends on the raw points that GetViewSize leaves here.
     */
    public static class Screen
    {
        static Point mWinScreenPoint = null;
        static Point mViewScreenPoint = null;
        /**
         * Set to -1 until GetViewSize first derives it from the gap between the window and view
         * sizes.
         */
        static int mBottomBarHeight = -1;
        static boolean m_SamePoint = false;
        /**
         * Becomes true once the view and window sizes are found equal. Any bottom-bar height
         * derived later is then halved.
         */
        static boolean mSamePoint = false;
        /**
         * First result reached in each orientation. It is returned as the same Point object
         * afterward, so a caller that changes the returned point also changes the cache.
         */
        static Point mLandSize = null;
        static Point mPortSize = null;

        /**
         * Works out the usable drawing size. It compares the top layout's size with the display
         * metrics, turns both to the current orientation, removes a bottom bar where needed,
         * rounds up to even values and caches the result per orientation.
         */
        public static Point GetViewSize(){

            Point pResultPoint = new Point(0, 0);
          // The debug override returns a fixed size and leaves all cached points untouched.
          if (DebugHelper.changeSize()) {
                pResultPoint.x = DebugHelper.CHANGE_W;
                pResultPoint.y = DebugHelper.CHANGE_H;
          } else {
              // The layout reports 0x0 before its first layout pass; that case falls through to
              // the plain window metrics below.
              RelativeLayout viewGroup = (RelativeLayout) NaviKing.getInstance()
                      .findViewById(R.id.top_framelayout);
              mViewScreenPoint = new Point(viewGroup.getWidth(),
                      viewGroup.getHeight());
              
              DisplayMetrics outDm = new DisplayMetrics();
              NaviKing.getInstance().getWindowManager().getDefaultDisplay().getMetrics(outDm);
              mWinScreenPoint = new Point(outDm.widthPixels, outDm.heightPixels);

              if (DebugHelper.checkOpen()) {
                  Log.v("Screen", "Win Point:" + mWinScreenPoint.toString());
                  Log.v("Screen", "View Point:" + mViewScreenPoint.toString());
              }
              // Only API 11 and up with a laid-out view go through the derivation. Otherwise the
              // raw display metrics are returned.
              if (NaviKing.SDKVersion >= 11
                      && (mViewScreenPoint.x != 0 || mViewScreenPoint.y != 0)) {
                  // The cached size is returned early, but only after both raw points above have
                  // been refreshed, so GetMaxMapSize still sees current values.
                  int orientation = NaviKing.getOrientation();
                  if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                      if (mLandSize != null) {
                          return mLandSize;
                      }
                  } else {
                      if (mPortSize != null) {
                          return mPortSize;
                      }
                  }

                  // Puts both points in the current orientation: the wider side is x in landscape
                  // and y in portrait. This is done so that the differences below compare like
                  // with like.
                  if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                      if (mViewScreenPoint.x < mViewScreenPoint.y) {
                          SwapPoint(mViewScreenPoint);
                      }
                      if (mWinScreenPoint.x < mWinScreenPoint.y) {
                          SwapPoint(mWinScreenPoint);
                      }
                  } else {
                      if (mViewScreenPoint.x > mViewScreenPoint.y) {
                          SwapPoint(mViewScreenPoint);
                      }
                      if (mWinScreenPoint.x > mWinScreenPoint.y) {
                          SwapPoint(mWinScreenPoint);
                      }
                  }

                  // Derived once, as the sum of the per-axis gaps. For a window of 1280x800 and a
                  // view of 1280x736, w=0 and h=64, so the bar is 64.
                  if (mBottomBarHeight <= 0) {
                      int w = Math.abs(mWinScreenPoint.x
                              - mViewScreenPoint.x);
                      int h = Math.abs(mWinScreenPoint.y
                              - mViewScreenPoint.y);
                      mBottomBarHeight = w + h;
                      if (mSamePoint) {
                          mBottomBarHeight /= 2;
                      }
                  }

                  if (mViewScreenPoint.x == mWinScreenPoint.x && mViewScreenPoint.y == mWinScreenPoint.y) {
                      mSamePoint = true;
                      if (mBottomBarHeight <= 0) {
                          mBottomBarHeight /= 2;
                      }
                  }

                  // Takes the wider x and the shorter y. A window of 1280x800 with a view of
                  // 1280x736 gives 1280x736.
                  pResultPoint.x = mWinScreenPoint.x > mViewScreenPoint.x ? mWinScreenPoint.x  : mViewScreenPoint.x;
                  pResultPoint.y = mWinScreenPoint.y < mViewScreenPoint.y ? mWinScreenPoint.y : mViewScreenPoint.y;

                  // Below API 14, a view as tall as the window is taken to still include the bar.
                  // With 800 and a bar of 64, y becomes 736.
                  if (NaviKing.SDKVersion < 14) {

                      if (mViewScreenPoint.y == mWinScreenPoint.y) {
                          pResultPoint.y -= mBottomBarHeight;
                      }
                  }

                  if (DebugHelper.checkOpen()) {
                      Log.v("Screen", "Result:" + pResultPoint.toString());
                  }
                  // Odd sides are rounded up to even ones, so 1279x735 becomes 1280x736.
                  pResultPoint = CheckPoint(pResultPoint);

                  // Only the first result per orientation is stored. Later layout changes in that
                  // orientation are not reflected.
                  if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                      if (mLandSize == null) {
                          mLandSize = pResultPoint;
                      }
                  } else {
                      if (mPortSize == null) {
                          mPortSize = pResultPoint;
                      }
                  }
              } else {
                  // Returns the shared mWinScreenPoint object itself, neither orientation-adjusted
                  // nor cached per orientation.
                  pResultPoint = mWinScreenPoint;
              }

          }
            return pResultPoint;
      }
      /**
       * Starts from a copy of GetViewSize. On API 11 and up it replaces that copy with the
       * per-axis maximum of the raw view and window sizes, then snaps it to fixed sizes. The copy
       * keeps the cached view size from being changed here.
       */
      public static Point GetMaxMapSize(){
        Point resultPoint = new Point(GetViewSize());
          if(DebugHelper.changeSize()){
              resultPoint.x = DebugHelper.CHANGE_W;
              resultPoint.y = DebugHelper.CHANGE_H;
          }else {


              Log.i(TAG, "MaxView Size :" + resultPoint.x + "," + resultPoint.y);
              if (NaviKing.SDKVersion >= 11) {
                  // A view of 1280x736 and a window of 1280x800 give 1280x800.
                  resultPoint.x = Math.max(mViewScreenPoint.x, mWinScreenPoint.x);
                  resultPoint.y = Math.max(mViewScreenPoint.y, mWinScreenPoint.y);
                  // A long side of 1100 to 1280 in x snaps to 1280x800. That leaves y at 800, so
                  // the y check below can fire only when this one did not.
                  if (resultPoint.x >= NaviKingUtils.SCREEN_WXGA_MIN_LENGTH1 && resultPoint.x <= NaviKingUtils.SCREEN_WXGA_MAX_LENGTH1) {

                      resultPoint.x = NaviKingUtils.SCREEN_WXGA_MAX_LENGTH1;
                      resultPoint.y = NaviKingUtils.SCREEN_WXGA_MAX_LENGTH2;
                  }

                  // The same snap for portrait, giving 800x1280.
                  if (resultPoint.y >= NaviKingUtils.SCREEN_WXGA_MIN_LENGTH1 && resultPoint.y <= NaviKingUtils.SCREEN_WXGA_MAX_LENGTH1) {

                      resultPoint.x = NaviKingUtils.SCREEN_WXGA_MAX_LENGTH2;
                      resultPoint.y = NaviKingUtils.SCREEN_WXGA_MAX_LENGTH1;
                  }
                  // Known screen types get fixed sizes. The three checks cannot clash because
                  // GetScreenMetricsType returns one code.
                  if (Screen.GetScreenMetricsType() == NaviKingUtils.SCREEN_888x540) {
                      resultPoint.x = 900;
                      resultPoint.y = 540;
                  }

                  if (Screen.GetScreenMetricsType() == NaviKingUtils.SCREEN_FULL_HD) {

                      resultPoint.x = 1920;
                      resultPoint.y = 1200;
                  }
                  if (Screen.GetScreenMetricsType() == NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536) {

                      resultPoint.x = 2048;
                      resultPoint.y = 1536;
                  }
              }
          }
        return resultPoint;

      }
        /**
         * Builds fresh metrics from the main activity's default display on every call, so the
         * values follow the current rotation.
         */
        public static DisplayMetrics GetDisplayMetrics(){
            DisplayMetrics outDm = new DisplayMetrics();
            NaviKing.getInstance().getWindowManager().getDefaultDisplay().getMetrics(outDm);
            return outDm;
        }

        /**
         * Holds -1 while unknown, then 1 or 0 once isFullHDVersion has run.
         */
        private static byte bIsFullHdDevice = -1;
        /**
         * Decided on the first call only, so a debug size change made later is not seen here.
         */
        public static boolean isFullHDVersion(){

            if (bIsFullHdDevice == -1) {
                if (GetScreenMetricsType() == NaviKingUtils.SCREEN_FULL_HD) {
                    bIsFullHdDevice = 1;
                } else {
                    bIsFullHdDevice = 0;
                }
            }
           
            return (bIsFullHdDevice == 1) ? true : false;
        }

        /**
         * Sorts the display size into a SCREEN_* code by the first rule that matches, from largest
         * to smallest, so the order of the branches matters. 1080x1920 fails the WQXGA rule and
         * matches FULL_HD. 800x1280 fails FULL_HD (800 < 801) and matches WXGA. 720x1280 fails
         * WXGA (720 is not > 720) and matches WXGA1280x720.
         */
        public static int GetScreenMetricsType(){

            if(DebugHelper.changeSize()) mScreenResolutionType = DebugHelper.CHANGE_TYPE;
            // Cached after the first classification. The general rules test both orientations, so
            // rotating does not change the answer for them.
            if(mScreenResolutionType != -1) return mScreenResolutionType;

            DisplayMetrics outDm = GetDisplayMetrics();
            int width = outDm.widthPixels;
            int height = outDm.heightPixels;

            // Nexus 9
            if( (width == 1536 && height == 1952)
                    || (width == 2048 && height == 1440)){
                mScreenResolutionType = NaviKingUtils.SCREEN_NEXUS_NINE_2048x1536;

            }else if( (width >= 1300 && height >= 2000) || (width >= 2000 && height >= 1300)){
                mScreenResolutionType = NaviKingUtils.SCREEN_WQXGA_2560x1600;

            }else if( (width >= 801 && height >= 1281) || (width >= 1281 && height > 801)){
                mScreenResolutionType = NaviKingUtils.SCREEN_FULL_HD;

            }else if((width > 720 && height >= 1180) || (width >= 1180 && height > 720)){
                mScreenResolutionType = NaviKingUtils.SCREEN_WXGA;

            }else if( (width >= 700 && height >= 1100) || (width >= 1100 && height >= 700)){
                mScreenResolutionType = NaviKingUtils.SCREEN_WXGA1280x720;

            }else if( (width >= 600 && height >= 1024) || (width >= 1024 && height >= 600)){
                mScreenResolutionType = NaviKingUtils.SCREEN_1024x600;

            }else if( (width >= 540 && height >= 960) || (width >= 960 && height >= 540)){
                mScreenResolutionType = NaviKingUtils.SCREEN_960x540;

            }else if( (width >= 540 && height >= 888) || (width >= 888 && height >= 540)){
                mScreenResolutionType = NaviKingUtils.SCREEN_888x540;

            }else if( (width <= 480 && height <= 480)){
                if(width > 240 && height > 240)
                    mScreenResolutionType = NaviKingUtils.SCREEN_HVGA;
                else
                    mScreenResolutionType = NaviKingUtils.SCREEN_QVGA;

            }else {
                mScreenResolutionType = NaviKingUtils.SCREEN_WVGA;
            }

            // screenMap has no entries for the WQXGA and Nexus codes, so those log as "null".
            Log.v(TAG, "ScreenResolution:" + screenMap.get(mScreenResolutionType));


            return mScreenResolutionType;
        }
        /**
         * Rounds an odd value up to the next even one: 735 becomes 736, and -3 becomes -2 because
         * -3 % 2 is -1.
         */
        public static int CheckOdd(int src){
            try{
                if(src % 2 != 0){
                    src++;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return src;
        }
        /**
         * Changes the given point in place and returns that same object.
         */
        public static Point CheckPoint(Point src){
            src.x = CheckOdd(src.x);
            src.y = CheckOdd(src.y);
            return src;
        }
        /**
         * Swaps x and y in place and returns the same object for chaining.
         */
        public static Point SwapPoint(Point outPoint){
            int temp = outPoint.x;
            outPoint.x = outPoint.y;
            outPoint.y = temp;
            return outPoint;
        }
    }
  
  /**
   * Passes null options on to the three-argument form.
   */
  public static Bitmap readBitmap(Resources resources, int resid) {
    return readBitmap(resources, resid, null);
  }
  
  /**
   * On API level 3 the resource is decoded directly. On other levels it is opened as a raw stream
   * and decoded with the options that newBitmapOption.getBitmapOption() supplies.
   */
  public static Bitmap readBitmap(Resources resources, int resid, BitmapFactory.Options opt) {
    Bitmap bitmap = null;
    if(NaviKing.SDKVersion == 3) {//cupcake
      bitmap = BitmapFactory.decodeResource(NaviKing.getInstance().getResources(), resid);
    } else {
      InputStream is = NaviKing.getInstance().getResources().openRawResource(resid);
      bitmap = BitmapFactory.decodeStream(is, null, newBitmapOption.getBitmapOption());
    }
    
    return bitmap;
  }
  
  /**
   * Makes a blocking HTTP GET to the check URL, so it must run off the main thread. On a 200 reply
   * it returns the text between <body> and </body>. Any other status, an I/O failure or a page
   * without that text returns the default market URL from resources.
   */
  public static String GetTWNLink(final Activity mActivity){

    String resultURL = mActivity.getString(R.string.match_market_pro_url);
    String targetURL = mActivity.getString(R.string.twn_check_url);

      try {
          HttpGet httpRequest = new HttpGet(targetURL);
          HttpClient httpclient = new DefaultHttpClient();
          HttpResponse httpResp = httpclient.execute(httpRequest);
          if (httpResp.getStatusLine().getStatusCode() == 200) {
              String body = EntityUtils.toString(httpResp.getEntity());

              int i1 = body.indexOf("<body>");
              int i2 = body.indexOf("</body>");

              // keep the default link when the page has no body content
              if (i1 >= 0 && i2 >= i1 + 6) {
                  // The offset of 6 is the length of "<body>", so a reply of "<body>abc</body>"
                  // yields "abc".
                  resultURL = body.substring(i1 + 6, i2);
              }
          }
      } catch (ClientProtocolException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      }
      return resultURL;
  }



  /**
   * Depends on the numeric order of the SCREEN_* codes. WXGA, WXGA1280x720, FULL_HD, WQXGA and the
   * Nexus code (6 to 10) all count as WXGA size.
   */
  public static boolean IsWXGASize(){
      return (Screen.GetScreenMetricsType() >= NaviKingUtils.SCREEN_WXGA) ? true : false;
  }
  /**
   * Returns true only when the fixed package name is installed; a failed lookup returns false.
   */
  public static boolean CheckHamiAppsExist(Context context){
      boolean bExist = false;

      try {
          context.getPackageManager().getPackageInfo("net.emome.hamiapps.am", 0);
          bExist = true;
      } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
      }

      return bExist;
  }



  /**
   * Tests whether "gps" appears within the allowed-providers system setting. A null setting raises
   * a NullPointerException, which is caught, so the result is false.
   */
  public static boolean CheckGPSOpen(Activity activity) {
        boolean bGpsOpen = false;

        try {
            String str = Settings.System.getString(activity.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED);
            if(str.contains("gps"))
                bGpsOpen = true;
        } catch (NullPointerException e) {
          Log.e(TAG, "Can't query the gps-open string!");
          e.printStackTrace();
        }
        
        return bGpsOpen;
  }
  /**
   * Adds the absolute latitude and longitude differences and scales the sum by 111.12. The float
   * literal is widened to double. From (25.0, 121.0) to (25.1, 121.1) gives 0.2 × 111.12, about
   * 22.22.
   */
  public static double GetDistance(double Lat1,double Lon1,double Lat2,double Lon2){
      double dst;
      dst = (Math.abs(Lat1 - Lat2) + Math.abs(Lon1 - Lon2)) * 111.12F;
      return dst;
  }

  /**
   * Turns metres into a kilometre string cut short, not rounded. Above 100 km it keeps one
   * decimal, otherwise two: 12345 gives "12.34" and 150000 gives "150.0".
   */
  public static String GetDistanceStr(final float distance){
      float km = distance/1000;
      String dst = Float.toString(km);
      dst = dst.trim();

      if(km > 100){
          dst = dst.substring(0, Math.min(dst.indexOf('.') + 2, dst.length()));
      }else{
          dst = dst.substring(0, Math.min(dst.indexOf('.') + 3, dst.length()));
      }
      return dst;
  }
    /**
     * The repeating XOR key that EncodeString and DecodeString share. Both must use the same key
     * for a value to round-trip.
     */
    static final String HASH_KEY = "";

  /**
   * Turns the text into platform-default-charset bytes, XORs each byte with the key byte at i %
   * key length, and Base64-encodes the result. Null input returns null.
   */
  public static String EncodeString(final String text){
           String result = null;

           if (text != null) {
               byte[] btSrc = text.getBytes();
               byte[] btKey = HASH_KEY.getBytes();

               byte[] btResult = btSrc.clone();

               int len_src = btSrc.length;
               int len_key = btKey.length;


               for ( int i = 0; i < len_src; i++ )
               {
                   int keyIndex = i % len_key;

                   btResult[i] = (byte) ( btSrc[i] ^ btKey[keyIndex] );
               }

               result =  Base64.encode(btResult);
           }

    return result;
  }
  /**
   * Reverses EncodeString with the same XOR, but appends each byte as a char on its own. Only text
   * whose bytes are all ASCII comes back unchanged. Invalid Base64 is caught and returns an empty
   * string.
   */
  public static String DecodeString(final String text){
      StringBuilder sb = new StringBuilder();

      try {
         byte[] btSrc = Base64.decode(text);
          byte[] btKey = HASH_KEY.getBytes();

          byte[] btResult = btSrc.clone();

          int len_src = btSrc.length;
          int len_key = btKey.length;

          for ( int i = 0; i < len_src; i++ )
          {
              int keyIndex = i % len_key;
              btResult[i] = (byte) ( btSrc[i] ^ btKey[keyIndex] );
              sb.append((char)btResult[i]);
          }




          } catch (Base64DecoderException e) {
          e.printStackTrace();
      }


      return sb.toString();
  }
    /**
     * Digests the default-charset bytes of data and writes each byte as two lowercase hex digits,
     * padding with '0', so 0x0A becomes "0a". Null data throws; an unavailable algorithm returns
     * an empty string.
     */
    public static String GenderMD5(String data) throws NullPointerException{
        final String ALGORITHM = "";
        String result = "";
        try {
            MessageDigest algorithm = MessageDigest.getInstance(ALGORITHM);
            algorithm.reset();
            algorithm.update(data.getBytes());
            byte[] resultData = algorithm.digest();

            StringBuffer hexString = new StringBuffer();
            int i=0;
            byte bData;

            for (i=0; i<resultData.length; i++) {
                bData = resultData[i];
                if ((bData & 0xff) < 0x10) {
                    hexString.append('0');
                }
                hexString.append(Integer.toHexString(bData & 0xff));
            }

            result = hexString.toString();
        }  catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public final static boolean ENABLE_TARGET_BACKUP_FUNC = false;

  /**
   * Writes the Wi-Fi sleep policy system setting and returns whether the write succeeded. It needs
   * permission to write system settings.
   */
  public static boolean SetWifiPolicyNever(Activity act){
      boolean bResult = false;

      bResult = Settings.System.putInt(act.getContentResolver(),
              Settings.System.WIFI_SLEEP_POLICY,
              Settings.System.WIFI_SLEEP_POLICY_NEVER);
      return bResult;
  }

  /**
   * Compares only the first package listed for each running process against package_name or a
   * fixed demo package name. Processes with empty package lists are skipped.
   */
  public static boolean checkProcessAvaliable(Context ctx,String package_name){
        boolean result = false;

        ActivityManager aManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> rapInfoList = aManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo rapInfo : rapInfoList){
            if(rapInfo.pkgList.length == 0)
                continue;

            String RUNNING_PROCESS = rapInfo.pkgList[0];
            if(RUNNING_PROCESS != null && (RUNNING_PROCESS.equals(package_name) ||
                    RUNNING_PROCESS.equals("com.tortafen.caller.demo") )){
                result = true;
                break;
            }
        }

        return result;
    }
    
    //we need to clear the old data folder
    public static void deleteOldMapFolder(final Activity activity) {
    	// Runs on its own thread, so the method returns at once and gives no sign of when it
    	// finishes. Any exception is only printed.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String oldMapPath = DataDirectoryHelper.getOldMapPath();
					if (oldMapPath == null) return;//It's a newly installed APP or already removed
					
					String newMapPath = DataDirectoryHelper.GetNaviKingDataPath();
					File _old = new File(oldMapPath);
					File _new = new File(newMapPath);
					
					if (oldMapPath != null && newMapPath != null) {
						if (_old.exists() && !_new.exists()) {//make sure old map exists and new map not exists
							
							//we need this file to check whether the old folder has been deleted when next launch
							DataDirectoryHelper.CreateOldMapCheckableFile(oldMapPath);
							
							//then delete old map files
							FileUtility.deleteDir(_old);
							
							//finally, remove old settings
							android.content.SharedPreferences settings = SettingsManager.getSharedPreferences(activity, "GeoBot_common_settings");
					        // commit() writes the cleared settings synchronously, which is
					        // acceptable on this background thread.
					        settings.edit().clear().commit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
    
	/**
	 * Returns true only when an active network exists and reports itself connected. No active
	 * network returns false.
	 */
	public static boolean IsNetworkConnected(Activity activity) {
	   ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	   NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();
       Log.v(NaviKingUtils.TAG, "Check Network work...");

       return (nwInfo != null && nwInfo.isConnected());
   }

   /**
    * The default of 5 also covers QVGA and any unknown code. No code maps to 2.
    */
   public static int getNaviKingScreenType(){
        int type;
        int screenMetricsType = Screen.GetScreenMetricsType();

        // group the screen metrics type into the APK resolution type
        switch (screenMetricsType){
            case SCREEN_HVGA:
                type = 0;
                break;

            case SCREEN_WVGA:
                type = 1;
                break;

            case SCREEN_1024x600:
            case SCREEN_960x540:
            case SCREEN_888x540:
                type = 3;
                break;

            case SCREEN_WXGA:
            case SCREEN_WXGA1280x720:
                type = 4;
                break;

            case SCREEN_FULL_HD:
            case SCREEN_WQXGA_2560x1600:
            case SCREEN_NEXUS_NINE_2048x1536:
                type = 5;
                break;

            default:
                type = 5;
                break;
        }
        return  type;
    }
    public static boolean isApkResolutionCorrect(Context context,int checkType){

        boolean isResolutionRight = false;
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String[] versionParts = info.versionName.split("\\.");



            if(versionParts.length == 4){

                int ver = Integer.parseInt(versionParts[1]);
                ver = ver % 10;
                 if(checkType == ver){
                     isResolutionRight = true;
                 }
                else
                    isResolutionRight = false;

            }else{
                isResolutionRight = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isResolutionRight;

    }
    
  /**
   * IsWXGASize compares these codes with >=, so their numeric order carries meaning and
   * renumbering changes its result.
   */
  public static final int SCREEN_HVGA = 0; 
  public static final int SCREEN_WVGA = 1;
  public static final int SCREEN_QVGA = 2;
  public static final int SCREEN_1024x600 = 3;
  public static final int SCREEN_960x540 = 4;
  public static final int SCREEN_888x540 = 5;
  public static final int SCREEN_WXGA = 6;
  public static final int SCREEN_WXGA1280x720 = 7;
  public static final int SCREEN_FULL_HD = 8;
  public static final int SCREEN_WQXGA_2560x1600 = 9;
  public static final int SCREEN_NEXUS_NINE_2048x1536 = 10;
    

  
  static{
      //Resolution TYPE

      screenMap.put(SCREEN_HVGA,"");
      screenMap.put(SCREEN_WVGA,"");
      screenMap.put(SCREEN_QVGA,"");
      screenMap.put(SCREEN_1024x600,"");
      screenMap.put(SCREEN_960x540,"");
      screenMap.put(SCREEN_888x540, "");
      screenMap.put(SCREEN_WXGA,"");
      screenMap.put(SCREEN_WXGA1280x720,"");
      // Entries stop at FULL_HD, which is why the WQXGA and Nexus codes log as null.
      screenMap.put(SCREEN_FULL_HD,"");


  }
  
  /**
   * Bounds that GetMaxMapSize uses: a long side from 1100 to 1280 snaps to 1280x800 or 800x1280.
   */
  public static final int SCREEN_WXGA_MAX_LENGTH1 = 1280;
  public static final int SCREEN_WXGA_MAX_LENGTH2 = 800;
  public static final int SCREEN_WXGA_MIN_LENGTH1 = 1100;
  public static final int SCREEN_WXGA_MIN_LENGTH2 = 700;
  public static final int SCREEN_WXGA_720P_HEIGHT = 720;
  public static final int SCREEN_WXGA_720P_WIDTH = 1280;
  public static final int SCREEN_WXGA_MAX_SCREEN_WIDTH = 1280;
  
  
  public static final String DIST_UNIT_M = "";
  public static final String DIST_UNIT_KM = "";
  public static final String DIST_ENG_UNIT_M = "";
  public static final String DIST_ENG_UNIT_KM = "";
    
    public static final int SCREEN_qHD_960x540_HEIGHT = 540;
    public static final int SCREEN_qHD_960x540_WIDTH = 900;


}
