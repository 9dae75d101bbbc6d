/*
 * Shows the subcategories of one category chosen in UIAroundCgy and returns the selection.
 * onCreate takes the parent's row position from the "mSelIndex" extra and calls refreshList.
 * refreshList rereads Near_Category, keeps lines whose category number is that position plus one,
 * and rebuilds the list with engine bitmaps. A tap or the back button ends in ReturnCate. It
 * always replies RESULT_OK with "SelCate", which is empty when nothing was picked; the parent
 * treats empty as cancel.
 */
package com.tortafen.receiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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

public class UIAroundSubcgy extends Activity
{
	private ListBox mList;
	private ArrayList<ListItem> mArray;
	private int mSelIndex;
	private String SelCate = "";
	private TextView mTitle;
	private ArrayList<String> strSubArr;
	private ArrayList<String> strBmpNameArr;
	private ArrayList<String> strPOIClassArr;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_around_subcgy); 

		CompositeButton btnHome = (CompositeButton) findViewById(R.id.btn_home);
		CompositeButton btnBack = (CompositeButton) findViewById(R.id.btn_back);
		btnHome.setVisibility(View.INVISIBLE);
		
		mTitle = (TextView) findViewById(R.id.subcgy_title);
		btnBack.setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View arg0)
			{
				ReturnCate();
			}
		} );

		mArray = new ArrayList<ListItem>();
		mList = (ListBox) findViewById(R.id.around_subcgy);
		mList.initListData(mArray);
		mSelIndex = getIntent().getExtras().getInt("mSelIndex");
		refreshList(mSelIndex);

	}

	private void ReturnCate()
	{
		Intent i = new Intent();
		Bundle b = new Bundle();

		// Prefixes the category title, so choosing "Rice" under "Food" returns "Food Rice".
		if ( !SelCate.equals("") )
			SelCate = mTitle.getText()+ " " + SelCate;

		b.putString("SelCate", SelCate);
		i.putExtras(b);
		setResult(RESULT_OK, i);

		finish();
	}

	private void refreshList(int prevSelIdx)
	{
		strSubArr = new ArrayList<String>();
		strBmpNameArr = new ArrayList<String>();
		strPOIClassArr = new ArrayList<String>();
		String categoryTitle = "";
		NaviKing.LoadLibrary(this);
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
				while ((line = reader.readLine()) != null) 
				{
					String category[] = line.split(" ");
					// Parent position 0 matches category number 1. This relies on the parent's
					// distinct categories appearing in file order numbered from 1. A non-numeric
					// field 0 or a short line throws, and the catch ends the reading early.
					if (Integer.parseInt(category[0]) == prevSelIdx + 1)
					{
						// The title comes from the first matching line. It stays empty when
						// nothing matches.
						if (categoryTitle.length() == 0)
							categoryTitle = category[1];
						strSubArr.add(category[3]);
						strBmpNameArr.add(category[2]);
						strPOIClassArr.add(category[4]);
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
		mTitle.setText(categoryTitle);
		if (!mArray.isEmpty() )
			mArray.clear();
		for (int i=0;i<strSubArr.size(); i++)
		{
			ListItem item = new ListItem( strSubArr.get(i) );
			item.setEngineBmp(KwnEngine.getEngineBmp(strBmpNameArr.get(i)));
			mArray.add(item);
		}
		mList.refreshListData(mArray);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id)
			{
				// A row at index equal to the number of subcategories is ignored rather than read
				// past the end of strSubArr.
				if (position!=strSubArr.size())
				{
					mSelIndex = position;
					SelCate = strSubArr.get(mSelIndex);
					ReturnCate();
				}
			}
		});

	}
	
	/**
	 * Same Back handling as the parent screen: the key is always consumed, and the back button's
	 * listener runs only when the button is shown and enabled.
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
