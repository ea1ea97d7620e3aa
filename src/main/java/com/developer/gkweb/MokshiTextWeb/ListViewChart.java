/*
 * Fetches per-campaign delivery status counts for the stored account and shows one chart per
 * campaign in a scrolling list. onCreate reads the username and password from the "Credentials"
 * preferences and starts PieChartData. Its background step makes a GET request, and its UI-thread
 * step takes a JSON array out of the Response element of the XML reply. Each row's six
 * comma-separated counts become one BarChartItem, while running totals across all rows build up in
 * the activity's fields. The list adapter then asks each item to draw itself, and any network or
 * parse failure simply dismisses the progress dialog.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ListViewChart extends Activity {

    private static final String TAG = "Chart";

    static final String KEY_RESPONSE = "Response";

    JSONArray objStatus;
    /**
     * Filled from the "Credentials" preferences in onCreate; an absent key yields an empty string,
     * which is still sent in the request.
     */
    public static String username = null;
    public static String password = null;
    SharedPreferences sharedpreferences;
    JSONArray objStatus1 = null;
    public PieChart mChart;
    /**
     * Running totals over every campaign row parsed in onPostExecute; as int fields they start at
     * zero for each new activity and are only ever added to.
     */
    int TotalDelivered, TotalDnd, TotalSubmitted, TotalUndelivered, TotalRejected, TotalMessages;
    int TotalOther=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, TAG);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTitle("Status Report");

        // Login writes this file after each successful server check, so these are the credentials
        // of the last verified login.
        sharedpreferences = getSharedPreferences("Credentials",
                Context.MODE_PRIVATE);
        username = sharedpreferences.getString("username", "");
        password = sharedpreferences.getString("password", "");

        // No layout is set here; it is inflated only in onPostExecute once the response has been
        // parsed.
        new PieChartData().execute(username, password);


    }


    /**
     * Loads and parses the chart report off the UI thread; execute must receive username then
     * password, because doInBackground reads params[0] and params[1].
     */
    class PieChartData extends AsyncTask<String, Void, String> {
        private ProgressDialog pDialog;
        private static final String TAG = "PChartRprt.MsgReport";

        /**
         * Starts null and stays null if the request fails, which onPostExecute treats as no data.
         */
        String responseString = null;

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(ListViewChart.this);
            pDialog.setMessage("Processing.....");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays up until one of onPostExecute's exit paths
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... params) {

            Log.i(TAG, "Parameters : " + params[0]);

            try {

                // Both values are URI-encoded so characters such as & or spaces cannot break the
                // query string.
                String url = ConstantValues.BASE_URL + "Rest/Messaging.svc/chart?user=" + Uri.encode(params[0]) + "&password=" + Uri.encode(params[1]);


                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                // getResponseCode sends the request; an error status makes getInputStream below
                // throw, which ends in the catch with a null result.
                int responseCode = con.getResponseCode();
                // The URL is cut before "&password=" so the password is not written to the log.
                Log.d(TAG, "\nSending 'GET' request to URL : " + url.substring(0, url.indexOf("&password=")));
                Log.d(TAG, "Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                responseString = response.toString();



            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Catch :" + e.toString());
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

            // A null result means the request failed, so only the dialog is closed.
            if (result == null) {
                pDialog.dismiss();
                return;
            }

            Log.d(TAG, result);

            String Response;
            try {
                XMLParser parser = new XMLParser();
                Document doc = parser.getDomElement(result);
                NodeList nl = doc.getElementsByTagName(KEY_RESPONSE);
                // Only the first Response element is used; if there is none, item(0) is null and
                // the next line throws into the catch below.
                Element e = (Element) nl.item(0);

                // The element's text is itself a JSON array, shaped like
                // [{"Campaign":"A","Status":"10,2,3,1,0,4"}].
                Response = e.getFirstChild().getNodeValue();
            } catch (Exception noResponse) {
                Log.d(TAG, "No Response in : " + result);
                pDialog.dismiss();
                return;
            }

           Log.d("RESPONSE:", Response);

            pDialog.dismiss();
            if (result != null) {
                try {

                    // A row missing Campaign or Status, holding fewer than six counts or a
                    // non-numeric count throws and abandons the whole list, since one catch wraps
                    // the loop.
                    JSONArray Resp = new JSONArray(Response);
                    List<ChartItem> list = new ArrayList<ChartItem>();

                    for (int i = 0; i < Resp.length(); i++) {
                        JSONObject c1 = Resp.getJSONObject(i);
                        String Campaign = c1.getString("Campaign");
                        String Status = c1.getString("Status");
                        // Status holds comma-separated counts: delivered, DND, submitted, undelivered, rejected, other
                        String[] counts = TextUtils.split(Status, ",");
                        Log.d(TAG, counts[0]);
                        // Worked example: Status "10, 2, 3, 1, 0, 4" gives deliver 10, DND 2,
                        // Submitted 3, UnDelivered 1, Rejected 0, Others 4; trim strips the spaces
                        // after the commas before parsing.
                        int deliver = Integer.parseInt(counts[0].trim());
                        TotalDelivered = TotalDelivered + Integer.parseInt(counts[0].trim());
                        int DND = Integer.parseInt(counts[1].trim());
                        TotalDnd = TotalDnd + Integer.parseInt(counts[1].trim());
                        int Submitted = Integer.parseInt(counts[2].trim());
                        TotalSubmitted = TotalSubmitted + Integer.parseInt(counts[2].trim());
                        int UnDelivered = Integer.parseInt(counts[3].trim());
                        TotalUndelivered = TotalUndelivered + Integer.parseInt(counts[3].trim());
                        int Rejected = Integer.parseInt(counts[4].trim());
                        TotalRejected = TotalRejected + Integer.parseInt(counts[4].trim());
                        int Others = Integer.parseInt(counts[5].trim());
                        TotalOther = TotalOther + Integer.parseInt(counts[5].trim());


                        Log.d(TAG, "Heloo " + Campaign + " " + Status + " " + TotalDelivered);

                        // Recomputed after each row from the running totals, so after the last row
                        // it holds the grand total over all campaigns.
                        TotalMessages= TotalDelivered+TotalDnd+TotalSubmitted+TotalUndelivered+TotalRejected+TotalOther;

                        // For the example row this is 10+2+3+1+0+4 = 20, passed to BarChartItem
                        // along with the chart data and the campaign name.
                        int sum = deliver + DND + Submitted + UnDelivered + Rejected+ Others;


                        list.add(new BarChartItem(generateData(deliver, DND, Submitted, UnDelivered, Rejected, Others, sum, Campaign), getApplicationContext(),Campaign,sum));





                    }

                    // The layout is inflated only after every row has parsed; a failure earlier
                    // leaves the screen without the list.
                    setContentView(R.layout.activity_list_view_chart);

                    ListView lv = (ListView) findViewById(R.id.listView1);

                    ChartDataAdapter cd = new ChartDataAdapter(getApplicationContext(),list);
                    lv.setAdapter(cd);

                    Log.d(TAG, "Heloo " + Resp.toString());

                } catch (Exception e1) {
                    Log.d(TAG, "IN POst Execute :" + e1.toString());
                }
            }
        }

        /**
         * Builds one six-entry data set for a campaign; x indexes 0 to 5 must line up with
         * getStatusLabels, which is why reject sits at 3 and undeliver at 4, the reverse of their
         * order in the Status string.
         */
        private ChartData generateData( int deliver, int dnd, int submited, int undeliver, int reject, int Other,int sum, String Campaign) {


            ArrayList<Entry> values = new ArrayList<Entry>();

            values.add(new Entry(deliver, 0));
            values.add(new Entry(dnd, 1));
            values.add(new Entry(submited, 2));
            values.add(new Entry(reject, 3));
            values.add(new Entry(undeliver, 4));
            values.add(new Entry(Other, 5));

            DataSet d = new DataSet(values, "Status");
            return new ChartData(getStatusLabels(), d);
        }

    /**
     * Same entry layout as generateData, but built from the running totals so it covers every row
     * parsed so far; sum appears only in the data set label.
     */
    public ChartData generatePieChartData(int sum)  {

        ArrayList<Entry> values = new ArrayList<Entry>();

        values.add(new Entry(TotalDelivered, 0));
        values.add(new Entry(TotalDnd, 1));
        values.add(new Entry(TotalSubmitted, 2));
        values.add(new Entry(TotalRejected, 3));
        values.add(new Entry(TotalUndelivered, 4));
        values.add(new Entry(TotalOther, 5));

        DataSet d = new DataSet(values, "Status "+sum);

        return new ChartData(getStatusLabels(), d);
    }

        /**
         * Returns a new list on each call; its order fixes the meaning of entry indexes 0 to 5 in
         * both data builders.
         */
        public ArrayList<String> getStatusLabels() {

            ArrayList<String> q = new ArrayList<String>();
            q.add("Delivered");
            q.add("DND");
            q.add("Submitted");
            q.add("Rejected");
            q.add("Undelivered");
            q.add("Other");

            return q;
        }

        /**
         * adapter that supports 3 different item types
         */
        private class ChartDataAdapter extends ArrayAdapter<ChartItem> {


            /**
             * Resource id 0 is passed because getView never inflates a layout itself; each
             * ChartItem builds or reuses its own view.
             */
            public ChartDataAdapter(Context context, List<ChartItem> objects) {
                super(context, 0, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Drawing is handed to the item along with convertView for recycling; the context
                // is the application context given in onPostExecute.
                return getItem(position).getView(position, convertView, getContext());
            }

            /**
             * ListView recycles views per type, so every item's getItemType must fall between 0
             * and getViewTypeCount() minus one.
             */
            @Override
            public int getItemViewType(int position) {
                // return the views type
                return getItem(position).getItemType();
            }

            @Override
            public int getViewTypeCount() {
                return 3; // we have 3 different item-types
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The animation pair is set after super so it replaces the default transition for this
        // exit.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.move_left_in_activity,
                R.anim.move_right_out_activity);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_view_chart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings entry returns to the dashboard: CLEAR_TOP removes activities above an
        // existing DashBoard instance, and finish closes this screen as well.
        if (id == R.id.action_settings) {

            Intent i = new Intent(getApplicationContext(), DashBoard.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            this.finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
