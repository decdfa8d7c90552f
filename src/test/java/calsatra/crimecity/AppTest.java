/*
 * Base class for the app's Robolectric tests. Before each test it starts the code server on a
 * fresh temporary folder and routes the app's AsyncTasks to one background thread; after each test
 * it drains that thread and stops the server. Tests fill the server's data files with write,
 * launch the app with start, and pump the main looper with waitFor or click until the app's
 * answers arrive. codeList and points find the two pager fragments by their pager tags.
 */
package calsatra.crimecity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import codeserver.CodeServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app as Android does, from its launcher activity, against the code-server stand-in serving
 * the data that each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	HttpServer server;
	// the app's background tasks, one at a time as on Android, all finished before the next test
	final ExecutorService background = Executors.newSingleThreadExecutor();

	@Before
	public void serve() throws IOException {
		server = CodeServer.start(data.getRoot());
		// Background work runs on a real thread, while its results still wait until the main
		// looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void stopServing() throws InterruptedException {
		// Shutdown lets queued tasks finish first, and the server stops only afterwards, so no
		// task from this test hits a stopped server or leaks into the next test.
		background.shutdown();
		background.awaitTermination(30, TimeUnit.SECONDS);
		server.stop(0);
	}

	// one of the server's data files, "codes" or "users"
	void write(String file, String... lines) throws IOException {
		Files.write(new File(data.getRoot(), file).toPath(), Arrays.asList(lines));
	}

	// the launcher's splash screen, then the main screen that it opens
	static MainActivity start() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Advances the paused main looper's clock by exactly the splash delay so that the posted
		// runnable runs.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.SPLASH_TIME));
		assertTrue(splash.isFinishing());
		Intent main = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	// lets the app's background tasks and their answers on the main thread run until done holds
	static void waitFor(BooleanSupplier done) {
		// Polls for up to 15 seconds, idling the looper each round so that results posted from the
		// background thread are delivered; the final assert fails the test on timeout.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(getMainLooper()).idle();
			if (done.getAsBoolean() || System.currentTimeMillis() > end) {
				break;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	static ViewActivity.LayoutTwo codeList(MainActivity main) {
		return (ViewActivity.LayoutTwo) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
	}

	static LayoutFour points(MainActivity main) {
		return (LayoutFour) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
	}
}
