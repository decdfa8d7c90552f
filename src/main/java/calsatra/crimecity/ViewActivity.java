/*
 * Downloads a list of codes as XML on a background task, turns each result element into a row map
 * and shows the rows in a list fragment, with a banner ad above. onCreate builds a SimpleAdapter
 * over the shared mylist and starts the first load through updateData, or shows the no-connection
 * dialog when offline. onActivityCreated wires the refresh button and row taps. updateData shows a
 * progress dialog and runs a fresh GetDataTask, whose onPostExecute copies the new rows into
 * mylist and attaches the adapter. Tapping a row copies its code to the clipboard and offers to
 * add it to, or remove it from, a local code database.
 */
package calsatra.crimecity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import calsatra.crimecity.helpers.DatabaseHandler;
import calsatra.crimecity.helpers.XMLfunctions;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewActivity extends ListActivity {

    /**
     * The context argument is not used; each call returns a new LayoutTwo fragment.
     */
    public static Fragment newInstance(Context context) {

        return new LayoutTwo();
    }

    /**
     * Fragment that holds the list, the refresh button, the ad and the dialogs; every field below
     * is reached only through this instance and its inner task.
     */
    public static class LayoutTwo extends ListFragment {
        GetDataTask getDataTask;
        Button btnRefresh;
        /**
         * Backing list of the adapter; onPostExecute replaces its contents after a load and the
         * tap handlers read its maps through the ListView.
         */
        public ArrayList<HashMap<String, String>> mylist;
        public ListAdapter adapter;
        /**
         * Written by getUpdate each time it is read, so a changed setting applies from the next
         * tap.
         */
        Boolean updatelist;
        Boolean showads;
        private AdView adView;
        /**
         * Created by each updateData call and dismissed in onPostExecute.
         */
        public ProgressDialog progressDialog;
        /**
         * Kept so noCon can tell whether its dialog is still on screen.
         */
        AlertDialog noConDialog;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflated with attachToRoot false because the fragment returns the view and its
            // container adds it.
            ViewGroup root = (ViewGroup) inflater.inflate(
                    R.layout.listplaceholder, container, false);

            // Kept in a field because its click listener is attached later, in onActivityCreated.
            btnRefresh = root.findViewById(R.id.btnRefresh);
            // Create an ad.
            adView = new AdView(getActivity(), AdSize.BANNER, getString(R.string.admob));

            // Add the adView to it
            LinearLayout layout = root.findViewById(R.id.llAd);
            layout.addView(adView);

            // Initiate a generic request to load it with an ad
            adView.loadAd(new AdRequest());

            // The ad is still created and requested; when the setting is off only its container is
            // hidden.
            if (!Settings.getShowads(getActivity())) {
                layout.setVisibility(View.GONE);
            }
            return root;

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The list exists before any load, so the adapter wraps it and later loads change its
            // contents rather than the reference.
            mylist = new ArrayList<HashMap<String, String>>();
            // Each key maps to the view id at the same index: "premium" holds a drawable id as
            // text for the ivPremium image, and "date" goes to the subtitle.
            adapter = new SimpleAdapter(getActivity(), mylist, R.layout.codes,
                    new String[]{"code", "codep", "codeAdded", "premium", "date"},
                    new int[]{R.id.item_title, R.id.itemTitleP,
                            R.id.itemTitleAdd, R.id.ivPremium, R.id.item_subtitle});
            // First load happens as soon as the fragment is created.
            if (isOnline()) {
                updateData("Getting data");
            } else {
                noCon();
            }

        }

        @Override
        public void onResume() {
            super.onResume();

            // Returning to the fragment only checks the connection again; it does not reload the
            // list.
            if (!isOnline()) {
                noCon();
            }
        }

        /**
         * Offers three ways out while offline: open wireless settings, start SplashScreen, or
         * finish the host activity.
         */
        public void noCon() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("No Connection")
                    .setMessage("Go to your internet settings")
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent i = new Intent(
                                            android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                                    startActivity(i);
                                    dialog.cancel();
                                }
                            });
            builder.setNeutralButton("No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent e = new Intent(getActivity(),
                                    SplashScreen.class);
                            startActivity(e);
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton("Exit",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });
            // Not cancelable, so the dialog can only be closed through one of its three buttons. At
            // creation onCreate and onResume both come here; one dialog is shown.
            builder.setCancelable(false);
            if (noConDialog == null || !noConDialog.isShowing()) {
                noConDialog = builder.show();
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Refresh repeats the same online check as onCreate, so a tap while offline shows the
            // dialog instead of loading.
            btnRefresh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (isOnline()) {
                        updateData("Getting data");
                    } else {
                        noCon();
                    }
                }
            });

            final ListView lv = getListView();
            lv.setTextFilterEnabled(true);
            // One database handler and clipboard are shared by every row tap for the life of the
            // listener.
            final DatabaseHandler db = new DatabaseHandler(getActivity());
            final ClipboardManager clipboard = (ClipboardManager) getActivity()
                    .getApplication().getSystemService(
                            Context.CLIPBOARD_SERVICE);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The map is the row built by GetDataTask, so its keys tell which of three row
                    // kinds was tapped.
                    @SuppressWarnings("unchecked")
                    final HashMap<String, String> o = (HashMap<String, String>) lv
                            .getItemAtPosition(position);
                    // Removes an already added code from the personal list
                    final DialogInterface.OnClickListener dialogClickListenerA = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Deletes by "c", the raw code every row stores, because
                                    // already-added rows hold neither "code" nor "codep".
                                    db.deleteCode(new Code(o.get("c")));
                                    Toast.makeText(
                                            getActivity(),
                                            "Code removed to personal list",
                                            Toast.LENGTH_SHORT).show();
                                    // The list is reloaded only when the update setting is on;
                                    // otherwise the tapped row keeps showing its old state until
                                    // the next refresh.
                                    if (getUpdate()) {
                                        updateData("Updating list");
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    final DialogInterface.OnClickListener dialogClickListenerP = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Premium rows keep their code under "codep", so that key is
                                    // the one stored.
                                    db.addCode(new Code(o.get("codep")));
                                    Toast.makeText(getActivity(),
                                            "Code added to personal list",
                                            Toast.LENGTH_SHORT).show();
                                    if (getUpdate()) {
                                        updateData("Updating list");
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    final DialogInterface.OnClickListener dialogClickListenerF = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Free rows keep their code under "code".
                                    db.addCode(new Code(o.get("code")));
                                    Toast.makeText(getActivity(),
                                            "Code added to personal list",
                                            Toast.LENGTH_SHORT).show();
                                    if (getUpdate()) {
                                        updateData("Updating list");
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };

                    // Order matters: added rows are tested first because they carry "codeAdded"
                    // and no code; a row with no "code" is premium (for example premium=1 stores
                    // only "codep"); anything else is a free code. Both buttons share one
                    // listener, and "No" does nothing.
                    if(o.get("codeAdded")!= null) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("This code is aleady added.\n\nDelete code from personal list")
                                .setPositiveButton("Yes", dialogClickListenerA)
                                .setNegativeButton("No", dialogClickListenerA).show();
                    }else if (o.get("code") == null){
                        // The code is copied before the dialog appears, so it stays on the
                        // clipboard even when the user answers "No".
                        clipboard.setText(o.get("codep"));

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());
                        builder.setMessage("Premium Code '"
                                + o.get("codep")
                                + "' copied to clipboard. \n\nAdd code to personal code list.")
                                .setPositiveButton("Yes", dialogClickListenerP)
                                .setNegativeButton("No", dialogClickListenerP).show();
                    }else{
                        clipboard.setText(o.get("code"));

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());
                        builder.setMessage("Code '"
                                + o.get("code")
                                + "' copied to clipboard. \n\nAdd code to personal code list.")
                                .setPositiveButton("Yes", dialogClickListenerF)
                                .setNegativeButton("No", dialogClickListenerF).show();
                    }
                }
            });
        }

        /**
         * Shows a cancelable progress dialog whose cancel also cancels the running task, then
         * cancels any unfinished earlier task so only the newest load fills the list.
         */
        final void updateData(String title) {
            progressDialog = ProgressDialog.show(getActivity(), title,
                    "Loading...", true, true,
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            if (getDataTask != null
                                    && getDataTask.getStatus() != AsyncTask.Status.FINISHED) {
                                getDataTask.cancel(true);
                            }
                        }
                    });

            if (getDataTask != null
                    && getDataTask.getStatus() != AsyncTask.Status.FINISHED) {
                getDataTask.cancel(true);
            }
            getDataTask = new GetDataTask();
            getDataTask.execute();
        }

        /**
         * Reads the setting fresh on each call; the tap handlers use it to decide whether to
         * reload after changing the database.
         */
        final boolean getUpdate() {
            updatelist = Settings.getUpdatelist(getActivity());

            return updatelist;
        }

        /**
         * Online means an active network exists and reports itself connected; no active network
         * counts as offline.
         */
        final Boolean isOnline() {

            ConnectivityManager cm = (ConnectivityManager) getActivity()
                    .getApplication().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni != null && ni.isConnected()) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The ad is created in onCreateView, so it may be null if the view was never built.
            if (adView != null) {
                adView.destroy();
            }
        }

        /**
         * Result 0 means the XML held no results; 1 covers both a finished load and an offline
         * pass, which differ only in whether rows was filled.
         */
        class GetDataTask extends AsyncTask<Void, Void, Integer> {
            private final String TAG = null;
            // The rows a load builds; onPostExecute hands them to mylist on the main thread.
            ArrayList<HashMap<String, String>> rows;

            private GetDataTask() {
            }

            // Called when the task has been cancelled.
            protected void onCancelled() {
                super.onCancelled();
                Log.i(TAG, "Background cancelled.");
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // One-second pause before fetching; cancel(true) interrupts it, and the
                    // interruption is only printed before the fetch goes on.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // The connection is checked again on the worker thread, since it may have dropped
                // after updateData started.
                if (isOnline()) {
                    // A new list for each load, so a reload replaces the rows instead of appending
                    // to them.
                    rows = new ArrayList<HashMap<String, String>>();

                    String xml = XMLfunctions.getXML();
                    Document doc = XMLfunctions.XMLfromString(xml);
                    int numResults = XMLfunctions.numResults(doc);

                    // An empty or failed result count returns 0 and leaves rows null.
                    if ((numResults <= 0)) {
                        return 0;
                    } else {
                        // Each "result" element becomes one row map, in document order.
                        NodeList nodes = doc.getElementsByTagName("result");
                        final DatabaseHandler db = new DatabaseHandler(
                                getActivity());
                        for (int i = 0; i < nodes.getLength(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            Element e = (Element) nodes.item(i);
                            map.put("c", XMLfunctions.getValue(e, "code"));
                            // Codes already in the database get only "c" and "codeAdded", so they
                            // show as added and carry no id, premium flag or date.
                            if (db.codeThere(XMLfunctions.getValue(e, "code"))) {
                                map.put("codeAdded",
                                        XMLfunctions.getValue(e, "code")
                                                + " Aleady added");
                            } else {
                                map.put("id", XMLfunctions.getValue(e, "id"));
                                // A premium value of 1 marks a premium row; any other number makes
                                // a free row, and non-numeric text throws NumberFormatException
                                // out of doInBackground.
                                if (Integer.parseInt(XMLfunctions.getValue(e,
                                        "premium")) == 1) {
                                    map.put("codep", XMLfunctions.getValue(e,
                                            "code"));
                                    // The drawable id is stored as text because the adapter binds
                                    // strings; it is set only on premium rows.
                                    map.put("premium", String.valueOf(R.drawable.prem));
                                } else {
                                    map.put("code", XMLfunctions.getValue(e,
                                            "code"));
                                }

                                // "date" holds the display text with its prefix; "datum" keeps the
                                // raw value and is not bound by the adapter.
                                map.put("date",
                                        "Added: "
                                                + XMLfunctions.getValue(e,
                                                "date"));
                                map.put("datum", XMLfunctions.getValue(e, "date"));
                            }
                            rows.add(map);
                        }
                        // Closed after the loop; on the empty-result path the handler is never
                        // opened.
                        db.close();
                    }
                } else {
                    // Toasts must run on the main thread, so the offline message is posted there;
                    // rows stays null and the method still returns 1.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(), "No connection..",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return 1;
            }

            protected void onPostExecute(Integer result) {
                // On 0 the list and adapter are left as they were; only the message is shown and
                // the dialog closed.
                if (result == 0) {
                    Toast.makeText(getActivity(),
                            "Something went wrong.. please try again later!",
                            Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                } else {
                    // The adapter is attached only after a successful load; it wraps mylist, so it
                    // shows the rows the task just built. Offline, no rows are built and the list
                    // stays as it was.
                    if (rows != null) {
                        mylist.clear();
                        mylist.addAll(rows);
                    }
                    // Setting the adapter after each load makes the ListView redraw with the new
                    // contents of mylist.
                    setListAdapter(adapter);
                    progressDialog.dismiss();
                    super.onPostExecute(result);
                }
            }
        }
    }
}
