/*
 * Wraps the SDK's Facebook client so native code can log in, log out, open dialogs and upload
 * photos asynchronously. Each operation reports its outcome through a matching static native
 * callback, keyed by the integer handle given at construction. The access token and its expiry are
 * restored from private shared preferences when the object is built, saved again after a
 * successful login, and cleared after logout. When the host activity is a KDActivity, the object
 * registers for activity results so the single sign-on result reaches authorizeCallback; destroy
 * removes that registration and zeroes the handle.
 */
package com.g5e;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;

import org.json.JSONObject;

public class KDNativeFacebook extends Facebook implements KDActivity.OnResultListener {
	
	/**
	 * Name of the private preferences file holding the session, followed by the two keys for the
	 * token and its expiry time.
	 */
	static private final String SESSION_KEY = "facebook-session";
	static private final String SESSION_TOKEN = "access_token";
	static private final String SESSION_EXPIRES = "expires_in";

	protected Activity m_Context;
	/**
	 * Opaque value passed back to every native callback. destroy sets it to 0, so callbacks that
	 * fire after destroy pass 0.
	 */
	protected int m_NativeHandle;

	public KDNativeFacebook(Activity context, int nativeHandle, final String applicationId) {
		super(applicationId);
		
		m_Context = context;
		m_NativeHandle = nativeHandle;
		
		// With no saved session the token is null and the expiry 0, which is what the getString
		// and getLong defaults supply.
		SharedPreferences savedSession = m_Context.getSharedPreferences(SESSION_KEY, Context.MODE_PRIVATE);
		setAccessToken(savedSession.getString(SESSION_TOKEN, null));
		setAccessExpires(savedSession.getLong(SESSION_EXPIRES, 0));

		// Without this registration onActivityResult would never run, and a login finished through
		// the single sign-on activity would not reach the SDK.
		if (m_Context instanceof KDActivity)
			((KDActivity)m_Context).onResultListeners.add(this);
	}
	
	public void destroy() {
		if (m_Context instanceof KDActivity)
			((KDActivity)m_Context).onResultListeners.remove(this);
		
		m_NativeHandle = 0;
	}

	/**
	 * Reported once per loginAsync; only the onComplete path passes true.
	 */
	static native void kdFacebookEndLogin(int nativeHandle, boolean connected);
	
	public void loginAsync(String argsJSON) {
		String permissions[] = {};
		
		// argsJSON is a JSON object such as {"scope":"email,publish_stream"}, which splits into
		// ["email","publish_stream"]. The split does not trim spaces. A parse error is printed and
		// login continues with the empty permission list.
		if (argsJSON != null && argsJSON.length() != 0) {
			try {
				JSONObject args = new JSONObject(argsJSON);
				if (args.has("scope")) {
					String scope = args.getString("scope");
					if (scope != null)
						permissions = TextUtils.split(scope, ",");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// -1 is passed unless manifest meta-data KD_FACEBOOK_SSO_CODE supplies a request code.
		// With -1 the SDK uses dialog-only login.
		int ssoRequestCode = -1;
		
		String ssoCode = KDUtils.getMetaDataString(m_Context, "KD_FACEBOOK_SSO_CODE");
		if (ssoCode != null)
			ssoRequestCode = Integer.parseInt(ssoCode);
		
		authorize(m_Context, permissions, ssoRequestCode, new DialogListener() {
			@Override
			public void onFacebookError(FacebookError e) {
				kdFacebookEndLogin(m_NativeHandle, false);
			}
			
			@Override
			public void onError(DialogError e) {
				kdFacebookEndLogin(m_NativeHandle, false);
			}
			
			@Override
			public void onComplete(Bundle values) {
				// By this point the SDK already holds the new token. commit writes it
				// synchronously, before native code is told, so the next construction restores the
				// session.
				SharedPreferences.Editor editor = m_Context.getSharedPreferences(SESSION_KEY, Context.MODE_PRIVATE).edit();
				editor.putString(SESSION_TOKEN, getAccessToken());
				editor.putLong(SESSION_EXPIRES, getAccessExpires());
				editor.commit();
				
				kdFacebookEndLogin(m_NativeHandle, true);
			}
			
			@Override
			public void onCancel() {
				kdFacebookEndLogin(m_NativeHandle, false);
			}
		});
	}
	
	static native void kdFacebookEndLogout(int nativeHandle, boolean disconnected);
	
	/**
	 * AsyncFacebookRunner runs the logout on a background thread, so these listener methods run
	 * off the UI thread.
	 */
	public void logoutAsync() {
		AsyncFacebookRunner runner = new AsyncFacebookRunner(this);
		runner.logout(m_Context, new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				SharedPreferences.Editor editor = m_Context.getSharedPreferences(SESSION_KEY, Context.MODE_PRIVATE).edit();
				// Clearing removes both the token and the expiry. This happens only on success;
				// every failure path leaves the saved session in place.
				editor.clear();
				editor.commit();
				
				kdFacebookEndLogout(m_NativeHandle, true);
			}
			
			@Override
			public void onIOException(IOException e, Object state) {
				kdFacebookEndLogout(m_NativeHandle, false);
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				kdFacebookEndLogout(m_NativeHandle, false);
			}
			
			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
				kdFacebookEndLogout(m_NativeHandle, false);
			}
			
			@Override
			public void onFacebookError(FacebookError e, Object state) {
				kdFacebookEndLogout(m_NativeHandle, false);
			}
		});
	}

	static native void kdFacebookEndDialog(int nativeHandle, boolean succeeded);
	
	/**
	 * Each top-level JSON member becomes a string entry in the Bundle: {"name":"Hi","count":3}
	 * gives name="Hi" and count="3".
	 */
	public void dialogAsync(String dialog, String argsJSON) {
		Bundle args = new Bundle();
		try {
			JSONObject json = new JSONObject(argsJSON);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				args.putString(key, json.getString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
			kdFacebookEndDialog(m_NativeHandle, false);
			return;
		}
		
		dialog(m_Context, dialog, args, new DialogListener() {
			@Override
			public void onFacebookError(FacebookError e) {
				kdFacebookEndDialog(m_NativeHandle, false);
			}
			
			@Override
			public void onError(DialogError e) {
				kdFacebookEndDialog(m_NativeHandle, false);
			}
			
			@Override
			public void onComplete(Bundle values) {
				kdFacebookEndDialog(m_NativeHandle, true);
			}
			
			@Override
			public void onCancel() {
				kdFacebookEndDialog(m_NativeHandle, false);
			}
		});
	}

	static native void kdFacebookEndUpload(int nativeHandle, boolean succeeded);
	
	/**
	 * data holds width*height ARGB pixels in row-major order. A 2x1 image needs 2 ints.
	 */
	public void uploadPhotoAsync(int[] data, int width, int height, String caption) {
		Bitmap bitmap = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			kdFacebookEndUpload(m_NativeHandle, false);
			return;
		}
		
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 90. If encoding fails, the failure is reported before any
		// request is sent.
		if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output)) {
			kdFacebookEndUpload(m_NativeHandle, false);
			return;
		}

		Bundle args = new Bundle();
		// Posted to me/photos as form parameters: the caption as "message" and the JPEG bytes as
		// "image".
		args.putString("message", caption);
		args.putByteArray("image", output.toByteArray());

		AsyncFacebookRunner runner = new AsyncFacebookRunner(this);
		runner.request("me/photos", args, "POST", new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				kdFacebookEndUpload(m_NativeHandle, true);
			}
			
			@Override
			public void onIOException(IOException e, Object state) {
				kdFacebookEndUpload(m_NativeHandle, false);
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				kdFacebookEndUpload(m_NativeHandle, false);
			}
			
			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
				kdFacebookEndUpload(m_NativeHandle, false);
			}
			
			@Override
			public void onFacebookError(FacebookError e, Object state) {
				kdFacebookEndUpload(m_NativeHandle, false);
			}
		}, null);
		
		// Also save a copy of the photo to the device gallery
		StringBuilder title = new StringBuilder();
		// The gallery title is the activity title, a space, then the current date and time in the
		// device's format. The caption becomes the image description. This runs on the calling
		// thread straight after the upload is queued, whatever the upload's outcome.
		title.append(m_Context.getTitle());
		title.append(' ');
		title.append(DateUtils.formatDateTime(m_Context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
		MediaStore.Images.Media.insertImage(m_Context.getContentResolver(), bitmap, title.toString(), caption);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result the KDActivity dispatches. When authorizeCallback completes a
		// pending login, the DialogListener from loginAsync fires.
		authorizeCallback(requestCode, resultCode, data);
	}
}
