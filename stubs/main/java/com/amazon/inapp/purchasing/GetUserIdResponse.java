/*
 * Stand-in for the Amazon Appstore in-app purchasing library, which no registry serves. It answers
 * unpaid: purchases fail, purchase updates hold no receipts.
 */
package com.amazon.inapp.purchasing;

/** The user id request succeeded. */
public class GetUserIdResponse {
}
