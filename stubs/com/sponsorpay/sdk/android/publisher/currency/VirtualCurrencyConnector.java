/*
 * Stand-in for the SponsorPay SDK's virtual currency connector (com.sponsorpay.sdk.android.publisher):
 * the coins of completed offers that wait for the next request, and the number of the last
 * transaction that handed coins over. Nothing in the app completes an offer; only a test's own call
 * to addCoinsPending does.
 */
package com.sponsorpay.sdk.android.publisher.currency;

import android.content.Context;

public class VirtualCurrencyConnector {
	private static int coinsPending;
	private static int latestTransaction;

	public static void addCoinsPending(int coins) {
		coinsPending += coins;
	}

	public static String fetchLatestTransactionId(Context context, String appId, String userId) {
		return String.valueOf(latestTransaction);
	}

	public static int takeCoinsPending() {
		int coins = coinsPending;
		if (coins > 0) {
			coinsPending = 0;
			latestTransaction++;
		}
		return coins;
	}
}
