/*
 * Drives KDNativeStore with its amzn and nook providers on a Robolectric TwinMoons activity,
 * creating stores on the context the activity's start gave the engine. The local Amazon classes
 * answer through broadcasts and the payment screen through activity results, so each step that
 * waits on either idles the main looper. Engine lines read onEndPurchaseNative, the handle, a
 * response or null, the product id and a status that is 0 for a purchase and 1 for a cancel or
 * failure in these tests.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.fortumo.android.PaymentRequest;
import com.fortumo.android.PaymentResponse;
import com.g5e.twinmoons.android.TwinMoons;

import engine.Engine;

import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KDNativeStoreTest {
	
	static final String UNLOCK = "com.g5e.twinmoons.android.unlock";
	
	TwinMoons activity;
	
	@Before
	public void start() {
		activity = Robolectric.buildActivity(TwinMoons.class).setup().get();
		Engine.received.clear();
	}
	
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** The engine's side: a store made on the context that the start handed to the engine. */
	static KDNativeStore create(int handle, String identifier) {
		// Engine.context is the KDNativeContext the activity's start passed to the engine, so
		// provider classes load by identifier as the engine's would.
		KDNativeStore store = KDNativeStore.create(Engine.context, handle, identifier);
		idle();
		return store;
	}
	
	/** The payment screen's part: answers the last payment request. */
	void answerPayment(int resultCode, int billingStatus) {
		// The answer carries the given result and billing status, and the product name of the
		// request it answers.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, resultCode, new Intent()
			.putExtra(PaymentResponse.EXTRA_BILLING_STATUS, billingStatus)
			.putExtra(PaymentRequest.EXTRA_PRODUCT_NAME, request.getStringExtra(PaymentRequest.EXTRA_PRODUCT_NAME)));
	}
	
	/**
	 * With 1.0.nook an unlock opens the full version's market page; with 1.0.nook.full it counts
	 * as bought.
	 */
	void setVersionName(String versionName) {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = versionName;
	}
	
	@Test
	public void createLoadsTheProviderByIdentifierWithTheManifestConfig() throws Exception {
		// The identifier picks the class com.g5e.<identifier>.KDStore; for gplay, create gives
		// null instead of throwing.
		assertTrue(create(1, "amzn").m_Provider instanceof com.g5e.amzn.KDStore);
		KDNativeStore nook = create(2, "nook");
		assertTrue(nook.m_Provider instanceof com.g5e.nook.KDStore);
		assertTrue(nook.m_Config.getJSONObject("PRODUCTS").getJSONObject(".unlock").getBoolean("isManaged"));
		assertNull(create(3, "gplay"));
	}
	
	@Test
	public void amznPurchaseEndsCanceledByTheUnpaidAppstore() {
		create(4, "amzn").beginPurchase(UNLOCK);
		// Every purchase fails here, and the answer comes as a broadcast, so it reaches the store
		// only when the looper runs.
		idle();
		assertEquals("onEndPurchaseNative 4 CANCELED " + UNLOCK + " 1", Engine.received.poll());
	}
	
	@Test
	public void nookPurchaseEndsWithThePaymentScreensResult() {
		KDNativeStore store = create(5, "nook");
		store.beginPurchase(UNLOCK);
		answerPayment(Activity.RESULT_OK, 2);
		String line = Engine.received.poll();
		// The response prints as its class name and hash code, which change between runs, so only
		// the ends are checked.
		assertTrue(line, line.startsWith("onEndPurchaseNative 5 com.fortumo.android.PaymentResponse@") && line.endsWith(" " + UNLOCK + " 0"));
		
		store.beginPurchase(UNLOCK);
		answerPayment(Activity.RESULT_CANCELED, 3);
		assertEquals("onEndPurchaseNative 5 null " + UNLOCK + " 1", Engine.received.poll());
		
		store.beginPurchase("com.g5e.twinmoons.android.coins");
		assertEquals("Unable to complete your purchase", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(Engine.received.poll());
	}
	
	@Test
	public void nookUnlockOpensTheFullVersionOrIsPurchasedOnIt() {
		KDNativeStore store = create(6, "nook");
		setVersionName("1.0.nook");
		store.beginPurchase(UNLOCK);
		assertEquals(Uri.parse("market://details?id=com.g5e.twinmoons.android.full"), shadowOf(activity).getNextStartedActivity().getData());
		store.restorePurchases();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(store.m_ProgressDialog.isShowing());
		
		setVersionName("1.0.nook.full");
		store.beginPurchase(UNLOCK);
		assertEquals("onEndPurchaseNative 6 null " + UNLOCK + " 0", Engine.received.poll());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
	
	@Test
	public void amznRestoreReportsEachPageOfUpdates() {
		KDNativeStore store = create(7, "amzn");
		com.g5e.amzn.KDStore provider = (com.g5e.amzn.KDStore)store.m_Provider;
		// The progress dialog stays up until the single empty page of updates arrives on the next
		// idle; no receipt means no line.
		store.restorePurchases();
		assertTrue(store.m_ProgressDialog.isShowing());
		idle();
		assertFalse(store.m_ProgressDialog.isShowing());
		assertNull(Engine.received.poll());
		
		// The Appstore's part: a page with a receipt and more to come, then a failed page.
		store.m_ProgressDialog.show();
		// A page with more to come reports its receipt and keeps the dialog up while the next page
		// is asked for; that page, empty and last, hides it.
		provider.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
			Collections.singleton(new Receipt(UNLOCK)), Offset.BEGINNING, true));
		assertEquals("onEndPurchaseNative 7 null " + UNLOCK + " 0", Engine.received.poll());
		assertTrue(store.m_ProgressDialog.isShowing());
		idle();
		assertFalse(store.m_ProgressDialog.isShowing());
		
		provider.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED,
			Collections.<Receipt>emptySet(), Offset.BEGINNING, false));
		// A failed page still sends a line: the double space is its empty product id, and the
		// status is 1.
		assertEquals("onEndPurchaseNative 7 null  1", Engine.received.poll());
	}
	
	@Test
	public void nookRestoreChecksManagedProductsInTheBackground() {
		KDNativeStore store = create(8, "nook");
		// AsyncTask work now runs on the calling thread when executed, so the single idle below
		// finishes the check.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		store.restorePurchases();
		assertTrue(store.m_ProgressDialog.isShowing());
		idle();
		assertFalse(store.m_ProgressDialog.isShowing());
		assertNull(Engine.received.poll());
	}
	
	@Test
	public void nookEndPurchaseShowsUnableForAnUnfinishedFailure() {
		KDNativeStore store = create(9, "nook");
		PaymentResponse failed = new PaymentResponse(new Intent().putExtra(PaymentResponse.EXTRA_BILLING_STATUS, 3));
		// The same failed response shows no alert when the second argument is true, and the unable
		// message when it is false.
		store.endPurchase(failed, true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		store.endPurchase(failed, false);
		assertEquals("Unable to complete your purchase", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
	
	@Test
	public void destroyReleasesTheProvider() {
		KDNativeStore amzn = create(10, "amzn");
		KDNativeStore nook = create(11, "nook");
		ShadowApplication application = shadowOf(activity.getApplication());
		// There is one receiver with both stores made and none after amzn's destroy, so the amzn
		// provider owns it and nook registers none.
		assertEquals(1, application.getRegisteredReceivers().size());
		amzn.destroy();
		assertEquals(0, application.getRegisteredReceivers().size());
		assertNull(amzn.m_Provider);
		assertEquals(0, amzn.m_NativeHandle);
		
		// A payment still open at destroy is answered afterwards, yet the listener list is empty
		// and no line is sent.
		nook.beginPurchase(UNLOCK);
		nook.destroy();
		answerPayment(Activity.RESULT_OK, 2);
		assertTrue(activity.onResultListeners.isEmpty());
		assertNull(Engine.received.poll());
	}
	
	@Test
	public void textsFollowTheDeviceLanguage() {
		Locale device = Locale.getDefault();
		try {
			Locale.setDefault(new Locale("nl"));
			// Robolectric keeps an instrumented class's static initializer as
			// __staticInitializer__; calling it rebuilds Strings for the locale just set.
			ReflectionHelpers.callStaticMethod(KDNativeStore.class, "__staticInitializer__");
			assertEquals("Je aankoop kan niet voltooid worden", KDNativeStore.Strings.get("STORE_PURCHASE_UNABLE"));
			assertEquals("This application is not licensed. Please purchase it from Android Market.", KDNativeStore.Strings.get("LICENSE_DONT_ALLOW"));
			
			Locale.setDefault(Locale.GERMAN);
			ReflectionHelpers.callStaticMethod(KDNativeStore.class, "__staticInitializer__");
			assertEquals("Zugriff auf Market...", create(12, "nook").m_ProviderContext.getString("STORE_PLEASE_WAIT"));
		} finally {
			Locale.setDefault(device);
			// Rebuilding after the locale is put back keeps the device's texts for later tests.
			ReflectionHelpers.callStaticMethod(KDNativeStore.class, "__staticInitializer__");
		}
	}
}
