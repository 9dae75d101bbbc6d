/*
 * Shows one oil price record passed in the intent under the key oilPriceData. It fills four grade
 * prices, a two-line title and a change text. The title reads as either a next-week forecast or an
 * announced price, with its date. A last-updated time is also shown. bindData runs once from
 * onCreate; it skips any view that was not found, and it skips the whole record when none was
 * passed.
 */
package com.tortafen.ui.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tortafen.model.OilPrice;
import com.tortafen.naviking.std.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.AppUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class UIInfoRealTimeOil extends BaseActivity {
	OilPrice oilPrice;
	TextView titleView1, titleView2, priceView;
	TextView price98View, price95View, price92View, priceDieselView;
	TextView lastUpdateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		bindData(this);
	}

	@Override
	protected void onResume() { 
		super.onResume();
	}

	@Override
	public void initViews() { 
		super.initViews();
		
		titleView1 = (TextView)findViewById(R.id.title_oil_price_01);
		titleView2 = (TextView)findViewById(R.id.title_oil_price_02);
		priceView = (TextView)findViewById(R.id.oil_price);
		
		price98View = (TextView)findViewById(R.id.textview_oil_98);
		price95View = (TextView)findViewById(R.id.textview_oil_95);
		price92View = (TextView)findViewById(R.id.textview_oil_92);
		priceDieselView = (TextView)findViewById(R.id.textview_oil_super_diesel);
		
		lastUpdateView = (TextView)findViewById(R.id.textview_bottom_last_update_time);
	}

	@Override
	public void setListeners() {
	}

	@Override
	public void readExtras(Bundle extras) { 
		
		// Without extras, oilPrice stays null and bindData leaves every view as laid out.
		if(extras!=null)
			oilPrice = extras.getParcelable("oilPriceData"); 
	}

	@Override
	public int getLayoutId() { 
		return R.layout.info_real_time_oil;
	}
	
	public static Intent createIntent(Context context, OilPrice oilPrice) { 
		Intent intent = new Intent(context, UIInfoRealTimeOil.class);
		
		intent.putExtra("oilPriceData", oilPrice);
		
		return intent;
	}
	
	public void bindData(final Context context){
		if(oilPrice != null){
			
			if(price98View!=null)
				price98View.setText(String.valueOf(oilPrice.getRegularPrice()));
			
			if(price95View!=null)
				price95View.setText(String.valueOf(oilPrice.getPremiumPrice()));
			
			if(price92View!=null)
				price92View.setText(String.valueOf(oilPrice.getDieselPrice()));
			
			if(priceDieselView!=null)
				priceDieselView.setText(String.valueOf(oilPrice.getSuperPrice()));
			
			if(titleView1 != null && titleView2 != null) { 
				boolean isForecast = oilPrice.isForecast();
				
				// Forecast and announcement use different title strings; both second lines embed
				// formatDate(true).
				if(isForecast) {
					titleView1.setText(R.string.real_oil_next_week_oil_price_forecast_01);
					titleView2.setText(getString(R.string.real_oil_next_week_oil_price_forecast_02, oilPrice.formatDate(true)));
				}
				else {
					titleView1.setText(R.string.real_oil_announcement_oil_price_01);  
					titleView2.setText(getString(R.string.real_oil_announcement_oil_price_02, oilPrice.formatDate(true)));

				}
			}
			
			if(priceView != null) { 
				String changeText = oilPrice.getChangeText(this); 
				priceView.setText(changeText);
			}
			
			if(lastUpdateView != null) { 
				long updateTimeMillis;
				
				// A flagged record shows when it was fetched instead of its own update time.
				boolean flagged = oilPrice.isFlagged();
				
				if(flagged) {
					updateTimeMillis = oilPrice.getFetchTime();
				}
				else {
					updateTimeMillis = oilPrice.getUpdateTimeMillis();
				}  
				
				// java.sql.Date is a subclass of java.util.Date, so SimpleDateFormat formats it
				// with the AppUtils.dateTimeFormat pattern.
				String formatted = new SimpleDateFormat(AppUtils.dateTimeFormat ).format(new Date(updateTimeMillis));   
				
				lastUpdateView.setText(getString(R.string.real_oil_last_updated, formatted));
			}
		}
	}
}
