/*
 * Shows a summary of an SMS send request and sends it when the button is pressed. onCreate reads
 * the credentials, sender id, message, selected group ids and options from the starting Intent and
 * fills the views. The click handler collects the phone numbers of the members of each selected
 * group from the device contacts, removes duplicates, and starts SendMessage. SendMessage builds
 * one SmsQueue XML document and POSTs it to the mtsms endpoint. It then parses ErrorCode and
 * ErrorMessage from the reply, and on success returns to DashBoard; otherwise it shows the error.
 * The handler and the task share listNumber, distinctListNumber, passing and the schedule fields.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class GroupSummary extends Activity {
	private static final String TAG = "GroupSummary";

	// XML node keys
	static final String KEY_ErrorCode = "ErrorCode";
	static final String KEY_ErrorMessage = "ErrorMessage";
	static final String KEY_Response = "Response";
	/**
	 * These are static, so each new GroupSummary overwrites the values the previous one left.
	 */
	public static String username;
	public static String password;
	/**
	 * Set only when isScheduled is true, and placed as-is into the SchedTime element.
	 */
	public static String scheduleTime;
	private String SenderId;
	private boolean isReplace;
	private String message;
	private ArrayList<String> GrpNameList;
	private ArrayList<Integer> GrpIdsList;
	private TextView tvSenderid;
	private TextView tvSelectedGroups;
	private TextView tvmessagebody;
	private TextView txtSchedule;
	String responseString = "";
	private TextView tvTotalCouunt = null;
	LinearLayout lvDateAndTime = null;
	private int TotalCount;
	private Button btnSend = null;
	private TextView tvResponse;
	private TextView tvIsUnicodeVal;
	/**
	 * listNumber gathers every normalised number across the selected groups; distinctListNumber is
	 * the deduplicated copy that SendMessage iterates.
	 */
	ArrayList<GroupContacts> listNumber = new ArrayList<GroupContacts>();
	ArrayList<GroupContacts> distinctListNumber = new ArrayList<GroupContacts>();
	String cName = "";
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Positional arguments for SendMessage: index 0 is the replace flag as "true" or "false", 1
	 * the user, 2 the password and 3 the sender id.
	 */
	ArrayList<String> passing = new ArrayList<String>();
	Intent intent;
	private static String transBalance;
	private static String promoBalance;
	boolean isUnicode;
	boolean isScheduled;
	boolean isTransactional=false;
	ConnectionDetector conn;
	private String textTime;
	private String textDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_summary);

		// Receiving data from other intent
		intent = getIntent();
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		GrpNameList = intent.getStringArrayListExtra("GroupsName");
		GrpIdsList = intent.getIntegerArrayListExtra("GroupIds");
		SenderId = intent.getStringExtra("SenderId");
		message = intent.getStringExtra("Message");
		isReplace = intent.getBooleanExtra("IsReplace", false);
		isScheduled=intent.getBooleanExtra("isScheduled", false);
		isTransactional=intent.getBooleanExtra("IsTransactional", false);
		transBalance=intent.getStringExtra("TransactionalBalance");
		promoBalance = intent.getStringExtra("PromotionalBalance");
		// Defaults to 0 when the extra is absent, and is only displayed.
		TotalCount = intent.getIntExtra("ContactCount", 0);
		isUnicode = intent.getBooleanExtra("isUnicode", false);

		Log.d("IsReplace", String.valueOf(isReplace));

		tvSenderid = (TextView) findViewById(R.id.tvSenderId);
		tvSelectedGroups = (TextView) findViewById(R.id.tvSelectedGroup);
		tvmessagebody = (TextView) findViewById(R.id.tvMessageBody);
		tvTotalCouunt = (TextView) findViewById(R.id.TotalMessage);
		btnSend = (Button) findViewById(R.id.btnsendButton);
		tvResponse = (TextView) findViewById(R.id.tvResponseMessage);
		tvIsUnicodeVal = (TextView) findViewById(R.id.tvIsUnicodeVal);

		tvSenderid.setText(SenderId);
		// TextUtils.join iterates the list, so the starting Intent must carry GroupsName or this
		// line throws.
		tvSelectedGroups.setText(TextUtils.join(", ", GrpNameList));
		tvmessagebody.setText(message);
		tvTotalCouunt.setText(String.valueOf(TotalCount));

		// Schedule Detail
	    txtSchedule=(TextView)findViewById(R.id.scheduleTimeAndDate);
	    lvDateAndTime=(LinearLayout)findViewById(R.id.lvDateAndTime);
		lvDateAndTime.setVisibility(View.GONE);
		
		if (isScheduled) {
			lvDateAndTime.setVisibility(View.VISIBLE);
			textDate=intent.getStringExtra("Date");
			textTime=intent.getStringExtra("Time");
			// Only the space and the time pass through replace, so dashes in the date stay; a time
			// of 14-30 is shown as 14:30.
			txtSchedule.setText(textDate+(" "+textTime).replace('-', ':'));
			scheduleTime=intent.getStringExtra("scheduleTime");
			btnSend.setText("Schedule Message");
		}
		tvIsUnicodeVal.setText(String.valueOf(isUnicode));
		
		// Add click to send sms button
		btnSend.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				try{
				// Both lists are cleared so that a second tap does not resend the numbers gathered
				// by the first.
				listNumber.clear();
				distinctListNumber.clear();
				for (int gId : GrpIdsList) {

					Log.d("GID:", String.valueOf(gId));
					getContactCount(gId);
					// Appends this group's numbers to listNumber and recomputes distinctListNumber
					// over everything gathered so far, so after the loop it covers every selected
					// group.
					setGroupContact(gId);
				}
				// The order of these adds matters, because SendMessage reads the values by index.
				passing.add(String.valueOf(isReplace));// Replace Is true and
														// false
				passing.add(username);
				passing.add(password);
				passing.add(SenderId);

				SendMessage sendMSG = new SendMessage();
				// The task reads distinctListNumber, message, isScheduled and scheduleTime from
				// the activity when it runs.
				sendMSG.execute(passing);

				}
				catch(Exception e)
				{
					// Errors while reading contacts show up as a short toast instead of crashing
					// the activity.
					Toast.makeText(getApplicationContext(), "Something went wrong whil sending operation.\n"+e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_left_in_activity,
				R.anim.move_right_out_activity);
	}

	// Get Group Contact Count
	public int getContactCount(int grpId) {
		int number = 0;
		try {
			
			String[] projection = { Phone.DISPLAY_NAME, GroupMembership.CONTACT_ID};

			String selection = GroupMembership.GROUP_ROW_ID + "= ? AND " + GroupMembership.MIMETYPE + "='vnd.android.cursor.item/group_membership'";

			String[] selectionArgs = { String.valueOf(grpId) };
			Cursor cur = this.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
			number=cur.getCount();
			cur.close();
		} catch (Exception e) {
		}
		return number;
	}

	// Dummy Contact Array Added
	public void setDummyGroupContacts() {
		listNumber.add(new GroupContacts("9000000001", "sample"));
		listNumber.add(new GroupContacts("9000000002", ""));

	}

	// get Group Contacts
	public void setGroupContact(int grpId) {

		String[] projection = { Phone.DISPLAY_NAME, GroupMembership.CONTACT_ID};

		String selection = GroupMembership.GROUP_ROW_ID + "= ? AND " + GroupMembership.MIMETYPE + "='vnd.android.cursor.item/group_membership'";

		String[] selectionArgs = { String.valueOf(grpId) };
		Cursor cur = this.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
		// A null or empty cursor adds nothing and leaves distinctListNumber as it was.
		if (cur != null && cur.moveToFirst()) {
			do {
				String name = cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME));
				long contactId = cur.getLong(cur.getColumnIndex(GroupMembership.CONTACT_ID));

				Uri phoneUri = Phone.CONTENT_URI;
				// A second query for each member returns the Phone rows of that contact id, so a
				// contact with several numbers contributes each of them.
				Cursor phones = this.getContentResolver().query(phoneUri, new String[] { Phone.NUMBER, }, Phone.CONTACT_ID + "=" + contactId, null, null);

				if (phones.moveToFirst()) {
					final int contactNumberColumnIndex = phones.getColumnIndex(Phone.NUMBER);
					do {
						final String number = phones.getString(contactNumberColumnIndex);
						Log.d("your tag", "contact " + name + ":" + number);						
						// Plus signs and whitespace are removed first; numbers shorter than ten
						// characters come back empty and are skipped below.
						String mngNumber = GetManageNumber(number.replace("+", "").replaceAll("\\s+",""));
						Log.d("MNGNUMBER:", mngNumber);
						if (mngNumber != null && !mngNumber.trim().equals("")) {
							listNumber.add(new GroupContacts(mngNumber, name));
						}
					} while (phones.moveToNext());
				}
				phones.close();
			} while (cur.moveToNext());
			cur.close();

			// Rebuilt from the whole of listNumber, which by now also holds the numbers of earlier
			// groups.
			distinctListNumber = removeDuplicates(listNumber);
		} else if (cur != null) {
			cur.close();
		}
	}

	// Remove Duplicate Number
	static ArrayList<GroupContacts> removeDuplicates(ArrayList<GroupContacts> list) {

		Set<GroupContacts> set = new TreeSet<GroupContacts>(new Comparator<GroupContacts>() {

			@Override
			public int compare(GroupContacts o1, GroupContacts o2) {
				return o1.getNumber().compareToIgnoreCase(o2.getNumber());
			}
		});
		set.addAll(list);
		return new ArrayList<GroupContacts>(set);
	}

	// Get 10 digit number
	private String GetManageNumber(String number) {
		String tmp = number.replaceAll("[\\s\\-()]", "");
		tmp = tmp.replace("+", "");
		int length = tmp.length();
		if (length == 10 || length > 10) {
			tmp = tmp.substring(length - 10, length);
			return tmp;
		} else {
			return "";
		}
	}

	// Escapes a value for use as XML element text
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	// Asynctask Method for Sending SMS
	class SendMessage extends AsyncTask<ArrayList<String>, Void, String> {

		/**
		 * Stays null unless the server answers with status 200 and at least one line.
		 */
		String responseString = null;
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(GroupSummary.this);
			pDialog.setMessage("Sending.....");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
            pDialog.show();
		}
		@Override
		protected String doInBackground(ArrayList<String>... params) {
			try {
				String urlGRoupSummary = ConstantValues.BASE_URL + "Rest/Messaging.svc/mtsms";

				String xmlmessage = "";
				String xmlgroupMessage = "";

				String user = escapeXml(params[0].get(1));
				String pass = escapeXml(params[0].get(2));
				String sender = escapeXml(params[0].get(3));

				// The gateway id and data coding sent to the service follow the transactional and
				// Unicode flags from the Intent.
				int gwid = isTransactional ? 2 : 1;
				int dc = isUnicode ? 8 : 0;
				
				// A value of "true" at index 0 selects a separate text for each recipient, with
				// %name% filled in from the contact.
				if (params[0].get(0).equals("true")) {
					// Personalized Message
					String name = "";
					String smsMesage = "";
					String gmessage = "";
					for (GroupContacts data : distinctListNumber) {
						Log.d("Name", data.name);
						name = data.name;
						// Every occurrence of %name% is replaced, so "Hi %name%" sent to contact
						// "sample" becomes "Hi sample"; an empty name leaves a blank.
						smsMesage = message.replace("%name%", name);
						// The text is URL-encoded with the platform default charset before it goes
						// into the Text element, so spaces become + and reserved characters become
						// %XX.
						xmlmessage = "<Message>" + "<Number>" + data.number
								+ "</Number>" + "<Text>"
								+ URLEncoder.encode(smsMesage) + "</Text>"
								+ "</Message>";
						gmessage = gmessage + xmlmessage;
					}
					Log.d("XML:", xmlgroupMessage);
					// A scheduled send differs only by the SchedTime element inside MessageData.
					if (isScheduled) {
						xmlgroupMessage = "<SmsQueue>" + "<Account>" + "<User>"
								+ user + "</User>" + "<Password>"
								+ pass + "</Password>" + "</Account>"
								+ "<MessageData>" + "<SenderId>"
								+ sender + "</SenderId>" + "<Gwid>" + gwid
								+ "</Gwid>" + "<DataCoding>" + dc + "</DataCoding>"
								+ "<SchedTime>"+scheduleTime+"</SchedTime>" + "</MessageData>"
								+ "<Messages>" + gmessage + "</Messages>"
								+ "</SmsQueue>";

					} else {
						xmlgroupMessage = "<SmsQueue>" + "<Account>" + "<User>"
								+ user + "</User>" + "<Password>"
								+ pass + "</Password>" + "</Account>"
								+ "<MessageData>" + "<SenderId>"
								+ sender + "</SenderId>" + "<Gwid>" + gwid
								+ "</Gwid>" + "<DataCoding>" + dc + "</DataCoding>"
								+ "</MessageData>" + "<Messages>" + gmessage
								+ "</Messages>" + "</SmsQueue>";
					}
					// Only the messages are logged, not the account
					Log.d("MESSAGE:", gmessage);
				} else {
					// Same shape as the branch above, but every recipient gets the identical
					// message.
					String gMessage = "";
					for (GroupContacts data : distinctListNumber) {
						xmlmessage = "<Message>" + "<Number>" + data.number
								+ "</Number>" + "<Text>"
								+ URLEncoder.encode(message) + "</Text>"
								+ "</Message>";
						gMessage = gMessage + xmlmessage;
					}

					if (isScheduled) {
						xmlgroupMessage = "<SmsQueue>" + "<Account>" + "<User>"
								+ user + "</User>" + "<Password>"
								+ pass + "</Password>" + "</Account>"
								+ "<MessageData>" + "<SenderId>"
								+ sender + "</SenderId>" + "<Gwid>" + gwid
								+ "</Gwid>" + "<DataCoding>" + dc + "</DataCoding>"
								+ "<SchedTime>"+scheduleTime+"</SchedTime>" + "</MessageData>"
								+ "<Messages>" + gMessage + "</Messages>"
								+ "</SmsQueue>";

					} else {
						xmlgroupMessage = "<SmsQueue>" + "<Account>" + "<User>"
								+ user + "</User>" + "<Password>"
								+ pass + "</Password>" + "</Account>"
								+ "<MessageData>" + "<SenderId>"
								+ sender + "</SenderId>" + "<Gwid>" + gwid
								+ "</Gwid>" + "<DataCoding>" + dc + "</DataCoding>"
								+ "</MessageData>" + "<Messages>" + gMessage
								+ "</Messages>" + "</SmsQueue>";
					}
					// Only the messages are logged, not the account
					Log.d("MESSAGE:", gMessage);	
				}

				// create HttpURLConnection object

				URL url = new URL(urlGRoupSummary);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("POST");

				connection.setRequestProperty("Content-Type", "text/xml");
				connection.setRequestProperty("Content-Length",
						Integer.toString(xmlgroupMessage.getBytes().length));
				connection.setRequestProperty("Content-Language", "en-US");
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);

				// Send request
				DataOutputStream wr = new DataOutputStream(
						connection.getOutputStream());
				wr.writeBytes(xmlgroupMessage);
				wr.flush();
				wr.close();

				// Any status other than 200 skips reading the body, so the result stays null.
				int HttpResult = connection.getResponseCode();
				if (HttpResult == HttpURLConnection.HTTP_OK) {
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					StringBuffer sb = new StringBuffer();
					String line = null;

					while ((line = reader.readLine()) != null) {
						sb.append(line);
						// Each line in the joined text is followed by a carriage return.
						sb.append('\r');
						// Append server response in string
						responseString = sb.toString();
					}
					reader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Catch :" + e.toString());
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			XMLParser parser = new XMLParser();
			responseString = result;
			// A null document from the parser is reported as connection not available.
			Document doc = parser.getDomElement(responseString); // getting DOM
																	// element
			if (doc == null) {
				tvResponse.setText(Html.fromHtml("<font color=#CC0000>Connection not available!</font>"));
				pDialog.dismiss();
				return;
			}
			NodeList nl1 = doc.getElementsByTagName(KEY_ErrorCode);
			// Relies on the reply holding ErrorCode and ErrorMessage elements with text; the first
			// of each is used.
			String ErrorCode = nl1.item(0).getFirstChild().getNodeValue();

			NodeList nl2 = doc.getElementsByTagName(KEY_ErrorMessage);
			String ErrorMsg = nl2.item(0).getFirstChild().getNodeValue();
			// "000" is treated as success. On success the activity opens DashBoard and finishes;
			// otherwise it stays open with the code and message shown in red.
			if (ErrorCode.equals("000")) {
				if(isScheduled)
				{
					tvResponse.setText(Html
							.fromHtml("<font color=#07A35F>Successfully Scheduled !!</font>"));
					Toast.makeText(GroupSummary.this.getApplicationContext(),
							"Succesfully Done!!", Toast.LENGTH_LONG).show();	
				}else{
				
				tvResponse.setText(Html
						.fromHtml("<font color=#07A35F>Successfully Sent !!</font>"));
				Toast.makeText(GroupSummary.this.getApplicationContext(),
						"Succesfully Sent!!", Toast.LENGTH_LONG).show();
				}
				Intent intent = new Intent(getApplicationContext(),
						DashBoard.class);
				startActivity(intent);
				finish();
			} else {
				tvResponse
						.setText(Html.fromHtml("<font color=#CC0000>#"
								+ ErrorCode + " " + ErrorMsg + "</font>"));
				Log.d(TAG, responseString);
			}
			// Dismissed after the result is shown, on both the success and the error path.
			pDialog.dismiss();
		}
	}
	
}
