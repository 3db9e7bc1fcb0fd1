/*
 * Stand-in for the Fortumo in-app payment library, which no registry serves. It answers unpaid: no
 * non-consumable product is ever reported paid.
 */
package com.fortumo.android;

/** The library's debug log. */
public final class dt {
	
	public static void a(String message) {
		ds.a(message);
	}
}
