package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.model.navi.DT_CityEvent;
import com.tortafen.navi.DetourPoint;
import com.tortafen.navi.NaviHandler;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.ui.SceneManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.utility.SettingsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The paint compositor for navigation rendering scenes. It also handles
 * scene-specific logics.
 */
public class NaviPaint  {
    static private int m_nCurrentSpeed;
    static private int m_nSpeedLimit;
    static String mStrNowRegionForCaller = "";
    static String mStrNowRoadForCaller = "";
    static int    mCurrentRoadClassForCaller = 0;

    private Bitmap m_bmInfoPanel;   // 最上方資訊背景
    public  Bitmap m_bmOptionOff;           // 面板按鈕

    private int m_nScreenMode;
    private int m_nViewModeGap;

    private int m_nDestInfoType;       // 目的地資訊的顯示選項

    public void ClearEvent() {
        m_nEventFlag = 0;
    }

    private int m_nEventFlag;
    private int m_nLastEventFlag;

    private final NaviManager naviMgr;

    /**
     * Matrix2x3 for 2d transform usage.
     */
    public class Matrix2x3 {
        public float m11;
        public float m12;
        public float m21;
        public float m22;
        public float m31;
        public float m32;
    }

    /**
     * Fill a Matrix2x3.
     * @param pM Matrix2x3 to be filled.
     * @param nSize scaling value.
     * @param RotAnchor_x rotation anchor point x value.
     * @param RotAnchor_y rotation anchor point y value.
     * @param nAngle rotated degrees.
     * @param nBias_x x bias, for moving.
     * @param nBias_y y bais, for moving.
     */
    public static void MakeMatrix2x3( Matrix2x3 pM, float nSize, float RotAnchor_x, float RotAnchor_y, int nAngle, float nBias_x, float nBias_y )
    {
        // Rotation is in degrees, and the 2x2 part is the rotation scaled by nSize. For example,
        // nSize 1 and nAngle 90 give m11 ≈ 0, m12 = 1, m21 = -1, m22 ≈ 0, so m31 = RotAnchor_y +
        // nBias_x and m32 = -RotAnchor_x + nBias_y.
        double rotate = nAngle * Math.PI / 180;
        float _cos = (float)Math.cos( rotate );
        float _sin = (float)Math.sin( rotate );
        pM.m11 = nSize * _cos;
        pM.m12 = nSize * _sin;
        pM.m21 = -pM.m12;
        pM.m22 = pM.m11;
        // The translation rotates the negated anchor and then adds the bias; nSize is not applied
        // to these two terms.
        pM.m31 = -RotAnchor_x * _cos + RotAnchor_y * _sin + nBias_x;
        pM.m32 = -RotAnchor_x * _sin - RotAnchor_y * _cos + nBias_y;
    }

    /**
     * Change information display mode of destination. The mode switch is 0 => 1 => 2,
     * and the new mode is saved to the settings.
     */
    public void ChangeDestInfoType() {
        // Cycles 0 => 1 => 2 => 0, and every call also persists the new value.
        m_nDestInfoType = (m_nDestInfoType + 1) % 3;
        SettingsManager.setTravelDetial(m_nDestInfoType);
    }

    /**
     * Get current speed value.
     * @return current speed.
     */
    public static int GetCurrentSpeed() {
        return m_nCurrentSpeed;
    }
    
    /**
     * Get current speed limit.
     * @return current speed limit.
     */
    public static int GetSpeedLimit() {
        return m_nSpeedLimit;
    }
    
    /**
     * Get class of current road.
     * @return road class of current road.
     */
    public static int GetCurrentRoadClass() {
        return mCurrentRoadClassForCaller;
    }
    /**
     * Get name of current road.
     * @return road name of current road.
     */
    public static String GetCurrentRoadName() {
        return mStrNowRoadForCaller;
    }
    
    /**
     * Get region where the car is currently traveling.
     * @return region name.
     */
    public static String GetCurrentRoadRegion() {
        return mStrNowRegionForCaller;
    }
    
    /**
     * Clear apk caller's data.
     */
    public static void ClearApkCallerData() {
        // The speed limit is not reset here; only these four values are.
        mStrNowRegionForCaller = "";
        mStrNowRoadForCaller   = "";
        mCurrentRoadClassForCaller = 0;
        m_nCurrentSpeed = 0;
    }

    /**
     * Debug method. Save the bitmap to /sdcard/nura/ by {@link android.graphics.Bitmap.CompressFormat#JPEG JPEG} format.
     * @param bmp bitmap to be saved.
     */
    static public void SaveBitmap( Bitmap bmp )
    {
        // Does nothing unless the debug check is on. Failures are only printed, never thrown.
        if (DebugHelper.checkOpen()) {
            try {
                File f = new File("/sdcard/nura/");
                if (!f.exists())
                    f.mkdir();
                // Named by the current milliseconds, so two saves in the same millisecond write
                // the same file. JPEG quality is 50.
                FileOutputStream out = new FileOutputStream("/sdcard/nura/"+System.currentTimeMillis()+".jpg");
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Obtain button top gap according to info panel height.
     * @param ctx UI context.
     * @return pixel value of top gap.
     */
    int getPanel_BtnTopGap( Context ctx )
    {
        // Stays 1 until both the info panel and the option button bitmaps exist.
        int height = 1;
        if ( m_bmInfoPanel != null && m_bmOptionOff != null) {
            // Always measures the landscape tile resource, whatever the screen mode.
            height = getBmpInfo(context, R.drawable.now_roadname_bg_l_tile_off).y - m_nViewModeGap;
        }
        return height;
    }

    /**
     * Returns the pixel size of a resource. Entries already in m_nBmpInfoMap skip decoding.
     */
    Point getBmpInfo(Context ctx, int resId) {
        Integer nKeyId = new Integer(resId);
        Point pt;
        if ( m_nBmpInfoMap.containsKey( nKeyId ) ) {
            pt = m_nBmpInfoMap.get( nKeyId );
        } else {
            // On a miss the resource is decoded only to read its size, then recycled. An
            // unreadable resource gives (0,0).
            pt = new Point();
            Bitmap bm = NaviKingUtils.readBitmap(ctx.getResources(), resId, bmOpt);
            if ( null != bm ) {
                pt.x = bm.getWidth();
                pt.y = bm.getHeight();
                bm.recycle();
            }
        }
        return pt;
    }

    /**
     * Returns a square bitmap whose side is half the raw height, e.g. a raw height of 64 gives
     * 32x32. Any failure, including OutOfMemoryError or an unreadable resource, returns null.
     */
    static Bitmap CreateScaleBitmap( Context ctx, int resourceId, BitmapFactory.Options opt)
    {
        Bitmap resultBitmap = null;
        try {
            Bitmap rawBitmap = NaviKingUtils.readBitmap( ctx.getResources(), resourceId, opt);
            int RVALUE = rawBitmap.getHeight() / 2;
            resultBitmap = Bitmap.createScaledBitmap(rawBitmap, RVALUE, RVALUE, true);
            rawBitmap.recycle();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBitmap;
    }        

    /**
     * Builds m_bmInfoPanel as wide as the view and as high as the left cap. Mode 1 uses the
     * portrait pieces; any other value uses the landscape pieces.
     */
    void getInfoPanelBmp() {
        if ( m_nScreenMode == 1 ) { // portrait
            Bitmap bmLeft = NaviKingUtils.readBitmap( context.getResources(), R.drawable.now_roadname_bg_p01_off);
            Bitmap bmRight = NaviKingUtils.readBitmap( context.getResources(), R.drawable.now_roadname_bg_p_tail_off);
            Bitmap bmTile = NaviKingUtils.readBitmap( context.getResources(), R.drawable.now_roadname_bg_p_tile_off);


            int nBmHeight = bmLeft.getHeight();
            int nBmWidth  = NaviKingUtils.Screen.GetViewSize().x;
            m_bmInfoPanel = getTileBmp( bmLeft, bmTile, bmRight, nBmWidth, nBmHeight );

            // The pieces can be recycled because getTileBmp has already drawn them into a new
            // bitmap.
            recycleBitmap( bmTile, bmLeft, bmRight );
        }
        else { // landscape
            Bitmap bmLeft = NaviKingUtils.readBitmap( context.getResources(), R.drawable.now_roadname_bg_l01_off);
            Bitmap bmRight = NaviKingUtils.readBitmap( context.getResources(), R.drawable.now_roadname_bg_l_tail_off);
            Bitmap bmTile = NaviKingUtils.readBitmap( context.getResources(), R.drawable.now_roadname_bg_l_tile_off);

            int nBmHeight = bmLeft.getHeight();
            int nBmWidth  = NaviKingUtils.Screen.GetViewSize().x;
            m_bmInfoPanel = getTileBmp( bmLeft, bmTile, bmRight, nBmWidth, nBmHeight );

            recycleBitmap( bmTile, bmLeft, bmRight );
        }
    }

    void flip() {
    }


    /**
     * Draws the left cap, repeats the tile from the left cap's right edge up to where the right
     * cap starts, then draws the right cap last. With width 100, left 20, right 10 and tile 30,
     * tiles land at 20, 50 and 80. The tile at 80 overruns into 90..100, and the right cap drawn
     * at 90 covers that overrun.
     */
    Bitmap getTileBmp( Bitmap bmLeft, Bitmap bmTile, Bitmap bmRight, int int_bmWidth, int int_bmHeight ) {

        Bitmap bm = Bitmap.createBitmap( int_bmWidth, int_bmHeight, Bitmap.Config.ARGB_8888 );
        Canvas cav = new Canvas( bm );
        cav.drawBitmap( bmLeft, 0, 0, new Paint() );
        int _x = bmTile.getWidth();

        for ( int i = bmLeft.getWidth(), j = int_bmWidth-bmRight.getWidth();
                i < j;
                i += _x) {
            cav.drawBitmap( bmTile, i, 0, new Paint() );
        }
        cav.drawBitmap( bmRight, int_bmWidth-bmRight.getWidth(), 0, new Paint() );
        return bm;
    }

    void recycleBitmap( Bitmap ... bmps) {
        for ( Bitmap bmp: bmps ) {
            if ( bmp != null ) bmp.recycle(); // for gc.
        }
    }

    /**
     * Only the first character of the sample is measured; its bounds height serves as the text
     * height.
     */
    int getTextHeight( Paint paint ) {
        Rect rcTextBounds = new Rect();
        paint.getTextBounds("金山", 0, 1, rcTextBounds);
        return rcTextBounds.height();
    }

    int getTextWidth( Paint paint, String strToShow ) {

        // Each partial sum is truncated to int, so widths 10.6 + 10.6 give 20, not 21. The loss is
        // up to one pixel per character.
        float[] widths = new float[strToShow.length()];
        int txtWidth = 0;
        paint.getTextWidths( strToShow, widths);
        for ( float f: widths ) {
            txtWidth = (int)(txtWidth + f);
        }
        return txtWidth;
    }
    
    public class FacilityInfo {
        public int pColor;
        public String ShowInfo;
        public int nDist;
        public Bitmap pIcon;
        
        public FacilityInfo(String Info, int Dist, Bitmap Icon, int color) {
            ShowInfo = Info;
            nDist = Dist;
            pIcon = Icon;
            pColor = color;
        }
    }

    class NextRoadInfo {
        public String wsRoadName;
        public long nDistance;
        public int nSpeedColor;
        public int nNextTurn;

        public NextRoadInfo(String roadName, long distance, int speed, int turn) {
            wsRoadName = roadName;
            nDistance = distance;
            nSpeedColor = speed;
            nNextTurn = turn;
        }
    }

    public class NowRoadInfo {
        public long EnterGPSTime;
        public long EnterTick;
        public long LeaveTick;
        public int RoadID;
    }

    // TMC event info, including CMS
    public static class TMC2Info {
        /**
         *
         * static class for building up CMS type map.
         */
        static class CMSType {
            int mIconResId = 0;
            int mType = 0;
            String mName = "";
            public CMSType(String name, int type, int resId) {
                mName = name;
                mType = type;
                mIconResId = resId;
            }
            
            public int getType() { return mType; }
            public String getName() { return mName; }
            public int getResId() { return mIconResId; }
        };
        
        /**
         * -1 means no event, and isAvaliable() tests for it. The other values must match the types
         * in mCmsTypeList.
         */
        final public static int TYPE_CLEAR = -1;
        final public static int TYPE_A = 20; //災變
        final public static int TYPE_B = 21; //交通管制
        final public static int TYPE_C = 22; //交通事故
        final public static int TYPE_D = 23; //交通障礙
        final public static int TYPE_E = 24; //道路施工
        final public static int TYPE_F = 25; //阻塞
        final public static int TYPE_G = 26; //號誌故障
        final public static int TYPE_CMS = 0; //公告資訊
        final public static int TYPE_ACCIDENT = 10; //易肇事
        final public static int TYPE_ALERT = 30;
        static ArrayList<CMSType> mCmsTypeList = new ArrayList<CMSType>();
        static HashMap<String, Integer> mTypeMap = new HashMap<String, Integer>();
        
        /**
         * An event is displayed for this many milliseconds (15 s) after changeType.
         */
        final int SHOW_TIME = 15000;
        
        int m_nType;
        float m_nDist;
        String m_nTitle;
        String m_nMessage;
        String m_nRoadName;
        Rect m_rcDivLine;
        long m_nLastRoadId = 0;
        ArrayList<Long> m_nLastRoadIds = new ArrayList<Long>();
        long m_UpdateTime = 0;
        boolean m_bCMSType = false;
        boolean m_bMajorType = false;
        double m_Lat = 0;
        double m_Lon = 0;
        
        //TODO: release Bitmap with proper time
        WeakReference<Bitmap> wkBmpAlert = new WeakReference<Bitmap>(null);
        Bitmap m_bmIcon;
        Context context;
        
        
        final int RES_ID_ALERT = R.drawable.icon_small_tmc_event_alert_off;
        Point m_ptIcon; //小畫面圖片
        Point m_ptDistLite;
        Point m_ptTitle; //標題
        Point m_ptDist; //Major事件時候的距離
        
        Point m_ptDetailBG; //詳細資訊底圖
        Point m_ptDetailIcon; //詳細圖片
        Point m_ptDetailTitle; //詳細標題
        Point m_ptDetailMessage; //詳細資訊
        
        static {
            mCmsTypeList.add(new CMSType("災變", 20, R.drawable.icon_small_tmc_event_a_off));
            mCmsTypeList.add(new CMSType("交通管制", 21, R.drawable.icon_small_tmc_event_b_off));
            mCmsTypeList.add(new CMSType("交通事故", 22, R.drawable.icon_small_tmc_event_c_off));
            mCmsTypeList.add(new CMSType("交通障礙", 23, R.drawable.icon_small_tmc_event_d_off));
            mCmsTypeList.add(new CMSType("道路施工", 24, R.drawable.icon_small_tmc_event_e_off));
            mCmsTypeList.add(new CMSType("阻塞", 25, R.drawable.icon_small_tmc_event_f_off));
            mCmsTypeList.add(new CMSType("號誌故障", 26, R.drawable.icon_small_tmc_event_g_off));
            mCmsTypeList.add(new CMSType("公告資訊", 0, R.drawable.icon_small_tmc_event_message_off));
            mCmsTypeList.add(new CMSType("易肇事", 10, R.drawable.icon_small_tmc_event_alert_off));
            
        }
        
        public TMC2Info(Context ctx) {
            context = ctx;
            m_nType = -1;
            m_nDist = 0;
            m_nTitle = null;
            m_nMessage = "";
            m_nRoadName = "";
            m_ptIcon = null;
            m_ptDistLite = null;
            m_ptTitle = null;
            m_ptDetailBG = null;
            m_ptDetailIcon = null;
            m_ptDist = null;
            m_ptDetailTitle = null;
            m_ptDetailMessage = null;
            m_rcDivLine = null;
            m_bmIcon = null;
        }
        
        public boolean isAvaliable() {
            return (m_nType != -1);
        }
        
        /**
         * If the time was never set, it is back-dated by SHOW_TIME so this returns false at once.
         */
        public boolean isTimeLimit() {
            if (m_UpdateTime <= 0)
                m_UpdateTime = System.currentTimeMillis() - SHOW_TIME;
            return (System.currentTimeMillis() - m_UpdateTime < SHOW_TIME)
                    ? true
                    : false;
        }
        
        public void setTimeout() {
            // Pushes the update time back a full SHOW_TIME, so isTimeLimit() turns false from now
            // on.
            m_UpdateTime = m_UpdateTime - SHOW_TIME;
        }
        
        /**
         * Compares absolute values, so a sign difference still counts as the same road. An empty
         * list gives false.
         */
        public boolean isSameRoadId(long rawId) {
            boolean isSame = false;
            for (Long Id : m_nLastRoadIds) {
                if (Math.abs(rawId) == Math.abs(Id)) {
                    isSame = true;
                    break;
                }
            }
            return isSame;
        }
        
        /**
         * Held weakly so the bitmap can be reclaimed; it is read again when needed.
         */
        public Bitmap getAlertBitmap() {
            if (wkBmpAlert.get() == null) {
                Bitmap bmp = NaviKingUtils.readBitmap(context.getResources(),
                        RES_ID_ALERT);
                wkBmpAlert = new WeakReference<Bitmap>(bmp);
            }
            return wkBmpAlert.get();
        }
        
        public Bitmap getIcon() {
            return m_bmIcon;
        }
        
        public void clearType() {
            // roadId -1 leaves the remembered road ids untouched.
            changeType(TYPE_CLEAR, -1, null, null, 0, 0, false);
        }
        
        public void resetRoadId() {
            m_nLastRoadIds.clear();
        }
        
        public void changeType(int type, long roadId, String RoadName, String Msg, long Lat, long Lon, boolean isMajorEvent) {
            m_bMajorType = isMajorEvent;
            m_nType = type;
            int resId = -1;
            // Duplicates are not checked, so the same road id can be added more than once.
            if (roadId != -1) {
                if (isMajorEvent == false) {
                    // only non-major events are remembered by road id
                    m_nLastRoadIds.add(new Long(Math.abs(roadId)));
                }
                m_nLastRoadId = Math.abs(roadId);
            }
            // Coordinates come in millionths of a degree, e.g. 25033000 becomes 25.033.
            m_Lat = (double)(Lat/1000000.0);
            m_Lon = (double)(Lon/1000000.0);
            if (m_nType != TYPE_CLEAR) {
                m_UpdateTime = System.currentTimeMillis();
                for (CMSType cmsType : mCmsTypeList) {
                    if (cmsType.getType() == m_nType) {
                        m_nTitle = cmsType.mName;
                        resId = cmsType.mIconResId;
                        break;
                    }
                }
                // An unknown type keeps the previous title but gets the type-d icon.
                if (resId == -1)
                    resId = R.drawable.icon_small_tmc_event_d_off;
            } else {
                m_nTitle = "";
                m_nMessage = "";
                m_nRoadName = "";
            }
            // A null message or road name keeps the current value, which is the cleared "" after
            // TYPE_CLEAR.
            if (Msg != null)
                m_nMessage = Msg;
            
            if (RoadName != null)
                m_nRoadName = RoadName;
            
            // The icon is replaced only when one is already held and not recycled; a null icon
            // stays null here.
            if (resId == -1 || m_bmIcon == null)
                return;
            else if (!m_bmIcon.isRecycled()) {
                m_bmIcon.recycle();
                m_bmIcon = null;
                m_bmIcon = NaviKingUtils.readBitmap(context.getResources(), resId);
            }
        }
        
        /**
         * Returns -1 when no entry matches.
         */
        public static int GetIconResIdFromType(int type) {
            int resId = -1;
            for (CMSType cmsType : mCmsTypeList) {
                if (cmsType.getType() == type) {
                    resId = cmsType.getResId();
                    break;
                }
            }
            return resId;
        }

        public static int GetIconResIdFromTypeName(String typeName) {
            int resId = -1;
            for (CMSType cmsType : mCmsTypeList) {
                if (cmsType.getName().equals(typeName)) {
                    resId = cmsType.getResId();
                    break;
                }
            }
            return resId;
        }
        
        public static int GetTypeByString(String str) {
            int type = -1;
            for (CMSType cmsType : mCmsTypeList) {
                if (cmsType.getName().equals(str)) {
                    type = cmsType.getType();
                    break;
                }
            }
            return type;
        }
        
        public boolean isCMS() {
            return (m_nType == TYPE_CMS);
        }
        
        public boolean isAccident() {
            return (m_nType == TYPE_ACCIDENT);
        }
        
        public long getRoadId()
        {
            return m_nLastRoadId;
        }
        
        public boolean isMajorEvent() { return m_bMajorType; }
        
        /**
         * Only types 20 (A) and 22 (C) are major; unknown names give -1 and are not major.
         */
        public static boolean isMajorType(String str) {
            int type = GetTypeByString(str);
            //災變 或是 交通事故
            if (type == TYPE_A || type == TYPE_C)
                return true;
            else
                return false;
        }
        
        public double getLat() { return m_Lat; }
        public double getLon() { return m_Lon; }
        /**
         * Converts metres to km and rounds down: 0.1 km at 1 km and above, 0.01 km below. For
         * example, 1234 m gives 1.2 and 567 m gives 0.56. Anything under 10 m becomes 0, which
         * returns false.
         */
        public boolean updateDistance() {
            if (m_nLastRoadId != -1) {
                long distance = NaviEngine.GetDistanceFromCurrent((int)getRoadId(), getLat(), getLon());
                // Kilometer
                m_nDist = (float)distance/1000;
                //精度做調整若大於1公里以上取到小數一位,低於則取到小數兩位
                if (m_nDist >= 1)
                    m_nDist = (float)((Math.floor(m_nDist*10) / 10));
                else
                    m_nDist = (float)((Math.floor(m_nDist*100) / 100));
            }
            return (m_nDist < 0.001) ? false  : true;
        }
    }
    
    private TMC2Info m_CMSInfo;
    
    /**
     * Set detour once for CMS event.
     */
    public void SetCMSDetour() {
        Log.i("NaviPaint", "SetCMSDetour");
        if (NaviPaintHelper.DEBUG)
            NaviHandler.showTextOnUiThread("SetCMSDetour");

        // CMS and accident events never add a detour.
        if ((m_CMSInfo != null)&&((m_CMSInfo.isCMS() == true)||(m_CMSInfo.isAccident()==true))) return;

        // CMS event flag
        if ( (m_nLastEventFlag & 0x20000) != 0 ) {
            if (m_CMSInfo != null) {
                DetourPoint[] loc = new DetourPoint[1];
                // DetourPoint takes longitude before latitude.
                loc[0] = new DetourPoint(m_CMSInfo.getLon(), m_CMSInfo.getLat(), (int)m_CMSInfo.getRoadId());
                // Navigation restarts only when the path manager accepted at least one point.
                if (NaviKing.pathManager.AddDetourPoint(loc) > 0)    
                    naviMgr.GoNavi();
            }
        }
    }

    /**
     * Ignore the current CMS event.
     */
    public void SetCMSIgnore() {
        Log.i("NaviPaint", "SetCMSIgnore");

        // CMS event flag
        if ( (m_nLastEventFlag & 0x20000) != 0 ) {
            if (m_CMSInfo != null) {
                // Hides the event by expiring its display time; the event itself is kept.
                m_CMSInfo.setTimeout();
            }
        }
    }
    
    ArrayList<DT_CityEvent> mMajorList;
    
    /**
     * Set the click event for CMS lite mode display: shows the CMS info view
     * for a single event, or the CMS list for several major events.
     */
    public void SetClickCMSLiteEvent() {
        boolean isMajor = false;
        // One event opens the info view; several major events open the list instead.
        if (null != m_CMSInfo && mMajorList.size() <= 1) {
            // The type is recovered from the displayed title, so an unknown title gives -1.
            int type = TMC2Info.GetTypeByString(m_CMSInfo.m_nTitle);
            int iconResId = TMC2Info.GetIconResIdFromType(type);
            // The detour button is enabled for every type except CMS and accident.
            isMajor = ((type != TMC2Info.TYPE_CMS) && (type != TMC2Info.TYPE_ACCIDENT)) ? true : false;
            

            UICMSInfo ctrl = (UICMSInfo)SceneManager.getController(R.layout.navi_cms_info);
            String roadName = (String)m_CMSInfo.m_nRoadName;
            ctrl.setCMSInfo(roadName, m_CMSInfo.m_nTitle, m_CMSInfo.m_nMessage, iconResId,(int)m_CMSInfo.getRoadId(), 0, m_CMSInfo.m_Lat, m_CMSInfo.m_Lon, String.valueOf(m_CMSInfo.m_nDist));
            ctrl.enableDetourBtn(isMajor);
            ctrl.setEntry(1);
            
            SceneManager.showUIView(R.layout.navi_cms_info);
        } else if (null != m_CMSInfo && null != mMajorList && mMajorList.size() > 1) {
            UICMSList ctrl = (UICMSList)SceneManager.getController(R.layout.navi_cms_list);
            ctrl.setActiveGroupId(4);
            ctrl.setArrayList(mMajorList);
            SceneManager.showUIView(R.layout.navi_cms_list);
        }
    }
    
    /**
     * Set the click event for CMS display.
     */
    public void SetClickCMSEvent() {
        if (NaviPaintHelper.DEBUG)
            NaviHandler.showTextOnUiThread("Click CMS Body");
    }
    
    /**
     * Called on arrival at the target: forgets the remembered CMS road ids.
     */
    public void OnArriveTarget() {
        // Forgetting the road ids lets the same events be shown again on the next trip.
        if (m_CMSInfo != null) {
            m_CMSInfo.resetRoadId();
            SetMajorSimiulateAgain("onArriveTarget");
        }
    }

    private final Context context;
    private HashMap<Integer, Point> m_nBmpInfoMap;  //Bmp記錄表
    private final BitmapFactory.Options bmOpt;
}
