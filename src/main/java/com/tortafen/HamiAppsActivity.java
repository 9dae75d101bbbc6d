package com.tortafen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.license.StoreConnection;
import app.store.ipc.PurchaseRecord;

import com.tortafen.model.PurchaseData;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.settings.UIPurchaseDetail;
import com.tortafen.utility.HamiPurchaseAgent;
import com.tortafen.utility.PurchaseManager;

import net.emome.hamiapps.sdk.store.Transaction;

/**
 * Buys the item set by SetPurchaseData in the carrier store, and hands the store's answer to the
 * purchase detail scene.
 */
public class HamiAppsActivity extends Activity {

	private static PurchaseData purchaseData;

	public static void SetPurchaseData(PurchaseData data) {
		purchaseData = data;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HamiPurchaseAgent.purcachseItem(this, PurchaseManager.getProductID(purchaseData));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == HamiPurchaseAgent.RESULT_HAMI_PURCHASE_REQUEST) {
			PurchaseRecord record = intent != null && resultCode == RESULT_OK
					? StoreConnection.hasValidLicense(this, intent.getExtras()) : null;
			UIPurchaseDetail detail = (UIPurchaseDetail) SceneManager.getController(R.layout.setting_purchase_detail);
			if (record != null) {
				detail.SetPurchaseResultDone();
			}
			detail.runPurchaseActivityResult(resultCode, record != null ? new Transaction(record) : null);
		}
		finish();
	}
}
