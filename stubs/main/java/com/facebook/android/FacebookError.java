/*
 * Stand-in for Facebook sign-in (com.facebook.android), whose every job ends at Facebook's servers:
 * a sign-in screen started for result, dialogs shown on the device, and requests answered here.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	
	public FacebookError(String message) {
		super(message);
	}
}
