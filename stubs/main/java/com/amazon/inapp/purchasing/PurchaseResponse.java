/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. It answers
 * unpaid: purchases fail, purchase updates hold no receipts.
 */
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
	
	public enum PurchaseRequestStatus {
		SUCCESSFUL,
		FAILED,
		ALREADY_ENTITLED
	}
	
	private final String m_RequestId;
	private final PurchaseRequestStatus m_Status;
	private final Receipt m_Receipt;
	
	public PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt) {
		m_RequestId = requestId;
		m_Status = status;
		m_Receipt = receipt;
	}
	
	public String getRequestId() {
		return m_RequestId;
	}
	
	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return m_Status;
	}
	
	public Receipt getReceipt() {
		return m_Receipt;
	}
}
