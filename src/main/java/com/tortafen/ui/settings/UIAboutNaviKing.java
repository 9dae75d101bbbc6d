/*
 * Shows the about page and routes its taps to other screens. BaseActivity supplies the hooks: the
 * layout comes from getLayoutId, findViews binds the logo, button and privacy text into fields,
 * and setListeners attaches handlers to them. That order matters, because setListeners
 * dereferences fields that findViews fills. A logo tap opens the non-developer demo only when
 * NaviTypeHelper.isEncodeListed passes. The privacy text opens a web page in an outside viewer.
 * btnOnClickDeclare is never registered in this class; it has the public void (View) shape that a
 * layout onClick attribute needs.
 */
package com.tortafen.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.demo.UIDemoActivity;
import com.tortafen.ui.demo.UiNonDeveloperDemoActivity;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.NaviTypeHelper;

public class UIAboutNaviKing extends BaseActivity {

	ImageView logoView;
	Button useDeclareButton;
	TextView privacyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setMenuResId(0);
	}

	@Override
	protected void onInitExtra(Bundle bundle) {

	}

	@Override
	public String getPageName() {
		return getString(R.string.ga_page_view_about_naviking);
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_about_naviking_detail;
	}
	
	@Override
	public void findViews() {
		// Lets BaseActivity bind its own views before the three fields below are looked up.
		super.findViews();
		
		logoView = (ImageView) findViewById(R.id.naviking_logo);
		useDeclareButton = (Button) findViewById(R.id.useDeclare);
		privacyView = (TextView) findViewById(R.id.privacy);
	}

	@Override
	public void setListeners() {
		logoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the check fails the tap does nothing, so the demo screen can only be
				// reached while the check passes.
				if(!NaviTypeHelper.isEncodeListed(UIAboutNaviKing.this))	return;
				
				openDemo();
			}
		});
		
		privacyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_VIEW throws when no installed app can handle the URI; the catch only
				// prints the trace, so the page stays open with nothing launched.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.navi-portal.example/about/privacy.aspx"));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void openDemo() {
		Intent intent = new Intent(this, UiNonDeveloperDemoActivity.class);
		startActivity(intent);
	}

	public void btnOnClickDeclare(View v) {
		// With debug enabled this button leads to the developer demo instead of the statement
		// page.
		if(DebugHelper.isDebugEnabled())
			startActivity(UIDemoActivity.getDemoIntent(this));
		else {			
			Intent intent = new Intent(this, UIAboutNaviKingDeclare.class);
			startActivity(intent);
		}
		
	}

}
