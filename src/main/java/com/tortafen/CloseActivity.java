package com.tortafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Closes the app: started on a cleared task it finishes at once, so no screen is left; with the
 * shutdown extra the process ends too.
 */
public class CloseActivity extends Activity {
	static final String EXTRA_SHUTDOWN = "shutdown";

	public static Intent createCloseIntent(Context context) {
		Intent intent = new Intent(context, CloseActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}

	public static Intent createShutdownIntent(Context context) {
		return createCloseIntent(context).putExtra(EXTRA_SHUTDOWN, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
		if (getIntent().getBooleanExtra(EXTRA_SHUTDOWN, false)) {
			NaviKing host = NaviKing.getInstance();
			if (host != null) {
				host.setForceKillProcess(true);
				host.finish();
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}
}
