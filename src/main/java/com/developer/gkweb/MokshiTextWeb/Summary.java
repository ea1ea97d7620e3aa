/*
 * Shows a message before sending and then sends it to the gateway. onCreate reads the account, the
 * numbers or group ids, the text and the options from the intent extras into fields and displays
 * them. A click on Send builds one SmsQueue XML document from those fields and posts it on
 * SendMessage's background thread. The reply's ErrorCode decides the outcome: "000" goes back to
 * DashBoard, and any other code is shown in red on this screen.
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

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.w3c.dom.Document;

public class Summary extends Activity {
	private static final String TAG = "Summary";

	/**
	 * These fields are filled only in onCreate, and buildSmsQueue reads them later when Send is
	 * clicked.
	 */
	private String username, password, senderId, mobileNumbers, groupIds, message, scheduleTime;
	private boolean singleMessage, isScheduled, isTransactional, isUnicode;
	private TextView tvResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary);
		setTitle("Summary");

		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		// Only a string extra equal to "true" picks the per-number path; a missing extra, or a
		// boolean one, falls to the group id path.
		singleMessage = "true".equals(intent.getStringExtra("singlemessage"));
		senderId = intent.getStringExtra("senderid");
		mobileNumbers = intent.getStringExtra("MobnileNumbers");
		groupIds = intent.getStringExtra("groupids");
		message = intent.getStringExtra("message");
		isScheduled = intent.getBooleanExtra("isScheduled", false);
		isTransactional = intent.getBooleanExtra("IsTransactional", false);
		scheduleTime = intent.getStringExtra("scheduleTime");
		isUnicode = intent.getBooleanExtra("isUnicode", false);

		((TextView) findViewById(R.id.tvSenderId)).setText(senderId);
		((TextView) findViewById(R.id.tvSelectedGroup)).setText(mobileNumbers);
		((TextView) findViewById(R.id.tvMessageBody)).setText(message);
		((TextView) findViewById(R.id.TotalMessage)).setText(intent.getIntExtra("totalCount", 0) + " ["
				+ intent.getIntExtra("totalMessages", 1) + " SMS]");
		((TextView) findViewById(R.id.tvbalance)).setText(intent.getStringExtra("TransactionalBalance"));
		((TextView) findViewById(R.id.tvIsUnicodeVal)).setText(String.valueOf(isUnicode));
		tvResponse = (TextView) findViewById(R.id.tvResponseMessage);
		Button btnSend = (Button) findViewById(R.id.btnsendButton);

		// The schedule row is hidden first and shown only for scheduled messages, which also
		// rename the button.
		View lvDateAndTime = findViewById(R.id.lvDateAndTime);
		lvDateAndTime.setVisibility(View.GONE);
		if (isScheduled) {
			lvDateAndTime.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.scheduleTimeAndDate)).setText(intent.getStringExtra("Date") + " "
					+ intent.getStringExtra("Time"));
			btnSend.setText("Schedule Message");
		}

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The XML is built on the main thread at click time and reaches doInBackground as
				// params[0].
				new SendMessage().execute(buildSmsQueue());
			}
		});
	}

	// One SmsQueue: the numbers as Message elements, or the group ids as GroupId
	String buildSmsQueue() {
		// The message is URL-encoded before it goes into the XML, so "Meeting at 5" is sent as
		// "Meeting+at+5". If encoding throws, the text stays empty.
		String text = "";
		try {
			text = URLEncoder.encode(message, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		String messages = "";
		String groupId = "";
		// With individual numbers there is one Message element for each comma-separated number,
		// all with the same text; "9810044444,9810055555" gives two elements. Otherwise one
		// Message has an empty Number and the group ids go into GroupId unchanged.
		if (singleMessage) {
			for (String number : mobileNumbers.split(",")) {
				messages += "<Message><Number>" + number + "</Number><Text>" + text + "</Text></Message>";
			}
		} else {
			groupId = "<GroupId>" + groupIds + "</GroupId>";
			messages = "<Message><Number></Number><Text>" + text + "</Text></Message>";
		}
		// The user, password and sender id are HTML-escaped. Gwid is 2 for transactional and 1
		// otherwise, DataCoding is 8 for Unicode and 0 otherwise, and SchedTime appears only for
		// scheduled sends.
		return "<SmsQueue><Account><User>" + TextUtils.htmlEncode(username) + "</User><Password>"
				+ TextUtils.htmlEncode(password) + "</Password></Account><MessageData><SenderId>"
				+ TextUtils.htmlEncode(senderId) + "</SenderId><Gwid>" + (isTransactional ? 2 : 1)
				+ "</Gwid><DataCoding>" + (isUnicode ? 8 : 0) + "</DataCoding>"
				+ (isScheduled ? "<SchedTime>" + scheduleTime + "</SchedTime>" : "") + groupId
				+ "</MessageData><Messages>" + messages + "</Messages></SmsQueue>";
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread around the network call. The progress
	 * dialog cannot be cancelled, so the screen stays blocked until a reply or a failure dismisses
	 * it.
	 */
	class SendMessage extends AsyncTask<String, Void, String> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(Summary.this);
			pDialog.setMessage("Sending.....");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The XML is posted as UTF-8 bytes with a text/xml content type. XMLParser.read
				// returns the whole reply as one string with its lines joined.
				URL url = new URL(ConstantValues.BASE_URL + "Rest/Messaging.svc/mtsms");
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "text/xml");
				connection.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
				wr.write(params[0].getBytes("UTF-8"));
				wr.close();
				return XMLParser.read(connection);
			} catch (Exception e) {
				Log.e(TAG, "Catch :" + e.toString());
				// Any failure gives null, which onPostExecute shows as "Connection not
				// available!".
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			XMLParser parser = new XMLParser();
			// A missing reply and a reply that cannot be parsed both end here, and the screen
			// stays open so the user can try again.
			Document doc = result == null ? null : parser.getDomElement(result);
			if (doc == null) {
				tvResponse.setText(Html.fromHtml("<font color=#CC0000>Connection not available!</font>"));
				return;
			}
			// The text of the first ErrorCode and the first ErrorMessage element in the reply is
			// used.
			String errorCode = doc.getElementsByTagName("ErrorCode").item(0).getFirstChild().getNodeValue();
			String errorMessage = doc.getElementsByTagName("ErrorMessage").item(0).getFirstChild().getNodeValue();
			// Only "000" counts as success: a toast, then DashBoard opens and this screen
			// finishes. Any other code is shown as, for example, "#103 Insufficient balance: 2 SMS
			// needed, 1 left".
			if (errorCode.equals("000")) {
				String done = isScheduled ? "Successfully Scheduled !!" : "Successfully Sent !!";
				tvResponse.setText(Html.fromHtml("<font color=#07A35F>" + done + "</font>"));
				Toast.makeText(getApplicationContext(), done, Toast.LENGTH_LONG).show();
				startActivity(new Intent(getApplicationContext(), DashBoard.class));
				finish();
			} else {
				tvResponse.setText(Html.fromHtml("<font color=#CC0000>#" + errorCode + " " + errorMessage + "</font>"));
			}
		}
	}
}
