package net.sourceforge.valbero.android.DialogListener;

import android.content.DialogInterface;

import net.sourceforge.valbero.android.NativeInterface;

/**
 * The class called when a dialog is dismissed with OK.
 */
public class Ok implements DialogInterface.OnClickListener {
	/**
	 * Ignores dialog and id. The native OK callback is queued through GlView rather than called on
	 * the click thread.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Delegate back to native code.
		NativeInterface.AprilActivity.GlView.queueEvent(new Runnable() {
			@Override
			public void run() {
				NativeInterface.onDialogOk();
			}
		});
	}
}
