/*
 * Shows a list of sent-message reports for a date range. onCreate works out the range and the
 * credentials from the launching Intent and starts the MessageReport task with them. The task
 * sends a GET to the sentreport endpoint off the UI thread. Back on the UI thread, it turns the
 * XML reply into ReportListItem rows in the shared items list and binds them through a ReportList
 * adapter. A progress dialog covers the whole request, from onPreExecute until onPostExecute ends,
 * and a "No Data Found" label is shown instead when the reply holds no Report element.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDetail extends Activity {

	private static final String TAG = "RprtDtl.MsgReport";

	// XML node keys
	static final String KEY_MESSAGE = "Message";
	static final String KEY_REPORT = "Report";
	static final String KEY_NUMBER = "Number";
	static final String KEY_DATETIME = "DateTime";
	static final String KEY_STATUS = "Status";
	static final String KEY_MESSAGEID = "Messageid";

	private String username,password,fromDate,toDate;
	String responseString = "";

	/**
	 * Filled only by MessageReport.onPostExecute, one entry per Report element in reply order; the
	 * adapter is built on this same list.
	 */
	ArrayList<ReportListItem> items = new ArrayList<ReportListItem>();

	ListView list = null;

	/**
	 * Formats both ends of the default range with a two-digit day and month and a four-digit year,
	 * the same form the request sends unencoded.
	 */
	SimpleDateFormat ddmmyyyyDateFormat = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_detail);
		setTitle("Detail Report");
		try {
			Calendar calendar = Calendar.getInstance();
			
			Date today = calendar.getTime();
			toDate = ddmmyyyyDateFormat.format(today);
			// Calendar.add carries over month and year bounds, so on the first of a month the
			// start becomes the last day of the previous month.
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			Date yesterday = calendar.getTime();
			fromDate = ddmmyyyyDateFormat.format(yesterday);
			
			Log.i(TAG, "FromDate Todate : "+fromDate+toDate);
			
			Intent mIntent = getIntent();
			username = mIntent.getStringExtra("username");
			password = mIntent.getStringExtra("password");
			// Only the presence of "fromdate" is checked; when it is there, both range ends come
			// from the extras and replace the yesterday-to-today default.
			if (mIntent.hasExtra("fromdate")) {
				fromDate = mIntent.getStringExtra("fromdate");
				toDate = mIntent.getStringExtra("todate");
			}

			// The array order fixes the meaning of urlparam in doInBackground: index 0 is the
			// user, 1 the password, 2 the start date and 3 the end date.
			new MessageReport().execute(new String[] { username, password, fromDate, toDate });

		} catch (Exception e) {
			Log.i(TAG, "Login Response String : " + e.toString());
		}

	}

	/**
	 * Returns the text of the element's first child when that child is a text or CDATA node, and
	 * an empty string when the element has no children or starts with another element; text after
	 * the first child node is not read.
	 */
	public static String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return "";
	}

	class MessageReport extends AsyncTask<String, Void, String> {
		private ProgressDialog pDialog;
		String responseString = null;
		private static final String TAG = "RprtDtl.MsgReport";

		@Override
		protected void onPreExecute() {
			// Built on the UI thread before the request starts; because it can't be cancelled, it
			// stays up until onPostExecute dismisses it.
			pDialog = new ProgressDialog(ReportDetail.this);
			pDialog.setMessage("Processing.....");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		public String doInBackground(String... urlparam) {
			// User and password go through Uri.encode, while the dates are appended as given, so
			// the slashes of dd/MM/yyyy reach the server unescaped.
			final String url = ConstantValues.BASE_URL + "Rest/Messaging.svc/sentreport?"
					+ "user=" + Uri.encode(urlparam[0].trim()) 
					+ "&password=" + Uri.encode(urlparam[1].trim()) 
					+ "&fromdate=" + urlparam[2].trim()
					+ "&todate="+ urlparam[3].trim();
			// URL with the password hidden, for logging
			final String maskedUrl = url.replace("&password=" + Uri.encode(urlparam[1].trim()), "&password=***");

			Log.i("URL", maskedUrl);
			Log.i(TAG, "Parameters : "+urlparam[2]+urlparam[3]);
			try {

				URL obj = new URL(url);

				HttpURLConnection con = (HttpURLConnection) obj.openConnection();

				// optional default is GET
				con.setRequestMethod("GET");

				// getResponseCode sends the request; for error statuses getInputStream below
				// throws, the catch logs it and null is returned.
				int responseCode = con.getResponseCode();
				Log.d(TAG, "\nSending 'GET' request to URL : " + maskedUrl);
				Log.d(TAG, "Response Code : " + responseCode);

				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				// Lines are joined without separators, so the reply becomes one string with its
				// line breaks dropped.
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
		protected void onPostExecute(String Result) {
			TextView Tvnoreport  = (TextView) findViewById(R.id.tvNoreport);
			// A failed request arrives as null, which is treated as an empty reply.
			responseString = Result != null ? Result : "";
			// Entity-escaped markup in the reply is unescaped first so the report elements become
			// real XML. The <br> and <br /> tags this produces are then escaped again, so they
			// stay text inside a Message instead of becoming unclosed tags that would break
			// parsing. Escaping first would miss the tags that only appear after unescaping.
			responseString = responseString.replaceAll("&lt;", "<");
			responseString = responseString.replaceAll("&gt;", ">");
			responseString = responseString.replaceAll("<br>", "&lt;br/&gt;");
			responseString = responseString.replaceAll("<br />", "&lt;br/&gt;");
			Log.i(TAG, "Message Response String : " + responseString);
		
			try {
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(responseString); // getting DOM element
				// getElementsByTagName matches at any depth and in document order, so rows appear
				// in the order the reply lists them.
				NodeList nl = doc.getElementsByTagName(KEY_REPORT);
				// looping through all <Report> nodes

				if(nl.getLength()>0){
					for (int i = 0; i < nl.getLength(); i++) {
						Element rprt = (Element) nl.item(i);

						// Number
						Element e = (Element) rprt.getElementsByTagName(KEY_NUMBER).item(0);
						String number = getCharacterDataFromElement(e);
						Log.i(TAG, "Name : " + getCharacterDataFromElement(e));

						// Status
						Element s = (Element) rprt.getElementsByTagName(KEY_STATUS).item(0);
						String status = getCharacterDataFromElement(s);
						Log.i(TAG, "Status : " + getCharacterDataFromElement(s));

						// "Date Time": the 'T' separator is replaced by a space
						Element dateTimeElement = (Element) rprt.getElementsByTagName(KEY_DATETIME).item(0);
						String dateTime = getCharacterDataFromElement(dateTimeElement);
						// Splits at the first 'T', so a value like dayThh:mm:ss is shown as "day
						// hh:mm:ss". With no 'T', indexOf gives -1, substring throws, and the
						// catch below stops processing the remaining reports.
						String shownDateTime = dateTime.substring(0, dateTime.indexOf('T')) + " " + dateTime.substring(dateTime.indexOf('T') + 1);
						Log.i(TAG, "Datetime : " + getCharacterDataFromElement(dateTimeElement));

						// Message
						Element msgelmnt = (Element) rprt.getElementsByTagName(KEY_MESSAGE).item(0);
						String message = getCharacterDataFromElement(msgelmnt);
						Log.i(TAG, "Message : " + getCharacterDataFromElement(msgelmnt));

						// The message keeps the <br/> text recovered from the reply, which
						// ReportList renders as a line break through Html.fromHtml.
						items.add(new ReportListItem(shownDateTime, number, status, message));
					}
					ReportList adapter = new ReportList(ReportDetail.this, items);
					list = (ListView) findViewById(R.id.listReport);
					// Binding data
					list.setAdapter(adapter);
				}
				else{

					// Reached only when parsing succeeded but found no Report element.
					Tvnoreport.setText("No Data Found");
					Tvnoreport.setVisibility(View.VISIBLE);
				}
				// Hides the label whenever at least one row was added.
				if(items.size()>0){
					Tvnoreport.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			// Outside the try, so the dialog is dismissed even when parsing fails.
			pDialog.dismiss();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed so the finishing activity slides out to the right.
		overridePendingTransition(R.anim.move_left_in_activity,R.anim.move_right_out_activity);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.DashBoard) {
			Intent intent = new Intent(getApplicationContext(), DashBoard.class);
			// CLEAR_TOP returns to a DashBoard already in the back stack and removes the
			// activities above it; finish also closes this one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
