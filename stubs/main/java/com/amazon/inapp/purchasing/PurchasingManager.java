/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. It answers
 * unpaid: purchases fail, purchase updates hold no receipts.
 */
package com.amazon.inapp.purchasing;

import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

/**
 * Each request gets its own id; its answer is broadcast as the Appstore's are, and reaches the
 * registered observer through ResponseReceiver on the main thread.
 */
public final class PurchasingManager {
	
	static final String NOTIFY = "com.amazon.inapp.purchasing.NOTIFY";
	static final String EXTRA_REQUEST_ID = "requestId";
	
	static BasePurchasingObserver s_Observer;
	static final Map<String, Object> s_Answers = new HashMap<String, Object>();
	
	public static void registerObserver(BasePurchasingObserver observer) {
		s_Observer = observer;
	}
	
	public static String initiateGetUserIdRequest() {
		return answer(UUID.randomUUID().toString(), new GetUserIdResponse());
	}
	
	public static String initiatePurchaseRequest(String sku) {
		String requestId = UUID.randomUUID().toString();
		return answer(requestId, new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null));
	}
	
	public static String initiatePurchaseUpdatesRequest(Offset offset) {
		return answer(UUID.randomUUID().toString(), new PurchaseUpdatesResponse(
			PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, new HashSet<Receipt>(), offset, false));
	}
	
	private static String answer(String requestId, Object response) {
		s_Answers.put(requestId, response);
		s_Observer.m_Context.sendBroadcast(new Intent(NOTIFY).putExtra(EXTRA_REQUEST_ID, requestId));
		return requestId;
	}
	
	static void deliver(String requestId) {
		Object response = s_Answers.remove(requestId);
		if (response instanceof GetUserIdResponse)
			s_Observer.onGetUserIdResponse((GetUserIdResponse)response);
		else if (response instanceof PurchaseResponse)
			s_Observer.onPurchaseResponse((PurchaseResponse)response);
		else if (response instanceof PurchaseUpdatesResponse)
			s_Observer.onPurchaseUpdatesResponse((PurchaseUpdatesResponse)response);
	}
}
