/*
 * Shows a scrolling list of voice-help entries, each a title, body text and icon, plus a button
 * that opens a web FAQ and a "next" button into the voice main screen. readIntentExtras stores the
 * caller code in comeFrom, which initViews reads to decide whether "next" is visible.
 * loadHelpItems turns three parallel resource arrays into one map per entry, and the inner
 * HelpAdapter reads those maps back when it builds each row.
 */
package com.tortafen.n5.ui.vr;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.api.device.DeviceUtils;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class UIVoiceHelp extends BaseActivity {
	
	private ListView listView;	
	private Button nextButton;
	private Button commonProblemButton;
			
	/**
	 * Caller code from the "comefromwherekey" extra; it stays 0 when no extra is read, and 0 keeps
	 * the next button visible.
	 */
	private int comeFrom = 0;
	private String helpUrl = "http://www.navigation-faq.example/products-smart/faq.aspx/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViews()
	{
		this.commonProblemButton = (Button)findViewById(R.id.btn_common_problem);		
		this.nextButton = (Button)findViewById(R.id.btn_next);
		
		// 0: opened from the voice intro
		if(this.comeFrom == 0)
			nextButton.setVisibility(View.VISIBLE);
		else
			nextButton.setVisibility(View.GONE);
		
		
		listView = (ListView)findViewById(R.id.vr_help_listview);
		// The list is built once here and handed to the adapter; later changes to the resources
		// are not reflected until initViews runs again.
		HelpAdapter adapter = new HelpAdapter(loadHelpItems());
		listView.setAdapter(adapter);
	}
	
	@Override
	public void bindListeners()
	{
		nextButton.setOnClickListener(v ->
		{
			BaseVoiceControlActivity.startVoiceMain(this);
		});	
		
		commonProblemButton.setOnClickListener(v ->
        {
        	  AppUtils.openUrl(this, helpUrl);
        });
	}

	
	@Override
	public void readIntentExtras(Bundle extras) 
	{
		// Reads from getIntent() rather than the passed bundle; a missing intent or missing extras
		// leaves comeFrom at its current value.
		if(getIntent() == null)
			return;
		
		if(getIntent().getExtras() == null)
			return;
		
		comeFrom = getIntent().getExtras().getInt("comefromwherekey");
	}
	
	
	
	/**
	 * Builds one map per title, with keys item_title, item_content and item_icon; the icon id is
	 * stored as a decimal string, so the adapter parses it back with Integer.valueOf.
	 */
	public ArrayList<HashMap<String, String>> loadHelpItems()
	{
		ArrayList<HashMap<String, String>> helpItems = new ArrayList<HashMap<String, String>>();
		
		String helpTitles[] = getResources().getStringArray(R.array.vr_help_title);
		String helpContent[] = getResources().getStringArray(R.array.vr_help_content);		
		
		TypedArray imgs = getResources().obtainTypedArray(R.array.vr_help_icon);
		int helpIcon[] = new int[imgs.length()];
		
		// getResourceId returns the default 0 for an entry with no resource, so each slot holds
		// either a real drawable id or 0.
		for(int i=0; i<imgs.length(); i++)
		{
		    int id = imgs.getResourceId(i, 0);
		    if(id != 0)
		    	helpIcon[i] = id;
		    else
		    	helpIcon[i] = 0;
		}
		
		// Must follow the copy loop, because a recycled TypedArray may not be read again.
		imgs.recycle();
		
		
		// The title array sets the count; content and icon arrays are indexed by the same i and
		// must be at least as long, otherwise an ArrayIndexOutOfBoundsException is thrown. For
		// example, with 4 titles and only 3 icons, the fourth pass fails.
		for(int i=0; i<helpTitles.length; i++)
		{
			HashMap<String, String> item = new HashMap<String, String>();
			
			item.put("item_title", helpTitles[i]);			
			item.put("item_content", helpContent[i]);
			item.put("item_icon", String.valueOf(helpIcon[i]));			
			
			helpItems.add(item);
		}
		
		return helpItems;
	}
	
	@Override
	public int getLayoutId()
	{
		return R.layout.vr_help;
	}
	
	
	/**
	 * Adapts the list of maps from loadHelpItems to ListView rows; position doubles as the item
	 * id.
	 */
	class HelpAdapter extends BaseAdapter {
		
		ArrayList<HashMap<String, String>> items;
		LayoutInflater inflater;
		
		public HelpAdapter(ArrayList<HashMap<String, String>> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Create the layout inflater on first use.
			if (inflater == null)
				inflater = DeviceUtils.getLayoutInflater(UIVoiceHelp.this);

			
			// Inflates a fresh row on every call with no parent; convertView is not used.
			LinearLayout itemDiv = (LinearLayout) inflater.inflate(R.layout.vr_help_item, null);
			
			TextView titleView = (TextView) itemDiv.findViewById(R.id.vr_help_title);
			TextView contentView = (TextView) itemDiv.findViewById(R.id.vr_help_content);			
			ImageView imageView = (ImageView) itemDiv.findViewById(R.id.vr_help_icon);
			
			titleView.setText(items.get(position).get("item_title").toString());
			contentView.setText(items.get(position).get("item_content").toString());			
			// Parses the id string stored by loadHelpItems, for example "2131165300" becomes the
			// int passed to setImageResource.
			imageView.setImageResource(Integer.valueOf(items.get(position).get("item_icon")));
			
			return itemDiv;
		}
	}	

}
