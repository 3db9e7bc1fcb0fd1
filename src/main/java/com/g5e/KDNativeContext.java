package com.g5e;

import android.app.Activity;

/**
 * What the engine is handed at start: the activity, and the classes it loads by identifier.
 */
public class KDNativeContext {
	
	protected Activity m_Activity;
	
	public KDNativeContext(Activity activity) {
		m_Activity = activity;
	}
	
	/**
	 * Gives com.g5e.<identifier>.<name>; an unknown identifier throws ClassNotFoundException.
	 */
	public Class<?> kdGetStoreClass(String name, String identifier) throws ClassNotFoundException {
		return Class.forName("com.g5e." + identifier + "." + name);
	}
}
