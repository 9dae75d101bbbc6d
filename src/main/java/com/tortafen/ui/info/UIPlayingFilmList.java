/*
 * Lists the movies handed in by setMovieList with an icon per rating, and on a tap fetches that
 * movie's schedule from the web service before opening the film program screen. The list is
 * rebuilt in onEnter only while the needRefresh flag is set, so callers set the movie list and
 * call needRefresh before showing the screen. A tap gives the movie, its id and UKCode to the
 * UIFilmProgram controller, then hands three runnables to the shared connecting screen: Exec makes
 * the synchronous request, postExec applies the schedule or shows a failure, and cancel hides the
 * connecting screen.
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

public class UIPlayingFilmList extends UIControl
{
	private final int IC_Film_0 = R.drawable.icon_small_movie_00;
	private final int IC_Film_1 = R.drawable.icon_small_movie_01;
	private final int IC_Film_2 = R.drawable.icon_small_movie_02;
	private final int IC_Film_3 = R.drawable.icon_small_movie_03;
	private final int IC_Film_4 = R.drawable.icon_small_movie_04;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	/**
	 * Replaced with a fresh list on each updateMovieList call.
	 */
	private ArrayList<ListItem> mArrayTheater;
	private ListBox mListTheater;
	private List<Movie> mMovieList;
	/**
	 * Set true in init so the first onEnter builds the list, and cleared after each rebuild.
	 */
	private boolean needRefresh;
	/**
	 * Written by Exec and read by postExec, together with mWsStringResult, so the request result
	 * passes between the two runnables through these fields.
	 */
	private int mbWsResult;
	private String mWsStringResult;
	private int mSelIndex;
	private TextView tvNoFilm, tvIndexCount;
	/**
	 * Set through setUKCode and passed unchanged both to UIFilmProgram and to the schedule
	 * request.
	 */
	private String UKCode;
	
	public UIPlayingFilmList()
	{
		super();
	}
	
	@Override
	protected void init()
	{
		needRefresh = true;
		tvNoFilm = (TextView) view.findViewById(R.id.label_theater_no_film);
		tvIndexCount = (TextView) view.findViewById(R.id.playing_film_list_index_count);
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
			
		mListTheater = (ListBox) view.findViewById(R.id.playing_film_list_list);
		mListTheater.initListData(new ArrayList<ListItem>());
		
		mListTheater.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
			{
				// The tapped position indexes mMovieList directly, which matches because
				// updateMovieList adds one item per movie in list order.
				mSelIndex = position;
				final Movie movie = mMovieList.get(mSelIndex);
				
				UIFilmProgram control = (UIFilmProgram) SceneManager.getController(R.layout.info_film_program);
				control.setTitle(movie.name);
				control.setUKCode(UKCode);
				control.setMovieID(movie.id);
				control.setMovie(movie);
				
				final UIInternetConnecting webConn = (UIInternetConnecting) SceneManager.getController(R.layout.weblocation_internet_connecting);
				Runnable Exec = new Runnable()
				{
					public void run()
					{
						GeoBotWSClient client = new GeoBotWSClient();
						WebServiceCommand cmd = new WebServiceCommand(WebServiceCommand.GET_MOVIE_TIME_BY_POIMOVIE);					
						cmd.setUKCode(UKCode);
						cmd.setMovieID(movie.id);
						client.setCommand(cmd);				
						// WS_OKAY is the only result treated as success. The response is read only
						// then, and postExec tests the same field.
						mbWsResult = client.syncStart();
						if (mbWsResult == GeoBotWSClient.WS_OKAY)
							mWsStringResult = cmd.getRespString();
					}
				};
				Runnable postExec = new Runnable()
				{
					public void run()
					{
						// mWsStringResult is refreshed only on success, so this guard stops a
						// response left from an earlier tap from being parsed.
						if (mbWsResult == GeoBotWSClient.WS_OKAY)
						{
							UIFilmProgram control = (UIFilmProgram) SceneManager.getController(R.layout.info_film_program);
							control.setMovieSchedule(control.getMovieSchedule(mWsStringResult));
							SceneManager.setUIView(R.layout.info_film_program);
						}
						else
						{
							Log.d("GeoBot", "UIFilmProgram Failed");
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

		// mMovieList must be set by this point, since updateMovieList asks it for an iterator.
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
	
	public void setUKCode(String ubcode)
	{
		UKCode = ubcode;
	}	
	
	/**
	 * Builds one ListItem per movie, tagged with the movie id, then shows either the list and
	 * index count or the no-film label, depending on whether any item was made.
	 */
	private void updateMovieList(List<Movie> movies)
	{
		mArrayTheater = new ArrayList<ListItem>();
		Iterator<Movie> iter = movies.iterator();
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
			returnToPrevious();
		}
	};

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean b = false;
		// Back is always consumed, and fires the back button's listener only while that button is
		// shown and enabled; the button is looked up again here rather than read from mBtnBack.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			b = true;
			CompositeButton btn = (CompositeButton) view.findViewById(R.id.btn_back);
			if (btn.isShown() && (!btn.isDisabled()))
			{
				View.OnClickListener ClickListener = btn.getOnClickListener();
				if (ClickListener != null)
					ClickListener.onClick(btn);
			}
		}
		else
			b = super.onKeyPressed(keyCode, event);
		return b;
	}
}
