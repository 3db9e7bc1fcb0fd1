/*
 * Stand-in for the Fortumo in-app payment library, which no registry serves. It answers unpaid: no
 * non-consumable product is ever reported paid.
 */
package com.fortumo.android;

import android.content.Intent;

/** What the payment screen gives back: its billing status and the product's name. */
public class PaymentResponse {
	
	public static final String EXTRA_BILLING_STATUS = "billing_status";
	public static final int STATUS_FAILED = 3;
	
	private final int m_BillingStatus;
	private final String m_ProductName;
	
	public PaymentResponse(Intent intent) {
		m_BillingStatus = intent.getIntExtra(EXTRA_BILLING_STATUS, STATUS_FAILED);
		m_ProductName = intent.getStringExtra(PaymentRequest.EXTRA_PRODUCT_NAME);
	}
	
	public int getBillingStatus() {
		return m_BillingStatus;
	}
	
	public String getProductName() {
		return m_ProductName;
	}
}
