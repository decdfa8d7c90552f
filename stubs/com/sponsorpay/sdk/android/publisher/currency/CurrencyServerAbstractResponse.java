/*
 * Stand-in for the SponsorPay SDK's currency server answer (com.sponsorpay.sdk.android.publisher):
 * what went wrong, if anything.
 */
package com.sponsorpay.sdk.android.publisher.currency;

public abstract class CurrencyServerAbstractResponse {
	public enum ErrorType {
		NO_ERROR, MISSING_CREDENTIALS
	}

	private final ErrorType errorType;

	protected CurrencyServerAbstractResponse(ErrorType errorType) {
		this.errorType = errorType;
	}

	public ErrorType getErrorType() {
		return errorType;
	}
}
