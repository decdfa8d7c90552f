/*
 * Stand-in for the Tapjoy SDK's connection (com.tapjoy), the offer wall and points service. It keeps
 * the user's points balance in memory for as long as the app runs, starting at 0: getTapPoints
 * reports it, awardTapPoints adds to it. There are no offers here, so showOffers only says so.
 */
package com.tapjoy;

import android.content.Context;
import android.widget.Toast;

public class TapjoyConnect {
	private static final String CURRENCY = "Points";
	private static TapjoyConnect instance;

	private final Context context;
	private int points;

	private TapjoyConnect(Context context) {
		this.context = context;
	}

	/**
	 * appId and secretKey are ignored here; the real SDK uses them to connect to Tapjoy's servers.
	 */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new TapjoyConnect(context.getApplicationContext());
		}
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void awardTapPoints(int amount, TapjoyAwardPointsNotifier notifier) {
		points += amount;
		notifier.getAwardPointsResponse(CURRENCY, points);
	}

	public void showOffers() {
		Toast.makeText(context, "No offers to show", Toast.LENGTH_SHORT).show();
	}
}
