/*
 * Unlike the AppTest tests, it serves a fixed folder, never stops its server, and waits until the
 * code list has an adapter and the points page's current-date field has text. The window's decor
 * view is then walked depth first for visible, non-empty text views, and it is drawn into a bitmap
 * at its laid-out size.
 */
package calsatra.crimecity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import codeserver.CodeServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host, Robolectric (see README): the code-server stand-in serves
 * stubs/codeserver, the launcher's splash screen opens the main screen, and once the code list and
 * the points page have loaded, the texts on screen are printed and a screenshot is written to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		CodeServer.start(new File("stubs/codeserver"));
		MainActivity main = AppTest.start();
		AppTest.waitFor(() -> AppTest.codeList(main).getListAdapter() != null
				&& ((TextView) main.findViewById(R.id.txtCurDate)).length() > 0);
		View screen = main.getWindow().getDecorView();
		print(screen);
		// NATIVE graphics mode is what makes draw produce real pixels here.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	private static void print(View view) {
		// Text views are printed only when they are shown and non-empty; every other view group is
		// searched through its children.
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
