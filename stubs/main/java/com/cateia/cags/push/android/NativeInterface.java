/*
 * Stand-in for the push module (Cateia's push library), which no registry serves: it records the
 * registration and the foreground state, and shows a message that a push intent carries.
 */
package com.cateia.cags.push.android;

import android.app.AlertDialog;
import android.content.Intent;

public class NativeInterface {
	
	/** The intent extra that carries a push message. */
	public static final String EXTRA_MESSAGE = "message";
	
	public static String appId;
	public static String senderId;
	public static boolean foreground;
	
	public static void onCreate(String pushAppId, String pushSenderId) {
		appId = pushAppId;
		senderId = pushSenderId;
		System.out.println("[push] registered app " + appId + " with sender " + senderId);
	}
	
	public static void onResume() {
		foreground = true;
	}
	
	public static void onPause() {
		foreground = false;
	}
	
	public static void onNewIntent(Intent intent) {
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		if (message != null)
			showMessage(message);
	}
	
	public static void showMessage(String message) {
		new AlertDialog.Builder(net.sourceforge.valbero.android.NativeInterface.Activity)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
