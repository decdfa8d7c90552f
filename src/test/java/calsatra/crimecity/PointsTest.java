/*
 * Drives the points page against the server's users file, whose line for this device holds its id,
 * registration time in epoch seconds, total points and a double flag. It checks the dates and
 * points shown, the rules of the double button (300 points, no more than 5 days since registering,
 * no earlier double), where a double is recorded, the offer-wall buttons and the refresh-points
 * button.
 */
package calsatra.crimecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PointsTest extends AppTest {
	/**
	 * Seconds in a day, matching the server's epoch-second times.
	 */
	static final long DAY = 24 * 60 * 60;
	final Context app = RuntimeEnvironment.getApplication();

	// this device's id, as the page makes it: Robolectric's device has no device id and no SIM
	String deviceId() {
		String androidId = "" + android.provider.Settings.Secure.getString(app.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// The most significant bits come from the Android id's hash, the least significant from
		// two copies of the hash of the text null; the concatenation turns a missing Android id
		// into that text too.
		return new UUID(androidId.hashCode(), ((long) "null".hashCode() << 32) | "null".hashCode()).toString();
	}

	// this device's user on the server: registered that many days ago, with those points
	void user(long daysAgo, int totalPoints, int dubble) throws Exception {
		// Overwrites the whole users file with this one line.
		write("users", deviceId() + "|" + (System.currentTimeMillis() / 1000 - daysAgo * DAY) + "|" + totalPoints
				+ "|" + dubble);
	}

	@Before
	public void someCodes() throws Exception {
		write("codes", "1|111|0|2026-12-01");
	}

	// the main screen, once both of its pages have loaded
	static MainActivity loaded() {
		MainActivity main = start();
		// The points page is done once its current-date text is filled, and the code list must
		// also have its adapter so that no load is left running.
		waitFor(() -> text(main, R.id.txtCurDate).length() > 0 && codeList(main).getListAdapter() != null);
		return main;
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static void tap(MainActivity main, int id) {
		main.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheServerDatesAndPoints() throws Exception {
		long registered = System.currentTimeMillis() / 1000 - 2 * DAY;
		write("users", deviceId() + "|" + registered + "|500|0");
		// 120 points awarded before start show as current points and are added to the server's 500
		// for a total of 620.
		TapjoyConnect.requestTapjoyConnect(app, "", "");
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(120, new TapjoyAwardPointsNotifier() {
			public void getAwardPointsResponse(String currencyName, int pointTotal) {
			}

			public void getAwardPointsResponseFailed(String error) {
			}
		});
		MainActivity main = loaded();

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertTrue(text(main, R.id.txtCurDate).startsWith(format.format(new Date()).substring(0, 10)));
		assertEquals(format.format(new Date(registered * 1000)), text(main, R.id.txtRegDate));
		assertEquals("2", text(main, R.id.txtUseDate));
		assertEquals("620", text(main, R.id.txtTotalPoints));
		assertEquals("120", text(main, R.id.txtCurPoints));
	}

	@Test
	public void doublesThePointsOnce() throws Exception {
		user(1, 300, 0);
		MainActivity main = loaded();

		tap(main, R.id.btnDubPoints);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Ready to double your points?", shadowOf(dialog).getTitle());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// The local flag is set at once, but the server's record changes in the background, so the
		// users file is polled until its line ends with total 300 and flag 1.
		assertEquals("Succes you've got points", ShadowToast.getTextOfLatestToast());
		assertTrue(Settings.getDubblePoints(app));
		File users = new File(data.getRoot(), "users");
		waitFor(() -> {
			try {
				return Files.readString(users.toPath()).trim().endsWith("|300|1");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals("300", text(main, R.id.txtCurPoints));

		assertEquals(View.GONE, loaded().findViewById(R.id.btnDubPoints).getVisibility());
	}

	@Test
	public void aDoubleTheServerDoesNotRecordIsNotShownAsConfirmed() throws Exception {
		user(1, 300, 0);
		MainActivity main = loaded();
		// With the server gone after loading, the progress dialog that confirming opens ends up
		// showing the connection error.
		server.stop(0);

		tap(main, R.id.btnDubPoints);
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		ProgressDialog confirming = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> "Unable to connect to server...".equals(String.valueOf(shadowOf(confirming).getMessage())));
	}

	@Test
	public void doublingNeedsARecentCode300PointsAndNoEarlierDouble() throws Exception {
		user(2, 250, 0);
		tap(loaded(), R.id.btnDubPoints);
		// 250 of the needed 300 points gives this toast with the 50 missing.
		assertEquals("Earn 50 more points.", ShadowToast.getTextOfLatestToast());

		user(8, 400, 0);
		MainActivity late = loaded();
		// Eight days is past the 5-day limit, and after the tap the button is gone too.
		tap(late, R.id.btnDubPoints);
		assertEquals("5 days are over.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, late.findViewById(R.id.btnDubPoints).getVisibility());

		user(1, 400, 1);
		MainActivity doubled = loaded();
		assertEquals(View.GONE, doubled.findViewById(R.id.btnDubPoints).getVisibility());
		assertEquals(View.GONE, doubled.findViewById(R.id.txtDubPoints).getVisibility());

		write("users");
		// An empty users file means there is no record for this device.
		MainActivity unknown = loaded();
		assertEquals("No code submitted yet.", text(unknown, R.id.txtRegDate));
		assertEquals(View.GONE, unknown.findViewById(R.id.btnDubPoints).getVisibility());
	}

	@Test
	public void theOfferButtonsOpenTheOfferWalls() throws Exception {
		MainActivity main = loaded();

		tap(main, R.id.btnTapjoy);
		assertEquals("No offers to show", ShadowToast.getTextOfLatestToast());
		tap(main, R.id.btnSponsorpay);
		ShadowActivity.IntentForResult wall = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SponsorPayPublisher.ACTION_OFFER_WALL, wall.intent.getAction());
		assertEquals(deviceId(), wall.intent.getStringExtra(SponsorPayPublisher.EXTRA_USER_ID));
		// Only the low 16 bits are compared because FragmentActivity may put a fragment index
		// above them; the page asks with request code 255.
		assertEquals(255, wall.requestCode & 0xffff);
	}

	@Test
	public void refreshPointsAwardsNewCoins() throws Exception {
		MainActivity main = loaded();
		// Pending coins are added as points on refresh, and a second refresh finds none left.
		VirtualCurrencyConnector.addCoinsPending(120);

		tap(main, R.id.btnRefreshPoints);
		assertEquals("Succesfully added 120 Points", ShadowToast.getTextOfLatestToast());
		assertEquals("120", text(main, R.id.txtCurPoints));

		tap(main, R.id.btnRefreshPoints);
		assertEquals("Nothing to add, 0 points.", ShadowToast.getTextOfLatestToast());
	}
}
