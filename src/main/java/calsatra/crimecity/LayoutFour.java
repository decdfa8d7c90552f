/*
 * Screen for a points account held on a remote server and on the Tapjoy and SponsorPay offer
 * walls. After the activity is created, RequestTask fetches the server time, code date, total
 * points and doubled flag for this device's UUID, then posts showServerData, which fills the text
 * views and arms the double-points button. Tapjoy balance callbacks update currentPoints
 * separately through showCurrentPoints. Claiming the double awards the combined points through
 * Tapjoy, sets a local flag and reports the claim with ConfirmDouble, while the refresh button
 * moves new SponsorPay coins into the Tapjoy balance.
 */
package calsatra.crimecity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class LayoutFour extends Fragment implements TapjoyNotifier, TapjoyAwardPointsNotifier {
	TextView txtCurDate;
	TextView txtRegDate;
	TextView txtUseDate;
	TextView txtTotalPoints;
	TextView txtCurPoints;
	TextView txtDubPoints;
	Date serverTime;
	Date regTime;
	String stringServerTime;
	String stringRegTime;
	Button btnDubPoints;
	Button btnTapjoy;
	Button btnSponsorpay;
	Button btnRefreshPoints;
	private String mOverridingAppId;
	private String mUserId;
	/**
	 * Created along with the fragment, so posted runnables run on the thread that built it and can
	 * touch the views.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Server reply values are kept as strings. "0" is the default until RequestTask fills them,
	 * and for codeDate and doubled it also means no code yet and not doubled.
	 */
	String serverDate = "0";
	String codeDate = "0";
	String totalPoints = "0";
	String doubled = "0";
	/**
	 * Tapjoy balance as text; getUpdatePoints replaces it, and it goes back to "0" when the
	 * balance request fails.
	 */
	String currentPoints = "0";
	public static Fragment newInstance(Context context) {
		return new LayoutFour();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // The device UUID identifies this install to the server; the reply reaches onPostExecute,
	    // which posts showServerData.
	    new RequestTask().execute("http://www.codeserver.example/mobile/" + Settings.getAppName() + "/date.php?id=" + getUuid());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
				// The Tapjoy connection is requested before the instance is fetched for
				// getTapPoints, and the answer comes back through getUpdatePoints.
				TapjoyConnect.requestTapjoyConnect(getActivity(), getString(R.string.tapjoyid),getString(R.string.tapjoykey));
				TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
				ViewGroup root = (ViewGroup) inflater.inflate(
						R.layout.layout_four, null);
				txtRegDate = root.findViewById(R.id.txtRegDate);
				txtCurDate = root.findViewById(R.id.txtCurDate);
				txtUseDate = root.findViewById(R.id.txtUseDate);
				txtTotalPoints = root.findViewById(R.id.txtTotalPoints);
				txtCurPoints = root.findViewById(R.id.txtCurPoints);
				txtDubPoints = root.findViewById(R.id.txtDubPoints);
				btnDubPoints = root.findViewById(R.id.btnDubPoints);
				btnTapjoy = root.findViewById(R.id.btnTapjoy);
				btnSponsorpay = root.findViewById(R.id.btnSponsorpay);
				btnRefreshPoints = root.findViewById(R.id.btnRefreshPoints);

				// Placeholder until showServerData replaces this listener with the claim logic
				// once the server has replied.
				btnDubPoints.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Toast.makeText(getActivity(), "Preparing... please wait", Toast.LENGTH_SHORT).show();
					}
				});
				// A double already claimed on this device hides the button before the server has
				// even been asked.
				if (Settings.getDubblePoints(getActivity())) {
					btnDubPoints.setVisibility(android.view.View.GONE);
					txtDubPoints.setVisibility(android.view.View.GONE);
				}
				btnTapjoy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						TapjoyConnect.getTapjoyConnectInstance().showOffers();					
					}
				});
		btnSponsorpay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = getUuid();
				Intent offerWallIntent = SponsorPayPublisher
						.getIntentForOfferWallActivity(getActivity(), userId);
				// The offer wall is keyed by the same device UUID used for the server calls and
				// for requestNewCoins in updatepoints.
				startActivityForResult(offerWallIntent, 255);
			}
		});
				btnRefreshPoints.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						handler.post(updatepoints);
					}
				});
				return root;

	}
	private Runnable showServerData = new Runnable() {
		@Override
		public void run() {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// serverDate and codeDate are Unix seconds, and multiplying by 1000 gives the
			// milliseconds Date expects, so 1000 becomes 1,000,000 ms; a non-numeric value throws
			// NumberFormatException here.
			Long longServerTime = Long.parseLong(serverDate);

			serverTime = new java.util.Date(Long.valueOf(longServerTime) * 1000);
			stringServerTime = df.format(serverTime);
			txtCurDate.setText(stringServerTime);
			// A code date of "0" means no code was submitted, so the button is hidden and regTime
			// is left unset.
			if (codeDate.equals("0")) {
				stringRegTime = "No code submitted yet.";
				btnDubPoints.setVisibility(android.view.View.GONE);
			} else {

				Long longRegTime = Long.parseLong(codeDate);
				regTime = new java.util.Date(Long.valueOf(longRegTime) * 1000);
				stringRegTime = df.format(regTime);
				txtUseDate.setText(daysBetween(regTime, serverTime) + "");
			}
			txtRegDate.setText(stringRegTime);
			final int earnedPoints;
			// Combined points are the server total plus the current Tapjoy balance, so 120 and 200
			// give 320. If Tapjoy has not answered yet, currentPoints is still "0". The value is
			// final so the click listener below can capture it.
			earnedPoints = Integer.valueOf(totalPoints) + Integer.valueOf(currentPoints);
			txtTotalPoints.setText(earnedPoints + "");
			txtCurPoints.setText(currentPoints);
			// Hidden when either the local flag or the server's doubled field shows an earlier
			// claim.
			if (Settings.getDubblePoints(getActivity()) || !doubled.equals("0")) {
				btnDubPoints.setVisibility(android.view.View.GONE);
				txtDubPoints.setVisibility(android.view.View.GONE);
			} else {
				btnDubPoints.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// daysBetween counts calendar days from the code date to the server time,
						// so values 0 to 5 let the claim through.
						if (daysBetween(regTime, serverTime) < 6) {

							// At least 300 points are needed; with 250, the else branch asks for
							// 50 more.
							if (earnedPoints > 299) {
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											// The local flag is read again when Yes is pressed; if
											// it is already set, only the once-only toast appears.
											if (!Settings
													.getDubblePoints(getActivity())) {
												Toast.makeText(getActivity(),
														"Succes you've got points",
														Toast.LENGTH_SHORT)
														.show();
												// Grants the combined points through Tapjoy, and the
												// reply goes to getAwardPointsResponse, which reads
												// the balance again. The local flag is set right
												// after, before the server is told.
												TapjoyConnect
														.getTapjoyConnectInstance()
														.awardTapPoints(
																earnedPoints,
																LayoutFour.this);
												Settings.setDubblePoints(
														getActivity(), true);
												try {
													ConfirmDouble task = new ConfirmDouble();
													// The server gets the same point count and device
													// UUID together with double=1.
													String url = "http://www.codeserver.example/mobile/"
															+ Settings.getAppName()
															+ "/insert.php?double=1&points="
															+ earnedPoints
															+ "&id="
															+ getUuid();
													task.execute(new String[] { url });
												} catch (Exception e) {
													Log.e("log_tag",
															"Error in http connection "
																	+ e.toString());
												}
											} else
												Toast.makeText(getActivity(),
														"Only available once",
														Toast.LENGTH_SHORT)
														.show();
											break;

										case DialogInterface.BUTTON_NEGATIVE:
											Toast.makeText(
													getActivity(),
													"Make sure you claim the points before the 5 days end.",
													Toast.LENGTH_SHORT).show();
											break;
										}
									}
								};

								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setTitle("Ready to double your points?")
										.setMessage(
												"You can only double your points once, and there is no maximum amount of points to double, continue?")
										.setPositiveButton("Yes",
												dialogClickListener)
										.setNegativeButton("Not yet",
												dialogClickListener).show();
							} else {
								int pointshort = 300 - earnedPoints;
								Toast.makeText(getActivity(),
										"Earn " + pointshort + " more points.",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// Once the window has passed, the button and its label stay hidden for
							// the rest of this view.
							Toast.makeText(getActivity(), "5 days are over.",
									Toast.LENGTH_SHORT).show();
							btnDubPoints.setVisibility(android.view.View.GONE);
							txtDubPoints.setVisibility(android.view.View.GONE);
						}
					}
				});
			}
		}

	};
	private String getUuid() {
		final TelephonyManager tm = (TelephonyManager) getActivity()
				.getApplication().getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null from any of these lookups into the text "null", so
		// hashCode below always has a string.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(getActivity()
						.getApplication().getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// The ANDROID_ID hash fills the high 64 bits, and the low 64 bits combine the device id
		// hash shifted left 32 with the SIM serial hash, so the same three values always give the
		// same UUID.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		if (deviceId == null) {
			deviceId = "no id";
		}
		return deviceId;
	}

	/**
	 * Truncates the date to local midnight in the default time zone, so only the date part is
	 * compared.
	 */
	public static java.util.Calendar getDatePart(java.util.Date date) {
		java.util.Calendar cal = java.util.Calendar.getInstance(); // get
																	// calendar
																	// instance
		cal.setTime(date); // set cal to date
		cal.set(java.util.Calendar.HOUR_OF_DAY, 0); // set hour to midnight
		cal.set(java.util.Calendar.MINUTE, 0); // set minute in hour
		cal.set(java.util.Calendar.SECOND, 0); // set second in minute
		cal.set(java.util.Calendar.MILLISECOND, 0); // set millisecond in second

		return cal; // return the date part
	}

	public static long daysBetween(java.util.Date startDate,
			java.util.Date endDate) {

		java.util.Calendar sDate = getDatePart(startDate);
		java.util.Calendar eDate = getDatePart(endDate);

		long daysBetween = 0;
		// Counts whole calendar days by stepping one day at a time, so 23:00 Monday to 01:00
		// Tuesday gives 1, and an end on or before the start day gives 0; the loop grows with the
		// gap.
		while (sDate.before(eDate)) {
			sDate.add(java.util.Calendar.DATE, 1);
			daysBetween++;
		}
		return daysBetween;
	}

	public class RequestTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... uri) {
			try {
				// Waits one second before the request; an interrupt only prints the trace, and the
				// request still goes out.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				// Any status other than 200 becomes an IOException that the empty catches swallow,
				// so every failure ends as a null result.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(getActivity(), "Unable to connect to server...",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// split takes a regex, so the pipe is escaped. The reply must hold at least five
			// fields: field 0 is ignored, and fields 1 to 4 are server time, code date, total
			// points and doubled flag.
			String[] fields = result.split("\\|");
			serverDate = fields[1];
			codeDate = fields[2];
			totalPoints = fields[3];
			doubled = fields[4];
			handler.post(showServerData);
			// result is the whole output
		}
	}

	private Runnable showCurrentPoints = new Runnable() {
		@Override
		public void run() {
			txtCurPoints.setText(currentPoints);
		}
	};

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Tapjoy balance callbacks store the value and post showCurrentPoints, so the text view
		// changes on the handler's thread.
		currentPoints = pointTotal + "";
		handler.post(showCurrentPoints);
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		currentPoints = "0";
		handler.post(showCurrentPoints);
	}

	@Override
	public void getAwardPointsResponse(String currencyName, int pointTotal) {
		// After an award the balance is requested again, so getUpdatePoints shows the new total.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
	}

	@Override
	public void getAwardPointsResponseFailed(String error) {
		Toast.makeText(getActivity(), "Unable to connect to server...",
				Toast.LENGTH_SHORT).show();
	}

	private class ConfirmDouble extends AsyncTask<String, String, String> {
		/**
		 * Built when the task is constructed, so the fragment must be attached to an activity at
		 * that moment.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Confirming 2x points");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			// stays null when the server does not answer
			String response = null;
			// Each URL is fetched in turn, and response keeps the last reply that arrived.
			// BasicResponseHandler throws for statuses of 300 and above, which leaves the earlier
			// value in place.
			for (String url : urls) {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				try {
					response = client.execute(request, responseHandler);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return response;
		}

		protected void onPostExecute(String result) {

			// Reuses the open progress dialog to show the outcome, then closes it one second
			// later.
			dialog.setMessage(result == null ? "Unable to connect to server..." : "Succes");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			}, 1000);
		}
	}

	private Runnable updatepoints = new Runnable() {
		@Override
		public void run() {

			SPCurrencyServerListener requestListener = new SPCurrencyServerListener() {
				final String usedTransactionId = VirtualCurrencyConnector
						.fetchLatestTransactionId(getActivity(),
								mOverridingAppId, mUserId);

				@Override
				public void onSPCurrencyServerError(
						CurrencyServerAbstractResponse response) {
					Toast.makeText(
							getActivity(),
							response.getErrorType().toString(),
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSPCurrencyDeltaReceived(
						CurrencyServerDeltaOfCoinsResponse response) {
					// A positive coin delta from SponsorPay is granted as Tapjoy points, so both
					// offer walls add to one balance, and getAwardPointsResponse then refreshes
					// the display.
					int addedPoints = (int) response.getDeltaOfCoins();
					if (addedPoints > 0) {
						TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(
								addedPoints, LayoutFour.this);
						Toast.makeText(
								getActivity(),
								"Succesfully added " + addedPoints + " Points",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(),
								"Nothing to add, " + addedPoints + " points.",
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			try {
				// Passes the device UUID and the app's SponsorPay keys from resources; a
				// RuntimeException from the call is shown as a toast rather than propagating.
				SponsorPayPublisher.requestNewCoins(getActivity(), getUuid(),
						requestListener, null,
						getString(R.string.sponsorpay),
						getString(R.string.sponsorpayapp));
			} catch (RuntimeException rte) {
				Toast.makeText(getActivity(),
						"Something went wrong...",
						Toast.LENGTH_SHORT).show();
			}
	
		}

	};

}
