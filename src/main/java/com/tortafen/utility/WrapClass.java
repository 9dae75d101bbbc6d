package com.tortafen.utility;

import android.app.Activity;
import android.provider.ContactsContract;

/**
 * NewClass (contacts through ContactsContract) under the name the contact list uses.
 * checkCompatibility fails on a system without ContactsContract, where the older contact
 * columns are read instead.
 */
public class WrapClass extends NewClass {

	public WrapClass(Activity act) {
		super(act);
	}

	public static void checkCompatibility() {
		ContactsContract.Contacts.CONTENT_URI.getClass();
	}
}
