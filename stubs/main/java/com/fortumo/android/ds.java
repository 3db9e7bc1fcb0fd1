/*
 * Stand-in for the Fortumo in-app payment library, which no registry serves. It answers unpaid: no
 * non-consumable product is ever reported paid.
 */
package com.fortumo.android;

import android.util.Log;

/** The library's log: messages, errors and warnings. */
public final class ds {
	
	static final String TAG = "Fortumo";
	
	public static void a(String message) {
		if (Fortumo.s_LoggingEnabled)
			Log.i(TAG, message);
	}
	
	public static void a(Throwable t) {
		if (Fortumo.s_LoggingEnabled)
			Log.e(TAG, "Error", t);
	}
	
	public static void b(String message) {
		if (Fortumo.s_LoggingEnabled)
			Log.w(TAG, message);
	}
}
