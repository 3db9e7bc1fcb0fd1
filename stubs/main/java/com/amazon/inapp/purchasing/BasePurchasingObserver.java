/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. It answers
 * unpaid: purchases fail, purchase updates hold no receipts.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
	
	final Context m_Context;
	
	public BasePurchasingObserver(Context context) {
		m_Context = context;
	}
	
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
	}
	
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}
	
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
	}
}
