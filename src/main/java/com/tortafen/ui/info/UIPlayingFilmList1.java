/*
 * Lists the movies handed in by setMovieList with an icon per rating, and on a tap asks the web
 * service, by movie id, for the codes that the UISelectTheater screen takes through setUbCodes.
 * The list is rebuilt in onEnter only while needRefresh is set, so callers set the movie list and
 * call needRefresh before showing the screen. A tap reads the movie id from the tapped item's tag
 * and gives it, with the movie at the same position, to the UISelectTheater controller. It then
 * hands three runnables to the shared connecting screen: Exec runs the request, postExec splits
 * the response into codes and opens theater selection, and cancel hides the connecting screen.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.Iterator;
import java.util.List;

public class UIPlayingFilmList1 extends UIControl
{
	private final int IC_Film_0 = R.drawable.icon_small_movie_00;
	private final int IC_Film_1 = R.drawable.icon_small_movie_01;
	private final int IC_Film_2 = R.drawable.icon_small_movie_02;
	private final int IC_Film_3 = R.drawable.icon_small_movie_03;
	private final int IC_Film_4 = R.drawable.icon_small_movie_04;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	/**
	 * One list object, created in init and given to the ListBox, then cleared and refilled by each
	 * updateMovieList.
	 */
	private ArrayList<ListItem> mArrayTheater;
	private ListBox mListTheater;
	private List<Movie> mMovieList;
	private boolean needRefresh;
	/**
	 * Written by Exec and read by postExec, together with mWsStringResult, so the request result
	 * passes between the two runnables through these fields.
	 */
	private byte mWsResult;
	private String mWsStringResult;
	private int mSelIndex;
	private TextView tvNoFilm, tvIndexCount;
	
	public UIPlayingFilmList1()
	{
		super();
	}
	
	@Override
	protected void init()
	{
		needRefresh = true;
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		tvNoFilm = (TextView) view.findViewById(R.id.label_theater_no_film);
		tvIndexCount = (TextView) view.findViewById(R.id.playing_film_list1_index_count);
		mArrayTheater = new ArrayList<ListItem>();
		
		mListTheater = (ListBox) view.findViewById(R.id.playing_film_list_list);
		mListTheater.initListData(mArrayTheater);
		
		mListTheater.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
			{
				mSelIndex = position;
				// The id comes from the item's tag, which updateMovieList set to movie.id, while
				// the Movie itself is taken from mMovieList at the same position.
				ListItem item = (ListItem) arg0.getItemAtPosition(position);
				final int movieID = item.getTag();
				UISelectTheater control = (UISelectTheater) SceneManager.getController(R.layout.info_select_theater);
				control.setMovieId(movieID);
				control.setMovie(mMovieList.get(mSelIndex));
				
				final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);				
				Runnable Exec = new Runnable()
				{
					public void run()
					{
						GeoBotWSClient client = new GeoBotWSClient();
						WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_POIID_BY_MOVIEID);					
						cmd.setMovieID(movieID);
						client.setCommand(cmd);				
						mWsResult = client.syncStart();
						// WS_OKAY is the only result treated as success. The response is read and
						// logged only then, and postExec tests the same field.
						if (mWsResult == GeoBotWSClient.WS_OKAY)
						{
							mWsStringResult = cmd.getRespString();
							Log.d("GeoBot", "UISelectTheater RespStr="+mWsStringResult);
						}
					}
				};
				Runnable postExec = new Runnable()
				{
					public void run()
					{
						// mWsStringResult is refreshed only on success, so this guard stops a
						// response left from an earlier tap from being split.
						if (mWsResult == GeoBotWSClient.WS_OKAY)
						{
							UISelectTheater control = (UISelectTheater) SceneManager.getController(R.layout.info_select_theater);
				    		// Each semicolon-separated part becomes one code; for example A;B;C
				    		// gives three codes, and A;B; gives two because split drops trailing
				    		// empty parts.
				    		String[] ubCodes = mWsStringResult.split(";");
				    		control.setUbCodes(ubCodes);
				    		control.needRefresh();
				    		SceneManager.setUIView(R.layout.info_select_theater);
						}
						else
						{
							Log.d("GeoBot", "UISelectTheater Failed");
							webConn.showConnFailedMsg();						
						}
					}
				};
				Runnable cancel = new Runnable()
				{
					public void run()
					{
						webConn.hide();
					}
				};
				webConn.setRunnables(Exec, postExec, cancel);
				webConn.start();				
			}
		});
		
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnBack.setOnClickListener(onBtnBack);		
	}

	@Override
	protected void loadSubViews()
	{
	}

	@Override
	protected void onEnter()
	{
		super.onEnter();

		// needRefresh is set true in init, so the first entry builds the list, and mMovieList must
		// be set before then.
		if (needRefresh)
		{
			updateMovieList(mMovieList);
			needRefresh = false;
		}
	}
	
	@Override
	protected void onExit()
	{
		super.onExit();
	}

	@Override
	protected void unloadSubViews()
	{
	}
	
	public void needRefresh()
	{
		needRefresh = true;
	}
	
	/**
	 * Clears and refills the same list that initListData received, then passes it to
	 * refreshListData; with no movies it shows the no-film label and hides the list and index
	 * count.
	 */
	private void updateMovieList(List<Movie> movieList)
	{
		mArrayTheater.clear();
		Iterator<Movie> iter = movieList.iterator();
		Movie movie;
		String name;
		
		while (iter.hasNext())
		{
			movie = iter.next();
			name = movie.name;
			ListItem item = new ListItem(getRatingIcon(movie.rating), name);
			item.setTag(movie.id);
			mArrayTheater.add(item);
		}
		
		if (mArrayTheater.size() == 0)
		{
			tvNoFilm.setVisibility(View.VISIBLE);
			mListTheater.setVisibility(View.INVISIBLE);
			tvIndexCount.setVisibility(View.INVISIBLE);
		}
		else
		{
			tvNoFilm.setVisibility(View.INVISIBLE);
			mListTheater.setVisibility(View.VISIBLE);
			tvIndexCount.setVisibility(View.VISIBLE);
		}		
		
		mListTheater.refreshListData(mArrayTheater);
	}
	
	/**
	 * Splits on semicolons and keeps only parts containing a comma, each split on commas into a
	 * Movie; for example a,1;x;b,2 yields two movies and drops x, and an empty string yields an
	 * empty list.
	 */
	public List<Movie> parseMovieString(String str)
	{
		List<Movie> list = new ArrayList<Movie>();
		String[] saMovies = str.split(";");
		for (String strRep : saMovies)
		{
			if (strRep.contains(","))
			{
				Movie m = new Movie(strRep.split(","));
				list.add(m);
			}
		}
		return list;
	}
	
	public void setMovieList(List<Movie> movieList)
	{
		mMovieList = movieList;		
	}
	
	/**
	 * Ratings 1 to 4 map to the icon of the same number, 5 maps to IC_Film_0, and any other value
	 * gets the blank drawable; for example rating 5 shows icon 00 and rating 0 shows blank.
	 */
	private int getRatingIcon(int rate)
	{
		int i = R.drawable.blank;
		switch (rate)
		{
			case 1:
				i = IC_Film_1;
				break;
			case 2:
				i = IC_Film_2;
				break;
			case 3:
				i = IC_Film_3;
				break;				
			case 4:
				i = IC_Film_4;
				break;
			case 5:
				i = IC_Film_0;
				break;	
		}
		return i;
	}
	
	private View.OnClickListener onBtnHome = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			SceneManager.setUIView(R.layout.home);
		}
	};
	
	private View.OnClickListener onBtnBack = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Back always goes to the theater search layout rather than to the previous screen.
			SceneManager.setUIView(R.layout.info_theater_search);
		}
	};

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean b = false;
		// Back is always consumed, and fires mBtnBack's listener only while that button is shown
		// and enabled.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			b = true;
			if (mBtnBack.isShown() && (!mBtnBack.isDisabled()))
			{
				View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(mBtnBack);
			}
		}
		else
			b = super.onKeyPressed(keyCode, event);
		return b;
	}
}
