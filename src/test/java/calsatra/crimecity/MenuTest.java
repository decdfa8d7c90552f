/*
 * Covers the options menu: the settings entry with its list-update check box, the My codes dialog
 * filled from the personal database, and the overlay service that dialog starts. myCodes stores
 * codes c0, c1 and so on before starting the app. volumeChanged sends the volume-change broadcast
 * the overlay steps on, idling the main looper after each one so the receiver runs.
 */
package calsatra.crimecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import calsatra.crimecity.helpers.DatabaseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTest {
	final Application app = RuntimeEnvironment.getApplication();

	// My codes, from the main screen's menu, with the personal codes c0, c1, ...
	static AlertDialog myCodes(int codes) {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		for (int i = 0; i < codes; i++) {
			db.addCode(new Code("c" + i));
		}
		MainActivity main = start();
		// clickMenuItem returns the activity's onOptionsItemSelected result, which is true for the
		// handled database entry.
		assertTrue(shadowOf(main).clickMenuItem(R.id.database_button));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void volumeChanged(int times) {
		for (int i = 0; i < times; i++) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theSettingsCheckBoxTurnsListUpdatesOff() throws Exception {
		MainActivity main = start();
		assertTrue(shadowOf(main).clickMenuItem(R.id.settings_button));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		assertTrue(Settings.getUpdatelist(app));

		ListView preferences = settings.getListView();
		// Position 0 is the first preference of the settings XML; clicking it flips the stored
		// list-update value.
		preferences.performItemClick(preferences.getChildAt(0), 0, 0);

		assertFalse(Settings.getUpdatelist(app));
	}

	@Test
	public void myCodesListsTheAddedCodesWithTheirDates() throws Exception {
		AlertDialog dialog = myCodes(2);
		ListView codes = dialog.getListView();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		assertEquals(2, codes.getAdapter().getCount());
		// getView builds the row afresh, so the adapter is checked without the dialog's list being
		// laid out.
		View second = codes.getAdapter().getView(1, null, codes);
		assertEquals("c1", ((TextView) second.findViewById(R.id.list_code)).getText().toString());
		assertEquals(today, ((TextView) second.findViewById(R.id.list_date)).getText().toString());
	}

	@Test
	public void theOverlayShowsAdvancesCopiesAndStops() throws Exception {
		// Twenty-one codes are stored, yet the overlay's total reads 20, and it opens on c0.
		click(myCodes(21), DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(HUD.class.getName(), intent.getComponent().getClassName());
		HUD hud = Robolectric.buildService(HUD.class, intent).create().get();
		assertEquals("c0 (1/20)", hud.mButton.getText().toString());

		volumeChanged(3);
		assertEquals("c2 (3/20)", hud.mButton.getText().toString());
		long now = SystemClock.uptimeMillis();
		// A touch-down on the overlay button copies the shown code and toasts it.
		hud.mButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("c2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("c2 Copied to clipboard", ShadowToast.getTextOfLatestToast());

		// After 37 changes in all, the overlay is at c19 (20/20); two more remove its button and
		// make the service stop itself.
		volumeChanged(34);
		assertEquals("c19 (20/20)", hud.mButton.getText().toString());
		volumeChanged(2);
		assertNull(hud.mButton);
		assertTrue(shadowOf(hud).isStoppedBySelf());
	}

	@Test
	public void theOverlayEndsAtTheLastCodeAndStopsListeningWhenStopped() throws Exception {
		// With no codes the positive label is null, and the dialog leaves that button hidden.
		assertEquals(View.GONE, myCodes(0).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		click(myCodes(2), DialogInterface.BUTTON_POSITIVE);
		HUD hud = Robolectric.buildService(HUD.class, shadowOf(app).getNextStartedService()).create().get();
		volumeChanged(2);
		// With two codes the total still reads 20, and one change past c1 stops the service.
		assertEquals("c1 (2/20)", hud.mButton.getText().toString());
		volumeChanged(1);
		assertTrue(shadowOf(hud).isStoppedBySelf());

		// stopped before its end, as the system may do, it gets no more volume changes and the next
		// overlay starts again at the first code
		ServiceController<HUD> stopped = Robolectric.buildService(HUD.class).create();
		volumeChanged(2);
		stopped.destroy();
		volumeChanged(1);
		assertEquals("c0 (1/20)", Robolectric.buildService(HUD.class).create().get().mButton.getText().toString());
	}
}
