/*
 * Floating button service that shows stored codes one at a time on top of other apps. onCreate
 * adds the button at the top right and registers a receiver for volume-change broadcasts. Each
 * accepted broadcast steps the shared static counters and relabels the button, and touching the
 * button copies the current code to the clipboard. onDestroy resets the counters and removes the
 * overlay.
 */
package calsatra.crimecity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import calsatra.crimecity.helpers.DatabaseHandler;

public class HUD extends Service implements View.OnTouchListener {


	/**
	 * Counts accepted volume broadcasts; an even value means the next broadcast moves to a new
	 * code.
	 */
	static int finish = 0;
	/**
	 * Cursor position of the code shown on the button, starting at 0.
	 */
	static int codeplace = 0;
	Button mButton;
	public BroadcastReceiver mReceiver = null;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.mButton = new Button(this);
		IntentFilter localIntentFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
		this.mButton.setOnTouchListener(this);
		
		this.mReceiver = new VolumeReceiver();
		registerReceiver(this.mReceiver, localIntentFilter);
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				80, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

		localLayoutParams.gravity = Gravity.TOP
				| Gravity.RIGHT;
		localLayoutParams.setTitle("Load Average");
		WindowManager localWindowManager = 
				(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		localWindowManager.addView(this.mButton, localLayoutParams);
		mButton.setText(getCode(codeplace) + " (1/20)");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check lets this run twice without a second unregister or removeView: once
		// directly from the receiver and again when stopSelf ends the service.
		if (mButton != null)
		{
			// ended or stopped early, the next overlay starts again at the first code
			finish = 0;
			codeplace = 0;
			unregisterReceiver(mReceiver);
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(this.mButton);
			this.mButton = null;
		}
	}
	public String getCode(int codeplace) {
		DatabaseHandler db = new DatabaseHandler(this);
		Cursor cursor = db.getCodes();
		// Reads column 1 of the row at the given position, opening a fresh database handle on
		// every call; a position past the last row gives null.
		String code = cursor.moveToPosition(codeplace) ? cursor.getString(1) : null;
		cursor.close();
		db.close();
			
		return code;
	}
	class VolumeReceiver extends BroadcastReceiver 
	{
		
		public void onReceive(Context context,
				Intent intent) 
		{ 
			// every second volume event advances to the next code, up to 20 codes; the one after the
			// last code closes the overlay
			if (finish < 38 && (finish%2 == 1 || getCode(codeplace + 1) != null)) {
				// Trace: at finish 0, code 1 shows as (2/20) and finish becomes 1; the next
				// broadcast only makes it 2; at finish 36, code 19 shows as (20/20). The overlay
				// closes once finish reaches 38, or when the next code is missing on an even
				// count.
				if (finish%2 == 0) {
					mButton.setText(getCode(++codeplace) + " (" + ((finish/2)+2) +"/20)");
					finish++;
				}
				else { 
					finish++;
				}
			}
			else {
				onDestroy();
				stopSelf();
			}
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    	// The toast shows only when the clipboard does not already hold this code, so repeated
    	// taps stay quiet; returning false leaves the touch unconsumed.
    	if (clipboard.getText() == null || !clipboard.getText().equals(getCode(codeplace))) {
    		Toast.makeText(this, getCode(codeplace) + " Copied to clipboard", Toast.LENGTH_SHORT).show();
    	}
    	clipboard.setText(getCode(codeplace));
		return false;
	}
	
}
