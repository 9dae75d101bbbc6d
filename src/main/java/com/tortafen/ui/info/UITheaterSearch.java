/*
 * Runs the theater search menu, which has four buttons: home and back switch scenes directly, and
 * the movie button flags the nearby theater list for refresh before showing it. The film button
 * hands three runnables to the internet-connecting controller. Exec fetches movie names from the
 * web service and, unless that call failed, may sync the movie timetable table. postExec reads the
 * result fields Exec stored and opens the film list or shows a failure message, and cancel hides
 * the connecting screen. Because results pass between Exec and postExec only through fields,
 * postExec depends on running after Exec.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.tortafen.R;
import com.tortafen.model.Movie;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.utility.SyncTableManager;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;

import java.util.List;

public class UITheaterSearch extends UIControl {

	private static final String TAG = "UITheaterSearch";
	
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnMovie;
	private CompositeButton mBtnFilm;
	
	/**
	 * Filled in postExec from the parsed movie-name response, then handed to the film list
	 * controller.
	 */
	private List<Movie> mMovieList;
	
	/** Web service response. */
	private int mbWsResult;
	/**
	 * Set only when the movie-name call returns WS_OKAY; otherwise it keeps whatever an earlier
	 * click stored.
	 */
	private String mWsStringResult;
	/** 電影時刻表 Web service response. */
	private int mWsResult2;
	/**
	 * Set only when the timetable call returns WS_OKAY, just before the sync table is updated from
	 * it.
	 */
	private String mWsStringResult2;
	
	@Override
	protected void init() {
		
		Log.v(TAG, " init ");
		
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnMovie = (CompositeButton) view.findViewById(R.id.theater_btn_movie);
		mBtnFilm = (CompositeButton) view.findViewById(R.id.theater_btn_film);
		
		mBtnHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		mBtnBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SceneManager.setUIView(R.layout.info_main);
			}
		});
		
		mBtnMovie.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The target controller is flagged for refresh before its view is shown.
				final UINearbyTheaterList ctrl = (UINearbyTheaterList) 
					SceneManager.getController(R.layout.info_nearby_theater_list);
				ctrl.needRefresh();
				SceneManager.setUIView(R.layout.info_nearby_theater_list);
			}
		});
		
		mBtnFilm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fetched once per click; both postExec and cancel capture this same instance.
				final UIInternetConnecting webConn = (UIInternetConnecting) 
					SceneManager.getController(R.layout.weblocation_internet_connecting);
				
				//call web service
				Runnable Exec = new Runnable() {
					
					@Override
					public void run() {
						GeoBotWSClient client = new GeoBotWSClient();
						// This client is reused for the timetable command below by calling
						// setCommand again.
						WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_MOVIE_NAME);
						cmd.setUKCode("");
						client.setCommand(cmd);
						// Only WS_OKAY carries a usable response string; WS_FAILED skips the
						// timetable check entirely.
						mbWsResult = client.syncStart();

						if (mbWsResult == GeoBotWSClient.WS_OKAY) {
							// web service response 可執行
							mWsStringResult = cmd.getRespString();
						}

						if (mbWsResult != GeoBotWSClient.WS_FAILED) {
							// check update 電影時刻表
							if (SyncTableManager.IsNeedUpdateSyncTable(SyncTableManager.MOVIE_SYNC)) {
								String latestTime = SyncTableManager.GetLatestTime(SyncTableManager.MOVIE_SYNC);
								WebServiceCommand cmd2 = new WebServiceCommand(WebServiceCommand.SYNC_SERVICE);
								cmd2.setDate(latestTime);
								cmd2.setSyncType(1);
								client.setCommand(cmd2);
								// Besides WS_OKAY, WS_EMPTY also stamps the record time without
								// updating the table; any other result leaves the record as it
								// was.
								mWsResult2 = client.syncStart();
								// web service response 可執行
								if (mWsResult2 == GeoBotWSClient.WS_OKAY) {
									mWsStringResult2 = cmd2.getRespString();
									// refresh 電影時刻表
									SyncTableManager.UpdateSyncTable(SyncTableManager.MOVIE_SYNC,
											mWsStringResult2);
								}
								// 電影時刻表 update 完成，紀錄update 時間
								if (mWsResult2 == GeoBotWSClient.WS_OKAY || mWsResult2 == GeoBotWSClient.WS_EMPTY) {
									SyncTableManager.UpdateSyncTableRecord(SyncTableManager.MOVIE_SYNC);
								}
							}
						}
					}
				};
				//on execute done
				Runnable postExec = new Runnable() {			

					@Override
					public void run() {
						// Reads the result that Exec stored in the fields. Only WS_OKAY moves on to
						// the film list; anything else keeps the connecting screen and shows its
						// failure message.
						if (mbWsResult == GeoBotWSClient.WS_OKAY) {
							UIPlayingFilmList1 control = (UIPlayingFilmList1) 
								SceneManager.getController(R.layout.info_playing_film_list1);
							mMovieList = control.parseMovieString(mWsStringResult);
							control.setMovieList(mMovieList);
							control.needRefresh();
							SceneManager.setUIView(R.layout.info_playing_film_list1);
						} else {
							Log.d("GeoBot", "UIPlayingFilmList1 Failed");
							webConn.showConnFailedMsg();
						}
					}
				};
				//on cancel
				Runnable cancel = new Runnable() {
					
					@Override
					public void run() {
						webConn.hide();
					}
				};
				
				// The runnables must be set before start, since start runs what was registered.
				webConn.setRunnables(Exec, postExec, cancel);
				webConn.start();
			}
		});
	}
	
	@Override
	protected void loadSubViews() {
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}	

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

        boolean returnValue;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	CompositeButton btnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			if(btnBack.isShown() && !btnBack.isDisabled())
			{
				OnClickListener ClickListener = btnBack.getOnClickListener();
        		if (ClickListener != null)
        		{
	        	 	ClickListener.onClick(btnBack);
	            } 
			}
			// The key is consumed even when the back button is hidden or disabled, so it never
			// reaches the superclass handler.
			returnValue = true;
        } else {
            returnValue = super.onKeyPressed(keyCode, event);
        }
        return returnValue;
    }	
}
