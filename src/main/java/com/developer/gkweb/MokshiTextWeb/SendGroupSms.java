/*
 * Lets the user pick a sender ID and one or more contact groups, then hands the choice to
 * ComposeGroupMessge. onCreate copies the credentials, balances and comma-separated sender IDs
 * from the launching Intent into static fields and calls initializeGroup. The parser callback
 * there adds one checkbox per Group element once the reply arrives. Checking or unchecking a box
 * updates the running contact count and the parallel lists of selected group IDs and names. The
 * Next button forwards those lists only when at least one group is selected and a connection is
 * present.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SendGroupSms extends Activity {

	/**
	 * Running sum of ContactsCount over the checked groups; it is static, so onCreate resets it,
	 * and only the checkbox listener changes it afterwards.
	 */
	public static int count;
	private static final String TAG = "CHECK";
	/**
	 * Static fields are shared by every instance of this activity; each onCreate overwrites them
	 * from its own Intent.
	 */
	public static String username, password, SenderId, SelectedSenderID, transBalance,promoBalance;

	Spinner fromSpinner;
	boolean isTransactional;
	Button btnSendGroupMessage; 
	ConnectionDetector conn;

	TextView txtTotalCount, txtSelectedGroup, selctedgrpMessage;
	CheckBox chkBox;
	ArrayList<String> groupName, groupContacts, groupId;
	/**
	 * Names and IDs of the selected groups, kept in the order the boxes were checked; both lists
	 * are sent to the next screen.
	 */
	ArrayList<String> grpNameList;
	ArrayList<Integer> grpIDlist;
	// XML node keys
		static final String KEY_GROUP = "Group";
		static final String KEY_GROUPNAME = "GroupName";
		static final String KEY_GROUPID = "GroupId";
		static final String KEY_CONTACTS = "ContactsCount";

	/**
	 * Every group parsed from the reply, used to map a checkbox's ID back to its group.
	 */
	List<GroupDetail> grpDetailList; // list of GroupDetail
	List<String> items;

	// Alert dialog manager
			AlertDialogManager alert = new AlertDialogManager();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Group Message");
		setContentView(R.layout.activity_send_group_sms);
		count = 0;
		Intent myIntent = getIntent();
		isTransactional = myIntent.getBooleanExtra("IsTransactional", false);
		SenderId = myIntent.getStringExtra("SenderId");
		username = myIntent.getStringExtra("username");
		password = myIntent.getStringExtra("password");
		transBalance = myIntent.getStringExtra("TransactionalBalance");
		promoBalance = myIntent.getStringExtra("PromotionalBalance");
		
		// Creates the lists before the parser starts; the checkbox listeners that use them exist
		// only after the parser's callback has run.
		initializeGroup();
		
		// Splits at commas and drops the whitespace around them, so "A , B,C" gives the spinner
		// entries A, B and C; Arrays.asList yields a fixed-size list.
		items = Arrays.asList(SenderId.split("\\s*,\\s*"));

		fromSpinner = (Spinner) findViewById(R.id.fromSpinner);
		btnSendGroupMessage = (Button) findViewById(R.id.buttonNext);

		

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		fromSpinner.setAdapter(dataAdapter);
		fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The spinner's current entry becomes the sender ID that the Next button passes
				// on.
				SelectedSenderID = parent.getItemAtPosition(pos).toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnSendGroupMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				conn = new ConnectionDetector(getApplicationContext());
				try {
					// Nothing is forwarded without at least one selected group; the toast covers
					// both the case of no groups loaded and the case of none checked.
					if(grpNameList.size()>0){
						if (conn.isConnectedToInternet()) {
							Intent intent = new Intent(getApplicationContext(), ComposeGroupMessge.class);
							Log.d(TAG, grpNameList.toString());
							intent.putExtra("username", username);
							intent.putExtra("password", password);
							intent.putExtra("SenderId", SelectedSenderID);
							intent.putStringArrayListExtra("GroupsName", grpNameList);
							intent.putIntegerArrayListExtra("GroupIds", grpIDlist);
							intent.putExtra("TransactionalBalance", transBalance);
							intent.putExtra("PromotionalBalance", promoBalance);
							intent.putExtra("IsTransactional", isTransactional);
							// The count travels as a string, e.g. "17" for groups of 12 and 5
							// contacts.
							intent.putExtra("ContactCount",Integer.toString(count));
							startActivity(intent);
							overridePendingTransition(R.anim.move_right_in_activity,R.anim.move_left_out_activity);

						} else {
							// Internet Connection is not present
							alert.showAlertDialog(SendGroupSms.this, "Connection not available!","Connect to Internet...", false);
						}
					}else{
						Toast.makeText(getApplicationContext(), "No group found", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Something went wrong while proceed to next.", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_left_in_activity,R.anim.move_right_out_activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send_group_sms, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			Intent intent = new Intent(getApplicationContext(), DashBoard.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
		
		private void initializeGroup() {
			groupName = new ArrayList<String>();
			groupContacts = new ArrayList<String>();
			groupId = new ArrayList<String>();
			grpDetailList = new ArrayList<GroupDetail>();
			grpNameList = new ArrayList<String>();
			grpIDlist = new ArrayList<Integer>();
			// the groups are listed when the gateway answers: the screen doesn't wait for it
			XMLParser parser = new XMLParser() {
				@Override
				protected void onPostExecute(String xml) {
					try {
							Log.d("GroupXML:", xml);
							Document doc = getDomElement(xml);
							NodeList nl = doc.getElementsByTagName(KEY_GROUP);
		
							// One checkbox per Group element; a non-numeric GroupId makes parseInt
							// throw, and the catch then ends the loop, so later groups get no box.
							for (int temp = 0; temp < nl.getLength(); temp++) {
								Element e = (Element) nl.item(temp);
								GroupDetail listData = new GroupDetail(Integer.parseInt(getValue(e,KEY_GROUPID)),
										getValue(e,KEY_GROUPNAME),
										getValue(e, KEY_CONTACTS));
								grpDetailList.add(listData);
								LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout3);
								chkBox = new CheckBox(SendGroupSms.this);
								// The label is the name followed by the contact count in brackets,
								// e.g. "Sales[12]".
								chkBox.setText(getValue(e,KEY_GROUPNAME)+"["+getValue(e, KEY_CONTACTS)+"]");
								// The view ID is the GroupId, which is how the listener finds the
								// matching GroupDetail.
								chkBox.setId(Integer.parseInt(getValue(e,KEY_GROUPID)));
								chkBox.setGravity(Gravity.RIGHT);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								linearLayout.setLayoutParams(params);
								chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
											@Override
											public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
										
											try{
												int ID = buttonView.getId();
												txtTotalCount = (TextView) findViewById(R.id.totalCount);
												txtSelectedGroup = (TextView) findViewById(R.id.selectedGroup);
												selctedgrpMessage = (TextView) findViewById(R.id.selectedgrpmessage);
												for (GroupDetail g : grpDetailList) {
													if (g.GroupId == ID) {
														if (buttonView.isChecked()) {
		
															// Checking groups of 12 and 5 contacts gives 17;
															// unchecking the first then leaves 5.
															count += Integer.parseInt(g.ContactCount);
															grpIDlist.add(g.GroupId);
															grpNameList.add(g.GroupName);
														} else {
															Log.d(TAG, grpIDlist.toString()+ " " + grpNameList.toString());
															count -= Integer.parseInt(g.ContactCount);
															// Integer.valueOf selects remove(Object), deleting
															// the ID by value; remove(int) would treat it as a
															// position, so removing ID 3 from [7, 3] would look
															// for index 3.
															grpIDlist.remove(Integer.valueOf(g.GroupId));
															grpNameList.remove(g.GroupName);
		
														}
														Toast.makeText(getApplicationContext(),buttonView.getText() + "Total :"+ count,Toast.LENGTH_SHORT).show();
														txtTotalCount.setText("Total Count:" + count);
														// The summary lists the names in selection order, or
														// resets when none remain.
														if (grpNameList.size() > 0) {
															txtSelectedGroup.setText(TextUtils.join(", ", grpNameList));
															selctedgrpMessage.setText("you have selected "+grpNameList.size()+" Group(s).");
														}else{
															txtSelectedGroup.setText("No Group Selected");
															selctedgrpMessage.setText(" ");
														}
		
												
													}
												}
											}catch(Exception e){
												Toast.makeText(getApplicationContext(), "Something went wrong while selecting group.", Toast.LENGTH_SHORT).show();
											}	
											}
										});
								// Boxes are added to linearLayout3 in the order the reply lists
								// the groups.
								linearLayout.addView(chkBox);
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "Something went wrong while fetching group.\nException"+e.toString(), Toast.LENGTH_SHORT).show();
						}
				}
			};
			// The user name and password are the parser's only inputs; its result comes back
			// through the onPostExecute above.
			parser.execute(new String[] { username, password });
	}
}
