/*
 * Forwards each activity result, after the base Activity's handling, to every listener in the
 * public list, in the order they were added.
 */
package com.g5e;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity that hands every activity result to its registered listeners.
 */
public class KDActivity extends Activity {
	
	public interface OnResultListener {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}
	
	public final List<OnResultListener> onResultListeners = new ArrayList<OnResultListener>();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A listener that adds to or removes from the list inside this loop makes the iterator
		// throw ConcurrentModificationException.
		for (OnResultListener listener : onResultListeners)
			listener.onActivityResult(requestCode, resultCode, data);
	}
}
