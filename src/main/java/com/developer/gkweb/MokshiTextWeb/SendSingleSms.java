/*
 * Collects a list of mobile numbers and one message, then passes them to the Summary screen for
 * sending. onCreate reads the account details and sender ids from the launching intent. It wires a
 * text watcher that counts SMS parts and cuts the message to a cap, and an optional schedule panel
 * whose date and time fields are filled by picker dialogs. For transactional accounts, the
 * template button runs GetTemplate in the background, parses its XML reply into two parallel
 * lists, and then shows a chooser that fills the message. The Next button validates and joins the
 * numbers and sends them to Summary as intent extras, together with the message, the counts and
 * the schedule fields.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SendSingleSms extends Activity {

	/**
	 * Tag names read from the template XML: each Template element holds its text in a
	 * TemplateString child.
	 */
	static final String KEY_TemplateString = "TemplateString";
	static final String KEY_Template = "Template";
	/**
	 * Set from the launching intent in onCreate; GetTemplatesFromUrl sends username and password
	 * as the request parameters, and Next forwards them to Summary.
	 */
	public static String username;
	public static String password;
	/**
	 * Comma-separated sender ids; onCreate splits them into items for the spinner.
	 */
	public static String SenderId;
	Button btnNext;
	Button btnSelectTemplate;
	Spinner senderidSpinner;
	EditText edtToMobilleNumber;
	EditText edtMessage;
	TextView txtCharCount;
	/**
	 * Mirrors the schedule checkbox and is sent as the isScheduled extra.
	 */
	boolean isScheduled;
	CheckBox chkIsUnicode;
	EditText edtDate;
	EditText edtTime;
	TextView txtTotalCount;
	/**
	 * Recomputed twice: on focus change it counts non-empty lines, and on Next it counts only
	 * numbers that pass validation, so the two counts can differ.
	 */
	public static int ContactCount;
	/**
	 * Written by the spinner listener and read when Next is pressed.
	 */
	static String SelectedSenderID;
	static String promoBalance;
	static String transbalance;
	static String txtmessage;
	static String MobileNumbers;
	/**
	 * Caps on message length. ASCII text allows three parts, with steps at 160 and 306. Unicode
	 * text allows four parts, with steps at 70, 134 and 201. Longer text is cut back to the cap.
	 */
	public static int MaxCount = 459;
	public static int maxUnicodeCount = 269;
	ConnectionDetector conn;
	CheckBox isSchedule;
	LinearLayout lvSchedule = null;
	/**
	 * Taken from the IsTransactional extra; it enables template selection and decides which
	 * balance goes to Summary.
	 */
	boolean isTransactional=false;
	/**
	 * Picked date and time parts, which also seed the picker dialogs; month is 0-based as in
	 * Calendar, so the displayed month adds 1.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	String scheduleTime;
	String Date;
	String Time;
	List<String> items;

	/**
	 * Arrays rebuilt from the two lists below, index for index: templateItems holds the plain text
	 * shown in the chooser, and templateHtmlItems holds the raw HTML that fills the message.
	 */
	private CharSequence[] templateItems = null;
	private CharSequence[] templateHtmlItems = null;
	private List<String> listTemplates = new ArrayList<String>();
	private List<String> listTemplatesHtml = new ArrayList<String>();
	/**
	 * SMS parts for the current text, set by the text watcher and sent as totalMessages; it is 1
	 * while the text is empty.
	 */
	private int totalMessages=1;
	
	AlertDialogManager alert = new AlertDialogManager();

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Single Message");
		setContentView(R.layout.activity_send_single_sms);
		Intent singleintent = getIntent();

		// Account type, both balances, the sender id list and the credentials all come from the
		// intent that started this screen.
		isTransactional = singleintent.getBooleanExtra("IsTransactional",false);
		transbalance = singleintent.getStringExtra("TransactionalBalance");
		promoBalance = singleintent.getStringExtra("PromotionalBalance");
		SenderId = singleintent.getStringExtra("SenderId");
		username = singleintent.getStringExtra("username");
		password = singleintent.getStringExtra("password");

		senderidSpinner = (Spinner) findViewById(R.id.spinner1);
		edtToMobilleNumber = (EditText) findViewById(R.id.edtSendSingle);
		edtMessage = (EditText) findViewById(R.id.edtMessageText);
		edtMessage.setSelection(0);
		btnNext = (Button) findViewById(R.id.buttonNext);
		btnSelectTemplate = (Button) findViewById(R.id.buttonSelectTemplate);
		txtTotalCount = (TextView) findViewById(R.id.TotalText);
		txtCharCount = (TextView) findViewById(R.id.txtCharCount);
		isSchedule = (CheckBox) findViewById(R.id.chkSchedule);
		chkIsUnicode = (CheckBox) findViewById(R.id.chkUnicode);
		edtDate = (EditText) findViewById(R.id.editDate);
		edtTime = (EditText) findViewById(R.id.editTime);
		rbgMessageType = (RadioGroup) findViewById(R.id.radioMessagetype);
		lvSchedule = (LinearLayout) findViewById(R.id.lvSchedule);
		// The schedule panel stays hidden until the schedule checkbox is ticked.
		lvSchedule.setVisibility(View.GONE);

		Log.d("SENDERIDSINGLE:", SenderId);

		// Splits on commas and any whitespace around them, e.g. "ABC, DEF ,GHI" gives ABC, DEF and
		// GHI.
		items = Arrays.asList(SenderId.split("\\s*,\\s*"));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		senderidSpinner.setAdapter(adapter);
		senderidSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						SelectedSenderID = parent.getItemAtPosition(pos)
								.toString();
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		edtToMobilleNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Counts each non-empty line as a contact without validating it; runs of line
				// breaks split as one, so "111\n\n222" counts 2.
				ContactCount = 0;
				MobileNumbers = edtToMobilleNumber.getText().toString();
				String[] lines = MobileNumbers.split("[\\r\\n]+");

				for (String s : lines) {
					if (!s.isEmpty()) {
						ContactCount++;
					}
				}
				txtTotalCount.setText("Total Count :" + ContactCount);
			}
		});

		edtMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		edtMessage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// When the text contains "##Field##", a touch selects its first occurrence: the
				// end index adds 9, the placeholder's length, so typing replaces it. Returning
				// false keeps the normal touch handling.
				if (edtMessage.getText().toString().indexOf("##Field##") != -1) {
					int startSelection = edtMessage.getText().toString()
							.indexOf("##Field##");
					int endSelection = edtMessage.getText().toString()
							.indexOf("##Field##") + 9;
					Log.d("Start:", String.valueOf(startSelection));
					Log.d("Start:", String.valueOf(endSelection));
					// select the first placeholder field
					edtMessage.setSelection(startSelection, endSelection);
				}

				return false;
			}
		});

		/**
		 * Set Quick count and remaining sms
		 */

		edtMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int length = s.length();
				boolean isAscii = ConstantValues.IS_MESSAGE_ASCII(s
						.toString());

				// ASCII text clears the Unicode box. Up to 160 characters is 1 SMS, 161 to 306 is
				// 2 and 307 to 459 is 3; e.g. 200 characters shows "Remaining :259 [2 SMS]".
				if (isAscii) {
					chkIsUnicode.setChecked(false);
					int remaining = 0;
					int filled = 0;
					if (length <= 160) {
						filled = 1;
						remaining = MaxCount - length;
					} else if (length > 160 && length <= 306) {
						filled = 2;
						remaining = MaxCount - length;
					} else if (length > 306 && length <= MaxCount) {
						filled = 3;
						remaining = MaxCount - length;
					} else {
						// Past the cap the text is cut to MaxCount, which makes this watcher run
						// again with the shorter text; in this branch length already exceeds
						// MaxCount, so remaining comes out 0.
						edtMessage.setText(s.toString().substring(0, MaxCount));
						edtMessage.setSelection(MaxCount);

						filled = 3;
						if (length < MaxCount) {
							remaining = MaxCount - length;
						} else {
							remaining = 0;
						}
					}
					txtCharCount.setText(" Remaining :" + remaining + " ["
							+ filled + " SMS]");
					totalMessages=filled;
				}

				else {
					// Non-ASCII text ticks the Unicode box and uses the smaller steps 70, 134, 201
					// and 269; e.g. 150 characters gives 3 SMS with 119 remaining.
					chkIsUnicode.setChecked(true);
					int remaining = 0;
					int filled = 0;
					if (length <= 70) {
						filled = 1;
						remaining = maxUnicodeCount - length;
					} else if (length > 70 && length <= 134) {
						filled = 2;
						remaining = maxUnicodeCount - length;
					} else if (length > 134 && length <= 201) {
						filled = 3;
						remaining = maxUnicodeCount - length;
					} else if (length > 201 && length <= maxUnicodeCount) {
						filled = 4;
						remaining = maxUnicodeCount - length;

					} else {
						// Same truncation as the ASCII branch, here to 269 characters, with the
						// cursor placed at the end.
						edtMessage.setText(s.toString().substring(0,
								maxUnicodeCount));
						edtMessage.setSelection(maxUnicodeCount);

						filled = 4;
						if (length < maxUnicodeCount) {
							remaining = maxUnicodeCount - length;
						} else {
							remaining = 0;
						}
					}
					txtCharCount.setText("Remaining :" + remaining + " ["
							+ filled + " SMS]");
					totalMessages=filled;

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

		/**
		 * Check for schedule
		 */

		isSchedule
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Kept in a field so Next can forward it; hiding the panel leaves the date
						// and time text as it was.
						isScheduled = isChecked;

						if (isScheduled) {
							lvSchedule.setVisibility(View.VISIBLE);

						} else {
							lvSchedule.setVisibility(View.GONE);
						}
					}
				});

		/**
		 * if Message Type is Transactional Enable/Disable Select Template
		 * button
		 */

		if (isTransactional) {
			// Only transactional accounts can pick templates.
			btnSelectTemplate.setEnabled(true);
		} else {
			btnSelectTemplate.setEnabled(false);
		}

		/**
		 * Pop Up Window for selection of Template
		 */

		btnSelectTemplate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// the chooser opens when the gateway has answered
				GetTemplatesFromUrl(new Runnable() {
					@Override
					public void run() {
						// Both lists are filled in step by GetTemplatesFromUrl, so the chooser
						// index which finds the same template's HTML in templateHtmlItems.
						templateHtmlItems = listTemplatesHtml
								.toArray(new CharSequence[listTemplatesHtml.size()]);

						templateItems = listTemplates.toArray(new CharSequence[listTemplates
								.size()]);

						for (int i = 0; i < templateItems.length; i++) {
							Log.d("Temp:", templateItems[i].toString());
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(
								SendSingleSms.this);
						builder.setTitle("Choose Template");
						builder.setItems(templateItems,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// Sets the template rendered from HTML and puts the cursor
										// at its end; the text watcher then recounts parts and may
										// cut the text.
										edtMessage.setText("");
										edtMessage.setText(Html
												.fromHtml(templateHtmlItems[which]
														.toString()));
										edtMessage.setSelection(edtMessage.getText()
												.toString().length());
									}
								});
						builder.create().show();
					}
				});
			}
		});

		/**
		 * Next Button Click
		 */

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				conn = new ConnectionDetector(getApplicationContext());
				// Recounted from scratch on each press.
				ContactCount = 0;
				txtmessage = edtMessage.getText().toString();
				// Each line is taken as one number. The lines are joined with commas for
				// ValidateMobile, and its result is split on commas again; non-empty entries are
				// rejoined into textNumber and counted.
				String[] lines = edtToMobilleNumber.getText().toString()
						.split("[\\r\\n]+");

				ValidateMobile validate = new ValidateMobile();
				MobileNumbers = TextUtils.join(",", lines);
				String ValidNumbers = validate.ValidateNumbers(MobileNumbers);

				String[] ValidMob = ValidNumbers.split("\\s*,\\s*");
				String textNumber = "";
				for (String s : ValidMob) {
					if (!s.isEmpty()) {
						if (textNumber == "") {
							textNumber += s;
						} else {
							textNumber += ("," + s);
						}
						ContactCount++;
					}
				}

				txtTotalCount.setText("Total Contacts :" + ContactCount);

				if (ContactCount > 0) {
					// More than 1000 valid numbers clears the field and the count, and sends
					// nothing.
					if (ContactCount > 1000) {
						ContactCount = 0;
						edtToMobilleNumber.setText("");
						txtTotalCount.setText("Total Contacts :0");
						edtToMobilleNumber.requestFocus();
						Toast.makeText(getApplicationContext(),
								"Can't send message on more than 1000 number.",
								Toast.LENGTH_LONG).show();
						return;
					} else {
						if (conn.isConnectedToInternet()) {
							// The chosen balance always travels under the TransactionalBalance
							// key, so for promotional accounts that key holds the promotional
							// balance.
							String balance=(isTransactional) ? transbalance : promoBalance;
							Date=edtDate.getText().toString().trim();
							Time=edtTime.getText().toString().trim();
							// The date and time text are joined as "year/month/day hour:minute",
							// and this is sent even when scheduling is off.
							scheduleTime=edtDate.getText().toString().trim() + " " + edtTime.getText().toString().trim();
							Log.d("STIME",scheduleTime);
							Intent summary = new Intent(
									getApplicationContext(), Summary.class);
							summary.putExtra("username",username);
							summary.putExtra("password", password);
							summary.putExtra("singlemessage", "true");
							summary.putExtra("senderid",
									SelectedSenderID.toString());
							summary.putExtra("MobnileNumbers",
									textNumber);
							summary.putExtra("TransactionalBalance",balance);
							summary.putExtra("totalCount", ContactCount);
							summary.putExtra("message", txtmessage);
							summary.putExtra("isScheduled", isScheduled);
							summary.putExtra("IsTransactional",
									isTransactional);
							summary.putExtra("scheduleTime", scheduleTime);
							summary.putExtra("isUnicode",chkIsUnicode.isChecked());
							summary.putExtra("Date",Date);
							summary.putExtra("Time", Time);
							summary.putExtra("totalMessages", totalMessages);

							startActivity(summary);
						} else {
							alert.showAlertDialog(SendSingleSms.this,
									"Connection not available!",
									"Connect to Internet...", false);
						}
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Please enter atleast one valid number",
							Toast.LENGTH_LONG).show();
				}
				// The transition animation is requested on every press, including presses where
				// validation fails.
				overridePendingTransition(R.anim.move_right_in_activity,
						R.anim.move_left_out_activity);
			}
		});
		// Fills the date and time fields with the current moment and wires the picker buttons.
		setCurrentDateOnView();
		addListenerOnButton();
	}

	// reads the templates when the gateway answers, then shows them
	private void GetTemplatesFromUrl(final Runnable show) {
		// The lists are cleared before each request so that repeated clicks don't pile up entries.
		listTemplates.clear();
		listTemplatesHtml.clear();
		
		GetTemplate getTemplate=new GetTemplate() {
			@Override
			protected void onPostExecute(String xml) {
				// Each Template element adds its raw TemplateString to the HTML list and its
				// HTML-rendered text to the display list, keeping the indexes aligned. A parse
				// failure is only logged; show.run still runs, so the chooser opens with whatever
				// entries were added.
				XMLParser parser = new XMLParser();
				try {
					Log.d("Templates",xml);
					NodeList node = parser.getDomElement(xml).getElementsByTagName(KEY_Template);
					Log.d("Lenght:", String.valueOf(node.getLength()));

					for (int temp = 0; temp < node.getLength(); temp++) {
						Element e = (Element) node.item(temp);

						String templateHtml = parser.getValue(e, KEY_TemplateString);
						listTemplatesHtml.add(templateHtml);

						String template = Html.fromHtml(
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
		// doInBackground receives the username as params[0] and the password as params[1];
		// onPostExecute then runs on the UI thread.
		getTemplate.execute(new String[]{username,password});
	}

	private void setCurrentDateOnView() {

		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		// set current time into textview

		edtTime.setText(new StringBuilder().append(hour).append(":")
				.append(minute).append(" "));

		// set current date into textview
		edtDate.setText(new StringBuilder()
				// Month is 0 based, just add 1
				.append(year).append("/").append((month + 1)).append("/")
				.append(day).append(" "));

	}

	/**
	 * The date button shows dialog 1 and the time button shows dialog 2; onCreateDialog maps these
	 * ids to pickers.
	 */
	private void addListenerOnButton() {

		ImageButton btnChangeDate = (ImageButton) findViewById(R.id.buttonDate);
		ImageButton btnChangeTime = (ImageButton) findViewById(R.id.buttonTime);
		btnChangeDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(1);
			}
		});
		btnChangeTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(2);
			}
		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity.showDialog creates each managed dialog once per id and reuses it, so a picker
		// starts from the field values at its first showing.
		switch (id) {
		case 1:
			System.out.println("onCreateDialog  : " + id);
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);
		case 2:
			System.out.println("onCreateDialog2  : " + id);
			// The last argument, true, makes the time picker use a 24-hour clock.
			return new TimePickerDialog(this, timePickerListener, hour, minute,
					true);
		}
		return null;
	}

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			// Stores the pick and rewrites the field in the same unpadded format as
			// setCurrentDateOnView.
			hour = selectedHour;
			minute = selectedMinute;
			edtTime.setText(new StringBuilder().append(hour).append(":").append(minute).append(" "));
		}
	};

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Keeps the 0-based month for the picker and shows it plus 1.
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
	 * On Back button Pressed
	 */

	RadioGroup rbgMessageType = null;

	@Override
	public void onBackPressed() {
		// Plays the reverse of the slide used when going forward.
		super.onBackPressed();
		overridePendingTransition(R.anim.move_left_in_activity,
				R.anim.move_right_out_activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send_single_sms, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item returns to DashBoard, clearing the activities above it, and closes
			// this screen.
			Intent dashboard = new Intent(getApplicationContext(),
					DashBoard.class);
			dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dashboard);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	
	/**
	 * Fetches the account's templates by GET and returns the body as one string; any exception is
	 * logged and leaves responseString null.
	 */
	class GetTemplate extends AsyncTask<String, Void, String> {
		private static final String TAG = "Balance";

		String responseString=null;

		@Override
		public String doInBackground(String... params) {

			Log.i(TAG, "Parameters : " + params[0]);
			try {
				// The user is trimmed and URL-encoded; the password is encoded but not trimmed.
				String u=ConstantValues.BASE_URL + "Rest/Messaging.svc/" +
						"template?user=" + Uri.encode(params[0].trim())
						+ "&password=" + Uri.encode(params[1]);
				URL obj = new URL(u);
				HttpURLConnection con = (HttpURLConnection) obj
						.openConnection();

				// optional default is GET
				con.setRequestMethod("GET");

				int responseCode = con.getResponseCode();
				Log.d(TAG, "\nSending 'GET' request for user : " + params[0].trim());
				Log.d(TAG, "Response Code : " + responseCode);

				BufferedReader in = new BufferedReader(new InputStreamReader(
						con.getInputStream()));
				String output;
				StringBuffer response = new StringBuffer();

				// readLine strips line breaks, so the XML lines are joined with nothing between
				// them.
				while ((output = in.readLine()) != null) {
					response.append(output);
				}
				in.close();

				responseString = response.toString();

			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Catch :" + e.toString());
			}
			return responseString;

		}

	}

}
