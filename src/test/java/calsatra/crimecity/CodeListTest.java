/*
 * Drives the code-list page through the server's codes file and the personal database. Rows are
 * free, premium or already added, tapping a row adds or removes its code, the refresh button
 * reloads, and a lost network or server ends in a dialog or a toast while the old rows stay. Each
 * test writes its data, starts the app, waits with loaded, then checks the list's map rows, the
 * database, the clipboard or the latest toast.
 */
package calsatra.crimecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import calsatra.crimecity.helpers.DatabaseHandler;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CodeListTest extends AppTest {
	final Context app = RuntimeEnvironment.getApplication();
	final DatabaseHandler db = new DatabaseHandler(app);

	static ViewActivity.LayoutTwo loaded(MainActivity main) {
		ViewActivity.LayoutTwo list = codeList(main);
		// The adapter check covers the first load, and the progress-dialog check holds any later
		// call, such as one after a refresh, until loading has ended.
		waitFor(() -> list.getListAdapter() != null && !list.progressDialog.isShowing());
		return list;
	}

	static AlertDialog tapRow(ViewActivity.LayoutTwo list, int position) {
		ListView lv = list.getListView();
		// performItemClick gets the row view, its position and, as id, the position again; the
		// dialog that the row opens is then the latest one.
		lv.performItemClick(lv.getChildAt(position), position, position);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsFreePremiumAndAddedRows() throws Exception {
		// The third field set to 1 makes row 2 premium, and because code 333 is also in the
		// personal list, its row is shown as added.
		write("codes", "1|111|0|2026-12-01", "2|222|1|2026-12-02", "3|333|0|2026-12-03");
		db.addCode(new Code("333"));
		ViewActivity.LayoutTwo list = loaded(start());

		assertEquals("111", list.mylist.get(0).get("code"));
		assertEquals("Added: 2026-12-01", list.mylist.get(0).get("date"));
		assertEquals("222", list.mylist.get(1).get("codep"));
		// The key a row's text is stored under sets its kind: code for free, codep for premium and
		// codeAdded for added.
		assertNull(list.mylist.get(1).get("code"));
		assertEquals("333 Aleady added", list.mylist.get(2).get("codeAdded"));
		assertNull(list.mylist.get(2).get("code"));
		ListView lv = list.getListView();
		// Only the premium row's image view gets a drawable.
		assertNull(((ImageView) lv.getChildAt(0).findViewById(R.id.ivPremium)).getDrawable());
		assertNotNull(((ImageView) lv.getChildAt(1).findViewById(R.id.ivPremium)).getDrawable());
	}

	@Test
	public void refreshReloadsTheList() throws Exception {
		write("codes", "1|111|0|2026-12-01");
		MainActivity main = start();
		ViewActivity.LayoutTwo list = loaded(main);
		write("codes", "1|111|0|2026-12-01", "2|444|0|2026-12-04");

		main.findViewById(R.id.btnRefresh).performClick();
		loaded(main);

		assertEquals(2, list.mylist.size());
		assertEquals("444", list.mylist.get(1).get("code"));
	}

	@Test
	public void tappingAFreeOrPremiumRowCopiesAndAddsTheCode() throws Exception {
		write("codes", "1|111|0|2026-12-01", "2|222|1|2026-12-02");
		MainActivity main = start();
		ViewActivity.LayoutTwo list = loaded(main);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

		// Positive confirms the row's action. For a free row it copies the code, adds it to the
		// database and, since updatelist is on by default, reloads the list, which the next loaded
		// call waits out.
		click(tapRow(list, 0), DialogInterface.BUTTON_POSITIVE);
		assertEquals("111", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Code added to personal list", ShadowToast.getTextOfLatestToast());
		assertTrue(db.codeThere("111"));
		loaded(main);
		assertEquals("111 Aleady added", list.mylist.get(0).get("codeAdded"));

		// without updatelist, the list stays as it was
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("updatelist", false).commit();
		click(tapRow(list, 1), DialogInterface.BUTTON_POSITIVE);
		assertEquals("222", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(db.codeThere("222"));
		// No new progress dialog means no reload was started.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void tappingAnAddedRowRemovesTheCode() throws Exception {
		write("codes", "1|111|0|2026-12-01");
		db.addCode(new Code("111"));
		MainActivity main = start();
		ViewActivity.LayoutTwo list = loaded(main);

		click(tapRow(list, 0), DialogInterface.BUTTON_POSITIVE);

		assertEquals("Code removed to personal list", ShadowToast.getTextOfLatestToast());
		assertFalse(db.codeThere("111"));
		loaded(main);
		assertEquals("111", list.mylist.get(0).get("code"));
	}

	@Test
	public void offlineAsksToGoToTheSettings() throws Exception {
		// A null active network makes the app see no connection at all at startup.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = start();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("No Connection", shadowOf(dialog).getTitle());

		// Positive opens the wireless settings, neutral restarts from the splash screen and
		// negative finishes the main screen; refresh brings the dialog back each time.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS,
				shadowOf(main).getNextStartedActivity().getAction());
		main.findViewById(R.id.btnRefresh).performClick();
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(SplashScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btnRefresh).performClick();
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void goingOfflineDuringARefreshToastsNoConnection() throws Exception {
		write("codes", "1|111|0|2026-12-01");
		MainActivity main = start();
		ViewActivity.LayoutTwo list = loaded(main);

		main.findViewById(R.id.btnRefresh).performClick();
		// The network goes away only after the refresh has begun, and the refresh still ends in
		// the no-connection toast with the old rows kept.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		waitFor(() -> "No connection..".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("111", list.mylist.get(0).get("code"));
	}

	@Test
	public void anEmptyListOrNoServerToastsAnErrorAndKeepsTheRows() throws Exception {
		write("codes", "1|111|0|2026-12-01");
		MainActivity main = start();
		ViewActivity.LayoutTwo list = loaded(main);
		// An empty codes file and then a stopped server both end in the same error toast;
		// resetting the toasts in between makes the second wait look for a new one.
		write("codes");
		main.findViewById(R.id.btnRefresh).performClick();
		waitFor(() -> "Something went wrong.. please try again later!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("111", list.mylist.get(0).get("code"));

		ShadowToast.reset();
		server.stop(0);
		main.findViewById(R.id.btnRefresh).performClick();
		waitFor(() -> "Something went wrong.. please try again later!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theAdBannerIsLoadedAndHiddenWhenAdsAreOff() throws Exception {
		write("codes", "1|111|0|2026-12-01");
		LinearLayout ad = (LinearLayout) start().findViewById(R.id.llAd);
		assertTrue(ad.getChildAt(0) instanceof AdView);
		// A positive height shows that the banner was laid out, not just added.
		assertTrue(ad.getChildAt(0).getHeight() > 0);

		// A second start is needed to see the banner row gone once the flag is off.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showads", false).commit();
		assertEquals(View.GONE, start().findViewById(R.id.llAd).getVisibility());
	}
}
