package com.tortafen.model;

import java.util.ArrayList;

/**
 * One row of the reservation list: the stored reservation, its check mark in edit mode and the
 * status text the web service last gave.
 */
public class ReservationListItem {
	private final String orderNumber;
	private final long startTime;
	private final int type;
	public final String title;
	public String status = "";
	private boolean checked;

	public ReservationListItem(String orderNumber, long startTime, int type, String title) {
		this.orderNumber = orderNumber;
		this.startTime = startTime;
		this.type = type;
		this.title = title;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getType() {
		return type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void toggleChecked() {
		checked = !checked;
	}

	public static int countChecked(ArrayList<ReservationListItem> items) {
		int count = 0;
		for (ReservationListItem item : items) {
			if (item.isChecked()) {
				count++;
			}
		}
		return count;
	}
}
