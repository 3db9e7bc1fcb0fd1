/*
 * Connects the native store interface to the Amazon in-app purchasing library. The constructor
 * registers a broadcast receiver and this object as observer, then asks for the user id; that
 * reply starts a full purchase-updates scan from the beginning. A purchase request's id is stored
 * against its product id, so a later response without a receipt can still be matched. Every
 * outcome goes to the shared context through onEndPurchase. Restore scans page through results
 * until the library reports no more, then dismiss the progress dialog.
 */
package com.g5e.amzn;

import android.content.IntentFilter;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.ResponseReceiver;
import com.g5e.KDNativeStore;

import java.util.HashMap;
import java.util.Map;

public class KDStore extends BasePurchasingObserver implements KDNativeStore.Provider {
	static final String TAG = "amazon_appstore";

	private final KDNativeStore.Context context;
	final ResponseReceiver m_ResponseReceiver = new ResponseReceiver();
	/**
	 * Filled by beginPurchase and read in onPurchaseResponse only when a response carries no
	 * receipt.
	 */
	final Map<String, String> m_RequestIdToProductIdMap = new HashMap<String, String>();

	public KDStore(KDNativeStore.Context context) {
		super(context.getActivity());
		this.context = context;
		// The receiver is registered before any request is sent; destroy unregisters it from the
		// same activity.
		this.context.getActivity().registerReceiver(m_ResponseReceiver, new IntentFilter("com.amazon.inapp.purchasing.NOTIFY"));
		PurchasingManager.registerObserver(this);
		PurchasingManager.initiateGetUserIdRequest();
	}
	/*
	 * from KDNativeStore.Provider
	 */
	@Override
	public void destroy() {
		context.getActivity().unregisterReceiver(m_ResponseReceiver);
	}

	@Override
	public void beginPurchase(final String productID) {
		String requestToken = PurchasingManager.initiatePurchaseRequest(productID);
		m_RequestIdToProductIdMap.put(requestToken, productID);
	}

	@Override
	public boolean beginUnlockPurchase(final String productID, final boolean isRestore) {
		boolean handled = false;
		// A package name ending in ".amzn.full" counts as already unlocked: the product is
		// reported purchased with no result object, and true tells the caller nothing else is
		// needed. Any other package returns false and leaves the unlock to the caller.
		if (this.context.getActivity().getPackageName().endsWith(".amzn.full")) {
			handled = true;
			context.onEndPurchase(null, productID, KDNativeStore.Provider.PurchaseState.PURCHASED);
		}

		return handled;
	}

	@Override
	public void endPurchase(final Object result, final boolean finishTranscation) {

	}

	@Override
	public void restorePurchases() {
		context.getProgressDialog().show();
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}

	/*
	 * from BasePurchasingObserver
	 */
	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		KDNativeStore.Provider.PurchaseState purchaseState = KDNativeStore.Provider.PurchaseState.CANCELED;
		switch (purchaseResponse.getPurchaseRequestStatus()) {
		case SUCCESSFUL:
		case ALREADY_ENTITLED:  // an existing entitlement counts as a success
			purchaseState = KDNativeStore.Provider.PurchaseState.PURCHASED;
			break;
		default:  // any other status is treated as canceled
			purchaseState = KDNativeStore.Provider.PurchaseState.CANCELED;
			break;
		}
		String productID;
		if (purchaseResponse.getReceipt() != null) {
			productID = purchaseResponse.getReceipt().getSku();
		} else {
			// no receipt: look the product up by the request id
			productID = m_RequestIdToProductIdMap.get(purchaseResponse.getRequestId());
		}
		if (null != productID) {
			context.onEndPurchase(purchaseState, productID, purchaseState);
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		if (PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL == purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
			for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
				context.onEndPurchase(null, receipt.getSku(), KDNativeStore.Provider.PurchaseState.PURCHASED);
			}
		} else {
			// A failed page is reported once as a cancel with an empty product id.
			context.onEndPurchase(null, "", KDNativeStore.Provider.PurchaseState.CANCELED);
		}

		// Each further page resumes from the offset the previous response returned. The dialog is
		// dismissed only after the last page, and this also happens for the scan started by
		// onGetUserIdResponse, which never showed it.
		if (purchaseUpdatesResponse.isMore()) {
			PurchasingManager.initiatePurchaseUpdatesRequest(purchaseUpdatesResponse.getOffset());
		} else {
			context.getProgressDialog().dismiss();
		}
	}

	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
		// Every user-id reply, whatever its status, starts a scan from the beginning, so existing
		// entitlements are re-reported at startup without a dialog.
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}
}
