/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. It answers
 * unpaid: purchases fail, purchase updates hold no receipts.
 */
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse {
	
	public enum PurchaseUpdatesRequestStatus {
		SUCCESSFUL,
		FAILED
	}
	
	private final PurchaseUpdatesRequestStatus m_Status;
	private final Set<Receipt> m_Receipts;
	private final Offset m_Offset;
	private final boolean m_More;
	
	public PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus status, Set<Receipt> receipts, Offset offset, boolean more) {
		m_Status = status;
		m_Receipts = receipts;
		m_Offset = offset;
		m_More = more;
	}
	
	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return m_Status;
	}
	
	public Set<Receipt> getReceipts() {
		return m_Receipts;
	}
	
	public Offset getOffset() {
		return m_Offset;
	}
	
	public boolean isMore() {
		return m_More;
	}
}
