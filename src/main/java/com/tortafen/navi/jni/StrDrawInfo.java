/*
 * Carries one update of map and navigation display values in public fields. The values are grouped
 * into a map holder and a navigation holder, and the navigation holder in turn holds next-road and
 * lane-guide holders. Each constructor fills one part: navigation totals, one numbered next-road
 * slot, the single next-road entry, lane guidance, map state, or everything at once. Fields a
 * constructor does not touch keep Java defaults (null, 0, false). Instances reach NaviEngine
 * through NaviJniLib.UIGetMapDataInfo.
 */
package com.tortafen.navi.jni;

/**
 * Snapshot of map and navigation display state. Its inner classes are non-static, so each instance
 * needs an enclosing StrDrawInfo. Each constructor allocates the holders it fills; the full
 * constructor allocates DrawMapInfo, DrawNaviInfo and all the next-road holders.
 */
public class StrDrawInfo {

    private static final String TAG = "StrDrawInfo";

    /**
     * Set only by the full constructor; every other constructor leaves it 0.
     */
    public long nNAVIMODE;

    /**
     * Non-null only after the 16-argument map constructor or the full constructor; the other
     * constructors leave it null.
     */
    public StrDrawMapInfo DrawMapInfo;

    /**
     * Has no constructor of its own, so every field keeps its default until an outer constructor
     * assigns it.
     */
    public class StrDrawMapInfo {
        public boolean bCCD;
        /**
         * A Java byte holds -128 to 127, so a raw 8-bit value of 130 reads back as -126 unless it
         * is masked with 0xFF.
         */
        public byte nSpeedLimit;

        public long CCDDis;//distance to camera
        public long CCDSpeed;//camera speed limite
        public short nNowSpeed;//speedmeter
        public long nDirectionAngle;//direction angle

        public long nScaleValue;//screen scale value
        public long nKWRoadID;//nearby RoadID
        public long nOneWay;
        public long nRoadClass;

        public String KWCityID;
        public String wsRoadName;
        /**
         * In the 16-argument constructor this is filled from name1, the parameter after RNameArea.
         */
        public String wsFullName;
        public String wsCenterPoi;

        public double dKiloName;

        /**
         * This and the three fields below are set only by the full constructor; after the
         * 16-argument constructor they stay 0.
         */
        public long ptCarMappedX;
        public long ptCarMappedY;
        public long nFxiedToRoad;
        public long nRoadAngle;


    }

    /**
     * Null after the int[] constructor and the 16-argument map constructor; every other
     * constructor creates it.
     */
    public StrDrawNaviInfo DrawNaviInfo;

    public class StrDrawNaviInfo {
        //next road data
        public StrShowNextRoadInfo ShowNextRoadList1;
        /**
         * The three numbered slots are created together, by the index constructor and by the full
         * constructor. ShowNextRoadData is created by the four-argument constructor and by the
         * full one. Depending on which constructor ran, any of these four can be null.
         */
        public StrShowNextRoadInfo ShowNextRoadList2;
        public StrShowNextRoadInfo ShowNextRoadList3;
        public StrShowNextRoadInfo ShowNextRoadData;

        //lane guide data
        public StrNowLaneGuideInfo LaneGuideInfo;

        // navi data
        public long lNextRoadCount; // 後續道路數
        public long nDisToTarget; // 離終點距離
        public long nTimeToTarget; // 離終點時間
        public long nRealCrossID; // 現在路ID
        public long nRealCrossdDis;// 現在路距離
        public String wsRealCrossdName;// 現在路名稱
        /**
         * Filled from nPassIndex or nPassNum2; nothing in this class reads it.
         */
        public long nPassNum;

        /**
         * Creating LaneGuideInfo here is what lets the lane constructor write its fields straight
         * after new StrDrawNaviInfo() with no null check.
         */
        public StrDrawNaviInfo() {
            LaneGuideInfo = new StrNowLaneGuideInfo();
        }
    }

    /**
     * Package-private. The int[] constructor stores the caller's array reference itself, so later
     * writes the caller makes to that array show through this field.
     */
    int[] nArray0;
    /**
     * Fills neither DrawMapInfo nor DrawNaviInfo, so both stay null.
     */
    public StrDrawInfo(int[] aryTemp) {
        nArray0 = aryTemp;
    }

    public class StrShowNextRoadInfo {
        public short nIconType;
        public short nReserve;
        public String wsRoadName;
        public long nDistance;
        /**
         * Only the full constructor sets this; the index and four-argument constructors leave it
         * 0.
         */
        public long nKwRoadID;

        @Override
        public String toString() {
            // nKwRoadID is left out. Icon 3, reserve 0, a null name and distance 500 print as
            // iconType:3,nReserve:0,wsRoadName:null,nDistance:500.
            return "iconType:" + nIconType + ",nReserve:" + nReserve
                    + ",wsRoadName:" + wsRoadName + ",nDistance:" + nDistance;
        }
    }

    /**
     * bLight and LightNum are kept as given, with no check that their lengths match LaneCount.
     */
    public class StrNowLaneGuideInfo {
        public long LaneCount;
        public byte[] bLight;
        public byte[] LightNum;
    }

    public StrDrawInfo(String ws3DPName, long nNextRoad, long nDisToTar,
                       long nTimesToTar, long nRealCro, long nRealDis, String wsRealCroName,
                       long nPassIndex) {
        // Fills only the navigation totals. DrawMapInfo and all four next-road slots stay null,
        // while LaneGuideInfo exists with LaneCount 0 and null arrays.
        DrawNaviInfo = new StrDrawNaviInfo();
        // navi data
        DrawNaviInfo.lNextRoadCount = nNextRoad; // 後續道路數
        DrawNaviInfo.nDisToTarget = nDisToTar; // 離終點距離
        DrawNaviInfo.nTimeToTarget = nTimesToTar; // 離終點時間
        DrawNaviInfo.nRealCrossID = nRealCro; // 現在路ID
        DrawNaviInfo.nRealCrossdDis = nRealDis;// 現在路距離
        DrawNaviInfo.wsRealCrossdName = wsRealCroName;// 現在路名稱
        DrawNaviInfo.nPassNum = nPassIndex;
    }

    public StrDrawInfo(short iconType, short Reserve, String wsRoadName,
                       long nDistance, int index) {
        // All three numbered slots are allocated though only one is filled, so the other two are
        // non-null but hold defaults; nKwRoadID stays 0 in each.
        DrawNaviInfo = new StrDrawNaviInfo();
        DrawNaviInfo.ShowNextRoadList1 = new StrShowNextRoadInfo();
        DrawNaviInfo.ShowNextRoadList2 = new StrShowNextRoadInfo();
        DrawNaviInfo.ShowNextRoadList3 = new StrShowNextRoadInfo();

        // Every index other than 1 or 2, including 0, negatives and 3, writes slot 3; for example,
        // index 7 fills ShowNextRoadList3.
        if (index == 1) {
            DrawNaviInfo.ShowNextRoadList1.nIconType = iconType;
            DrawNaviInfo.ShowNextRoadList1.nReserve = Reserve;
            DrawNaviInfo.ShowNextRoadList1.wsRoadName = wsRoadName;
            DrawNaviInfo.ShowNextRoadList1.nDistance = nDistance;
        } else if (index == 2) {
            DrawNaviInfo.ShowNextRoadList2.nIconType = iconType;
            DrawNaviInfo.ShowNextRoadList2.nReserve = Reserve;
            DrawNaviInfo.ShowNextRoadList2.wsRoadName = wsRoadName;
            DrawNaviInfo.ShowNextRoadList2.nDistance = nDistance;
        } else {
            DrawNaviInfo.ShowNextRoadList3.nIconType = iconType;
            DrawNaviInfo.ShowNextRoadList3.nReserve = Reserve;
            DrawNaviInfo.ShowNextRoadList3.wsRoadName = wsRoadName;
            DrawNaviInfo.ShowNextRoadList3.nDistance = nDistance;
        }
    }

    public StrDrawInfo(short iconType, short Reserve, String wsRoadName,
                       long nDistance) {
        // Creates only ShowNextRoadData, so the three numbered slots stay null, unlike in the
        // index constructor.
        DrawNaviInfo = new StrDrawNaviInfo();
        DrawNaviInfo.ShowNextRoadData = new StrShowNextRoadInfo();
        DrawNaviInfo.ShowNextRoadData.nIconType = iconType;
        DrawNaviInfo.ShowNextRoadData.nReserve = Reserve;
        DrawNaviInfo.ShowNextRoadData.wsRoadName = wsRoadName;
        DrawNaviInfo.ShowNextRoadData.nDistance = nDistance;

    }

    public StrDrawInfo(long CBW, byte[] bLight, byte[] bDirection) {
        // CBW becomes LaneCount and bDirection is stored as LightNum; both arrays are kept by
        // reference.
        DrawNaviInfo = new StrDrawNaviInfo();
        // lane guide data
        DrawNaviInfo.LaneGuideInfo.LaneCount = CBW;
        DrawNaviInfo.LaneGuideInfo.bLight = bLight;
        DrawNaviInfo.LaneGuideInfo.LightNum = bDirection;

    }

    public StrDrawInfo(boolean CCDFinish, byte CCDSpeed, long CCDDis,
                       long CCDSp, short Speed, long Direction, long ScaleValue,
                       long RID, long nOneWay, long nClass, String sCityID,
                       String RName, String RNameArea, String name1,
                       String ComPois, double dKilo) {
        // Fills only DrawMapInfo and leaves DrawNaviInfo null. The car position, fixed-to-road and
        // road-angle fields stay 0.
        DrawMapInfo = new StrDrawMapInfo();
        DrawMapInfo.bCCD = CCDFinish;
        DrawMapInfo.nSpeedLimit = CCDSpeed;
        DrawMapInfo.CCDDis = CCDDis;
        DrawMapInfo.CCDSpeed = CCDSp;
        DrawMapInfo.nNowSpeed = Speed;
        DrawMapInfo.nDirectionAngle = Direction;
        DrawMapInfo.nScaleValue = ScaleValue;
        DrawMapInfo.nKWRoadID = RID;
        DrawMapInfo.nOneWay = nOneWay;
        DrawMapInfo.nRoadClass = nClass;
        DrawMapInfo.KWCityID = sCityID;
        DrawMapInfo.wsRoadName = RName;
        // wsFullName receives name1, while wsRoadName above receives RName.
        DrawMapInfo.wsFullName = name1;
        DrawMapInfo.wsCenterPoi = ComPois;
        DrawMapInfo.dKiloName = dKilo;
    }

    /**
     * The argument groups map to slots by suffix: 21, 22 and 23 fill ShowNextRoadList1 to 3, and
     * 20 fills ShowNextRoadData. The groups share types, so swapping two groups at a call site
     * still compiles and moves data between slots without any error.
     */
    public StrDrawInfo(
            long nNAVIMODE2,
            boolean bCCD2,
            byte nSpeedLimit2,
            long CCDDis2,
            long CCDSpeed2,
            short nNowSpeed2,
            long nDirectionAngle2,
            long nScaleValue2,
            long nKWRoadID2,
            long nOneWay2,
            long nRoadClass2,
            String KWCityID2,
            String wsRoadName2,
            String wsFullName2,
            String wsCenterPoi2,
            long LaneCount2,
            byte[] bLight2,
            byte[] LightNum2,

            short nIconType21,
            short nReserve21,
            String wsRoadName21,
            long nDistance21,
            long nKWRoadID21,

            short nIconType22,
            short nReserve22,
            String wsRoadName22,
            long nDistance22,
            long nKWRoadID22,

            short nIconType23,
            short nReserve23,
            String wsRoadName23,
            long nDistance23,
            long nKWRoadID23,

            short nIconType20,
            short nReserve20,
            String wsRoadName20,
            long nDistance20,
            long nKWRoadID20,

            long lNextRoadCount2, //后续道路数
            long nDisToTarget2,//离终点距离
            long nTimeToTarget2,//离终点时间
            long nRealCrossID2,//现在路ID
            long nRealCrossdDis2,//现在路距离
            String RealCrossdName,//现在路名称
            long nPassNum2,
            double dKiloName,
            long ptCarMappedX, //current Map Coor
            long ptCarMappedY,//current Map Coor
            long nFxiedToRoad, //2D cameara fixed to Road
            long nRoadAngle //for driving cameara angle
    ) {
        nNAVIMODE = nNAVIMODE2;

        // Both holders must exist before the assignments below. The four next-road holders are
        // created explicitly, while LaneGuideInfo comes from the StrDrawNaviInfo constructor.
        DrawMapInfo = new StrDrawMapInfo();
        DrawNaviInfo = new StrDrawNaviInfo();

        DrawNaviInfo.ShowNextRoadList1 = new StrShowNextRoadInfo();
        DrawNaviInfo.ShowNextRoadList2 = new StrShowNextRoadInfo();
        DrawNaviInfo.ShowNextRoadList3 = new StrShowNextRoadInfo();
        DrawNaviInfo.ShowNextRoadData = new StrShowNextRoadInfo();
        DrawMapInfo.bCCD = bCCD2;
        DrawMapInfo.nSpeedLimit = nSpeedLimit2;

        DrawMapInfo.CCDDis = CCDDis2;
        DrawMapInfo.CCDSpeed = CCDSpeed2;
        DrawMapInfo.nNowSpeed = nNowSpeed2;
        DrawMapInfo.nDirectionAngle = nDirectionAngle2;

        DrawMapInfo.nScaleValue = nScaleValue2;
        DrawMapInfo.nKWRoadID = nKWRoadID2;
        DrawMapInfo.nOneWay = nOneWay2;
        DrawMapInfo.nRoadClass = nRoadClass2;

        DrawMapInfo.KWCityID = KWCityID2;
        DrawMapInfo.wsRoadName = wsRoadName2;

        DrawMapInfo.wsFullName = wsFullName2;
        DrawMapInfo.wsCenterPoi = wsCenterPoi2;
        // Its parameter sits among the navigation arguments near the end of the list, but it is
        // stored in the map holder.
        DrawMapInfo.dKiloName = dKiloName;
        //next road data
        DrawNaviInfo.ShowNextRoadList1.nIconType = nIconType21;
        DrawNaviInfo.ShowNextRoadList1.nReserve = nReserve21;
        DrawNaviInfo.ShowNextRoadList1.wsRoadName = wsRoadName21;
        DrawNaviInfo.ShowNextRoadList1.nDistance = nDistance21;
        DrawNaviInfo.ShowNextRoadList1.nKwRoadID = nKWRoadID21;

        DrawNaviInfo.ShowNextRoadList2.nIconType = nIconType22;
        DrawNaviInfo.ShowNextRoadList2.nReserve = nReserve22;
        DrawNaviInfo.ShowNextRoadList2.wsRoadName = wsRoadName22;
        DrawNaviInfo.ShowNextRoadList2.nDistance = nDistance22;
        DrawNaviInfo.ShowNextRoadList2.nKwRoadID = nKWRoadID22;

        DrawNaviInfo.ShowNextRoadList3.nIconType = nIconType23;
        DrawNaviInfo.ShowNextRoadList3.nReserve = nReserve23;
        DrawNaviInfo.ShowNextRoadList3.wsRoadName = wsRoadName23;
        DrawNaviInfo.ShowNextRoadList3.nDistance = nDistance23;
        DrawNaviInfo.ShowNextRoadList3.nKwRoadID = nKWRoadID23;

        DrawNaviInfo.ShowNextRoadData.nIconType = nIconType20;
        DrawNaviInfo.ShowNextRoadData.nReserve = nReserve20;
        DrawNaviInfo.ShowNextRoadData.wsRoadName = wsRoadName20;
        DrawNaviInfo.ShowNextRoadData.nDistance = nDistance20;
        DrawNaviInfo.ShowNextRoadData.nKwRoadID = nKWRoadID20;
        //lane guide data
        DrawNaviInfo.LaneGuideInfo.LaneCount = LaneCount2;
        // The lane arrays are stored by reference, so the caller's later changes to them show
        // here.
        DrawNaviInfo.LaneGuideInfo.bLight = bLight2;
        DrawNaviInfo.LaneGuideInfo.LightNum = LightNum2;

        // navi data
        DrawNaviInfo.lNextRoadCount = lNextRoadCount2; // 後續道路數
        DrawNaviInfo.nDisToTarget = nDisToTarget2; // 離終點距離
        DrawNaviInfo.nTimeToTarget = nTimeToTarget2; // 離終點時間
        DrawNaviInfo.nRealCrossID = nRealCrossID2; // 現在路ID
        DrawNaviInfo.nRealCrossdDis = nRealCrossdDis2;// 現在路距離
        DrawNaviInfo.wsRealCrossdName = RealCrossdName;// 現在路名稱
        DrawNaviInfo.nPassNum = nPassNum2;
        // These four come from the last four parameters, and this is the only constructor that
        // sets them.
        DrawMapInfo.ptCarMappedX = ptCarMappedX;
        DrawMapInfo.ptCarMappedY = ptCarMappedY;
        DrawMapInfo.nFxiedToRoad = nFxiedToRoad;
        DrawMapInfo.nRoadAngle = nRoadAngle;
    }
}
