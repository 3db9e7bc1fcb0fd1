/*
 * Stand-in for Facebook sign-in (com.facebook.android), whose every job ends at Facebook's servers:
 * a sign-in screen started for result, dialogs shown on the device, and requests answered here.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
	
	public static final String SIGN_IN = "com.facebook.android.SIGN_IN";
	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";
	
	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}
	
	private final String m_AppId;
	private String m_AccessToken;
	private long m_AccessExpires;
	private int m_AuthActivityCode;
	private DialogListener m_AuthDialogListener;
	
	public Facebook(String appId) {
		m_AppId = appId;
	}
	
	public String getAccessToken() {
		return m_AccessToken;
	}
	
	public void setAccessToken(String token) {
		m_AccessToken = token;
	}
	
	public long getAccessExpires() {
		return m_AccessExpires;
	}
	
	public void setAccessExpires(long time) {
		m_AccessExpires = time;
	}
	
	/** Starts the sign-in screen for result; its answer comes back through authorizeCallback. */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		m_AuthActivityCode = activityCode;
		m_AuthDialogListener = listener;
		// The real SDK signs in through the Facebook app or its web dialog; this stub only starts
		// an activity for its own SIGN_IN action, and only a delivered result answers it.
		activity.startActivityForResult(new Intent(SIGN_IN).putExtra("app_id", m_AppId).putExtra("permissions", permissions), activityCode);
	}
	
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != m_AuthActivityCode || m_AuthDialogListener == null)
			return;
		
		if (resultCode == Activity.RESULT_CANCELED) {
			m_AuthDialogListener.onCancel();
		} else if (data.hasExtra("error")) {
			m_AuthDialogListener.onError(new DialogError(data.getStringExtra("error")));
		} else {
			setAccessToken(data.getStringExtra(TOKEN));
			setAccessExpires(System.currentTimeMillis() + 1000 * data.getLongExtra(EXPIRES, 0));
			m_AuthDialogListener.onComplete(data.getExtras());
		}
	}
	
	/** Shows the dialog for the action with its parameters: OK completes, Cancel cancels. */
	public void dialog(Context context, String action, final Bundle parameters, final DialogListener listener) {
		StringBuilder message = new StringBuilder();
		for (String key : parameters.keySet())
			message.append(key).append(": ").append(parameters.getString(key)).append('\n');
		
		// The real SDK loads Facebook's web dialog; this stub shows a plain alert of the
		// parameters.
		new AlertDialog.Builder(context)
			.setTitle(action)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onComplete(parameters);
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onCancel();
				}
			})
			.show();
	}
}
