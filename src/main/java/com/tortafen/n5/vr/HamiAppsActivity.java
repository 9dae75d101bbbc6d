/*
 * Starts an in-app purchase for the item handed in beforehand through setPurchaseItem. When the
 * purchase result comes back, it checks the license, resets the restore screen and passes the
 * record to it. The item is kept in a static field, so setPurchaseItem must be called before this
 * activity starts.
 */
package com.tortafen.n5.vr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.license.StoreConnection;
import app.store.ipc.PurchaseRecord;

import com.tortafen.voice.HamiAppsPurchaseHelper;
import com.tortafen.n5.ui.vr.UiVoiceRestore;

public class HamiAppsActivity extends Activity {

	private static PurchaseItem purchaseItem;
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			activity = this;
			// The key is looked up for the current navi type. A null item gives an empty key,
			// because getItemKeyForVersion catches the NullPointerException.
			HamiAppsPurchaseHelper.purchaseItem(this,
					PurchaseUtils.getItemKeyForVersion(HamiAppsActivity.this, purchaseItem));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public static void setPurchaseItem(PurchaseItem item) {
		purchaseItem = item;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
									Intent intent) {
		switch (requestCode) {
		case 28835: {
			// Only a successful result that carries an intent is checked; for this request code
			// the activity finishes whatever the result.
			if (intent != null && resultCode == Activity.RESULT_OK) {
				PurchaseRecord purchaseRecord = StoreConnection.hasValidLicense(HamiAppsActivity.this, intent.getExtras());
				UiVoiceRestore.resetState();
				UiVoiceRestore.priceListener(purchaseRecord);
			}
			activity.finish();
			break;
		}
		default:
			// Any other request code only shows the toast and leaves the activity open.
			Toast.makeText(this, "purchased fail", Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
