/*
 * Shows a summary of an opt-in group message from intent extras and sends it when Send is tapped.
 * SendMessage builds an SmsQueue XML document, POSTs it to the messaging REST endpoint and reads
 * the XML reply. The click handler and doInBackground share a fixed order in the passing list:
 * user, password, sender, group id, message, group name. Error code "000" opens DashBoard and
 * closes this screen; any other code is shown with its message.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Document;

public class OptInSummary extends Activity {
	private String username;
	private String password;
	private String SenderId;
	// XML node keys
	static final String KEY_ErrorCode = "ErrorCode";
	static final String KEY_ErrorMessage = "ErrorMessage";
	static final String KEY_Response = "Response";

	private String message;
	private String trasBalance;
	private String selectedGroup;
	private String selectedGroupId;
	private String totalCount;
	private boolean isUnicode;

	private TextView tvSenderid;
	private TextView tvGroup;
	private TextView tvBalance;
	private TextView tvMessage;
	private TextView tvTotalCount;
	private TextView tvResponse;
	private Button btnSend;
	
	private TextView tvIsUnicodeVal;

	/**
	 * Appended on every Send tap without being cleared, and doInBackground reads indices 0 to 4,
	 * so those first-added values are the ones sent.
	 */
	ArrayList<String> passing = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opt_in_summary);

		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		SenderId = intent.getStringExtra("SenderId");
		message = intent.getStringExtra("Message");
		trasBalance = intent.getStringExtra("TransactionalBalance");
		// Extra keys must match the sending activity's spelling exactly, or getStringExtra returns
		// null.
		selectedGroup = intent.getStringExtra("SelectredGroup");
		selectedGroupId = intent.getStringExtra("SelectedId");
		totalCount = intent.getStringExtra("TotalCount");
		isUnicode = intent.getBooleanExtra("isUnicode", false);

		tvSenderid = (TextView) findViewById(R.id.tvSenderId);
		tvMessage = (TextView) findViewById(R.id.tvMessageBody);
		tvGroup = (TextView) findViewById(R.id.tvSelectedGroup);
		tvBalance = (TextView) findViewById(R.id.tvbalance);
		tvTotalCount = (TextView) findViewById(R.id.TotalMessage);
		tvResponse = (TextView)findViewById(R.id.tvOptResponseMessage);
		btnSend = (Button)findViewById(R.id.btnsendButton);
		tvIsUnicodeVal = (TextView)findViewById(R.id.tvIsUnicodeVal);

		tvSenderid.setText(SenderId);
		tvMessage.setText(message);
		tvGroup.setText(selectedGroup);
		tvBalance.setText(trasBalance);
		tvTotalCount.setText(totalCount);
		// Displays "true" or "false".
		tvIsUnicodeVal.setText(String.valueOf(isUnicode));
		
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passing.add(username);
				passing.add(password);
				passing.add(SenderId);
				passing.add(selectedGroupId);
				passing.add(message);
				passing.add(selectedGroup);
				
				new SendMessage().execute(passing);
			}
		});
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_left_in_activity,
				R.anim.move_right_out_activity);
	}

	class SendMessage extends AsyncTask<ArrayList<String>, Void, String> {
		String responseString = null;
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(OptInSummary.this);
			pDialog.setMessage("Sending.....");
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(ArrayList<String>... params) {
			try {

				ArrayList<String> passedValues = params[0];

				// Uses 8 for Unicode text and 0 otherwise.
				int DataCoding = 0;
				if (isUnicode) {
					DataCoding = 8;
				}

				// User, password and sender are HTML-escaped, and the text is URL-encoded, so "Hi
				// there" becomes "Hi+there". Gwid is fixed at 3 and Number is left empty, while
				// GroupId carries the selected group id.
				String xmlstring = "<SmsQueue>" + "<Account>" + "<User>"
						+ TextUtils.htmlEncode(passedValues.get(0)) + "</User>" + "<Password>"
						+ TextUtils.htmlEncode(passedValues.get(1)) + "</Password>" + "</Account>"
						+ "<MessageData>" + "<SenderId>"
						+ TextUtils.htmlEncode(passedValues.get(2)) + "</SenderId>" + "<Gwid>"
						+ 3 + "</Gwid>" + "<DataCoding>" + DataCoding
						+ "</DataCoding>" + "<GroupId>"
						+ passedValues.get(3) + "</GroupId>"
						+ "</MessageData>" + "<Messages>" + "<Message>"
						+ "<Number>"
						+ "</Number>" + "<Text>"
						+ URLEncoder.encode(passedValues.get(4)) + "</Text>" + "</Message>"
						+ "</Messages>" + "</SmsQueue>";

				
				
				String msURL = ConstantValues.BASE_URL + "Rest/Messaging.svc/mtsms";
				URL webserviceURL = new URL(msURL);
				HttpURLConnection connection = (HttpURLConnection) webserviceURL.openConnection();
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "text/xml");
				connection.setRequestProperty("Content-Length",
						Integer.toString(xmlstring.getBytes().length));
				connection.setRequestProperty("Content-Language", "en-US");
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);

				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
				wr.writeBytes(xmlstring);
				wr.flush();
				wr.close();

				int responseCode = connection.getResponseCode();

				// Any status other than 200 skips reading and returns responseString, which is
				// still null.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream responseStream = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(responseStream));

					StringBuffer buffer = new StringBuffer();
					String line;

					while ((line = reader.readLine()) != null) {
						buffer.append(line);
						buffer.append('\r');
						// Every line is followed by '\r'. An empty body leaves responseString
						// null.
						responseString = buffer.toString();
					}
					reader.close();
					return responseString;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				// A failure while building, sending or reading also ends with a null result.
				Log.e("OPTIN", "Catch :" + ex.toString());
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			XMLParser parser = new XMLParser();
			responseString = result;
			Document doc = parser.getDomElement(responseString);
			// A null Document, for example from a null result, is reported as a lost connection.
			if (doc == null) {
				tvResponse.setText(Html.fromHtml("<font color=#CC0000>Connection not available!</font>"));
				pDialog.dismiss();
				return;
			}
			String ErrorCode = doc.getElementsByTagName(KEY_ErrorCode).item(0)
					.getFirstChild().getNodeValue();
			String ErrroMessage = doc.getElementsByTagName(KEY_ErrorMessage).item(0)
					.getFirstChild().getNodeValue();

			// "000" is the only code treated as success.
			if (ErrorCode.equals("000")) {
				tvResponse.setText(Html
						.fromHtml("<font color=#07A35F>Successfully Sent !!</font>"));
				Toast.makeText(getApplicationContext(), "Succesfully Sent!!",
						Toast.LENGTH_LONG).show();
				Intent dashboard = new Intent(getApplicationContext(),DashBoard.class);
				startActivity(dashboard);
				// finish removes this screen, so going back from DashBoard does not return to the
				// summary.
				finish();

			} else {
				tvResponse.setText(Html.fromHtml("<font color=#CC0000>#"+ErrorCode+" "+ErrroMessage+"</font>"));
				Log.d("OPTIN", responseString);
			}

			// Reached on the error path; on success the dialog is dismissed here too, after finish
			// was called.
			pDialog.dismiss();
		}

	}

}
