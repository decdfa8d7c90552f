/*
 * Hosts the main screen, a two-page pager whose first page is the code list fragment and whose
 * second is the points page. Its options menu either opens the settings screen or shows the
 * personal codes from the database in a dialog, and that dialog can start the overlay service.
 */
package calsatra.crimecity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import calsatra.crimecity.helpers.DatabaseHandler;

public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		ViewPager viewPager = findViewById(R.id.viewPager);
		// The pager adapter creates each page once and tags it with the pager id and the page
		// position, which is how the tests find the pages again.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return ViewActivity.newInstance(MainActivity.this);
				}
				return LayoutFour.newInstance(MainActivity.this);
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings_button:
			startActivity(new Intent(this, Settings.class));
			return true;
		case R.id.database_button:
			DatabaseHandler db = new DatabaseHandler(this);
			// The codes are read into a list before the helper is closed, so the adapter never
			// holds an open cursor.
			CodeAdapter adapter = new CodeAdapter(this, db.getAllCodes());
			db.close();
			new AlertDialog.Builder(this).setTitle("My codes")
					.setAdapter(adapter, null)
					// with no codes, the overlay has none to show
					.setPositiveButton(adapter.isEmpty() ? null : "Overlay", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startService(new Intent(MainActivity.this, HUD.class));
						}
					}).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
