/*
 * Drives KDNativeFacebook on a Robolectric TwinMoons activity with the local Facebook classes and
 * checks the lines the engine receives, each carrying the object's handle and whether the call
 * succeeded. Sign-in answers go back through the activity's result path, and dialog clicks need
 * the main looper to run. Calls finished on threads of their own are awaited for up to five
 * seconds.
 */
package com.g5e;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.g5e.twinmoons.android.TwinMoons;

import engine.Engine;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;

@RunWith(RobolectricTestRunner.class)
public class KDNativeFacebookTest {
	
	TwinMoons activity;
	KDNativeFacebook facebook;
	
	@Before
	public void start() {
		activity = Robolectric.buildActivity(TwinMoons.class).setup().get();
		// Emptied after setup, so each test polls only the lines its own calls produce.
		Engine.received.clear();
		// Handle 1 is the number every engine line from this object carries, as in
		// "kdFacebookEndLogin 1 true".
		facebook = new KDNativeFacebook(activity, 1, "APP_ID");
	}
	
	/** The sign-in screen's part: answers the last sign-in. */
	void answerSignIn(int resultCode, Intent result) {
		// Taking the started intent consumes it; receiveResult then calls onActivityResult, which
		// KDActivity forwards to every registered listener.
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(signIn.intent, resultCode, result);
	}
	
	@Test
	public void loginAsksForTheScopeAndSavesTheSession() {
		// The scope string is split at its commas into the permissions extra, and the sign-in is
		// started with request code 7001.
		facebook.loginAsync("{\"scope\": \"email,publish_actions\"}");
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(7001, signIn.requestCode);
		assertArrayEquals(new String[] {"email", "publish_actions"}, signIn.intent.getStringArrayExtra("permissions"));
		// Facebook turns expires_in into an absolute time: now plus 3600 × 1000 ms, one hour
		// ahead.
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "TOKEN").putExtra("expires_in", 3600L));
		assertEquals("kdFacebookEndLogin 1 true", Engine.received.poll());
		
		// A second object on the same activity restores the session the login saved, so its token
		// and expiry match the first one's.
		KDNativeFacebook restored = new KDNativeFacebook(activity, 2, "APP_ID");
		assertEquals("TOKEN", restored.getAccessToken());
		assertEquals(facebook.getAccessExpires(), restored.getAccessExpires());
		restored.destroy();
		
		// A null or an empty options string still starts a sign-in; a cancel and an answer with an
		// error extra both end the login with false.
		facebook.loginAsync(null);
		answerSignIn(Activity.RESULT_CANCELED, new Intent());
		assertEquals("kdFacebookEndLogin 1 false", Engine.received.poll());
		facebook.loginAsync("");
		answerSignIn(Activity.RESULT_OK, new Intent().putExtra("error", "access_denied"));
		assertEquals("kdFacebookEndLogin 1 false", Engine.received.poll());
	}
	
	@Test
	public void savedSessionIsRestoredAndLogoutClearsIt() throws InterruptedException {
		activity.getSharedPreferences("facebook-session", Activity.MODE_PRIVATE).edit().putString("access_token", "TOKEN").putLong("expires_in", 42).commit();
		KDNativeFacebook restored = new KDNativeFacebook(activity, 2, "APP_ID");
		assertEquals("TOKEN", restored.getAccessToken());
		// A saved expiry is read back as is, 42, unlike a sign-in's expires_in, which is converted
		// to a time.
		assertEquals(42, restored.getAccessExpires());
		
		// Logout finishes on a thread of its own, so the line is awaited.
		restored.logoutAsync();
		assertEquals("kdFacebookEndLogout 2 true", Engine.received.poll(5, SECONDS));
		// A new object finds no token, so logout cleared the saved session and not only this
		// object's.
		assertNull(new KDNativeFacebook(activity, 3, "APP_ID").getAccessToken());
	}
	
	@Test
	public void dialogReportsOneAnswerPerRequest() {
		// The JSON parameters reach the alert, which lists each as a key: value line under the
		// action as its title.
		facebook.dialogAsync("feed", "{\"name\": \"Twin Moons\", \"level\": 3}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("feed", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("level: 3"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The alert delivers button clicks through a main-thread message, so the listener and the
		// engine line follow only once the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("kdFacebookEndDialog 1 true", Engine.received.poll());
		
		facebook.dialogAsync("feed", "{}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("kdFacebookEndDialog 1 false", Engine.received.poll());
		
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Text that is not JSON ends the dialog with false at once, with no new alert and exactly
		// one line.
		facebook.dialogAsync("feed", "not JSON");
		assertEquals("kdFacebookEndDialog 1 false", Engine.received.poll());
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(Engine.received.poll());
	}
	
	@Test
	public void uploadNeedsASessionAndSavesAGalleryCopy() throws InterruptedException {
		int[] pixels = new int[4 * 4];
		// Without a token the request fails, so this upload ends false and the one after
		// setAccessToken ends true.
		facebook.uploadPhotoAsync(pixels, 4, 4, "Moonrise");
		assertEquals("kdFacebookEndUpload 1 false", Engine.received.poll(5, SECONDS));
		facebook.setAccessToken("TOKEN");
		facebook.uploadPhotoAsync(pixels, 4, 4, "Moonrise");
		assertEquals("kdFacebookEndUpload 1 true", Engine.received.poll(5, SECONDS));
		
		// Either way a copy goes to the gallery, titled with the activity's title and the date.
		List<InsertStatement> copies = shadowOf(activity.getContentResolver()).getInsertStatements();
		assertEquals(2, copies.size());
		for (InsertStatement copy : copies)
			assertTrue(copy.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("Twin Moons "));
	}
	
	@Test
	public void destroyStopsTheResultForwarding() {
		facebook.loginAsync(null);
		facebook.destroy();
		// The sign-in is answered after destroy; with the list empty, nothing reaches the facebook
		// object and no line is sent.
		answerSignIn(Activity.RESULT_OK, new Intent().putExtra("access_token", "TOKEN"));
		assertTrue(activity.onResultListeners.isEmpty());
		assertNull(Engine.received.poll());
	}
}
