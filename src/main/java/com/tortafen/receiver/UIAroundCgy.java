/*
 * Shows the top level of the nearby-category picker and returns the chosen "category subcategory"
 * string to its caller. onCreate reads category names from the BIG5 text file Near_Category. It
 * then reads the last 8 bytes of twmap.amf to choose between engine bitmaps and built-in drawables
 * for the icons. Tapping a row starts UIAroundSubcgy with the row position as both the extra and
 * the request code. onActivityResult hands a non-empty "SelCate" reply to ReturnCate, which sets
 * RESULT_OK with "STR_Cate", or RESULT_CANCELED when nothing was chosen.
 */
package com.tortafen.receiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.tortafen.NaviKing;
import com.tortafen.R;
import com.tortafen.jni.KwnEngine;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class UIAroundCgy extends Activity
{
	public static final String TAG = "UIAroundCgy";
	private ListBox mList;
	private ArrayList<ListItem> mArray;
	/**
	 * Parallel to the category names collected in onCreate: entry i is the engine bitmap name for
	 * category i.
	 */
	private ArrayList<String> strMainBmpNameArr;
	private int mSelIndex;
	/**
	 * Filled only by the sub-screen's reply. It stays empty when the user backs out of this screen
	 * directly.
	 */
	private String SelCate = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_around_cgy);
		NaviKing.LoadLibrary(this);
		CompositeButton btnHome = (CompositeButton) findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) findViewById(R.id.btn_back);
		CompositeButton btnSetting = (CompositeButton) findViewById(R.id.btn_settings_lookup);
		btnHome.setVisibility(View.INVISIBLE);
		btnSetting.setVisibility(View.INVISIBLE);

		btnBack.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View arg0)
			{
				ReturnCate();
			}
		});

		mArray = new ArrayList<ListItem>();
		strMainBmpNameArr = new ArrayList<String>();
		ArrayList<String> strArr = new ArrayList<String>();
		try 
		{					
			String fileName = DataDirectoryHelper.GetNaviKingDataPath()+"Near_Category";
			File f = new File(fileName);
			if (f.exists()) 
			{
				InputStream inStream = new FileInputStream(f);
				try
				{
				InputStreamReader read = new InputStreamReader(inStream, "BIG5");
				BufferedReader reader=new BufferedReader(read);
				String line;
				String tmpCategory = "";
				// Each line is split on single spaces. Field 0 is the category number and field 1
				// is the category name.
				while ((line = reader.readLine()) != null) 
				{
					String category[] = line.split(" ");
					// Only consecutive repeats are collapsed, so the file must keep each
					// category's lines together. For example, "1 Food ..." twice and then "2 Gas
					// ..." gives names [Food, Gas] and bitmaps [n1, n2]. A line with fewer than
					// two fields throws, and the outer catch ends the reading but keeps the rows
					// already added.
					if (!category[1].equals(tmpCategory))
					{
						strArr.add(category[1]);
						strMainBmpNameArr.add("n"+category[0]);
						tmpCategory = category[1];
					}
				}
				}
				finally
				{
					inStream.close();
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		String file = DataDirectoryHelper.GetNaviKingDataPath() + "twmap.amf";
		// The last 8 bytes of twmap.amf hold the map version as yyyyMMdd
		try
		{
			FileInputStream fileinputstream = new FileInputStream(file);
			// available() is used as the file length to reach the trailing 8 bytes.
			int numberBytes = fileinputstream.available();
			byte bytearray[] = new byte[8];
			fileinputstream.skip(numberBytes - 8);
			fileinputstream.read(bytearray, 0, 8);
			fileinputstream.close();

			String MapSer = new String(bytearray);
			int Base = 20100527;
			int year = Integer.parseInt(MapSer.substring(0, 4));
			int month = Integer.parseInt(MapSer.substring(4, 6));
			int date = Integer.parseInt(MapSer.substring(6, 8));
			
			// For example, trailing bytes "20110301" give 2011*10000 + 3*100 + 1 = 20110301. That
			// is above 20100527, so engine icons are used. Non-digit bytes throw
			// NumberFormatException and fall back to the drawables.
			int tmpSer = year * 10000 + month * 100 + date;

			// Newer maps take the icons from the engine, older ones use the built-in drawables
			if (tmpSer > Base)
			{				
				for (int i = 0; i < strArr.size(); i++)
        		{
        			ListItem item = new ListItem(strArr.get(i));
        			item.setEngineBmp(KwnEngine.getEngineBmp(strMainBmpNameArr.get(i)));
        			mArray.add(item);
        		}
			}
			else
			{
				setCgydrawable(strArr);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			setCgydrawable(strArr);
		}

		mList = (ListBox) findViewById(R.id.around_cgy);
		mList.initListData(mArray);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id)
			{
				mSelIndex = position;
				Intent intent = new Intent(UIAroundCgy.this, UIAroundSubcgy.class);
				intent.putExtra("mSelIndex", mSelIndex); // 分類選項

				// The request code equals mSelIndex, which onActivityResult checks. Positions are
				// never negative, so they are valid request codes.
				startActivityForResult(intent, mSelIndex);
			}
		});

	}

	// Uses the built-in drawables as category icons
	private void setCgydrawable(ArrayList<String> strArr)
	{
		for (int i = 0; i < strArr.size(); i++)
		{
			ListItem item = new ListItem(strArr.get(i));
			if (i == 0)
			{
				item.setNormalResId(R.drawable.icon_small_around01_off);
				item.setHighlightResId(R.drawable.icon_small_around01_off);
			}
			else if (i == 1)
			{
				item.setNormalResId(R.drawable.icon_small_around02_off);
				item.setHighlightResId(R.drawable.icon_small_around02_off);
			}
			else if (i == 2)
			{
				item.setNormalResId(R.drawable.icon_small_around03_off);
				item.setHighlightResId(R.drawable.icon_small_around03_off);
			}
			else if (i == 3)
			{
				item.setNormalResId(R.drawable.icon_small_around04_off);
				item.setHighlightResId(R.drawable.icon_small_around04_off);
			}
			else if (i == 4)
			{
				item.setNormalResId(R.drawable.icon_small_around05_off);
				item.setHighlightResId(R.drawable.icon_small_around05_off);
			}
			else if (i == 5)
			{
				item.setNormalResId(R.drawable.icon_small_around06_off);
				item.setHighlightResId(R.drawable.icon_small_around06_off);
			}
			else if (i == 6)
			{
				item.setNormalResId(R.drawable.icon_small_around07_off);
				item.setHighlightResId(R.drawable.icon_small_around07_off);
			}
			else if (i == 7)
			{
				item.setNormalResId(R.drawable.icon_small_around08_off);
				item.setHighlightResId(R.drawable.icon_small_around08_off);
			}
			else if (i == 8)
			{
				item.setNormalResId(R.drawable.icon_small_around09_off);
				item.setHighlightResId(R.drawable.icon_small_around09_off);
			}
			else if (i == 9)
			{
				item.setNormalResId(R.drawable.icon_small_around10_off);
				item.setHighlightResId(R.drawable.icon_small_around10_off);
			}			
			else if (i == 10)
			{
				item.setNormalResId(R.drawable.icon_small_around12_off);
				item.setHighlightResId(R.drawable.icon_small_around12_off);
			}
			else if (i == 11)
			{
				item.setNormalResId(R.drawable.icon_small_around13_off);
				item.setHighlightResId(R.drawable.icon_small_around13_off);
			}
			else if (i == 12)
			{
				item.setNormalResId(R.drawable.icon_small_around14_off);
				item.setHighlightResId(R.drawable.icon_small_around14_off);
			}
			else if (i == 13)
			{
				item.setNormalResId(R.drawable.icon_small_around15_off);
				item.setHighlightResId(R.drawable.icon_small_around15_off);
			}
			else if (i == 14)
			{
				item.setNormalResId(R.drawable.icon_small_around16_off);
				item.setHighlightResId(R.drawable.icon_small_around16_off);
			}
			else if (i == 15)
			{
				item.setNormalResId(R.drawable.icon_small_around17_off);
				item.setHighlightResId(R.drawable.icon_small_around17_off);
			}
		
			mArray.add(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked, because the sub-screen always replies RESULT_OK. data is null
		// when that screen ends without ReturnCate.
		if (requestCode == mSelIndex && data != null)
		{
			Bundle extras = data.getExtras();
			SelCate = extras.getString("SelCate");

			if (!SelCate.equals(""))
				ReturnCate();
		}
	}

	private void ReturnCate()
	{
		if (SelCate.equals(""))
			setResult(RESULT_CANCELED);
		else
		{
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("STR_Cate", SelCate);
			i.putExtras(b);
			setResult(RESULT_OK, i);
		}

		finish();
	}
		
	/**
	 * The Back key is always consumed. It runs the on-screen back button's listener only when that
	 * button is shown and enabled.
	 */
	public boolean onKeyPressed(int keyCode, KeyEvent event)
	{
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);

		boolean bDone = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CompositeButton btnBack = (CompositeButton) findViewById(R.id.btn_back);
			if ( btnBack.isShown() && !btnBack.isDisabled() )
			{
				View.OnClickListener ClickListener = btnBack.getOnClickListener();
				
				if (ClickListener != null)
					ClickListener.onClick( btnBack );
			}
				
			bDone = true;
		}

		return bDone;
	}

}
