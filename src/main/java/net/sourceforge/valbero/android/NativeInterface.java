package net.sourceforge.valbero.android;

import com.g5e.KDNativeActivity;

/**
 * The engine's entry points for the keyboard and message boxes, and the activity it runs in.
 */
public class NativeInterface {
	
	public static android.app.Activity Activity;
	public static KDNativeActivity AprilActivity;
	
	public static native void onVirtualKeyboardChanged(boolean visible, float ratioOfScreen);
	public static native void onDialogOk();
	public static native void onDialogYes();
	public static native void onDialogNo();
}
