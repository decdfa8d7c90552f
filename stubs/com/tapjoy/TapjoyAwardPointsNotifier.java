/*
 * Stand-in for the Tapjoy SDK's award callback (com.tapjoy), as the app implements it.
 */
package com.tapjoy;

public interface TapjoyAwardPointsNotifier {
	void getAwardPointsResponse(String currencyName, int pointTotal);

	void getAwardPointsResponseFailed(String error);
}
