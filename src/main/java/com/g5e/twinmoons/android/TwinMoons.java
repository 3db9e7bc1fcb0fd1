package com.g5e.twinmoons.android;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.g5e.KDNativeActivity;

import net.sourceforge.valbero.android.NativeInterface;

public class TwinMoons extends KDNativeActivity {
	protected static final String pushAppID = "YOUR_PUSH_APP_ID";
	protected static final String senderID = "YOUR_SENDER_ID";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the static reference is already set while the base
		// class initializes.
		NativeInterface.Activity = this;
		super.onCreate(savedInstanceState);
		
		// Add a layout listener so that the activity knows when a keyboard is shown.
		final View decorView = getWindow().getDecorView();
		// Fires on every layout pass with no change check, so native code may receive the same
		// state repeatedly.
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Example: a visible frame 1200 pixels tall on a 1920-pixel root gives 1 -
					// 1200/1920 = 0.375, reported as visible.
					Rect r = new Rect();
					// Visible region of the window.
					decorView.getWindowVisibleDisplayFrame(r);
					// Screen height.
					int screenHeight = decorView.getRootView().getHeight();
					// Screen region obscured by keyboard.
					float keyboardRatioOfScreen = 1.0F - ((float) (r.bottom - r.top) / screenHeight);
					// Determine if keyboard visible or not.
					boolean isKeyboardVisible = keyboardRatioOfScreen > 0.01F;
					// Throws an exception at EXTREMELY early stages of app startup.  Catch it to avoid a crash.
					try {
						// Pass the information to the native code.
						NativeInterface.onVirtualKeyboardChanged(isKeyboardVisible, keyboardRatioOfScreen);
					} catch (UnsatisfiedLinkError ex) {
						// Ignored.
					}
				}
			});
		com.cateia.cags.push.android.NativeInterface.onCreate(pushAppID, senderID);
	}
	
	@Override
	public void onResume() {
		// Each lifecycle hook runs the base class first, then forwards to the push module.
		super.onResume();
		com.cateia.cags.push.android.NativeInterface.onResume();
	}
		
	@Override
	public void onPause() {
		super.onPause();
		com.cateia.cags.push.android.NativeInterface.onPause();
	}
	
	private void showMessage(String message) {
		com.cateia.cags.push.android.NativeInterface.showMessage(message);
	}
	
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Forwarded so intents delivered to the already running activity also reach the push
		// module.
		com.cateia.cags.push.android.NativeInterface.onNewIntent(newIntent);
	}
}
