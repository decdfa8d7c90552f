/*
 * Shows the preference screen from its XML resource and gives static, context-based access to the
 * same default shared preferences. Any component can therefore read the list-update, ads and
 * double-points flags without holding this activity.
 */
package calsatra.crimecity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	// the app's folder on the code server
	public static String getAppName() {
		return "crimecity";
	}

	/**
	 * Defaults to true as long as the key has never been written.
	 */
	public static boolean getUpdatelist(Context context) {
		return preferences(context).getBoolean("updatelist", true);
	}

	// nothing in the app turns the ads off
	public static boolean getShowads(Context context) {
		return preferences(context).getBoolean("showads", true);
	}

	public static boolean getDubblePoints(Context context) {
		return preferences(context).getBoolean("dubblepoints", false);
	}

	public static void setDubblePoints(Context context, boolean dubblePoints) {
		// commit writes synchronously, so a read right after this call sees the new value.
		preferences(context).edit().putBoolean("dubblepoints", dubblePoints).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
