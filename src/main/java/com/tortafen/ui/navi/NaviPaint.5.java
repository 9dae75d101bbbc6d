package com.tortafen.ui.navi;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.model.Position;
import com.tortafen.navi.LocationEngine;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.navi.jni.StrDrawInfo;
import com.tortafen.utility.CityTownManager;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.SettingsManager;
import java.util.ArrayList;

public class NaviPaint {
	
	/**
	 * One next-road entry used while reordering slots 1..3.
	 */
	class NextRoadInfo {
		public long nDistance;
		public int nNextTurn;
		public String wsRoadName;
		public int nSpeedColor;
		
		public NextRoadInfo(String roadName,long distance ,int speed ,int turn){
			wsRoadName = roadName;
			nDistance = distance;
			nSpeedColor = speed;
			nNextTurn = turn;
		}
		
	}

	private boolean m_bVRStart;

	public String m_strNowRegion;
	public String m_strNowRoad;
	private int m_nDisplayMode;
	private int m_nLineCheck; // 車道提示開關 0:關 1:開

	// 順形圖
	private int m_nRealPic; // 順行圖 0:關 1:開
	private int m_nSpeedPic; // 照相設施 0:關 1:開
	private static int m_nSpeedLimit;
	private int m_nCameraDist;
	private int m_nCameraSpeedLimit;
	private static int m_nCurrentSpeed;
	private int m_nVRDist;
	private int m_nVRPic;
	private int m_VRPicID; // 帶路提示圖片代碼
	private Bitmap m_bmVRPic; // 順形圖
	private String m_strVRName; // 順形圖說明
	private int m_nPrevVRValue; // 上一個VR值，作為是否重新開始的判別

	// 道路車道資訊
	private ArrayList<String> m_lstRoadLane;
	private int m_nDisplayCheck; // 道路車道資訊 0:關 1:開

	// VR Start Distance
	private int m_nVRStartDist;

	// Next Road Name
	private int m_nInfoCheck; // 顯示全顯 1/單顯 0
	private String m_strTurnLane;
	public static StrDrawInfo strDrawInfo;
	String lastKWCityId;
	private boolean bNextRoadUsing;
	double m_Kilo;
	private int m_nDestTime;
	private int m_nDestInfoType;
	private int m_nDestDist;
	private int m_nEventFlag;
	private int m_nLastEventFlag;
	private int m_nNextDistCount;
	private int m_nNextRoadCount; // 下一路段數
	private String[] m_pstrNextRoad;
	int[] m_pnNextTurn; // 下一路段轉彎代號
	private int[] m_pnNextDist;
	private int[] m_pNextRoadColor; // -1 by default
	private int m_nCMSDisplayType;
	private TMC2Info m_CMSInfo;
	private CCTVTMCThread.CCTVInfo m_CCTV;
	private int m_nCMSSwitchType; // 交通資訊開關
	private int m_CCTVTMCType;
	private final NaviManager naviMgr;
	static String mStrNowRegionForCaller = "";
	static String mStrNowRoadForCaller = "";
	static int mCurrentRoadClassForCaller = 0;

	int nDegree;
	int nSpeed;
	public NowRoadInfo m_NowRoad;
	/**
	 * Rebuilds m_nEventFlag and the drawn fields from strDrawInfo and the current settings.
	 * Settings are reread on every call.
	 */
	public void UpdateDrawInfo() {

		if (NaviPaintHelper.OPEN_LOG)
			Log.i("NaviPaint", "UpdateDrawInfo()");

		// Without draw data every field keeps its last value.
		if (strDrawInfo == null)
			return;

		m_nDisplayMode = SettingsManager.getDisplayMode(); // 地圖視點
		m_nDestInfoType = SettingsManager.getTravelDetial(); // 剩餘距離/時間、到達時間
		m_nLineCheck = SettingsManager.getLineCheck(); // 車道提示
		m_nSpeedPic = SettingsManager.getSpeedPic(); // 照相設施
		m_nDisplayCheck = SettingsManager.getDisplayCheck(); // 名稱顯示
		m_nRealPic = SettingsManager.getRealPic();// 順行圖 0:關 1:開
		m_nInfoCheck = SettingsManager.getInfoCheck(); // 下一路段數 顯示為單顯

		m_nCMSDisplayType = SettingsManager.getNaviEventTMC();
		
		m_nCMSSwitchType = SettingsManager.getNaviTMC();
		m_CCTVTMCType = SettingsManager.getNaviCCTVTMC();

		ClearEvent();

		StrDrawInfo.StrDrawNaviInfo NaviInfo = strDrawInfo.DrawNaviInfo;
		StrDrawInfo.StrDrawMapInfo MapInfo = strDrawInfo.DrawMapInfo;

		m_Kilo = MapInfo.dKiloName;
		// Adding 360 before the modulo keeps the result in 0..359 for angles up to 450, since
		// Java's % keeps a negative sign. For example, angle 135 gives (90-135+360)%360 = 315.
		nDegree = (int) (90 - MapInfo.nDirectionAngle + 360) % 360;
		nSpeed = MapInfo.nNowSpeed;

		m_nEventFlag |= 0x1;

		if (NaviPaintHelper.OPEN_VR_SMALL_PIC) {
			m_nVRDist = 450;
			m_nVRStartDist = 450;
			
			if (NaviPaintHelper.OPEN_VR_BIG_PIC) {
				m_nVRDist = 200;
				m_nVRStartDist = 200;
			}

			m_nEventFlag |= 0x800;
			m_nVRPic = 3003401;
			m_VRPicID = 3003401;
		}
		
		// Show CCD at map Info
		if (MapInfo.bCCD && (m_nSpeedPic == 1)) {
			m_nCameraDist = (int) MapInfo.CCDDis;
			m_nCameraSpeedLimit = (int) MapInfo.CCDSpeed;
			m_nEventFlag |= 0x100;
		}

		if (isNotNullEmpty(MapInfo.wsRoadName)) {
			m_strNowRoad = MapInfo.wsRoadName;

			// KWCityID
			if (MapInfo.KWCityID != null
					&& !lastKWCityId.equals(MapInfo.KWCityID)) {
				lastKWCityId = MapInfo.KWCityID;

				// 依據KWCityID找到縣市鄉鎮名稱並存入Now Region
				String regionName = CityTownManager
						.GetCityTownName(lastKWCityId);

				m_strNowRegion = regionName;
				mStrNowRegionForCaller = m_strNowRegion;
			}

		}


		m_nSpeedLimit = MapInfo.nSpeedLimit;
		m_nCurrentSpeed = MapInfo.nNowSpeed;

		if (m_nCurrentSpeed > m_nSpeedLimit) {
			m_nEventFlag |= 0x200;
		}

		if (strDrawInfo.nNAVIMODE == 1) {

			// A single display shows one next distance. Full display uses the engine's count.
			m_nNextDistCount = (m_nInfoCheck) == 1 ? (int) NaviInfo.lNextRoadCount
					: 1;

			// ********** for next road **********//
			if (isNotNullEmpty(NaviInfo.ShowNextRoadData.wsRoadName)
					&& NaviInfo.ShowNextRoadData.wsRoadName.length() > 1) {
				m_nNextRoadCount = (int) NaviInfo.lNextRoadCount;
				m_pstrNextRoad[0] = NaviInfo.ShowNextRoadData.wsRoadName;
				m_pstrNextRoad[1] = NaviInfo.ShowNextRoadList1.wsRoadName;
				m_pstrNextRoad[2] = NaviInfo.ShowNextRoadList2.wsRoadName;
				m_pstrNextRoad[3] = NaviInfo.ShowNextRoadList3.wsRoadName;
				m_pnNextDist[0] = (int) NaviInfo.ShowNextRoadData.nDistance;
				m_pnNextDist[1] = (int) NaviInfo.ShowNextRoadList1.nDistance;
				m_pnNextDist[2] = (int) NaviInfo.ShowNextRoadList2.nDistance;
				m_pnNextDist[3] = (int) NaviInfo.ShowNextRoadList3.nDistance;

				m_pnNextTurn[0] = PathManager
						.GetWayType(NaviInfo.ShowNextRoadData.nIconType);
				m_pnNextTurn[1] = NaviInfo.ShowNextRoadList1.nIconType;
				m_pnNextTurn[2] = NaviInfo.ShowNextRoadList2.nIconType;
				m_pnNextTurn[3] = NaviInfo.ShowNextRoadList3.nIconType;

				// A slot with no matching speed entry keeps -1.
				for (int i = 0; i <= 3; i++)
				{
					m_pNextRoadColor[i] = -1;
				}			
				
				//尋找下一道路速度
				if (NaviKing.pathManager!=null)
				{
					// For each of the four slots, the route is scanned from the current KW road
					// index onward. The first path whose speed list holds that slot's road ID sets
					// its colour.
					for (int i=0;i<=3;i++)
					{
						int pathIdx = NaviEngine.GetNowKwRoadIndex();
						ArrayList<Path> routPath = NaviKing.pathManager.getRoutingPath();
						if ( routPath != null)
						{
							int count = NaviKing.pathManager.getRoutingPathSize();
						    boolean bFindSpeed = false;
						    for(int m=pathIdx;m<count;m++)
						    {
						    	Path path = routPath.get(m);
						    	if ((path.roadsInfo != null) && (path.roadsInfo.aryID_SpeedLimit!=null))
							        for (PathID_Speed speed : path.roadsInfo.aryID_SpeedLimit)
							        {  
							        	switch (i)
							        	{
							        	  case 0:
									        	// Signs are ignored, so IDs that differ only in sign
									        	// match.
									        	if (Math.abs(speed.getUID()) == Math.abs(NaviInfo.ShowNextRoadData.nKwRoadID))
									        		bFindSpeed=true;
									        	break;
							        	  case 1:
									        	if (Math.abs(speed.getUID()) == Math.abs(NaviInfo.ShowNextRoadList1.nKwRoadID))
									        		bFindSpeed=true;
									        	break;
							        	  case 2:
									        	if (Math.abs(speed.getUID()) == Math.abs(NaviInfo.ShowNextRoadList2.nKwRoadID))
									        		bFindSpeed=true;
									        	break;
							        	  case 3:
									        	if (Math.abs(speed.getUID()) == Math.abs(NaviInfo.ShowNextRoadList3.nKwRoadID))
									        		bFindSpeed=true;
									        	break;
							        	}
							        	if (bFindSpeed)
							        	{
							        	   m_pNextRoadColor[i] = RoutingPathDialog.fetchSpeedColor(speed.nTMCSpeed, speed.SpeedLimit,path.roadState);
							        	   if (DebugHelper.DEBUG)
								        	   Log.i("FindRoadSpeed", "Found Road Speed["+i+"]:"+m_pNextRoadColor[i] + "Speed:" + speed.nTMCSpeed + ",SpeedLimit" + speed.SpeedLimit + ",State:" + path.roadState + ",KWID:" + speed.UID);
							        	   // This leaves the speed list, and the check after the
							        	   // list leaves the path scan. So only the first match
							        	   // from the current road onward counts.
							        	   break;
							        	}
							        }
						      if (bFindSpeed) break;
						    }

						}
					}
				}
				
				if (!bNextRoadUsing)
				{
					if (DebugHelper.checkOpen())
						printCurrentRoadList("RawData");
					
					int i;
					
					ArrayList<NextRoadInfo> mNextRoadList = new ArrayList<NextRoadInfo>();
					ArrayList<NextRoadInfo> mNextRoadTurnList = new ArrayList<NextRoadInfo>();

					// Entries 1..3 are sorted by way type. Types 0-6, 29 and 30 are kept only past
					// slot 0. Types 31-33 are always kept, and all others are dropped. Slot 0 is
					// never touched.
					for (i = 1; i <= 3; i++)
					{
						switch (PathManager.GetWayType(m_pnNextTurn[i]))
						{
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 29:
							case 30:
								// Kept only when farther than slot 0. With slot 0 at 500, an entry
								// at 400 is dropped.
								if (m_pnNextDist[i] - m_pnNextDist[0] > 0)
									  mNextRoadList.add(new NextRoadInfo(m_pstrNextRoad[i],m_pnNextDist[i],m_pNextRoadColor[i],m_pnNextTurn[i]));
								break;
							case 31:
							case 32:
							case 33:
								   mNextRoadTurnList.add(new NextRoadInfo(m_pstrNextRoad[i],m_pnNextDist[i],m_pNextRoadColor[i],m_pnNextTurn[i]));
								   break;
							default:
							     // others are not need to display!
								break;
						}
					}
					// Slots 1..3 are cleared before refilling, so dropped entries do not linger.
					for (i = 1; i <= 3; i++)
					{
					  	m_pstrNextRoad[i]="";
					  	m_pnNextTurn[i]=0;
					  	m_pnNextDist[i]=0;
					  	m_pNextRoadColor[i]=-1;
					}
					
					//Set Item1
					if (mNextRoadList.size() >= 1)
					{
						for (NextRoadInfo mItem1 : mNextRoadList)
						{
							// Slot 1 was just emptied, so the first candidate always fills it.
							// Later ones replace it only when nearer, so the nearest kept road
							// wins.
							if ((mItem1.nDistance < m_pnNextDist[1]) || (m_pstrNextRoad[1].length()==0))
							{
								m_pstrNextRoad[1] = mItem1.wsRoadName;
								m_pnNextTurn[1] =mItem1.nNextTurn;
								m_pnNextDist[1] = (int) mItem1.nDistance;
								m_pNextRoadColor[1] = mItem1.nSpeedColor;
							}
						}
					}
					
					//SetOtherItems
					if (mNextRoadTurnList.size() > 1)
					 {
						 int mRank = 2;
						 for (NextRoadInfo mItem : mNextRoadTurnList)
						 {
								 if (mRank <= 3)
								 {
									 m_pstrNextRoad[mRank] = mItem.wsRoadName;
									 m_pnNextTurn[mRank] = mItem.nNextTurn;
									 m_pnNextDist[mRank] = (int) mItem.nDistance;
									 m_pNextRoadColor[mRank] = mItem.nSpeedColor;
								 }
							 mRank++;
						 }
				     }
					else if (mNextRoadTurnList.size() == 1)
	                {
						   m_pstrNextRoad[3] = mNextRoadTurnList.get(0).wsRoadName;
						   m_pnNextTurn[3] = mNextRoadTurnList.get(0).nNextTurn;
						   m_pnNextDist[3] = (int) mNextRoadTurnList.get(0).nDistance;
						   m_pNextRoadColor[3] = mNextRoadTurnList.get(0).nSpeedColor;		
						   
	                }

					if (DebugHelper.checkOpen())
						printCurrentRoadList("After");
				}
				m_nEventFlag |= 0x2;

				m_nEventFlag |= 0x8;

				m_nEventFlag |= 0x4;

				boolean showNextTrun = true;
				// Under this route method the lane string is still built, but its flag is not
				// raised.
				if(SettingsManager.getRouteMethodValue() ==  4000)
					showNextTrun = false;

				// Lane Info
				int nLaneCount = (int) NaviInfo.LaneGuideInfo.LaneCount;
				if (nLaneCount > 0 && m_nLineCheck == 1) {

					byte[] bLight = NaviInfo.LaneGuideInfo.bLight;
					byte[] LightNum = NaviInfo.LaneGuideInfo.LightNum;
					// Each lane gives one char. A lit lane shifts its number from 'a', an unlit
					// one from '0'. For example, number 2 gives 'c' when lit and '2' when not.
					// bLight and LightNum must hold at least nLaneCount entries.
					StringBuilder sb = new StringBuilder(nLaneCount);
					char cTemp;
					for (int i = 0; i < nLaneCount; i++) {
						cTemp = (char) LightNum[i];

						if (bLight[i] == 1) // enabled
						{
							cTemp = (char) (cTemp + 'a'); // 'a' ~ 'z' to
															// display
															// enabled arrow
															// type in ASCII
						} else // disabled
						{
							cTemp = (char) (cTemp + '0'); // '0' ~ '9' to
															// display
															// disabled arrow
															// type in ASCII
						}
						sb.append(cTemp);
					}

					m_strTurnLane = sb.toString();

					if(showNextTrun)
					{
						m_nEventFlag |= 0x10;
					}
				}
			}

			// Real Path Pic
			int nRealCrossID = (int) NaviInfo.nRealCrossID;
			int nRealCrossDis = (int) NaviInfo.nRealCrossdDis;
			
			
			if (nRealCrossID != 0 && nRealCrossDis != 0 && m_nRealPic == 1) {
				m_strVRName = NaviInfo.wsRealCrossdName;
				// check if is new animation
				if (m_VRPicID != nRealCrossID) {
					// reset pic
					m_VRPicID = nRealCrossID;
					if (m_bmVRPic != null) {
						m_bmVRPic.recycle();
						m_bmVRPic = null;
					}
				}
				// set start or not
				m_bVRStart = (m_nPrevVRValue != nRealCrossID);
				m_nPrevVRValue = nRealCrossDis;
				m_nVRDist = nRealCrossDis;
				// The distance at the start is kept so progress can be measured against it.
				if (m_bVRStart) {
					m_nVRStartDist = m_nVRDist;
				}

				m_nEventFlag |= 0x800;
				m_nEventFlag |= 0x1000;
			}

			m_nDestTime = (int) NaviInfo.nTimeToTarget;
			m_nDestDist = (int) NaviInfo.nDisToTarget;
			// Either a positive time or a positive distance raises both bits.
			if (m_nDestTime > 0 || m_nDestDist > 0)
			{
				m_nEventFlag |= 0x40;
				m_nEventFlag |= 0x20;
			}

			// Road Lane Info
			String m_str1stRoadLane = strDrawInfo.DrawMapInfo.wsFullName;

			if (NaviPaintHelper.OPEN_1ST_LANE_HINT) {
				m_str1stRoadLane = "新竹科園交流道|新竹科學園區&竹北";
			}

			// The '|' must sit after index 0. A string starting with '|' does not count.
			boolean bRoadLane = (m_str1stRoadLane != null
					&& !m_str1stRoadLane.equals("") && m_str1stRoadLane
					.indexOf("|") > 0);

			// Show Road Lane Info
			if (bRoadLane && m_nDisplayCheck == 1) {
				m_nEventFlag |= 0x80;

				mStrNowRoadForCaller = m_strNowRoad;
				
				// Get Search String By "|".
				int p1Index = m_str1stRoadLane.indexOf("|");
				// The substring keeps the '|' at index 0, which is why the first name below is cut
				// from index 1. For example "A|B&C&D" becomes "|B&C&D" and the list becomes B, C,
				// D. With no '&' the list is left as it was.
				m_str1stRoadLane = m_str1stRoadLane.substring(p1Index,
						m_str1stRoadLane.length());
				// Get Search String By "&"
				String p1 = m_str1stRoadLane;
				int index1 = p1.indexOf("&");
				if (index1 >= 0) {
					String p2 = m_str1stRoadLane.substring(index1 + 1);

					if (p2 != null) {
						if (m_lstRoadLane == null) {
							m_lstRoadLane = new ArrayList<String>();
						} else {
							m_lstRoadLane.clear();
						}
						m_lstRoadLane.add(new String(p1.substring(1, index1)));
						int index2 = p2.indexOf("&");
						if (index2 >= 0) {
							String p3 = p2.substring(index2 + 1);
							while (index2 >= 0 && p3 != null) {
								m_lstRoadLane.add(new String(p2.substring(0,
										index2)));
								p2 = p3.substring(0);
								index2 = p2.indexOf("&");
								if (index2 >= 0) {
									p3 = p2.substring(index2 + 1);
								}
							}

							m_lstRoadLane.add(new String(p2));
						} else {
							m_lstRoadLane.add(new String(p2));
						}
						
						
					}
				}
			}
			
		 //RoadClassInfo
		  int iRoadClass = (int) MapInfo.nRoadClass;			
		  // Classes 0-2 map to 1, class 4 maps to 2, and every other class, 3 included, maps to 3.
		  switch ( iRoadClass)
		  {
		  	case 0:
		  	case 1:
		  	case 2:
		  		mCurrentRoadClassForCaller = 1;
		  		break;
		  	case 4:
		  		mCurrentRoadClassForCaller = 2;
		  		break;
		  	default:
		  		mCurrentRoadClassForCaller = 3;
		  		break;
		  };	  
		  
			int NowRoadID = (int) MapInfo.nKWRoadID;
			// On a road change, the road just left is stamped and queued for upload. This happens
			// only when its ID is nonzero, the uploader runs unpaused, and the route index is
			// neither 0 nor the list size. Timing then restarts for the new road.
			if (NowRoadID != m_NowRoad.RoadID) {
				// To Insert Last Road Info
				int rawPathIdx = NaviEngine.GetNowAllRoadIndex();
				int rawSize = NaviEngine.GetRoutingListSize();
				if (m_NowRoad.RoadID != 0) {
					m_NowRoad.LeaveTick = SystemClock.elapsedRealtime();
					if (naviMgr.threadUploadTMC != null
							&& !naviMgr.threadUploadTMC.isPauseUpload() && rawPathIdx != 0 && rawPathIdx != rawSize)
						naviMgr.threadUploadTMC.InsertRoadSpeed(m_NowRoad);
				}
				// Save New Road Info and re-start timer
				m_NowRoad.RoadID = NowRoadID;
				m_NowRoad.EnterTick = SystemClock.elapsedRealtime(); 
				Position pos = LocationEngine.currPos;
				long EnterGPSTime = 0;
    			Location loc = LocationEngine.getLastLoc();
    			// With a position of type 1 and a last fix, entry time is the fix time plus the
    			// wall-clock time since the position update. For example, fix 1000, update 5000
    			// and now 5300 give 1300.
    			if (loc != null && pos.PosType == 1)
    			{    			  
    				 EnterGPSTime = loc.getTime();
    				 m_NowRoad.EnterGPSTime = EnterGPSTime + (System.currentTimeMillis() - pos.Updatetime);
    			}else{
    				m_NowRoad.EnterGPSTime = System.currentTimeMillis();
    			}
			}
		}

		// CMS Setting For Apply
		
		boolean bEnableTMC = (m_nCMSSwitchType == 1);
		
		if (RoutingPathDialog.SupportCCTV() && RoutingPathDialog.SupportCCTVTMC()) {
			// For CCTV
		}
		// The two CMS bits never hold together, and both are cleared when TMC is off.
		if (m_nCMSDisplayType == 1 && bEnableTMC) {
			m_nEventFlag |= 0x20000;
			m_nEventFlag &= ~0x40000;
		}else if (m_nCMSDisplayType == 2 && bEnableTMC) {
			m_nEventFlag &= ~0x20000;
			m_nEventFlag |= 0x40000;
		} else {
			m_nEventFlag &= ~0x20000;
			m_nEventFlag &= ~0x40000;
		}
		int count = NaviEngine.GetKWRoutingListSize();
		boolean bClearCMS = false;
		// An empty KW routing list always clears CMS. With a CMS bit set, a failed distance update
		// clears it too. With neither bit set, nothing is cleared.
		if (count > 0) {
			if ((m_nEventFlag & 0x20000) != 0 || (m_nEventFlag & 0x40000) != 0) {
				updateTMCInfo();
				if (m_CMSInfo != null) {
					if (m_CMSInfo.updateDistance()) {
						bClearCMS = false;
					} else {
						bClearCMS = true;
					}
				}
			}

		} else {
			bClearCMS = true;
		}
		if (bClearCMS) {
			m_CMSInfo.clearType();
			m_nEventFlag &= ~0x20000;
			m_nEventFlag &= ~0x40000;
		}

		// TMC IN

		if (NaviPaintHelper.OPEN_CMS) {

			m_nEventFlag |= 0x20000;
			m_CMSInfo
					.changeType(
							2,
							111,
							"羅斯福路二...",
							"道路擁擠,高工局公告颱風即將到來，屆時車輛可以停在高速公路上面，敬請悉知，前方有落石坍方，請注意右方來車並且小心車輛撞擊",
							0, 0, false);
		}

		if (NaviPaintHelper.OPEN_SPEED_LIMIT_HINT) {

			m_nEventFlag |= 0x100;
			m_nCameraDist = 300;
			m_nCameraSpeedLimit = 90;
		}

		if (NaviPaintHelper.OPEN_CMS_LITE) {

			m_nEventFlag |= 0x40000;
			m_CMSInfo
					.changeType(
							0,
							111,
							"羅斯福路二段100號",
							"道路擁擠,高工局公告颱風即將到來，屆時車輛可以停在高速公路上面，敬請悉知，前方有落石坍方，請注意右方來車並且小心車輛撞擊",
							0, 0, false);
		}

		// Detect if Switch to CCTV
		if (((m_nEventFlag & 0x800) != 0 || (m_nEventFlag & 0x20000) != 0)
				&& (m_nLastEventFlag & 0x10000) != 0) {
			if (m_CCTV != null && m_CCTV.FirstAppearTime > 0)
				m_CCTV.FirstAppearTime = -1;
			m_nEventFlag &= ~0x10000;
		}

		// VR优先
		if ((m_nEventFlag & 0x800) != 0)
			m_nEventFlag &= ~0x20000;

	}
}
