/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. It answers
 * unpaid: purchases fail, purchase updates hold no receipts.
 */
package com.amazon.inapp.purchasing;

public class Receipt {
	
	private final String m_Sku;
	
	public Receipt(String sku) {
		m_Sku = sku;
	}
	
	public String getSku() {
		return m_Sku;
	}
}
