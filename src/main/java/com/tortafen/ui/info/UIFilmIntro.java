/*
 * Shows one film's intro screen: a title, a second title, a description, a poster and a source
 * logo, or a no-info panel in their place. Another screen pushes the data in through the setters
 * and result codes before switching to this layout. onEnter then copies the stored fields into the
 * views, so it relies on the views that init looks up. Setters called before init only store their
 * value, because each one checks for a null view.
 */
package com.tortafen.ui.info;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.webservice.GeoBotWSClient;
import com.tortafen.widget.CompositeButton;

public class UIFilmIntro extends UIControl {

	private ViewGroup mFilmInfro;
	private ViewGroup mNoFilmInfro;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnBack;
	private TextView mDescription;
	private TextView mFilmInfoLabel;
	private TextView mName;
	private TextView mEngName;
	private ImageView mPoster;
	private ImageView mCompanyImage;
	
	/**
	 * Source code chosen by setCompanyType; onEnter applies it again so the logo always matches
	 * the stored value.
	 */
	private int mCompanyType;
	/**
	 * Web service result codes set by the caller; they keep their last value from one entry to the
	 * next until they are set again.
	 */
	private int mMovieInfoResult;
	private int mMoviePosterResult;
	
	private Bitmap mMoviePoster;
	/**
	 * Filled by setMovieName and setMovieEngName so that onEnter can write them into the views
	 * again; in the WS_EMPTY case the title goes into the header label instead.
	 */
	private String mFilmInfoTitle;
	private String mFilmInfoSubtitle;
	private String mMovieDescription;
	
	/**
	 * Stored and returned; nothing else in this class reads it.
	 */
	private int MovieID = 0;

	
	@Override
	protected void init() {

        mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
        mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);	
        mDescription = (TextView) view.findViewById(R.id.film_info);
        mName = (TextView) view.findViewById(R.id.film_name);
        mEngName = (TextView) view.findViewById(R.id.film_eng_name);
        mPoster = (ImageView) view.findViewById(R.id.img_movie);
        mCompanyImage = (ImageView) view.findViewById(R.id.img_logo);
        mFilmInfoLabel = (TextView) view.findViewById(R.id.filminfo_label_name);
        mFilmInfro = (ViewGroup) view.findViewById(R.id.film_intro);
        mNoFilmInfro = (ViewGroup) view.findViewById(R.id.no_film_intro);
        
        mBtnHome.setOnClickListener(onBtnHome);
        mBtnBack.setOnClickListener(onBtnBack);
	}
	
	@Override
	protected void loadSubViews() {
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
		// WS_OKAY fills the intro panel and WS_EMPTY shows the no-info panel. Any other value
		// leaves the views as the last entry left them.
		if(mMovieInfoResult == GeoBotWSClient.WS_OKAY){
			  mFilmInfoLabel.setText( activity.getResources().getString(R.string.theater_film_info));

			  
			  mFilmInfro.setVisibility(View.VISIBLE);
			  mNoFilmInfro.setVisibility(View.INVISIBLE);
			  setMovieName(mFilmInfoTitle);
			  setMovieEngName(mFilmInfoSubtitle);
			  setCompanyType(mCompanyType);
			  setDescription(mMovieDescription);
			  // The poster is reset to blank first, so a bitmap from an earlier film is not shown
			  // when this film's poster result is not WS_OKAY.
			  setPosterImage((R.drawable.blank));
			  if(mMoviePosterResult == GeoBotWSClient.WS_OKAY){
			  
				  // Shows whatever bitmap setMoviePoster last stored.
				  mPoster.setImageBitmap(mMoviePoster);
			  }
		}else if(mMovieInfoResult == GeoBotWSClient.WS_EMPTY){
			mFilmInfro.setVisibility(View.INVISIBLE);
			mNoFilmInfro.setVisibility(View.VISIBLE);
			mFilmInfoLabel.setText(mFilmInfoTitle);
		}
	}

	
	@Override
	protected void unloadSubViews() {
	}
	
	@Override
	protected void onExit() {
		super.onExit();
	}

	private void setDescription(String description) {
        if (mDescription != null) {
            mDescription.setText(description);
        }
    }
	/**
	 * Stores the title even when the view is not found yet, so a call made before init is replayed
	 * by onEnter.
	 */
	public void setMovieName(String movieName){
		mFilmInfoTitle = movieName;
		 if (mName != null) {
			mName.setText(movieName);
		 }
	}
	public void setMovieEngName(String movieEngName){
		mFilmInfoSubtitle = movieEngName;
		 if (mEngName != null) {
			mEngName.setText(movieEngName);
		 }
	}
	
	private void setPosterImage(int posterIcon) {
        if (mPoster != null) {
            mPoster.setImageResource(posterIcon);
        }
    }
	/**
	 * Only stores the bitmap; it reaches the view in onEnter, and only when the poster result is
	 * WS_OKAY.
	 */
	public void setMoviePoster(Bitmap MoviePoster){
		mMoviePoster = MoviePoster;
	}
	
	/**
	 * Cases 1 and 2 each pick their own logo drawable, while case 3 and every other value show the
	 * blank drawable. For example, setCompanyType(2) stores 2 and shows the second logo, and
	 * setCompanyType(7) stores 7 and shows blank.
	 */
	public void setCompanyType(int companyType) {

		mCompanyType = companyType;
        switch (companyType) {
        case 1:
            setCompanyImage(R.drawable.theater_logo_vieshow);
            break;
        case 2:
            setCompanyImage(R.drawable.theater_logo_miramar);
        	break;
        case 3:
            setCompanyImage(R.drawable.blank);
        	break;
        default:
        	setCompanyImage(R.drawable.blank);
        	break;
        }
    	 
		
    }
    
    private void setCompanyImage(int image) {
        if (mCompanyImage != null) {
            mCompanyImage.setImageResource(image);
        }
    }
	
	public int getMovieID() {
		return MovieID;
	}

	public void setMovieID(int id) {
		MovieID = id;
	}
	
	public void setMovieInfoResult(int result) {
		mMovieInfoResult = result;
	}
	public void setMoviePosterResult(int result) {
		mMoviePosterResult = result;
	}
	
	public void setMovieDescription(String description) {
		mMovieDescription = description;
	}
	
	/**
	 * Goes straight to the home layout instead of stepping back through the previous screens.
	 */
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

	/**
	 * The back key always returns true, so it is consumed even when the back button is hidden or
	 * disabled and nothing runs; every other key goes to the base class.
	 */
	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", this.toString() + ".onKeyPressed(), keyCode = " + keyCode);

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
            if(mBtnBack.isShown() && !mBtnBack.isDisabled()) {
            	View.OnClickListener ClickListener = mBtnBack.getOnClickListener();
            	if( ClickListener != null) {
            		ClickListener.onClick(mBtnBack);
            	}
            }
			return true;
		default:
			return super.onKeyPressed(keyCode, event);
		}

	}

}
