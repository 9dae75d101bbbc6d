package com.tortafen.ui.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.Log;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.BusNtvEngine;
import com.tortafen.navi.DetourPoint;
import com.tortafen.navi.NaviManager;
import com.tortafen.navi.jni.NaviEngine;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.NaviKingUtils;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;

public class NaviPaint {

	private final NaviManager naviMgr;

	public static Bitmap m_bmOffScreen;
	/**
	 * One fair permit serializes work on m_bmOffScreen. AddEvent holds it for its whole pass,
	 * including DrawInfo.
	 */
	public static Semaphore smpNaviPic = new Semaphore(1, true);

	private int CCTVBmpIdx;
	private CCTVTMCThread.CCTVInfo m_CCTV = null;
	private Bitmap m_bmSpeedCamera = null;
	private int m_nEventFlag = 0;
	private int m_nLastEventFlag = 0;
	private final Point m_ptSpeedCamera;
	public Bitmap m_bmOptionOff = null;
	private int m_nFacilitiesY = 0;
	private int m_nScreenMode;
	private int m_nScreenSize = 0;
	private Bitmap m_FacilitiesInfoLine = null;
	private int m_nVRDist = 0;
	private int m_nVRStartDist;
	public Bitmap m_bmViewModeOff = null;
	public Bitmap m_bmViewModeOn = null;
	private Bitmap m_bmVRPic = null;
	private int m_VRPicID = 0;
	private final Rect m_rcVRPic;
	private final Rect m_rcCCTV;
	private Bitmap m_bmVRNameBg = null;
	private Bitmap m_bmNextRoadInfo;
	private Bitmap m_bmNextRoadTurnBg;
	private String[] m_pstrNextRoad;
	int ScreenWidth = 0;
	private String WarnSound = null;
	boolean bShowFirstGuideRoad;
	private int nLastIdx;
	int idMVoff;
	int idMVon;
	int idMVLoff;
	int idMVLon;
	private Bitmap m_bmViewModeLiteOff = null;
	private Bitmap m_bmViewModeLiteOn = null;
	private int m_nViewModeGap;
	private int m_nOffsetValue = 0;

	private final Context context;
	private final BitmapFactory.Options bmOpt;

	WeakReference<Bitmap> m_weakTopPanelInfoBg = null;
	WeakReference<Bitmap> m_weakBmNextRoadInfoOn = null;
	Bitmap loadNextRoadInfoBmp() {
		Log.i("NaviPaint", "GetTouchBitmap");
		Bitmap result;
		// This rebuilds when the cache was never built or its bitmap has been collected.
		if(m_weakBmNextRoadInfoOn==null || (m_weakBmNextRoadInfoOn!=null && m_weakBmNextRoadInfoOn.get()==null)){
				final Bitmap bmTopPanelInfo_Tile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tile_on, bmOpt);
				final Bitmap bmTopPanelInfo_Right = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tail_on, bmOpt);
				final Bitmap bmTopPanelInfo_DetailLeft = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head_on, bmOpt);
			// The size comes from m_bmNextRoadInfo, which must already be loaded. The three pieces
			// are recycled once tiling returns.
			result = getTileBmp(bmTopPanelInfo_DetailLeft,bmTopPanelInfo_Tile,bmTopPanelInfo_Right, m_bmNextRoadInfo.getWidth(), m_bmNextRoadInfo.getHeight());

			Bitmap[] mapToRecycle = {bmTopPanelInfo_Tile, bmTopPanelInfo_Right, bmTopPanelInfo_DetailLeft};
			recycleBitmap(mapToRecycle);

			m_weakBmNextRoadInfoOn = new WeakReference<Bitmap>(result);
			}
       return  m_weakBmNextRoadInfoOn.get();
	}

	Bitmap loadTopPanelInfoBgOn(boolean bShort) {
		Bitmap result;
		// The cache key ignores bShort. The variant built first is returned until the weak
		// reference is cleared.
		if(m_weakTopPanelInfoBg==null || (m_weakTopPanelInfoBg!=null && m_weakTopPanelInfoBg.get()==null)){
			if (m_nScreenMode == 1) {
			Bitmap bmLeftShort = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head1_p_on, bmOpt);
			Bitmap bmLeft = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head2_p_on, bmOpt);
			Bitmap bmTile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tile_on, bmOpt);
			Bitmap bmRight = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tail_on, bmOpt);
			Bitmap bmLeftDetail = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head_on, bmOpt);

			int _width = ScreenWidth;
			int _height = bmLeft.getHeight();
			int _heightShort = bmLeftShort.getHeight();

			if(bShort){
				result = getTileBmp(bmLeftShort, bmTile, bmRight, _width, _heightShort);
			}else{
				result = getTileBmp(bmLeft, bmTile, bmRight, _width, _height);
			}

			Bitmap[] mapToRecycle = {bmLeft, bmTile, bmRight, bmLeftDetail};
			recycleBitmap(mapToRecycle);
			m_weakTopPanelInfoBg = new WeakReference<Bitmap>(result);
			} else {
				Bitmap bmLeftShort = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head1_l_on, bmOpt);
				Bitmap bmLeft = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head2_l_on, bmOpt);
				Bitmap bmTile = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tile_on, bmOpt);
				Bitmap bmRight = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_tail_on, bmOpt);
				Bitmap bmLeftDetail = NaviKingUtils.readBitmap(context.getResources(), R.drawable.turn_bg_head_on, bmOpt);
				// Landscape leaves room for the speed-camera icon, so m_bmSpeedCamera must be
				// loaded first.
				int _width = ScreenWidth - m_bmSpeedCamera.getWidth();
				int _height = bmLeft.getHeight();
				int _heightShort = bmLeftShort.getHeight();
				if(bShort){
					result = getTileBmp(bmLeftShort, bmTile, bmRight, _width, _heightShort);
				}else{
					result = getTileBmp(bmLeft, bmTile, bmRight, _width, _height);
				}
				Bitmap[] mapToRecycle = {bmLeft, bmTile, bmRight, bmLeftDetail};
				recycleBitmap(mapToRecycle);
				m_weakTopPanelInfoBg = new WeakReference<Bitmap>(result);
			}
		}

		return m_weakTopPanelInfoBg.get();
	}

	private void releaseViewModeRes() {
		if (m_bmViewModeOff != null) {
			m_bmViewModeOff.recycle();
			m_bmViewModeOff = null;
		}
		if (m_bmViewModeOn != null) {
			m_bmViewModeOn.recycle();
			m_bmViewModeOn = null;
		}
		if (m_bmViewModeLiteOff != null) {
			m_bmViewModeLiteOff.recycle();
			m_bmViewModeLiteOff = null;
		}
		if (m_bmViewModeLiteOn != null) {
			m_bmViewModeLiteOn.recycle();
			m_bmViewModeLiteOn = null;
		}
	}

	private void acquireViewModeRes() {
		if (m_bmViewModeOff == null) {
			m_bmViewModeOff = NaviKingUtils.readBitmap(context.getResources(), idMVoff, bmOpt);
		}
		if (m_bmViewModeOn == null) {
			m_bmViewModeOn = NaviKingUtils.readBitmap(context.getResources(), idMVon, bmOpt);
		}
		if (m_bmViewModeLiteOff == null) {
			m_bmViewModeLiteOff = NaviKingUtils.readBitmap(context.getResources(), idMVLoff, bmOpt);
		}
		if (m_bmViewModeLiteOn == null) {
			m_bmViewModeLiteOn = NaviKingUtils.readBitmap(context.getResources(), idMVLon, bmOpt);
		}

		// -1 marks the gap as not computed. It centers the option icon in the road-name tile, e.g.
		// a tile of 60 and an icon of 40 give 10.
		if (m_bmOptionOff != null && m_nViewModeGap == -1)
			m_nViewModeGap = (getBmpInfo(context, R.drawable.now_roadname_bg_l_tile_off).y - m_bmOptionOff.getHeight()) / 2;
	}

	public void SetCCTVDetour() {
		// This acts on the flags from the last finished AddEvent pass. 0x10000 means the CCTV
		// overlay was showing.
		if ((m_nLastEventFlag & 0x10000) != 0 && m_CCTV != null) {
			// A NextRoadLon of 0 means there is no next road, so one detour point is used.
			final DetourPoint[] loc = new DetourPoint[m_CCTV.NextRoadLon != 0 ? 2 : 1];
			loc[0] = new DetourPoint(m_CCTV.RoadLon, m_CCTV.RoadLat, m_CCTV.RoadSID);
			if (m_CCTV.NextRoadLon != 0) {
				loc[1] = new DetourPoint(m_CCTV.NextRoadLon, m_CCTV.NextRoadLat, m_CCTV.NextRoadSID);
			}
			// Navigation restarts only when at least one detour point was accepted.
			if (NaviKing.pathManager.AddDetourPoint(loc) > 0) {
				naviMgr.GoNavi();
			}
		}
	}

	public void SetCCTVIgnore() {
		// -1 suppresses the alert for this entry. AddEvent raises 0x10000 only for 0 or a time
		// within 15 s.
		if ((m_nLastEventFlag & 0x10000) != 0 && m_CCTV != null && m_CCTV.FirstAppearTime > 0)
        	m_CCTV.FirstAppearTime = -1;
	}

	private void PlayWarnSound() {
		if (WarnSound != null) {
			Log.v("NaviPaint","Warn_Sound="+WarnSound);
			// Playback runs on its own thread so AddEvent, which holds the permit, does not wait
			// for the sound. Every failure path releases the player.
			final Thread thread = new Thread(new Runnable(){
				   public void run(){
					   Log.v("NaviPaint","Warn_Sound="+WarnSound+",run~");
					   final MediaPlayer mp = new MediaPlayer();
                       try{
							mp.setDataSource(WarnSound);
                       }catch (IllegalArgumentException iae) {
								iae.printStackTrace();
								mp.release();
								return;
                       }catch (IOException ioe) {
								ioe.printStackTrace();
								mp.release();
								return;
                       }
                       try{
							  mp.prepare();
                       } catch (IllegalStateException ise) {
								ise.printStackTrace();
								mp.release();
								return;
                       } catch (IOException ioe) {
								ioe.printStackTrace();
								mp.release();
								return;
                       }
					   // The completion listener wakes the thread waiting on the same player so it
					   // can release it.
					   mp.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {

								synchronized (mp) {
									mp.notify();
								}

							}
					   });
						mp.start();
						// wait until playback completes before releasing the player
						synchronized(mp) {
							try {
								mp.wait();
							} catch (InterruptedException e) {
								 e.printStackTrace();
							}
						}
						mp.release();
					}
				},"PlayWarnSound");
				thread.start();
		}
	}

	public void AddEvent() {
		if(NaviPaintHelper.OPEN_LOG) Log.i("NaviPaint","AddEvent()");
		// The permit is released after both catch blocks, so a caught failure still frees it.
		smpNaviPic.acquireUninterruptibly();

		try {
          if((m_nEventFlag & 0x800) != 0) {
        	  	// The VR picture is dropped once it has been passed (50 or less left after
        	  	// covering more than 450 from the start, e.g. start 800, now 40) or when more than
        	  	// 500 away. Here the flag is cleared only beyond 500.
        	  	if(((m_nVRDist <= 50 && m_nVRStartDist - m_nVRDist > 450) || m_nVRDist > 500) && m_bmVRPic != null) {
					m_bmVRPic.recycle();
					m_bmVRPic = null;
				}
        	  	if(m_nVRDist > 500) {
        	  		m_nEventFlag &= ~0x800;
        	  	}
          } else {
        	  	if(m_bmVRPic != null){
					m_bmVRPic.recycle();
					m_bmVRPic = null;
				}
          }
			
       // A passed junction also clears the flag, so the picture is not reloaded below.
       if((m_nEventFlag & 0x800) != 0) {
    	   	if(m_nVRDist <= 50 && m_nVRStartDist - m_nVRDist > 450)
    	   		m_nEventFlag &= ~0x800;
       } else if(naviMgr.threadGetCCTV!=null){
        	// The KW index selects the CCTV entry. The raw index only detects road changes, so
        	// CheckNow runs once per change.
        	int RoadIdx = NaviEngine.GetNowKwRoadIndex();
        	int RawRoadIdx = NaviEngine.GetNowAllRoadIndex();
			if (nLastIdx != RawRoadIdx) {
				naviMgr.threadGetCCTV.CheckNow();
				nLastIdx = RawRoadIdx;
			}
        	{
        		CCTVTMCThread.CCTVInfo info = naviMgr.threadGetCCTV.GetRoadsBmps(RoadIdx);
        		// This is a reference comparison. On change, the previous entry's bitmaps are
        		// recycled and it is marked -1. An index of -1 selects StillImage and 0 starts the
        		// animation.
        		if( info != m_CCTV ){
					if (m_CCTV != null) {
						m_CCTV.FirstAppearTime = -1;
						if (m_CCTV.StillImage != null) {
							m_CCTV.StillImage.recycle();
							m_CCTV.StillImage = null;
						}
						if (m_CCTV.MotionCCTV != null) {
							for (int i=0; i<m_CCTV.MotionCCTV.length; ++i) {
								if (m_CCTV.MotionCCTV[i] != null) {
										m_CCTV.MotionCCTV[i].recycle();
										m_CCTV.MotionCCTV[i] = null;
								}
							}
							m_CCTV.MotionCCTV = null;
						}
					}
        			m_CCTV = info;
        			if( m_CCTV != null && m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null )
        				CCTVBmpIdx = 0;
        			else
        				CCTVBmpIdx = -1;
        		} else if( m_CCTV != null && (m_CCTV.StillImage != null || (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null)) ){
					// The animation only advances when at least five frames exist (index 4 set).
					// It wraps at the array length and restarts at 0 on the first null slot. For
					// example, with length 8 and frames 0..5 loaded, index 5 goes to 6, which is
					// null, so it becomes 0.
					if (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV.length > 4 && m_CCTV.MotionCCTV[4] != null) {
						CCTVBmpIdx = (CCTVBmpIdx + 1) % m_CCTV.MotionCCTV.length;
						if (m_CCTV.MotionCCTV[CCTVBmpIdx] == null)
							CCTVBmpIdx = 0;
					} else if (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null) {
						CCTVBmpIdx = 0;
					} else
						CCTVBmpIdx = -1;
				}

        		if( m_CCTV != null && (m_CCTV.StillImage != null || (m_CCTV.MotionCCTV != null && m_CCTV.MotionCCTV[0] != null)) ){
					Log.i("NaviPaint", "CCTV:m_CCTV != null && (m_CCTV.StillImage != null");
					// FirstAppearTime states: 0 means not yet shown, so the sound plays and the
					// time is stamped. A positive value keeps the overlay for 15000 ms. -1 means
					// expired or dismissed, and the flag is never raised again for this entry.
					if (m_CCTV.FirstAppearTime == 0) {
						PlayWarnSound();
				       	m_nEventFlag |= 0x10000;
				       	m_CCTV.FirstAppearTime = System.currentTimeMillis();
				    } else if (m_CCTV.FirstAppearTime > 0) {
				    	if( System.currentTimeMillis() - m_CCTV.FirstAppearTime <= 15000 ){
							m_nEventFlag |= 0x10000;
				    	} else {
				    		m_CCTV.FirstAppearTime = -1;
				    	}
				    }
        		}
        		
        		if((m_nEventFlag & 0x10000) != 0) {
        			Bitmap bmp;
        			if (CCTVBmpIdx >= 0)
        				bmp = m_CCTV.MotionCCTV[CCTVBmpIdx];
        			else
        				bmp = m_CCTV.StillImage;
                    int SrcW = bmp.getWidth();
                    int SrcH = bmp.getHeight();
                    int DestW = NaviEngine.mBufferWidth;
                    // Available height lies between the facilities strip and the top panel. Screen
                    // size 2 measures the panel by the next-road turn background, the others by
                    // the speed-camera y.
                    int DestH = m_nScreenSize == 2 ? NaviEngine.mBufferHeight - (m_nFacilitiesY + m_bmNextRoadTurnBg.getHeight()) : NaviEngine.mBufferHeight - (m_nFacilitiesY + m_ptSpeedCamera.y);
                    // Aspect-preserving fit, where the larger ratio decides. For example, src
                    // 320x240 into 480x300 gives x=0.667 and y=0.8, so DestW=400 and DestH stays
                    // 300.
                    float xRatio = (float) SrcW / DestW;
                    float yRatio = (float) SrcH / DestH;
                    if (xRatio > yRatio) {
                        DestH = (int) (SrcH / xRatio);
                    } else {
                        DestW = (int) (SrcW / yRatio);
                    }
                    // The CCTV rect is anchored bottom-left, directly above the facilities strip.
                    m_rcCCTV.left = 0;
                    m_rcCCTV.right = m_rcCCTV.left + DestW;
                    m_rcCCTV.bottom = NaviEngine.mBufferHeight - m_nFacilitiesY;
                    m_rcCCTV.top = m_rcCCTV.bottom - DestH;

                    // Metrics types 9 and 10 shrink both sides to 3/4, keeping the bottom edge.
                    if(NaviKingUtils.Screen.GetScreenMetricsType() == 9||
                    	NaviKingUtils.Screen.GetScreenMetricsType() == 10 ){
                    	m_rcCCTV.right = m_rcCCTV.left + DestW*3/4;
                        m_rcCCTV.top = m_rcCCTV.bottom - DestH*3/4;
                    }
        		}
           }
        }

       if((m_nEventFlag & 0x800) != 0) {
    	int SrcW = 0;
        int SrcH = 0;
        if(m_bmVRPic == null) {
          	// The JVP engine is opened and destroyed per load. A handle of 0 or a size of 0 or
          	// less leaves m_bmVRPic null, and so does a decode out of memory. Any of these clears
          	// 0x800 below.
          	String PathJVP = DataDirectoryHelper.GetNaviKingDataPath() + "JView/JVP.Bin";
  			int hJVP = BusNtvEngine.NewJVPEngine(PathJVP);
  			if( 0 != hJVP ) {
	  			int nPhotSize = BusNtvEngine.GetJVPPhotoInfoById(hJVP, m_VRPicID);
	  			if( nPhotSize > 0 ) {
                    try {
	                    byte[] pBuf = BusNtvEngine.ReadJVPPhotoData(hJVP, nPhotSize);
	                    if( null != pBuf )
							m_bmVRPic = BitmapFactory.decodeByteArray(pBuf, 0, pBuf.length);
                    } catch(OutOfMemoryError e){
						e.printStackTrace();
                    }
	  			}
	  			BusNtvEngine.DestroyJVPEngine(hJVP);
            }
        }
        if(m_bmVRPic != null) {
            SrcW = m_bmVRPic.getWidth();
            SrcH = m_bmVRPic.getHeight();
		} else
			m_nEventFlag &= ~0x800;
       if((m_nEventFlag & 0x800) != 0) {
    	   if(m_nVRDist <= 300) {
               int DestW = NaviEngine.mBufferWidth;
               int DestH = m_nScreenSize == 2 ? NaviEngine.mBufferHeight - (m_nFacilitiesY + m_bmNextRoadTurnBg.getHeight()) : NaviEngine.mBufferHeight - (m_nFacilitiesY + m_ptSpeedCamera.y);
               float xRatio = (float) SrcW / DestW;
               float yRatio = (float) SrcH / DestH;
               if (xRatio > yRatio) {
                   DestH = (int) (SrcH / xRatio);
               } else {
                   DestW = (int) (SrcW / yRatio);
               }
               m_rcVRPic.left = 0;
               m_rcVRPic.right = m_rcVRPic.left + DestW;
               m_rcVRPic.bottom = NaviEngine.mBufferHeight - m_nFacilitiesY;
               m_rcVRPic.top = m_rcVRPic.bottom - DestH;
               // The VR picture shrinks only for metrics type 9, not 10.
               if(NaviKingUtils.Screen.GetScreenMetricsType() == 9 )
	           {
	           	m_rcVRPic.right = m_rcVRPic.left + DestW*3/4;
		        m_rcVRPic.top = m_rcVRPic.bottom - DestH*3/4;
		      }
    	   } else if(m_nVRDist <= 500) {
               int DestW, DestH;
               switch(m_nScreenSize) {
	       	   		case 0:
	       	   			DestW = m_FacilitiesInfoLine.getWidth()-3;
	       	       		DestH = m_FacilitiesInfoLine.getHeight()-7;
	       	   			break;
	       	   		case 1:
	       	       		DestW = m_FacilitiesInfoLine.getWidth()-4;
	       	       		DestH = m_FacilitiesInfoLine.getHeight()-10;
	       	       		break;
	       	   		case 3:
	       	   		case 4:
	       	   		case 5:
	       	   			DestW = m_FacilitiesInfoLine.getWidth()-5;
	       	       		DestH = m_FacilitiesInfoLine.getHeight()-10;
	       	       		break;
	       	   		case 6:
	       	   		case 7:
	       	       		DestW = m_FacilitiesInfoLine.getWidth()-8;
	       	       		DestH = m_FacilitiesInfoLine.getHeight()-13;
	       	       		break;
	       	   		case 8:
	       	   		case 9:
                   case 10:
	       	       		DestW = m_FacilitiesInfoLine.getWidth()-8;
	       	       		DestH = m_FacilitiesInfoLine.getHeight()-13;
	       	       		break;
	       	   		default:
	       	       		DestW = m_FacilitiesInfoLine.getWidth()-2;
	       	       		DestH = m_FacilitiesInfoLine.getHeight()-5;
	       	       		break;
		       	}
		       float xRatio = (float) SrcW / DestW;
		       float yRatio = (float) SrcH / DestH;
		       if (xRatio > yRatio) {
		           DestH = (int) (SrcH / xRatio);
		       } else {
		           DestW = (int) (SrcW / yRatio);
		       }
		       m_rcVRPic.left = 0;
		       m_rcVRPic.right = m_rcVRPic.left + getBmpInfo(context, R.drawable.highway_bg_off).x;
		       m_rcVRPic.bottom = NaviEngine.mBufferHeight - m_nFacilitiesY;
		       m_rcVRPic.top = m_rcVRPic.bottom - m_bmVRNameBg.getHeight();
	
               if(NaviKingUtils.Screen.GetScreenMetricsType() == 9) {
            	   m_rcVRPic.right = m_rcVRPic.left + DestW*3/4;
                   m_rcVRPic.top = m_rcVRPic.bottom - DestH*3/4;
               }
    	   }
       }
       }
       	// && binds tighter than ||. The first guide road shows when no CCTV (0x10000), 0x20000 or
       	// VR (0x800) flag is set, or when VR is off and m_nVRDist is past 500.
       	bShowFirstGuideRoad = (m_nEventFlag & 0x10000) == 0 && (m_nEventFlag & 0x20000) == 0 &&
       		(m_nEventFlag & 0x800) == 0 || (m_nEventFlag & 0x800) == 0 && m_nVRDist > 500;

       	if (m_nScreenMode == 1){
       		bShowFirstGuideRoad = true;
		}

       	// An empty second road name hides the guide road, while a null name leaves it unchanged.
       	if (m_pstrNextRoad[1] != null && m_pstrNextRoad[1].length() <= 0)
       		bShowFirstGuideRoad = false;

		// Nothing is drawn until both the off-screen bitmap and the map buffer exist. A DrawInfo
		// exception is caught, so the pass still completes.
		if(m_bmOffScreen != null && MyMapView.bufferAsShort!=null ) {
			Canvas canvas = new Canvas(m_bmOffScreen);
				try {
					DrawInfo(canvas);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
		}		
		} catch(OutOfMemoryError e){
			Log.e("NaviPaint", "NaviKing_AddEvent Out of Memory Error!");
			e.printStackTrace();
		}catch(Exception e){
			Log.e("NaviPaint", "NaviKing_AddEvent Exception" );
			e.printStackTrace();
		}
		// This snapshot is what SetCCTVDetour and SetCCTVIgnore read.
		m_nLastEventFlag = m_nEventFlag;
		smpNaviPic.release();
 	}

	public void SetMapOffset() {
        NaviEngine.SetMapOffset(m_nOffsetValue, -1);
	}
}
