/*
 * Stand-in for the Fortumo in-app payment library, which no registry serves. It answers unpaid: no
 * non-consumable product is ever reported paid.
 */
package com.fortumo.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PaymentRequest {
	
	public static final String EXTRA_SERVICE_ID = "service_id";
	public static final String EXTRA_SERVICE_SECRET = "service_secret";
	public static final String EXTRA_DISPLAY_STRING = "display_string";
	public static final String EXTRA_PRODUCT_NAME = "product_name";
	public static final String EXTRA_CONSUMABLE = "consumable";
	
	private final Bundle m_Extras;
	
	PaymentRequest(Bundle extras) {
		m_Extras = extras;
	}
	
	/** The payment screen's intent, carrying the request. */
	public Intent toIntent(Context context) {
		return new Intent().setClassName(context, "com.fortumo.android.FortumoActivity").putExtras(m_Extras);
	}
}
