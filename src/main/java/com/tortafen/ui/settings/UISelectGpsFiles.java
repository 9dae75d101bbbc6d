/*
 * Lists the app's log files with a check box on each row, all checked at first, and e-mails the
 * checked ones as attachments to the support address. loadGpsFiles builds the adapter and a
 * parallel checkStates list from the same file array. The row click listener, the adapter's rows
 * and the send loop all index that list by list position. A result for request code 100 closes the
 * screen.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.FeedbackHelper;

import java.io.File;
import java.util.ArrayList;

public class UISelectGpsFiles extends BaseActivity
{
	protected static String TAG = "UISelectGpsFiles";

	Button confirmButton;
	ListView listView;
	GpsFileAdapter adapter;
	File[] gpsFiles;
	ArrayList<Boolean> checkStates;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setMenuResId(0);
		// loadGpsFiles sets gpsFiles to the adapter's own list, because sending indexes it by
		// list position.
    	loadGpsFiles();
	}

	@Override
	public void bindViews() 
	{
		confirmButton = (Button) findViewById(R.id.btn_next);
		listView = (ListView) findViewById(R.id.listview);
	}
	
	@Override
	public String getAnalyticsPageName()
	{
		return getString(R.string.ga_page_view_pref_contact_customer_service);
	}

	@Override
	protected void initExtras(Bundle b) {}

	@Override
	public int getLayoutResId() 
	{
		return R.layout.info_gps_log_files;
	}
	
	@Override
	public void setListeners()
	{
		confirmButton.setOnClickListener(sendClickListener);
	}
	
	// Sends the checked log files as e-mail attachments
	View.OnClickListener sendClickListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(View v)
		{
			ArrayList<Uri> uriList = new ArrayList<Uri>();
			// listView.getCount equals the file count, which is also the size of checkStates, so
			// index i is valid for all three.
			for(int i = 0, len = listView.getCount() ; i < len ; i++)
			{
	    		if(checkStates.get(i))
	    		{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					{
						uriList.add(FileProvider.getUriForFile(UISelectGpsFiles.this, getPackageName() + ".fileprovider", gpsFiles[i]));
					}
					else
					{
						uriList.add(Uri.fromFile(gpsFiles[i]));
					}
	    		}
			}

        	// Called even when no box is checked, in which case uriList is empty.
        	FeedbackHelper.sendEmailWithAttachments(UISelectGpsFiles.this, 
        											new String[] {getString(R.string.ui_tv_tortafen_e_mail)},
            										FeedbackHelper.buildEmailSubject(UISelectGpsFiles.this),
            										FeedbackHelper.buildSupportInfo(UISelectGpsFiles.this),
            										uriList,
            										true);
		}
	};
	
	void loadGpsFiles()
    {
        File[] list = DataDirectoryHelper.getLogFiles(this);
        gpsFiles = list;
        String[] items = new String[list.length];
        int i = 0;
        for(File file:list)
            items[i++] = file.getName();

        adapter = new GpsFileAdapter(UISelectGpsFiles.this, list);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // One true entry per file, so every file starts selected.
        checkStates = new ArrayList<Boolean>();
        for(i = 0 ; i < list.length ; i++)
        	checkStates.add(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both the row's check box and the stored state are flipped, because rows take
                // their check from checkStates each time they are bound.
                CheckedTextView cb = (CheckedTextView) view.findViewById(R.id.checkbox);
                boolean isChecked = !cb.isChecked();

                cb.setChecked(isChecked);
                checkStates.set(position, isChecked);
            }
        });
    }

	public class GpsFileAdapter extends BaseAdapter 
	{

		private Activity activity;
		private File[] files;
		private LayoutInflater inflater = null;

		public GpsFileAdapter(Activity a, File[] files) 
		{
			activity = a;
			this.files = files;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() 
		{
			return files.length;
		}

		public Object getItem(int position) 
		{
			return files[position];
		}

		public long getItemId(int position) 
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View vi = convertView;
			GpsFileViewHolder holder;
			// A row is inflated and its views cached in a holder only when no recycled view is
			// offered; otherwise the holder is read back from the view's tag.
			if (convertView == null) 
			{
				holder = new GpsFileViewHolder();
				vi = inflater.inflate(R.layout.listview_select_gps_files, null);
				holder.titleView = (TextView) vi.findViewById(R.id.title);
				holder.checkBox = (CheckedTextView) vi.findViewById(R.id.checkbox);
				vi.setTag(holder);
			} 
			else 
				holder = (GpsFileViewHolder) convertView.getTag();

			holder.titleView.setText(files[position].getName());
        	// The check comes from checkStates on every bind, so a reused row does not keep the
        	// check of the file it showed before.
        	holder.checkBox.setChecked(checkStates.get(position));
			return vi;
		}
	}

	static class GpsFileViewHolder 
	{
		public CheckedTextView checkBox;
	    public TextView titleView;
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
        BaseActivity.applyConfigurationChange(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 100 closes the screen; other results are ignored.
		switch(requestCode)
		{
			case 100:
			{
				finish();
				break;
			}
		}
	}
}
