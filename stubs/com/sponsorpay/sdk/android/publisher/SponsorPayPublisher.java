/*
 * Stand-in for the SponsorPay publisher SDK (com.sponsorpay.sdk.android.publisher), the offer wall
 * and its virtual currency server. No offer can be completed here: requestNewCoins hands over the
 * coins that VirtualCurrencyConnector holds pending (none, unless a test's own call put some there).
 */
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;

public class SponsorPayPublisher {
	public static final String ACTION_OFFER_WALL = "com.sponsorpay.sdk.android.publisher.OFFER_WALL";
	public static final String EXTRA_USER_ID = "user_id";

	public static Intent getIntentForOfferWallActivity(Context context, String userId) {
		return new Intent(ACTION_OFFER_WALL).putExtra(EXTRA_USER_ID, userId);
	}

	public static void requestNewCoins(Context context, String userId, SPCurrencyServerListener listener,
			String transactionId, String securityToken, String appId) {
		if (TextUtils.isEmpty(securityToken) || TextUtils.isEmpty(appId)) {
			listener.onSPCurrencyServerError(new CurrencyServerAbstractResponse(
					CurrencyServerAbstractResponse.ErrorType.MISSING_CREDENTIALS) {
			});
			return;
		}
		// The listener is called at once on the calling thread, and userId and transactionId are
		// ignored, whereas the SDK asks its currency server over the network.
		listener.onSPCurrencyDeltaReceived(
				new CurrencyServerDeltaOfCoinsResponse(VirtualCurrencyConnector.takeCoinsPending()));
	}
}
