/*
 * Builds an on-screen numeric keypad in a table layout and forwards key presses to the inherited
 * input handling. The constructor measures the screen, sizes and tiles five key background images,
 * then calls InitButtons, which picks one of four key layouts by orientation and address-word mode
 * and creates one button per key, row by row. SetSupportAddressWord rebuilds the keypad when the
 * mode changes. disableKeys then walks the saved row views and greys out any key whose label
 * appears in the given string.
 */
package com.tortafen.ui.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.ui.newBitmapOption;
import com.tortafen.utility.ImageComposition;
import com.tortafen.utility.NaviKingUtils;
import com.tortafen.widget.CompositeButton;

import java.util.ArrayList;
import java.util.List;

public class NumericInput extends InputMethod {
	/**
	 * Portrait digit layout: 12 keys in 3 columns, giving 4 rows.
	 */
	private final char[] m_keys_p = { '1', '2', '3', 
							  		  '4', '5', '6',
							  		  '7', '8', '9',
							  		  '.', '0', '-' };

	/**
	 * Landscape digit layout: 12 keys in 4 columns, giving 3 rows.
	 */
	private final char[] m_keys_l = { '1', '2', '3', '4',
							  		  '5', '6', '7', '8',
							  		  '.', '9', '0', '-' };

	/**
	 * Portrait address layout: 15 keys in 3 columns, so the last four characters fill the end of
	 * row 4 and all of row 5, and only row 5 gets the address backgrounds.
	 */
	private final char[] m_keys_addr_p = { '1', '2', '3', 
									  	   '4', '5', '6',
									  	   '7', '8', '9',
									  	   '.', '0', '\u4e4b', '\u5df7', '\u5f04', '\u865f' };

	/**
	 * Landscape address layout: 15 keys in 5 columns, so each row's fifth key gets the address
	 * backgrounds.
	 */
	private final char[] m_keys_addr_l = { '1', '2', '3', '4', '\u5df7',
									  	   '5', '6', '7', '8', '\u5f04',
									  	   '.', '9', '0', '\u4e4b', '\u865f' };

	/**
	 * One horizontal row layout per keypad row, replaced on each InitButtons call; disableKeys
	 * reads buttons only through this list.
	 */
	private List<ViewGroup> KeySubViews;
	private int m_ncols;
	private boolean m_bAddressWord;
	private String mDisableKeys;
	private Activity m_activity;
	private Bitmap bmKBNormal;
	private Bitmap bmKBPressed;
	private Bitmap bmKBDisable;
	private Bitmap bmAddrNormal;
	private Bitmap bmAddrPressed;
	private BitmapDrawable drawKBNormal;
	private BitmapDrawable drawKBPressed;
	private BitmapDrawable drawKBDisable;
	private BitmapDrawable drawAddrNormal;
	private BitmapDrawable drawAddrPressed;

	public NumericInput( Activity activity, ViewGroup vg, EditText edittext, int Headerheight, int FooterHeight, int BarHeight ) {
		super(activity, vg, edittext);
		m_activity = activity;
		if( bmKBNormal != null) {
			bmKBNormal.recycle();
			bmKBPressed.recycle();
			bmKBDisable.recycle();
			bmAddrNormal.recycle();
			bmAddrPressed.recycle();
		}
		Point screenPoint = NaviKingUtils.Screen.GetViewSize();
		int Width = screenPoint.x;
		int Height = screenPoint.y;
        if( NaviKing.SDKVersion >= 4 )
        	newBitmapOption.getDecodeBitmapOption();
        else
        	new BitmapFactory.Options();
        // Keys share the height left after the header, footer and bar. Example: 480x800 portrait
        // with 100+100+50 reserved gives 550, so keys are 160 wide and 110 high.
        int KBTotalHeight = Height - Headerheight - FooterHeight - BarHeight;
        int keyWidth, keyHeight;
        if( mOrientation == Configuration.ORIENTATION_PORTRAIT ) {
        	keyWidth = Width / 3;
        	keyHeight = KBTotalHeight / 5;
        }
        else {
        	keyWidth = Width / 5;
        	keyHeight = KBTotalHeight / 3;
        }
        // Each background is tiled to the computed key size, and InitButtons later reads the key
        // size back from the normal bitmap.
        bmKBNormal = ImageComposition.TileMatrixImage( R.drawable.sip_button_normal_off, keyWidth, keyHeight );
        bmKBPressed = ImageComposition.TileMatrixImage( R.drawable.sip_button_normal_on, keyWidth, keyHeight );
        bmKBDisable = ImageComposition.TileMatrixImage( R.drawable.sip_button_normal_disable, keyWidth, keyHeight );
        bmAddrNormal = ImageComposition.TileMatrixImage( R.drawable.sip_button_dark_off, keyWidth, keyHeight );
        bmAddrPressed = ImageComposition.TileMatrixImage( R.drawable.sip_button_normal_on, keyWidth, keyHeight );
		drawKBNormal = new BitmapDrawable( bmKBNormal );
		drawKBPressed = new BitmapDrawable( bmKBPressed );
		drawKBDisable = new BitmapDrawable( bmKBDisable );
		drawAddrNormal = new BitmapDrawable( bmAddrNormal );
		drawAddrPressed = new BitmapDrawable( bmAddrPressed );
        if( NaviKing.SDKVersion >= 4 ) {
        	newBitmapOption.SetBitmapDrawableDensity( drawKBNormal );
        	newBitmapOption.SetBitmapDrawableDensity( drawKBPressed );
        	newBitmapOption.SetBitmapDrawableDensity( drawKBDisable );
        	newBitmapOption.SetBitmapDrawableDensity( drawAddrNormal );
        	newBitmapOption.SetBitmapDrawableDensity( drawAddrPressed );
        }
        // Must run after the drawables exist, because every button uses them as backgrounds.
        InitButtons();
	}

	/**
	 * Clears the table first so repeated calls replace the keypad instead of appending to it.
	 */
	private void InitButtons() {
		TableLayout tablelayout = (TableLayout) m_activity.findViewById( R.id.group_input0_table );
		tablelayout.removeAllViews();
		int		k = 0;
		char[] keys;
		if( mOrientation == Configuration.ORIENTATION_PORTRAIT ) {  // portrait
			m_ncols = 3;
			keys = (m_bAddressWord) ? m_keys_addr_p : m_keys_p;
		}
		else {  // landscape
			if( m_bAddressWord ) {
				m_ncols = 5;
				keys = m_keys_addr_l;
			}
			else {
				m_ncols = 4;
				keys = m_keys_l;
			}
		}
		// Ceiling division; for example, 15 address keys in 3 columns gives (15+2)/3 = 5 rows.
		int nrows = (keys.length + (m_ncols-1)) / m_ncols;
		
		int normalColor 		= m_activity.getResources().getColor( R.color.keyboard_number_normal_color );
		int hightLightColor 	= m_activity.getResources().getColor( R.color.keyboard_number_hightLight_color );
		int disableColor 		= m_activity.getResources().getColor( R.color.keyboard_disable_color );
		
		KeySubViews = new ArrayList<ViewGroup>();
		// set the sub keys' size equal to the background size
		int KeyWidth, KeyHeight;
		// Labels take the tiled bitmap's size so text centres over the whole key.
		KeyWidth = bmKBNormal.getWidth();
		KeyHeight = bmKBNormal.getHeight();
		AbsoluteLayout.LayoutParams all = new AbsoluteLayout.LayoutParams( KeyWidth, KeyHeight, 0, 0 );
		// loop for arranging each sub keys		
		for( int i = 0; i < nrows; i++ ) {
			LinearLayout ll = new LinearLayout( m_activity );
			ll.setOrientation( LinearLayout.HORIZONTAL );
			ll.setGravity( Gravity.CENTER );
			for( int j = 0; j < m_ncols; j++ ) {
				if( k < keys.length ) {
					char chKey = keys[ k++ ];
					CompositeButton btn = new CompositeButton(m_activity);
					if( mOrientation == Configuration.ORIENTATION_PORTRAIT ) {  // portrait
						// Address keys get no disabled background, so disableKeys changes only
						// their label colour, assuming CompositeButton falls back that way.
						if( m_bAddressWord && i == ( nrows-1 ) ) {
							btn.setBackgroundNormal( drawAddrNormal );
							btn.setBackgroundHighlite( drawAddrPressed );
						}
						else {
							btn.setBackgroundNormal( drawKBNormal );	
							btn.setBackgroundHighlite( drawKBPressed );
							btn.setBackgroundDisableDrawable( drawKBDisable );
						}
					}
					else {  // landscape
						// In landscape the address keys sit in the last column rather than the
						// last row.
						if( m_bAddressWord && j == ( m_ncols-1 ) ) {
							btn.setBackgroundNormal( drawAddrNormal );
							btn.setBackgroundHighlite( drawAddrPressed );
						}
						else {
							btn.setBackgroundNormal( drawKBNormal );
							btn.setBackgroundHighlite( drawKBPressed );
							btn.setBackgroundDisableDrawable( drawKBDisable );
						}
					}
					btn.setLabelString( new String( new char[] {chKey} ) );
					btn.setLabelOffsetX( 0 );
					btn.setLabelOffsetY( 0 );
					btn.setLabelColorNormal( normalColor );
					btn.setLabelColorHighlite( hightLightColor );
					btn.setLabelColorDisable( disableColor );
					btn.setLabelSize( m_activity.getResources().getDimensionPixelSize( R.dimen.px_keyboard_number_size ) );
					btn.setLabelCenter(true);
					btn.init( m_activity );
					TextView tv = btn.getLabel();
					tv.setGravity( Gravity.CENTER );
		    		tv.setLayoutParams( all );
		    		btn.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick(View v) {
			                // In address mode, key presses are ignored once the field holds 20
			                // characters.
			                if( !m_bAddressWord || NumericInput.this.mEditText.length() < 20 ) {
			                    CompositeButton btn = (CompositeButton)v;
			                    NumericInput.this.onKeyDown(btn);	                	
			                }
						}
		    		});
		    		ll.addView(btn);
				}
			}
			tablelayout.addView(ll);
			KeySubViews.add( ll );
		}
	}

	/**
	 * Enables every key not named, so passing null re-enables all keys; a key is disabled when its
	 * one-character label occurs anywhere in disableKeys.
	 */
	public void disableKeys( String disableKeys ) {
		for (ViewGroup mSubView : KeySubViews) {
			for( int i = 0; i < mSubView.getChildCount(); i++ ) {
				View btn = mSubView.getChildAt(i);
				if( btn instanceof CompositeButton ) {
					CompositeButton keyBtn = (CompositeButton) btn;
					CharSequence strKey = keyBtn.getLabelString();
					if (strKey != null && disableKeys != null && disableKeys.contains( strKey ) )
						keyBtn.setDisabled( true );
					else
						keyBtn.setDisabled( false );
				}
			}
		}
	}

	// ///////
	// Public interface
	// ///////
	public void SetSupportAddressWord( boolean bAddr ) {
		// Rebuilds only on a real change, since InitButtons discards and recreates every button.
		if( m_bAddressWord != bAddr ) {
			m_bAddressWord = bAddr;
			InitButtons();
		}
	}

	/**
	 * Only stores the string; no keys change until disableKeys is called.
	 */
	public void setDisableKeysString( String disableKeys ) {
		mDisableKeys = disableKeys;
	}

	public String getDisableKeysString() {
		return mDisableKeys;
	}

}
