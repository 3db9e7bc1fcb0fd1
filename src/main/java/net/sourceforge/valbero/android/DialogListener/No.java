package net.sourceforge.valbero.android.DialogListener;

import android.content.DialogInterface;

import net.sourceforge.valbero.android.NativeInterface;

/**
 * The class called when a YES/NO dialog is answered NO.
 */
public class No implements DialogInterface.OnClickListener {
	/**
	 * Ignores dialog and id. The native NO callback is queued through GlView rather than called on
	 * the click thread.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Delegate back to native code.
		NativeInterface.AprilActivity.GlView.queueEvent(new Runnable() {
			@Override
			public void run() {
				NativeInterface.onDialogNo();
			}
		});
	}
}
