package com.tortafen;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.tortafen.coupon.CouponManager;

/**
 * Shows a downloaded coupon page; the FILENAME extra names it in the coupon cache.
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		String fileName = getIntent().getStringExtra("FILENAME");
		if (fileName != null) {
			String path = CouponManager.GetWebViewCouponCachePath(this, fileName);
			webView.loadUrl(path.startsWith("file://") ? path : "file://" + path);
		}
	}
}
