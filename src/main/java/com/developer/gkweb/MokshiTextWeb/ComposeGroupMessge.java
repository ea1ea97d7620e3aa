/*
 * Lets the user compose one SMS for the chosen groups and passes it, with its sender, balance,
 * schedule and type settings, to the Summary screen. onCreate copies the account, group and
 * balance extras from the starting Intent into fields and wires up the views. A text watcher keeps
 * a running character and segment count, and totalMessages carries that count to the next screen.
 * Templates are downloaded by GetTemplate, parsed in GetTemplatesFromUrl, and offered in a chooser
 * only after the download finishes. The date and time pickers share the year, month, day, hour and
 * minute fields with setCurrentDateOnView, so the fields always hold the values last written into
 * the date and time boxes.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ComposeGroupMessge extends Activity {

	EditText edtGrpMessage;
	TextView tvSenderId, tvGroups, tvTotalCount, tvCharCount;
	Button btnNext, btnSelectTemplate;
	EditText edtDate, edtTime;
	CheckBox isSchedule;
	CheckBox isUnicode;
	String Date, Time;
	String scheduleTime;

	/**
	 * Character cap for plain-text messages. The watcher cuts longer text down to this length and
	 * counts it as 3 SMS, with segment breaks at 160 and 306.
	 */
	static int MaxCount = 459;
	/**
	 * Cap for messages containing any non-ASCII character: at most 4 SMS, with breaks at 70, 134
	 * and 201 characters.
	 */
	static int maxUnicodeCount = 269;

	// User Name enetered by the User
	public static String username;
	// Password by the User
	public static String password;
	// SenderId
	public static String SenderId;
	// GroupIds and GroupNames
	public static String groupids, groupnames;
	/**
	 * Both lists must be present in the starting Intent, because onCreate joins them without a
	 * null check.
	 */
	ArrayList<Integer> GrpIdsList;
	ArrayList<String> GrpNameList;
	/**
	 * Parsed with Integer.parseInt when Next is pressed, so it must hold a plain integer.
	 * Otherwise the catch there shows a toast and no screen opens.
	 */
	public static String ContactCount;
	public static String transBalance;
	public static String promoBalance;
	ConnectionDetector conn;

	// Layout for Schedule and Date Time
	LinearLayout lvSchedule = null;
	// Radio Butttons for message Type selection
	RadioGroup rbgMessageType = null;

	// Indicates whether it is schedule messages or not.
	boolean isScheduled;

	// Indicates whether it is transcational or promotional messages or not.
	boolean isTransactional;

	// Template Names
	private CharSequence[] templateItems = null;
	private CharSequence[] templateHtmlItems = null;
	private List<String> listTemplates = new ArrayList<String>();
	private List<String> listTemplatesHtml = new ArrayList<String>();
	static final String KEY_Template = "Template";
	static final String KEY_TemplateString = "TemplateString";


	TranslateAnimation animate = null;

	/**
	 * Segment count of the current text (1 to 4), written on every edit and sent to Summary. It
	 * stays 1 if the text never changes.
	 */
	private int totalMessages = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compose_group_messge);
		setTitle("Group Message");

		// /////////////////Get values from intent//////////////
		Intent i = getIntent();
		username = i.getStringExtra("username");
		password = i.getStringExtra("password");
		GrpNameList = i.getStringArrayListExtra("GroupsName");
		GrpIdsList = i.getIntegerArrayListExtra("GroupIds");
		SenderId = i.getStringExtra("SenderId");
		transBalance = i.getStringExtra("TransactionalBalance");
		promoBalance = i.getStringExtra("PromotionalBalance");
		ContactCount = i.getStringExtra("ContactCount");

		// ////////////Find all views by id/////////////////

		edtGrpMessage = (EditText) findViewById(R.id.edtgrpMessageText);
		btnNext = (Button) findViewById(R.id.buttongrpNext);
		rbgMessageType = (RadioGroup) findViewById(R.id.radioMessagetype);
		btnSelectTemplate = (Button) findViewById(R.id.buttonSelectTemplate);
		tvSenderId = (TextView) findViewById(R.id.selectedSenderid);
		tvGroups = (TextView) findViewById(R.id.selctedgroup);
		tvTotalCount = (TextView) findViewById(R.id.TotalgrpText);
		tvCharCount = (TextView) findViewById(R.id.txtgrpCharCount);

		// by default non-schedule message
		isSchedule = (CheckBox) findViewById(R.id.chkSchedule);

		isUnicode = (CheckBox) findViewById(R.id.chkUnicode);

		isTransactional = i.getBooleanExtra("IsTransactional", false);

		// Combine the Groupnames and groupids with comma seperator.
		groupnames = TextUtils.join(",", GrpNameList);
		groupids = TextUtils.join(",", GrpIdsList);

		// //////////Set the Text Values for SenderId, GroupNames,
		// TotalCount//////////

		tvGroups.setText(groupnames);
		tvSenderId.setText(SenderId);
		tvTotalCount.setText("Total Contacts: " + ContactCount);

		// EditText Date and Time fields for scheduled messages
		edtDate = (EditText) findViewById(R.id.editDate);
		edtTime = (EditText) findViewById(R.id.editTime);

		// The layout that expands when isSchedule is checked
		lvSchedule = (LinearLayout) findViewById(R.id.lvSchedule);
		// Hide schedule layout by default.
		lvSchedule.setVisibility(View.GONE);

		// //////////////////Editext for Message Watcher////////////////
		// //////////////////When Message Field gets changed ////////////
		// //////////////////Validations and character count//////////////////////////////////////
		edtGrpMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Counts the whole current text, not only the part just changed.
				int charCount = s.length();

				// Unicode message: count against the Unicode limits
				if (!ConstantValues.IS_MESSAGE_ASCII(s.toString())) {
					// Any non-ASCII character switches to the Unicode limits and ticks the
					// checkbox, so each edit overwrites the user's own choice. Example: 100
					// characters fall in the 71–134 band, giving remaining 269-100=169 and 2 SMS.
					isUnicode.setChecked(true);
					int remainingCount = 0, MessageType = 0;
					if ((charCount) <= 70) {
						remainingCount = maxUnicodeCount - charCount;
						MessageType = 1;
					} else if (charCount > 70 && charCount <= 134) {
						remainingCount = maxUnicodeCount - charCount;
						MessageType = 2;
					} else if ((charCount) > 134 && charCount <= 201) {
						remainingCount = maxUnicodeCount - charCount;
						MessageType = 3;
					} else if ((charCount) > 201
							&& charCount <= maxUnicodeCount) {
						remainingCount = maxUnicodeCount - charCount;
						MessageType = 4;
					} else {
						// Text over the cap is cut to 269 characters. setText calls this watcher
						// again with the shorter text. charCount is above the cap here, so
						// remainingCount always ends as 0.
						edtGrpMessage.setText(s.toString().substring(0,
								maxUnicodeCount));
						edtGrpMessage.setSelection(maxUnicodeCount);
						if (charCount < maxUnicodeCount)
							remainingCount = (maxUnicodeCount) - charCount;
						else
							remainingCount = 0;
						MessageType = 4;
					}

					tvCharCount.setText("Remaining :" + remainingCount + " ["
							+ MessageType + " SMS]");
					totalMessages = MessageType;
					// ///////Other Languages Message
				} else {
					isUnicode.setChecked(false);
					// ////////////////////////ENGLISH Messages
					int remainingCount = 0, MessageType = 0;
					// "Remaining" counts down from the total cap, not from the current segment.
					// Example: 200 characters lie between 160 and 306, giving 459-200=259
					// remaining and 2 SMS.
					if ((charCount) <= 160) {
						remainingCount = MaxCount - charCount;
						MessageType = 1;
					} else if ((charCount) > 160 && (charCount) <= 306) {
						remainingCount = MaxCount - charCount;
						MessageType = 2;
					} else if ((charCount) > 306 && (charCount) <= MaxCount) {
						remainingCount = MaxCount - charCount;
						MessageType = 3;
					} else {
						// Same truncation as the Unicode case: the text is cut to 459 characters,
						// the watcher runs again, and the count is reported as 0 remaining, 3 SMS.
						edtGrpMessage.setText(s.toString().substring(0,
								MaxCount));
						edtGrpMessage.setSelection(MaxCount);
						if (charCount < MaxCount)
							remainingCount = (MaxCount) - charCount;
						else
							remainingCount = 0;
						MessageType = 3;
					}

					tvCharCount.setText(" Remaining :" + remainingCount + " ["
							+ MessageType + " SMS]");
					totalMessages = MessageType;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edtGrpMessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// On any touch, selects the first ##Field## placeholder, which is 9 characters
				// long (hence +9), so typing replaces it. Returning false lets the EditText still
				// handle the touch.
				if ((edtGrpMessage.getText().toString().indexOf("##Field##")) != -1) {
					int start = edtGrpMessage.getText().toString()
							.indexOf("##Field##");
					int end = edtGrpMessage.getText().toString()
							.indexOf("##Field##") + 9;
					Log.d("Start:", String.valueOf(start));
					Log.d("Start:", String.valueOf(end));
					edtGrpMessage.setSelection(start, end);
				}
				return false;
			}
		});

		// //////////////////Ischedule message event
		// listener/////////////////////////////
		isSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// Stays false until the checkbox is first toggled. The Next handler sends this
				// value on.
				isScheduled = isChecked;

				if (isScheduled == true) {
					lvSchedule.setVisibility(View.VISIBLE);
				} else {
					lvSchedule.setVisibility(View.GONE);
				}
			}
		});

		// //////////////Templates are only available for transactional
		// messages////////////////////
		if (isTransactional == true) {
			btnSelectTemplate.setEnabled(true);
		} else {
			btnSelectTemplate.setEnabled(false);
		}

		// /////////////////Select Template
		// Button/////////////////////////////////////
		btnSelectTemplate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// the chooser opens when the gateway has answered
				GetTemplatesFromUrl(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread after the response is parsed. The two arrays are
						// parallel, so the index "which" of a plain-text item finds its HTML
						// source.
						templateHtmlItems = listTemplatesHtml
								.toArray(new CharSequence[listTemplatesHtml.size()]);
						templateItems = listTemplates
								.toArray(new CharSequence[listTemplates.size()]);

						// Testing whether templates are getting or not
						for (int i = 0; i < templateItems.length; i++) {
							Log.d("Temp:", templateItems[i].toString());
						}

						AlertDialog.Builder build = new AlertDialog.Builder(
								ComposeGroupMessge.this);
						build.setTitle("Choose Template");

						build.setItems(templateItems,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The chosen template's HTML is rendered as formatted text
										// and replaces the message. Both setText calls rerun the
										// watcher, and the cursor then moves to the end.
										edtGrpMessage.setText("");
										edtGrpMessage.setText(Html
												.fromHtml(templateHtmlItems[which]
														.toString()));
										edtGrpMessage.setSelection(edtGrpMessage
												.getText().toString().length());
									}
								});

						AlertDialog alert = build.create();
						alert.show();
					}
				});
			}
		});

		// ////////////Finsh Events///////////////////////////

		// //////////////TO NEXT ACTIVITY/////////////////////////////////
		// //////////////Summay SMS Details ///////////////////

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Connectivity is checked at click time. With no connection, only an alert is
				// shown.
				conn = new ConnectionDetector(getApplicationContext());

				try {
					if (conn.isConnectedToInternet()) {

						String getBalance = null;

						// Only the balance for the current message type is forwarded, under the
						// TransactionalBalance key in both cases.
						if (isTransactional)
							getBalance = transBalance;
						else
							getBalance = promoBalance;

						Date = edtDate.getText().toString().trim();

						Time = edtTime.getText().toString().trim();

						// Date and time are sent whether or not the message is scheduled;
						// isScheduled travels alongside them. trim removes the trailing space that
						// the pickers append.
						scheduleTime = edtDate.getText().toString().trim()
								+ " " + edtTime.getText().toString().trim();

						Intent k = new Intent(getApplicationContext(),
								Summary.class);
						k.putExtra("username", username);
						k.putExtra("password", password);
						k.putExtra("singlemessage", "false");

						k.putExtra("senderid", SenderId);
						k.putExtra("MobnileNumbers", groupnames);
						k.putExtra("groupids", groupids);
						k.putExtra("TransactionalBalance", getBalance);
						// A null or non-numeric ContactCount throws here, and the catch below
						// handles it.
						k.putExtra("totalCount",
								Integer.parseInt(ContactCount));
						k.putExtra("message", edtGrpMessage.getText()
								.toString());

						k.putExtra("isScheduled", isScheduled);
						k.putExtra("IsTransactional", isTransactional);

						k.putExtra("scheduleTime", scheduleTime);

						k.putExtra("isUnicode", isUnicode.isChecked());

						k.putExtra("Date", Date);
						k.putExtra("Time", Time);
						k.putExtra("totalMessages", totalMessages);

						startActivity(k);
						overridePendingTransition(
								R.anim.move_right_in_activity,
								R.anim.move_left_out_activity);

					} else {
						// Passing a non-null status gives the dialog its OK button.
						alert.showAlertDialog(ComposeGroupMessge.this,
								"Connection not available!",
								"Connect to Internet...", false);
					}
				} catch (Exception e) {
					// Any exception while building or starting the Summary intent ends here, with
					// only a toast.
					Toast.makeText(getApplicationContext(),
							"Soething went wrong while proceed to next.",
							Toast.LENGTH_SHORT).show();
				}

			}

		});

		// Fills the date and time boxes and seeds the picker fields before the picker buttons get
		// their listeners.
		setCurrentDateOnView();
		addListenerOnButton();
	}

	/**
	 * Initialized with the instance, before onCreate runs, so the Next handler can always use it.
	 */
	AlertDialogManager alert = new AlertDialogManager();

	// reads the templates when the gateway answers, then shows them
	private void GetTemplatesFromUrl(final Runnable show) {
		// Cleared before each download so repeated taps don't add duplicates. onPostExecute
		// refills both lists before the chooser reads them.
		listTemplates.clear();
		listTemplatesHtml.clear();
		GetTemplate at = new GetTemplate() {
			@Override
			protected void onPostExecute(String xml) {
				// Each Template element's TemplateString is stored twice, as raw HTML and as plain
				// text via Html.fromHtml, so the two lists stay aligned by index. If parsing
				// fails, the exception is logged and show still runs, so the chooser lists only
				// the templates added before the failure.
				XMLParser parser = new XMLParser();
				try {
					Log.d("Templates", xml);
					Document doc = parser.getDomElement(xml);
					NodeList nl = doc.getElementsByTagName(KEY_Template);
					Log.d("Lenght:", String.valueOf(nl.getLength()));
					for (int i = 0; i < nl.getLength(); i++) {
						Element e = (Element) nl.item(i);
						String template = parser.getValue(e, KEY_TemplateString);
						listTemplatesHtml.add(template);
						template = Html.fromHtml(
								parser.getValue(e, KEY_TemplateString)).toString();
						listTemplates.add(template);
					}
					Log.d("Templates:", listTemplates.toString());
				} catch (Exception e) {
					Log.d("Exception", e.toString());
				}
				show.run();
			}
		};
		// params[0] is the username and params[1] the password. An AsyncTask runs only once, so
		// each tap creates a new one.
		at.execute(username, password);

	}

	// ///////// private variable for Date and Time

	private int year;

	private int month;

	private int day;

	private int hour;

	private int minute;

	/**
	 * Month is 0-based from Calendar, so 1 is added for display only. Minutes are not zero-padded:
	 * five past nine shows as 9:5.
	 */
	private void setCurrentDateOnView() {

		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		// show current date and time in the text fields
		edtTime.setText(new StringBuilder().append(hour).append(":")
				.append(minute).append(" "));
		edtDate.setText(new StringBuilder().append(year).append("/")
				.append((month + 1)).append("/").append(day).append(" "));

	}

	private void addListenerOnButton() {

		ImageButton datebtn = (ImageButton) findViewById(R.id.buttonDate);
		ImageButton btnTime = (ImageButton) findViewById(R.id.buttonTime);

		datebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ids 1 and 2 match the cases in onCreateDialog. showDialog creates each dialog
				// only once and reuses it afterwards, so later opens show that dialog's last
				// selection rather than the fields.
				showDialog(1);

			}

		});
		btnTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(2);
			}
		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 1 or 2 returns null.
		switch (id) {

		case 1:
			System.out.println("onCreateDialog  : " + id);
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		case 2:
			System.out.println("onCreateDialog2  : " + id);
			// true selects 24-hour mode, matching the hour taken from HOUR_OF_DAY.
			return new TimePickerDialog(this, timePickerListener, hour, minute,
					true);

		}
		return null;
	}

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {

			// Keeps the shared fields in step with the text box. The trailing space is trimmed off
			// before the value is sent.
			hour = selectedHour;
			minute = selectedMinute;

			// show the selected time in the text field
			edtTime.setText(new StringBuilder().append(hour).append(":")
					.append(selectedMinute).append(" "));

		}
	};
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// selectedMonth is 0-based, like the month set in setCurrentDateOnView.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			edtDate.setText(new StringBuilder()
					// Month is 0 based, just add 1
					.append(year).append("/").append((month + 1)).append("/")
					.append(day).append(" "));

		}

	};

	/**
	 * Sends a GET to the template endpoint off the UI thread. It returns the whole response body,
	 * or null if anything throws.
	 */
	class GetTemplate extends AsyncTask<String, Void, String> {
		String responseString = null;

		private static final String TAG = "Balance";

		@Override
		public String doInBackground(String... params) {
			try {
				// Both credentials are URI-encoded for the query string. Only the username is
				// trimmed.
				String param1 = Uri.encode(params[1]);
				String url = ConstantValues.BASE_URL + "Rest/Messaging.svc/template?user="
						+ Uri.encode(params[0].trim()) + "&password=" + param1;

				URL obj = new URL(url);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();

				// optional default is GET
				con.setRequestMethod("GET");

				// This call sends the request. getInputStream below throws for HTTP error codes,
				// so those end in the catch.
				int responseCode = con.getResponseCode();
				// the password is left out of the logged URL
				Log.d(TAG, "\nSending 'GET' request to URL : "
						+ url.substring(0, url.indexOf("&password=")));
				Log.d(TAG, "Response Code : " + responseCode);

				BufferedReader in = new BufferedReader(new InputStreamReader(
						con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				// readLine drops line terminators, so the lines are joined with nothing between
				// them.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();

				responseString = response.toString();

			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Catch :" + e.toString());
			}
			// Stays null after any failure, and onPostExecute then receives that null.
			return responseString;

		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

		// Sets the slide animation in the opposite direction to the forward transition.
		overridePendingTransition(R.anim.move_left_in_activity,
				R.anim.move_right_out_activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.compose_group_messge, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Returns to DashBoard, clearing any activities above it if it is already in the stack,
		// and finishes this screen.
		if (id == R.id.action_settings) {
			Intent intent = new Intent(getApplicationContext(), DashBoard.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
