package com.tortafen.ui.navi;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.model.navi.DT_CityCMS;
import com.tortafen.model.navi.DT_CityEvent;
import com.tortafen.navi.Path;
import com.tortafen.navi.PathID_Speed;
import com.tortafen.navi.PathManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.utility.DebugHelper;
import java.util.ArrayList;

// Traffic-event and congestion-sign handling: finding major events along the route,
// picking which one to show on the sign, and the related checker flags and string formatting.
public class NaviPaint {
	public static int CHECKER_CLEAR = 0;
	public static int CHECKER_START_CHECK = 1;
	public static int CHECKER_HAS_CHECKED = 256;
	static int m_MajorCheckerFlag = NaviPaint.CHECKER_CLEAR;
	ArrayList<DT_CityEvent> mMajorList;
	boolean bAppendTMC;
	private int m_nEventFlag;
	private TMC2Info m_CMSInfo;

	/**
	 * True for types 0 to 6, 29 and 30.
	 */
	boolean findTurn(int type) {
		boolean z;
		switch (type) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 29:
			case 30:
				z = true;
				break;
			default:
				z = false;
				break;
		}
		return z;
	}

	// Debug only: attaches a test CMS message to one segment of the routing path.
	public void addFakeCityEvent() {
		PathManager pathMgr = NaviKing.pathManager;
		boolean bAddFakeCityEvent;
		if (DebugHelper.checkOpen()) {
			bAddFakeCityEvent = true;
		} else {
			bAddFakeCityEvent = false;
		}
		if (bAddFakeCityEvent && !bAppendTMC) {
			for (int i = 0; i < pathMgr.getRoutingPath().size(); i++) {
				Path p = (Path) pathMgr.getRoutingPath().get(i);
				for (int j = 0; j < p.roadsInfo.aryID_SpeedLimit.size(); j++) {
					PathID_Speed sp = p.roadsInfo.aryID_SpeedLimit.get(j);
					if (i == 2 && j == 1) {
						sp.nConnectSlip = 1;
						String roadName = pathMgr.GetRoutingPathName(i);
						sp.mCityCMS = new DT_CityCMS("33434", roadName, "\u6e2c\u8a66\u8cc7\u8a0a", "1928-23-23", 23443,
								234543L, 23453L, sp.getUID());
						break;
					}
				}
			}
			return;
		}
	}

	// Looks ahead along the route for major events first, then for the nearest
	// traffic event / CMS / accident within 5 km (up to the next highway exit).
	public void updateTMCInfo() {
		PathManager pathMgr = NaviKing.pathManager;
		int pathIdx = NaviEngine.GetNowKwRoadIndex();
		int rawPathIdx = NaviEngine.GetNowAllRoadIndex();
		int startIdx = pathIdx;
		int curRawIndex = 0;
		boolean bMajorFound = false;
		// Nothing changes while the time limit is active. Otherwise the type and bits 0x20000 and
		// 0x40000 are cleared first, so a call that finds nothing leaves them cleared.
		if (!m_CMSInfo.isTimeLimit() && pathMgr != null) {
			m_CMSInfo.clearType();
			m_nEventFlag &= ~0x20000;
			m_nEventFlag &= ~0x40000;
			int PATH_SIZE = pathMgr.getRoutingPathSize();
			// The major scan runs only when CHECKER_START_CHECK is set and CHECKER_HAS_CHECKED is
			// not. The next line replaces the whole flag with CHECKER_HAS_CHECKED, so later calls
			// skip this scan and go straight to the nearest-event scan.
			if (pathMgr.hasAppendCMSInfo() && (m_MajorCheckerFlag & CHECKER_START_CHECK) > 0
					&& (m_MajorCheckerFlag & CHECKER_HAS_CHECKED) == 0) {
				setMajorHasCheckAtThisTrip("CheckMajorOk");
				mMajorList.clear();
				int majorDist = 0;
				for (int mPathIdx = pathIdx; mPathIdx < PATH_SIZE; mPathIdx++) {
					Path path = (Path) pathMgr.getRoutingPath().get(mPathIdx);
					for (PathID_Speed rawPathItem : path.roadsInfo.aryID_SpeedLimit) {
						majorDist += rawPathItem.nDistance;
						if (rawPathItem.mCityEvent == null) {
							continue;
						}
						bMajorFound = TMC2Info.isMajorType(rawPathItem.mCityEvent.getType());
						if (!bMajorFound) {
							continue;
						}
						if (majorDist <= 5000) {
							break;
						}
						if (mMajorList.size() == 0) {
							setCMS(rawPathItem, true);
						}
						mMajorList.add(rawPathItem.mCityEvent);
					}
					if (bMajorFound && majorDist <= 5000) {
						bMajorFound = false;
						break;
					}
				}
			}
			// pathIdx < PATH_SIZE guards the get(pathIdx) below.
			if (!bMajorFound && (m_MajorCheckerFlag & CHECKER_HAS_CHECKED) != 0 && !bMajorFound && pathIdx < PATH_SIZE) {
				double distance = 0.0;
				mMajorList.clear();
				Path curPath = (Path) pathMgr.getRoutingPath().get(pathIdx);
				PathID_Speed foundRawPath = null;
				if (DebugHelper.checkOpen()) {
					Log.i("CheckCMS", "Start to check CMS...");
					Log.i("CheckCMS", "PathIdx SubPath Count=" + curPath.roadsInfo.aryID_SpeedLimit.size());
					Log.i("CheckCMS",
							new StringBuilder("*CurrentRoadIdx=").append(pathIdx).append(" RawID=").append(rawPathIdx)
							.append(" roadState=").append(curPath.roadState).append(" ConnectSlip=")
							.append(curPath.nConnectSlip).toString());
				}
				boolean bCurOnHighway;
				if (curPath.roadState != 1 && curPath.roadState != 20 && curPath.roadState != 2) {
					bCurOnHighway = false;
				} else {
					bCurOnHighway = true;
				}
				if (DebugHelper.checkOpen()) {
					Log.i("CheckCMS", new StringBuilder("*CurrentOnHighway:").append(bCurOnHighway).toString());
				}
				// Walk forward until a road with an exit slip is found
				while (curPath != null && curPath.roadsInfo != null) {
					if (pathIdx == startIdx) {
						// On the starting road this turns the engine's whole-route raw index into
						// an index within this road, one past the current segment. For example,
						// rawPathIdx 12 and RawRoadIdx 10 give 3.
						curRawIndex = rawPathIdx + 1 - curPath.roadsInfo.RawRoadIdx;
					} else {
						curRawIndex = 0;
					}
					if (DebugHelper.checkOpen()) {
						Log.i("CheckCMS", new StringBuilder("**Find rawIndex from:").append(curRawIndex).toString());
					}
					// roadState 0 or 3 ends the walk with curPath kept, so its segments are
					// scanned from curRawIndex.
					if (curPath.roadState == 0 || curPath.roadState == 3) {
						break;
					}
					// Only roads with bit 0 of nConnectSlip and roadState 1 or 2 are searched for
					// the slip segment. distance counts segments up to and including it.
					if ((curPath.nConnectSlip & 1) != 0 && (curPath.roadState == 1 || curPath.roadState == 2)) {
						if (DebugHelper.checkOpen()) {
							Log.i("CheckCMS", "\u76ee\u524d\u9053\u8def\u6709\u51fa\u53e3,\u958b\u59cb\u5c0b\u627e...");
						}
						ArrayList<PathID_Speed> mRawSet = curPath.roadsInfo.aryID_SpeedLimit;
						boolean slipfound = false;
						int idx = curRawIndex;
						while (idx >= 0 && idx < mRawSet.size()) {
							distance += (double) mRawSet.get(idx).nDistance;
							if ((mRawSet.get(idx).nConnectSlip & 1) == 0) {
								idx++;
								continue;
							}
							if (idx < mRawSet.size() - 1) {
								curRawIndex = idx + 1;
							}
							slipfound = true;
							break;
						}
						if (slipfound) {
							if (DebugHelper.checkOpen()) {
								Log.i("CheckCMS",
										new StringBuilder("FoundSlip at:").append(pathIdx).append(",RawID=")
										.append(rawPathIdx).toString());
							}
							break;
						}
					}
					// No slip on this road, so move to the next one. On the last road curPath ends
					// null and both later scans are skipped.
					curPath = null;
					curRawIndex = 0;
					if (pathIdx >= pathMgr.getRoutingPathSize()) {
						break;
					}
					if (pathIdx < pathMgr.getRoutingPathSize() - 1) {
						pathIdx++;
						curPath = (Path) pathMgr.getRoutingPath().get(pathIdx);
						if (DebugHelper.checkOpen()) {
							Log.i("CheckCMS",
									"\u9084\u6c92\u627e\u5230\u51fa\u53e3,\u4e26\u4e14\u73fe\u5728\u9084\u662f\u9ad8\u901f\u516c\u8def\u72c0\u614b..\u7e7c\u7e8c\u5f80\u4e0b\u627e...");
						}
						continue;
					}
					curPath = null;
				}
				if (curPath != null && curPath.roadsInfo != null && curPath.roadsInfo.aryID_SpeedLimit != null) {
					ArrayList<PathID_Speed> ary = curPath.roadsInfo.aryID_SpeedLimit;
					boolean bfindSlip;
					if (curPath.roadState != 1 && curPath.roadState != 2 && curPath.roadState != 20) {
						bfindSlip = false;
					} else {
						bfindSlip = true;
					}
					boolean bFound = false;
					int i;
					for (i = curRawIndex; i >= 0 && i < ary.size(); i++) {
						PathID_Speed ps = ary.get(i);
						distance += (double) ps.nDistance;
						if (m_CMSInfo != null && !m_CMSInfo.isSameRoadId(ps.UID)
								&& (ps.mCityEvent != null || ps.mCityCMS != null || ps.mAccident != null)) {
							// A CMS entry takes precedence over events and accidents
							if (foundRawPath != null) {
								// An earlier hit is replaced only when this segment has an event
								// or accident and the earlier hit has no CMS.
								if (ps.mCityEvent != null && foundRawPath.mCityCMS == null
										|| ps.mAccident != null && foundRawPath.mCityCMS == null) {
									foundRawPath = ps;
								}
							} else {
								foundRawPath = ps;
							}
						}
						if (bfindSlip && (ps.nConnectSlip & 1) != 0) {
							break;
						}
					}
					// Stop here if the loop broke at a slip segment (i below size) or the distance
					// passed 5000 m. Otherwise the scan continues into the following roads.
					if (bfindSlip && i < ary.size()) {
						curPath = null;
					} else if (distance > 5000.0) {
						curPath = null;
					} else if (bFound) {
						curPath = null;
					}
				}
				if (curPath != null && pathIdx + 1 < pathMgr.getRoutingPathSize()) {
					pathIdx++;
					Path nextPath = (Path) pathMgr.getRoutingPath().get(pathIdx);
					boolean bfindSlip;
					if (nextPath.roadState != 1 && nextPath.roadState != 2 && nextPath.roadState != 20) {
						bfindSlip = false;
					} else {
						bfindSlip = true;
					}
					boolean bLeave = false;
					while (nextPath != null && nextPath.roadsInfo != null && nextPath.roadsInfo.aryID_SpeedLimit != null) {
						ArrayList<PathID_Speed> ary = nextPath.roadsInfo.aryID_SpeedLimit;
						int i;
						for (i = 0; i < ary.size(); i++) {
							PathID_Speed ps = ary.get(i);
							distance += (double) ps.nDistance;
							// Past 5000 m, any segment with a nonzero nConnectSlip ends the scan.
							// Without slip search the scan ends at 5000 m regardless.
							if (ps.nConnectSlip != 0 && distance > 5000.0) {
								bLeave = true;
								break;
							}
							if (!bfindSlip && distance > 5000.0) {
								bLeave = true;
								break;
							}
							if (m_CMSInfo != null && !m_CMSInfo.isSameRoadId(ps.UID)
									&& (ps.mCityEvent != null || ps.mCityCMS != null || ps.mAccident != null)) {
								if (foundRawPath != null) {
									if (ps.mCityEvent != null && foundRawPath.mCityCMS == null
											|| ps.mAccident != null && foundRawPath.mCityCMS == null) {
										foundRawPath = ps;
									}
								} else {
									foundRawPath = ps;
								}
							}
						}
						if (bLeave || i < ary.size() || !bfindSlip && distance > 5000.0) {
							break;
						}
						if (pathIdx < pathMgr.getRoutingPathSize() - 1) {
							pathIdx++;
							nextPath = (Path) pathMgr.getRoutingPath().get(pathIdx);
							distance += nextPath.distance;
							// When the start was on roadState 1, 2 or 20, reaching a roadState 1
							// or 2 road turns slip search back on.
							if (bCurOnHighway && (nextPath.roadState == 1 || nextPath.roadState == 2)) {
								bfindSlip = true;
							}
							continue;
						}
						nextPath = null;
					}
					// At most one result per call, always shown as non-major.
					if (foundRawPath != null) {
						setCMS(foundRawPath, false);
					}
					return;
				}
				return;
			}
		}
	}

	/**
	 * Does nothing when UID matches the road already shown. Event, CMS and accident each call
	 * changeType in that order, so the last one present wins. The warning sound plays at most
	 * once, and the return tells whether anything was set.
	 */
	public boolean setCMS(PathID_Speed rawInfo, boolean bMajorType) {
		boolean found = false;
		if (!m_CMSInfo.isSameRoadId(rawInfo.UID)) {
			String roadName;
			if (rawInfo.mCityEvent != null) {
				int type = TMC2Info.GetTypeByString(rawInfo.mCityEvent.getType());
				if (rawInfo.mCityEvent.getRoadName().length() > 0) {
					roadName = rawInfo.mCityEvent.getRoadName();
				} else {
					roadName = UICMSList.GetRoadNameWithInit(rawInfo.mCityEvent.getRoadID(),
							rawInfo.mCityEvent.getCityID(), rawInfo.mCityEvent.getX(), rawInfo.mCityEvent.getY());
				}
				m_CMSInfo.changeType(type, rawInfo.UID, roadName, rawInfo.mCityEvent.getContent(),
						rawInfo.mCityEvent.getY(), rawInfo.mCityEvent.getX(), bMajorType);
				found = true;
			}
			if (rawInfo.mCityCMS != null) {
				if (rawInfo.mCityCMS.getLocation() != null && rawInfo.mCityCMS.getLocation().length() > 0) {
					roadName = rawInfo.mCityCMS.getLocation();
				} else {
					roadName = UICMSList.GetRoadNameWithInit(rawInfo.mCityCMS.getRoadId(), rawInfo.mCityCMS.getCityId(),
							rawInfo.mCityCMS.getX(), rawInfo.mCityCMS.getY());
				}
				Log.i("NaviPaint", "FoundExit CMSDataId:" + rawInfo.mCityCMS.getRoadId());
				m_CMSInfo.changeType(0, rawInfo.UID, roadName, rawInfo.mCityCMS.getContent(), rawInfo.mCityCMS.getY(),
						rawInfo.mCityCMS.getX(), bMajorType);
				found = true;
			}
			if (rawInfo.mAccident != null) {
				if (rawInfo.mAccident.getRoadName().length() > 0) {
					roadName = rawInfo.mAccident.getRoadName();
				} else {
					roadName = UICMSList.GetRoadNameWithInit(rawInfo.mAccident.getRoadID(),
							rawInfo.mAccident.getCityID(), rawInfo.mAccident.getX(), rawInfo.mAccident.getY());
				}
				m_CMSInfo.changeType(10, rawInfo.UID, roadName, rawInfo.mAccident.getContent(),
						rawInfo.mAccident.getY(), rawInfo.mAccident.getX(), bMajorType);
				found = true;
			}
			if (found) {
				PlayWarnSound();
			}
		}
		return found;
	}

	/**
	 * Only the CHECKER_START_CHECK bit changes. A set CHECKER_HAS_CHECKED still blocks the major
	 * scan until the flag is cleared.
	 */
	public static void CheckMajorTrafficEvent(boolean bCheck, String fromStr) {
		if (bCheck) {
			m_MajorCheckerFlag |= CHECKER_START_CHECK;
		} else {
			m_MajorCheckerFlag &= ~CHECKER_START_CHECK;
		}
	}

	public static void ClearMajorFlag(String fromStr) {
		m_MajorCheckerFlag = CHECKER_CLEAR;
	}

	public static int GetMajorFlag() {
		return m_MajorCheckerFlag;
	}

	public static void setMajorHasCheckAtThisTrip(String fromStr) {
		m_MajorCheckerFlag = CHECKER_HAS_CHECKED;
	}

	/**
	 * Resets the flag to CHECKER_START_CHECK alone, so the next updateTMCInfo runs the major scan
	 * again.
	 */
	public static void SetMajorSimiulateAgain(String fromStr) {
		ClearMajorFlag("simulate");
		CheckMajorTrafficEvent(true, "simulate");
	}

	// Formats two values as "HH:MM" with zero padding
	public static String formatString(int _value1, int _value2) {
		// Any value below 10, negatives included, gets a leading "0". For example, 7 and 5 give
		// "07:05", and 125 and 3 give "125:03".
		String values1 = String.valueOf(_value1 < 10 ? (Object) ("0" + _value1) : (Object) Integer.valueOf(_value1));
		String values2 = String.valueOf(_value2 < 10 ? (Object) ("0" + _value2) : (Object) Integer.valueOf(_value2));
		return new StringBuilder(String.valueOf(values1)).append(":").append(values2).toString();
	}
}
