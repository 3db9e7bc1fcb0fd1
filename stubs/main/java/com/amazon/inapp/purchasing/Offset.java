/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. It answers
 * unpaid: purchases fail, purchase updates hold no receipts.
 */
package com.amazon.inapp.purchasing;

/** Where purchase updates go on from; the stand-in has a single page. */
public final class Offset {
	
	public static final Offset BEGINNING = new Offset();
	
	private Offset() {
	}
}
