/*
 * Stand-in for the Fortumo in-app payment library, which no registry serves. It answers unpaid: no
 * non-consumable product is ever reported paid.
 */
package com.fortumo.android;

import android.content.Context;

public final class Fortumo {
	
	static boolean s_LoggingEnabled;
	
	public static void setLoggingEnabled(boolean enabled) {
		s_LoggingEnabled = enabled;
	}
	
	/** Billing status of a non-consumable product: 3, failed, as nothing is paid here. */
	public static int getNonConsumablePaymentStatus(Context context, String serviceId, String serviceSecret, String productName) {
		return PaymentResponse.STATUS_FAILED;
	}
}
