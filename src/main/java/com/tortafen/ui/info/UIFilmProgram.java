/*
 * Lists a film's schedule lines for one screen and opens that film's intro screen on request.
 * Callers set the title, the Movie, the movie id and the schedule array before entering, and
 * onEnter writes the title and rebuilds the list from that array. getMovieSchedule turns a
 * '|'-separated string into such an array and drops its first segment. The info button fills the
 * intro controller, runs two web requests through the connecting screen, and passes the results on
 * before switching to the intro layout.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.model.Movie;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.weblocation.UIInternetConnecting;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.webservice.WebServiceCommand;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;

public class UIFilmProgram extends UIControl{


	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private CompositeButton mBtnInfo;
	private ListBox mListTheater;
	private TextView mTitle;
	private String[] mMovieSchedule;
	private Movie mMovie;
	private ArrayList<ListItem> mArraySchedule;
	
	/**
	 * Result codes of the info request and the poster request; the Exec runnable writes them and
	 * postExec reads them.
	 */
	private int mbWsResult1;
	private int mbWsResult2;
	/**
	 * Written by Exec only when the poster request returns WS_OKAY, and passed on by postExec only
	 * in that case.
	 */
	private Bitmap mMoviePoster;
	private String mWsStringResult1;
	
	/**
	 * Stored and returned; nothing else in this class reads it.
	 */
	private String UKCode = null;
	private String strTitleName;
	private int MovieID = 0;
	
	@Override
	protected void init() {

        mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);	
        mBtnInfo = (CompositeButton) view.findViewById(R.id.btn_info);
        mTitle = (TextView) view.findViewById(R.id.setting_label_name);
        
        mListTheater = (ListBox) view.findViewById(R.id.film_program_list);
		mListTheater.initListData(new ArrayList<ListItem>());
        
        mBtnHome.setOnClickListener(onBtnHome);
        mBtnBack.setOnClickListener(onBtnBack);
        mBtnInfo.setOnClickListener(onBtnInfo);
	}
	
	@Override
	protected void loadSubViews() {
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		 setTitle(strTitleName);
		 updateMovieList(mMovieSchedule);
	}
	
	@Override
	protected void unloadSubViews() {
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}
	public void setTitle(String title) {
		strTitleName =title;
        if (mTitle != null) {
            mTitle.setText(title);
        }
		
		
    }
	
	public String getUKCode() {
		return UKCode;
	}

	public void setUKCode(String ukcode) {
		UKCode = ukcode;
	}
	
	public int getMovieID() {
		return MovieID;
	}

	public void setMovieID(int id) {
		MovieID = id;
	}
	
	/**
	 * A row whose text contains '/' shows the time icon and any other row hides it. For example,
	 * the array {"12/25", "10:30"} gives one row with the icon and one row without it.
	 */
	private void updateMovieList(String[] schedule) {
        int count= 0;
        mArraySchedule = new ArrayList<ListItem>();
        for( String name : schedule) {
        	boolean bDate = name.contains("/");
           	ListItem item = new ListItem(R.drawable.icon_small_movietime_off, name);
           	if(bDate){
           		item.setHideMainIcon(false);
           	}else{
           		item.setHideMainIcon(true);
           	}
            count++;//全部內容
            mArraySchedule.add(item);
        }
       
		// The whole list is replaced on each entry, not appended to.
		mListTheater.refreshListData(mArraySchedule);
    }
	
	public Movie getMovie() {
        return mMovie;
    }

    public void setMovie(Movie movie) {
        mMovie = movie;
    }

	public void setMovieSchedule(String[] schedule) {
		mMovieSchedule = schedule;
	}

	/**
	 * Builds each segment one character at a time and closes it at every '|'. For example,
	 * "x|10:30|12:00" splits into x, 10:30 and 12:00, and removing index 0 returns {"10:30",
	 * "12:00"}. An empty string returns an empty array, and so does a string with no '|', because
	 * its only segment is removed.
	 */
	public String[] getMovieSchedule(String strschedule) {
		List<String> MovieSchedule = new ArrayList<String>();
		 String tempSchedule = "";
		 for( char reqChar : strschedule.toCharArray() ) {
	            if( reqChar == '|') {
	            	MovieSchedule.add(tempSchedule);
	            	tempSchedule = "";
	            }
	            else{
	            	tempSchedule = tempSchedule + reqChar;
	            }
		 }
		 
		 // add the segment after the last separator
		 if( tempSchedule != "" ) {
			 MovieSchedule.add(tempSchedule);
		 }
		 if( !MovieSchedule.isEmpty() ) {
			 MovieSchedule.remove(0);
		 }
		 String[] mSchedule = new String[MovieSchedule.size()];
		 MovieSchedule.toArray(mSchedule);
		 return mSchedule;
	}
	
	private View.OnClickListener onBtnHome = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private View.OnClickListener onBtnBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			returnToPrevious();
		}
    };
    
    private View.OnClickListener onBtnInfo = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The title, second name and source are set on the intro controller right away; the
			// description, result codes and poster follow later in postExec.
			final UIFilmIntro control = (UIFilmIntro)SceneManager.getController(R.layout.info_film_intro);
			control.setMovieID(MovieID);
			// Takes the label's current text, so the intro title matches what this screen shows.
			control.setMovieName(mTitle.getText().toString());
			// Needs mMovie to have been set by setMovie before the button is pressed.
			control.setMovieEngName(mMovie.engName);
			control.setCompanyType(mMovie.source);
    		
			final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
			// Both requests run in turn on one client, and the poster is fetched even when the
			// description request did not return WS_OKAY. Results are kept in fields so postExec
			// can read them.
			Runnable Exec = new Runnable() {
				@Override
				public void run() {
					
					//--------------WebService-------------------
			    	GeoBotWSClient client = new GeoBotWSClient();
			    	WebServiceCommand command = new WebServiceCommand(WebServiceCommand.GET_MOVIE_INFO);
					command.setMovieID(MovieID);
					client.setCommand(command);
					// syncStart returns the result code that postExec checks afterwards.
					mbWsResult1 = client.syncStart();
					
					if (mbWsResult1 == GeoBotWSClient.WS_OKAY) {
						mWsStringResult1 = command.getRespString();
					}
					
					WebServiceCommand poster_command = new WebServiceCommand(WebServiceCommand.GET_MOVIE_IMAGE);
					poster_command.setMovieID(MovieID);
					client.setCommand(poster_command);
					mbWsResult2 = client.syncStart();
					if (mbWsResult2 == GeoBotWSClient.WS_OKAY) {
						byte[] imageBuffer = poster_command.getRespImage();

				        // The response bytes are Base64 text; they are decoded to raw image bytes
				        // and then into a Bitmap.
				        byte[] imageInDecode = Base64.decode(new String(imageBuffer));
				        mMoviePoster = BitmapFactory.decodeByteArray(imageInDecode, 0, imageInDecode.length);

						
					}
			    	
				}
				
			};	

			Runnable postExec = new Runnable() {
				@Override
				public void run() {
					// WS_OKAY means data, WS_EMPTY no data and WS_FAILED failure. Only WS_OKAY
					// and WS_EMPTY open the intro screen, WS_FAILED shows the connection-failed
					// message, and other values do nothing.
					if (mbWsResult1 == GeoBotWSClient.WS_OKAY) {
						control.setMovieDescription(mWsStringResult1);
						control.setMovieInfoResult(mbWsResult1);
						if (mbWsResult2 == GeoBotWSClient.WS_OKAY) {
							control.setMoviePosterResult(mbWsResult2);
							control.setMoviePoster(mMoviePoster);
						} else {
							// The poster result is always passed on success, so a WS_OKAY left over
							// from an earlier film is overwritten.
							control.setMoviePosterResult(mbWsResult2);
						}
						SceneManager.setUIView(R.layout.info_film_intro);
					}else if(mbWsResult1 == GeoBotWSClient.WS_EMPTY) {
						//無資料
						control.setMovieInfoResult(mbWsResult1);
						
						SceneManager.setUIView(R.layout.info_film_intro);
					}else if(mbWsResult1 == GeoBotWSClient.WS_FAILED){
						//提示無法取得資料
						webConn.showConnFailedMsg();
					}
				}
		    };
		    // Cancelling only hides the connecting screen; no result is passed to the intro
		    // screen.
		    Runnable cancel = new Runnable() {
				@Override
				public void run() {
					webConn.hide();
				}
		    };
			// Hands the request, result and cancel steps to the connecting screen and then starts
			// it.
			webConn.setRunnables(Exec, postExec,cancel);	
			webConn.start();
		}
    };
    
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			
	        // Looks up the back button again by its id instead of using mBtnBack; the key is
	        // consumed whether or not its listener runs.
	        CompositeButton btnBack = (CompositeButton)view.findViewById(R.id.btn_back);
	        if(btnBack.isShown() && !btnBack.isDisabled()) {
	        	View.OnClickListener ClickListener = btnBack.getOnClickListener();
	        	if( ClickListener != null) {
	        		ClickListener.onClick(btnBack);
	        	}
	        }
			return true;
		default:
			return super.onKeyPressed(keyCode, event);
		}

	}
}
