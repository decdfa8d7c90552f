/*
 * Stand-in for the SponsorPay SDK's answer with new coins (com.sponsorpay.sdk.android.publisher):
 * the coins earned since the last request.
 */
package com.sponsorpay.sdk.android.publisher.currency;

public class CurrencyServerDeltaOfCoinsResponse extends CurrencyServerAbstractResponse {
	private final double deltaOfCoins;

	public CurrencyServerDeltaOfCoinsResponse(double deltaOfCoins) {
		super(ErrorType.NO_ERROR);
		this.deltaOfCoins = deltaOfCoins;
	}

	public double getDeltaOfCoins() {
		return deltaOfCoins;
	}
}
