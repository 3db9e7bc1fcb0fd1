/*
 * Implements the native store interface on top of the Fortumo payment library. Products come from
 * the config's PRODUCTS object, keyed by the package name plus each entry's key. beginPurchase
 * turns one into a payment request and launches the payment activity under a fixed request code.
 * The result comes back through the KDActivity result-listener list this object joins in the
 * constructor, is decoded into a PaymentResponse and is routed by billing status to handlers that
 * report to the context. Two helpers convert between product ids and Fortumo product names, and
 * restore queries each managed product's status off the UI thread.
 */
package com.g5e.nook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fortumo.android.Fortumo;
import com.fortumo.android.PaymentRequest;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;
import com.fortumo.android.a;
import com.fortumo.android.ds;
import com.fortumo.android.dt;
import com.g5e.KDActivity;
import com.g5e.KDNativeStore;
import com.g5e.KDUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KDStore implements KDNativeStore.Provider, KDActivity.OnResultListener {
	static final String TAG = "nook_apps";

	/**
	 * One configured product. name, sID and secret are required, and getString throws
	 * JSONException if any is missing, which aborts the constructor. isManaged defaults to false
	 * and marks a non-consumable that restorePurchases checks.
	 */
	final class Product {
		final String id;
		final String name;
		final String sID;
		final String secret;
		final boolean isManaged;
		Product(String id, final JSONObject details) throws JSONException {
			this.id = id;
			name = details.getString("name");
			sID = details.getString("sID");
			secret = details.getString("secret");
			isManaged = details.has("isManaged") ? details.getBoolean("isManaged") : false;
		}
	}

	private final KDNativeStore.Context context;
	/**
	 * Tags the payment activity launch, so Fortumo_onActivityResult ignores results from other
	 * activities and Fortumo_onDestroy can finish it.
	 */
	private final int REQUEST_CODE = 234567;

	/*
	 * Fortumo in-app based store; products are read from the "PRODUCTS" config section.
	 */
	public KDStore(KDNativeStore.Context context) throws JSONException {
		this.context = context;
		
		final JSONObject config = context.getConfig();
		if (null != config) {
			// When a config is present, PRODUCTS must exist or getJSONObject throws. Example:
			// package "com.example.game" and key ".coins" give sku "com.example.game.coins".
			final JSONObject products = config.getJSONObject("PRODUCTS");
			for(final Iterator<String> it = products.keys(); it.hasNext(); ) {
				final String key = it.next();
				final String sku = context.getActivity().getPackageName() + key;
				m_Products.put(sku, new Product(sku, products.getJSONObject(key)));
			}
		}

		((KDActivity)context.getActivity()).onResultListeners.add(this);
		
		Fortumo.setLoggingEnabled(true);
	}

	/*
	 * from OnResultListener
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
		Fortumo_onActivityResult(requestCode, resultCode, result);
	}

	/*
	 * from KDNativeStore.Provider
	 */
	@Override
	public void destroy() {
		Fortumo_onDestroy();
		((KDActivity)context.getActivity()).onResultListeners.remove(this);
	}

	@Override
	public void beginPurchase(final String productID) {
		// An id not built from PRODUCTS shows an alert and starts no payment.
		final Product p = m_Products.get(productID);
		if (null == p) {
			context.getAlertDialog(context.getString("STORE_PURCHASE_UNABLE")).show();
		} else {
			final PaymentRequestBuilder prb = new PaymentRequestBuilder();
			prb.setService(p.sID, p.secret);
			prb.setDisplayString(p.name);
			prb.setProductName(this.FortumoProductName_FromProductID(productID));
			// Managed products are sent as non-consumable, which is what restorePurchases later
			// queries.
			prb.setConsumable(!p.isManaged);
			this.Fortumo_makePayment(prb.build());
		}
	}

	@Override
	public boolean beginUnlockPurchase(final String productID, final boolean isRestore) {
		boolean handled = false;
		// If the package lookup fails, the package name stays as the fallback, so the suffix
		// checks below test the package name instead of the version name.
		String versionName = this.context.getActivity().getPackageName();
		try {
			versionName = this.context.getActivity().getPackageManager().getPackageInfo(versionName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// ".nook" versions open the store link from metadata named by package plus
		// ".full.STORE_LINK", except during restore, and report handled without calling
		// onEndPurchase. ".nook.full" versions report the product purchased at once.
		if (versionName.endsWith(".nook")) {
			if (!isRestore) {
				final String url = KDUtils.getMetaDataString(this.context.getActivity(), this.context.getActivity().getPackageName() + ".full.STORE_LINK");
				Log.i(TAG, "[store] "+url);
				this.context.getActivity().startActivity(KDUtils.intentForURL(url));
			}
			
			handled = true;
		} else if (versionName.endsWith(".nook.full")) {
			handled = true;
			context.onEndPurchase(null, productID, KDNativeStore.Provider.PurchaseState.PURCHASED);
		}
		return handled;
	}

	@Override
	public void endPurchase(final Object result, final boolean finishTranscation) {
		final PaymentResponse r = (PaymentResponse)result;
		// 3 is the value the result switch routes to Fortumo_onPaymentFailed. The alert shows only
		// when the caller chose not to finish the transaction.
		if ((3 == r.getBillingStatus()) && (!finishTranscation)) {
			context.getAlertDialog(context.getString("STORE_PURCHASE_UNABLE")).show();
		}
	}

	@Override
	public void restorePurchases() {
		if (!m_Products.isEmpty()) {
			// The status check runs on a background thread, and each hit is posted back to the UI
			// thread. The progress dialog spans the whole task. With no products, nothing happens,
			// not even the dialog.
			new AsyncTask<Product, Void, Void>() {

				@Override
				protected Void doInBackground(Product... pp) {
					for(final Product p : pp) {
						if (p.isManaged) {
							// 2 is the value the result switch treats as successful. The Fortumo
							// name is derived from the stored id the same way as for a purchase.
							if (2 == Fortumo.getNonConsumablePaymentStatus(context.getActivity(), p.sID, p.secret, FortumoProductName_FromProductID(p.id))) {
								context.getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										context.onEndPurchase(null, p.id, KDNativeStore.Provider.PurchaseState.PURCHASED);
									}

								});
							}
						}
					}

					return null;
				}

				@Override
				protected void onPreExecute() {
					context.getProgressDialog().show();
				}

				@Override
				protected void onPostExecute(Void result) {
					context.getProgressDialog().dismiss();
				}

			}.execute(m_Products.values().toArray(new Product[m_Products.size()]));
		}
	}

	private String FortumoProductName_FromProductID(final String productID) {
		String prefix = context.getActivity().getPackageName();
		// Example: package "com.example.game" and id "com.example.game.coins.small" give
		// "-coins-small". An id without the prefix only has its dots replaced.
		return (productID.startsWith(prefix) ? productID.substring(prefix.length()) : productID).replace('.', '-');
	}

	private String FortumoProductName_ToProductID(String name) {
		// Reverses the name above: "-coins-small" becomes ".coins.small", then gets the package
		// prefix again, giving "com.example.game.coins.small". The round trip holds when config
		// keys start with a dot and contain no hyphen.
		name = name.replace('-', '.');
		if (name.startsWith(".")) {
			name = context.getActivity().getPackageName() + name;
		}

		return name;
	}

	/**
	 * Although declared below the constructor, this field initializer runs before the constructor
	 * body fills the map.
	 */
	protected final Map<String, Product> m_Products = new HashMap<String, Product>();

	protected final void Fortumo_makePayment(final PaymentRequest paymentRequest) {
		ds.a("Starting payment. Fortumo in-app library " + "v9.0" + " build " + "21");
		// Missing permissions are only logged and do not stop the payment.
		Fortumo_checkPermission(android.Manifest.permission.INTERNET);
		Fortumo_checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE);
		Fortumo_checkPermission(android.Manifest.permission.READ_PHONE_STATE);

		boolean isNook;

		final String brand = Build.BRAND;
		final String mnfct = System.getProperty("ro.nook.manufacturer");
		// A device counts as Nook by its build brand or the ro.nook.manufacturer property. Only
		// other devices are checked for SMS permissions.
		isNook = (brand != null && brand.equalsIgnoreCase("nook"));
		isNook = isNook || (mnfct != null && mnfct.equalsIgnoreCase("nook"));

		if (!isNook){
			Fortumo_checkPermission(android.Manifest.permission.RECEIVE_SMS);
			Fortumo_checkPermission(android.Manifest.permission.SEND_SMS);
		}
		final Intent intent = paymentRequest.toIntent(context.getActivity());
		// The result returns through onActivityResult to Fortumo_onActivityResult.
		context.getActivity().startActivityForResult(intent, REQUEST_CODE);
	}

	private void Fortumo_checkPermission(final String permissionName) {
		if ( PackageManager.PERMISSION_GRANTED != context.getActivity().checkCallingOrSelfPermission(permissionName)) {
			ds.b(String.format("Required permission \"%s\" is NOT granted.", permissionName));
		}
	}

	protected void Fortumo_onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results with another request code, or with no data, are ignored.
		if (requestCode != REQUEST_CODE || intent == null) {
			return;
		}
		try {
			final PaymentResponse r = new PaymentResponse(intent);
			dt.a("Payment result: " + r.getBillingStatus());
			// A canceled activity result reports a cancel whatever the billing status. Pending and
			// alternative-method statuses only log and report nothing to the context.
			if (resultCode == Activity.RESULT_CANCELED) {
				Fortumo_onPaymentCanceled(r);
			} else if (resultCode == Activity.RESULT_OK) {
				switch (r.getBillingStatus()) {
				case 1: // payment pending
					Fortumo_onPaymentPending(r);
					break;
				case 2: // payment successful
					Fortumo_onPaymentSuccess(r);
					break;
				case 3: // payment failed
					Fortumo_onPaymentFailed(r);
					break;
				case 4: // use alternative payment method
					Fortumo_onUseAlternativePaymentMethod(r);
					break;
				}
			}
		} catch (Exception ex) {
			// Any exception while reading the response is logged and swallowed, so no
			// onEndPurchase is sent.
			ds.a(ex);
		}
	}

	protected void Fortumo_onDestroy() {
		a.a();
		// Closes a payment activity that is still open under REQUEST_CODE.
		context.getActivity().finishActivity(REQUEST_CODE);
	}

	protected void Fortumo_onPaymentCanceled(final PaymentResponse r) {
		Log.i(TAG, "[KDStoreImpl] Fortumo_onPaymentCanceled(" + r + ")");
		context.onEndPurchase(null, FortumoProductName_ToProductID(r.getProductName()), KDNativeStore.Provider.PurchaseState.CANCELED);
	}

	protected void Fortumo_onPaymentSuccess(final PaymentResponse r) {
		Log.i(TAG, "[KDStoreImpl] Fortumo_onPaymentSuccess(" + r + ")");
		context.onEndPurchase(r, FortumoProductName_ToProductID(r.getProductName()), KDNativeStore.Provider.PurchaseState.PURCHASED);
	}

	protected void Fortumo_onPaymentFailed(final PaymentResponse r) {
		Log.i(TAG, "[KDStoreImpl] Fortumo_onPaymentFailed(" + r + ")");
		// The response is passed as the result, so endPurchase can read its billing status.
		context.onEndPurchase(r, FortumoProductName_ToProductID(r.getProductName()), KDNativeStore.Provider.PurchaseState.CANCELED);
	}

	protected void Fortumo_onPaymentPending(final PaymentResponse r) {
		Log.i(TAG, "[KDStoreImpl] Fortumo_onPaymentPending(" + r + ")");
	}

	protected void Fortumo_onUseAlternativePaymentMethod(final PaymentResponse r) {
		Log.i(TAG, "[KDStoreImpl] Fortumo_onUseAlternativePaymentMethod(" + r + ")");
	}

}
