/*
 * Screen for checking the voice-recognition data version. init wires three buttons. Back returns
 * to the previous view, Home goes to the home layout, and Check calls checkNewVersion(false, true,
 * false) on the version_update_check controller. Each entry reads the combined VR engine data
 * version and shows it in a toast only in debug mode.
 */
package com.tortafen.ui.vr;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.settings.UIVersionUpdateCheck;
import com.tortafen.utility.DebugHelper;
import com.tortafen.utility.vr.VRUtils;
import com.tortafen.widget.CheckBox;
import com.tortafen.widget.CompositeButton;

public class UIVoiceCheckDownload extends UIControl
{
	private CompositeButton mBtnHome, mBtnBack, mBtnCheck;
	private CheckBox mCheckBox;
	private ImageView mImageView;

	@Override
	protected void init()
	{
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnCheck = (CompositeButton) view.findViewById(R.id.update_btn_check);
		mImageView = (ImageView) view.findViewById(R.id.img_intro);

		View.OnClickListener onBtnBack = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Goes to whichever view SceneManager reports as previous, not to a fixed layout.
				SceneManager.setUIView(SceneManager.getPreviousViewId());

			}
		};

		View.OnClickListener onBtnHome = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SceneManager.setUIView(R.layout.home);

			}
		};

		mBtnBack.setOnClickListener(onBtnBack);
		mBtnHome.setOnClickListener(onBtnHome);
		mBtnCheck.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The update-check controller is fetched from SceneManager, and the check runs
				// without switching to its layout here.
				UIVersionUpdateCheck ctrl = (UIVersionUpdateCheck) SceneManager.getController(R.layout.version_update_check);
				ctrl.checkNewVersion(false, true, false);

			}
		});
	}

	@Override
	protected void onEnter()
	{
		getVersion();
	}

	@Override
	protected void onExit()
	{
	}

	@Override
	protected void loadSubViews()
	{
	}

	@Override
	protected void unloadSubViews()
	{
	}

	private String getVersion()
	{
		// Reads the combined data version for all VR engines from the VR data for this activity.
		String version = VRUtils.GetAllVrEngineDataVersion(activity);

		if (DebugHelper.checkOpen())
		{
			Toast.makeText(activity, "版號     " + version, Toast.LENGTH_LONG).show();
		}

		return version;
	}

}
