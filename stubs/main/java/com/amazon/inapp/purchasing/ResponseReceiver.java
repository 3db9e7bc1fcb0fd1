/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. It answers
 * unpaid: purchases fail, purchase updates hold no receipts.
 */
package com.amazon.inapp.purchasing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each broadcast answer to the registered observer. */
public class ResponseReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		PurchasingManager.deliver(intent.getStringExtra(PurchasingManager.EXTRA_REQUEST_ID));
	}
}
