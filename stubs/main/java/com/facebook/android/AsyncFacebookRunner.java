/*
 * Stand-in for Facebook sign-in (com.facebook.android), whose every job ends at Facebook's servers:
 * a sign-in screen started for result, dialogs shown on the device, and requests answered here.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/** Runs each call on a thread of its own and answers its listener from there. */
public class AsyncFacebookRunner {
	
	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}
	
	static long s_LastId;
	
	private final Facebook m_Facebook;
	
	public AsyncFacebookRunner(Facebook facebook) {
		m_Facebook = facebook;
	}
	
	public void logout(Context context, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				m_Facebook.setAccessToken(null);
				m_Facebook.setAccessExpires(0);
				listener.onComplete("true", null);
			}
		}.start();
	}
	
	/** Without a token a request fails; with one it is answered with the new object's id. */
	public void request(String graphPath, Bundle parameters, String httpMethod, final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				if (m_Facebook.getAccessToken() == null)
					listener.onFacebookError(new FacebookError("An access token is required"), state);
				else
					listener.onComplete("{\"id\": \"" + nextId() + "\"}", state);
			}
		}.start();
	}
	
	static synchronized long nextId() {
		return ++s_LastId;
	}
}
