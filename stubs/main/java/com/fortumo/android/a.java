/*
 * Stand-in for the Fortumo in-app payment library, which no registry serves. It answers unpaid: no
 * non-consumable product is ever reported paid.
 */
package com.fortumo.android;

/** Clean-up when the store goes: the stand-in holds no resources to release. */
public final class a {
	
	public static void a() {
	}
}
