/*
 * Checks the first launch: the splash opens the main screen, its pager has two pages, the first
 * lists the served code and the second is attached to the main activity.
 */
package calsatra.crimecity;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void splashOpensTheCodeListAndThePointsPage() throws Exception {
		write("codes", "1|1234567|0|2026-12-01");
		MainActivity main = start();
		waitFor(() -> codeList(main).getListAdapter() != null);

		assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals("1234567", codeList(main).mylist.get(0).get("code"));
		assertEquals(main, points(main).getActivity());
	}
}
