/*
 * Stand-in for the Fortumo in-app payment library, which no registry serves. It answers unpaid: no
 * non-consumable product is ever reported paid.
 */
package com.fortumo.android;

import android.os.Bundle;

public class PaymentRequestBuilder {
	
	private final Bundle m_Extras = new Bundle();
	
	public void setService(String serviceId, String serviceSecret) {
		m_Extras.putString(PaymentRequest.EXTRA_SERVICE_ID, serviceId);
		m_Extras.putString(PaymentRequest.EXTRA_SERVICE_SECRET, serviceSecret);
	}
	
	public void setDisplayString(String displayString) {
		m_Extras.putString(PaymentRequest.EXTRA_DISPLAY_STRING, displayString);
	}
	
	public void setProductName(String productName) {
		m_Extras.putString(PaymentRequest.EXTRA_PRODUCT_NAME, productName);
	}
	
	public void setConsumable(boolean consumable) {
		m_Extras.putBoolean(PaymentRequest.EXTRA_CONSUMABLE, consumable);
	}
	
	public PaymentRequest build() {
		return new PaymentRequest(new Bundle(m_Extras));
	}
}
