/*
 * Shows three route variants that the cost screen computed, each as time, cost, distance and
 * routing text. The setters only store strings in static four-slot arrays, and reFreashUI copies
 * them into the text views each time the screen is entered. init must have created the arrays
 * before any setter runs, and setScrollviewTop takes effect only after init has found the scroll
 * view.
 */
package com.tortafen.ui.info;

import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.widget.CompositeButton;

public class UIHighwayCostResult extends UIControl {
	private static final String TAG = "UIHighwayCostResut";
	
	/**
	 * Slots are 0 time, 1 cost, 2 distance and 3 routing list. The arrays are static, so values
	 * outlive a rebuilt controller until they are overwritten.
	 */
	private static String[] mCheaperInfo;
	private static String[] mBestInfo;
	private static String[] mDistInfo;
	
	private CompositeButton mBtnBack;
	private CompositeButton mBtnHome;
	private CompositeButton mBtnInstruction;
	
	private TextView mTvCheaperSpendTime;
	private TextView mTvCheaperSpendCost;
	private TextView mTvCheaperMile;
	private TextView mTvCheaperRoutingList;
	
	private TextView mTvBestSpendTime;
	private TextView mTvBestSpendCost;
	private TextView mTvBestMile;
	private TextView mTvBestRoutingList;
	
	private TextView mTvDistSpendTime;
	private TextView mTvDistSpendCost;
	private TextView mTvDistMile;
	private TextView mTvDistRoutingList;
	
	ScrollView scrollviewText;
	
	@Override
	protected void init() {
		mBtnHome = (CompositeButton) view.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnInstruction = (CompositeButton) view.findViewById(R.id.info_btn_instruction);
		
		mTvCheaperSpendTime = (TextView) view.findViewById(R.id.cheaper_spend_time);
		mTvCheaperSpendCost = (TextView) view.findViewById(R.id.cheaper_spend_cost);
		mTvCheaperMile = (TextView) view.findViewById(R.id.cheaper_mile);
		mTvCheaperRoutingList = (TextView) view.findViewById(R.id.cheaper_routing_list);
		
		mTvBestSpendTime = (TextView) view.findViewById(R.id.best_spend_time);
		mTvBestSpendCost = (TextView) view.findViewById(R.id.best_spend_cost);
		mTvBestMile = (TextView) view.findViewById(R.id.best_mile);
		mTvBestRoutingList = (TextView) view.findViewById(R.id.best_routing_list);
		
		mTvDistSpendTime = (TextView) view.findViewById(R.id.dist_spend_time);
		mTvDistSpendCost = (TextView) view.findViewById(R.id.dist_spend_cost);
		mTvDistMile = (TextView) view.findViewById(R.id.dist_mile);
		mTvDistRoutingList = (TextView) view.findViewById(R.id.dist_routing_list);
		
		scrollviewText = (ScrollView) view.findViewById(R.id.scrollviewText);
	
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.home);
			}
		});
		
		// Back returns to the cost input screen, where the static start and end selections are
		// still set.
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SceneManager.setUIView(R.layout.info_highway_cost_main);
			}
		});
		
		mBtnInstruction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showInstruction();
			}
		});
		
		// Arrays are created only when missing, so running init again keeps the results already
		// stored.
		if(mCheaperInfo == null){
			mCheaperInfo = new String[4];
		}
		
		if(mBestInfo == null){
			mBestInfo = new String[4];
		}
		
		if(mDistInfo == null){
			mDistInfo = new String[4];
		}
	}
	
	/**
	 * Stores values without touching the views; they appear on the next onEnter through
	 * reFreashUI.
	 */
	public void setCheaperInfo(String time, String cost, String mile, String routingList){
		mCheaperInfo[0] = time;
		mCheaperInfo[1] = cost;
		mCheaperInfo[2] = mile;
		mCheaperInfo[3] = routingList;
	}
	
	public void setBestInfo(String time, String cost, String mile, String routingList){
		mBestInfo[0] = time;
		mBestInfo[1] = cost;
		mBestInfo[2] = mile;
		mBestInfo[3] = routingList;
	}
	
	public void setDistInfo(String time, String cost, String mile, String routingList){
		mDistInfo[0] = time;
		mDistInfo[1] = cost;
		mDistInfo[2] = mile;
		mDistInfo[3] = routingList;
	}
	
	/**
	 * Returns the list to its top so a new result is not shown at the scroll position of the
	 * previous one; it does nothing before init has found the scroll view.
	 */
	public void setScrollviewTop(){
		if (scrollviewText != null) {
			// 一定要把Scrollbar上下移動回0
			scrollviewText.scrollTo(0, 0);
			scrollviewText.fullScroll(ScrollView.FOCUS_UP);
		}
	}

	@Override
	protected void loadSubViews() {
		Log.d(TAG, "loadSubViews");
	}

	@Override
	protected void unloadSubViews() {
	}

	@Override
	protected void onEnter() {
		super.onEnter();
		Log.d(TAG, "onEnter");
		
		reFreashUI();
	}

	@Override
	protected void onExit() {
		super.onExit();
		Log.d(TAG, "onExit");
	}
	
	protected void showInstruction() {
		SceneManager.setUIView(R.layout.info_highway_cost_instruction);
	}
	
	/**
	 * After init the arrays are never null, so each branch runs; a slot that was never set passes
	 * null to setText.
	 */
	private void reFreashUI(){
		if(mCheaperInfo != null){
			mTvCheaperSpendTime.setText(mCheaperInfo[0]);
			mTvCheaperSpendCost.setText(mCheaperInfo[1]);
			mTvCheaperMile.setText(mCheaperInfo[2]);
			mTvCheaperRoutingList.setText(mCheaperInfo[3]);
		}
		
		if(mBestInfo != null){
			mTvBestSpendTime.setText(mBestInfo[0]);
			mTvBestSpendCost.setText(mBestInfo[1]);
			mTvBestMile.setText(mBestInfo[2]);
			mTvBestRoutingList.setText(mBestInfo[3]);
		}
		
		if(mDistInfo != null){
			mTvDistSpendTime.setText(mDistInfo[0]);
			mTvDistSpendCost.setText(mDistInfo[1]);
			mTvDistMile.setText(mDistInfo[2]);
			mTvDistRoutingList.setText(mDistInfo[3]);
		}
	}
}
