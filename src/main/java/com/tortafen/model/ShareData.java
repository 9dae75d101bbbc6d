package com.tortafen.model;

/**
 * A place to share by SMS: name, phone, address and its coordinates as text.
 */
public class ShareData {

	public String name;
	public String tel;
	public String address;
	public String lat;
	public String lon;
}
