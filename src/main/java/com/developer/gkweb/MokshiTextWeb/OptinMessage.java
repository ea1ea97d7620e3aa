/*
 * Lets the user pick a sender id and an opt-in group or subgroup, type a message and go on to
 * OptInSummary. onCreate reads the credentials and a comma-separated sender-id list from the
 * launching intent, fills the sender spinner, and starts GetGroupsWithSubGroup to fetch the opt-in
 * groups as XML. The group spinner, checkbox, text and button listeners are attached only in
 * onPostExecute, after that XML is parsed, so the Next button does nothing until the response
 * arrives. Choosing a group rebuilds the subgroup spinner, and the opt-in checkbox decides whether
 * Next sends the group or the subgroup.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Registered as the group spinner's item listener and the opt-in checkbox's change listener in
 * onPostExecute; the subgroup spinner gets its own empty listener there.
 */
public class OptinMessage extends Activity implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener
{
    Spinner spinnerSenderId,spinnerGroup;
    Spinner spinnerSubGroup=null;
    private EditText edtMessage;	
	private TextView txtgrpCharCount;
	private CheckBox chkIsOptIn;
	private LinearLayout subLayOut;
	private Button btnOptIn;
	/**
	 * Character cap for a message the IS_MESSAGE_ASCII check accepts; maxUnicodeCount below is the
	 * cap for any other message.
	 */
	public static int MaxCount=459;
	String response="";
	List<SubGroup> listSubGroup = new ArrayList<SubGroup>();
	List<Group> listGroup = new ArrayList<Group>();
	/**
	 * Static, so each onCreate overwrites the values from its intent, and they are forwarded
	 * unchanged as extras to OptInSummary.
	 */
	public static String  SenderId,username,password,transactionalBalance;
	private CheckBox chkIsUnicode;
	public static int maxUnicodeCount = 269;
	public static int ContactCount;



	List<String> items;
    /**
     * Filled once per response by parsing OptinGroup nodes, then copied into listGroup, which
     * backs the group spinner.
     */
    List<OptinGroup> listgrp = new ArrayList<OptinGroup>();
    List<OptinGroup> listSubGrp = new ArrayList<OptinGroup>();
    /**
     * Backs the subgroup spinner; onItemSelected clears and refills this same list each time a
     * group is chosen.
     */
    List<SubGroup> adapterSub=new ArrayList<SubGroup>();
    /**
     * XML element names read from the response: the parent node and the three child values of each
     * group.
     */
    private String KEY_OPTIN_GROUP = "OptinGroup"; // parent node
	private String KEY_OPTIN_GROUP_ID = "GroupId";
	private String KEY_OPTIN_GROUP_NAME = "GroupName";
	private String KEY_OPTIN_GROUP_CONTACT_COUNT = "ContactsCount";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optin_message);
		Intent intent=getIntent();
		SenderId=intent.getStringExtra("SenderId");
		username=intent.getStringExtra("username");
		password=intent.getStringExtra("password");
		transactionalBalance	 = intent.getStringExtra("TransactionalBalance");
		
		spinnerSenderId=(Spinner)findViewById(R.id.spinnerSenderId);
		spinnerGroup=(Spinner)findViewById(R.id.spinnerGroup);
		spinnerSubGroup=(Spinner)findViewById(R.id.spinnerSubGroup);
		edtMessage=(EditText)findViewById(R.id.edtgrpMessageText);
		chkIsOptIn=(CheckBox)findViewById(R.id.checkBoxIsSub);
		txtgrpCharCount=(TextView)findViewById(R.id.txtgrpCharCount);
		btnOptIn = (Button) findViewById(R.id.buttonOptInNext);
		subLayOut = (LinearLayout) findViewById(R.id.laySubGroup);
		chkIsUnicode = (CheckBox)findViewById(R.id.chkUnicode);
		// Splits on commas and trims the spaces around them, so "A, B ,C" gives ["A","B","C"];
		// this needs the SenderId extra, since split is called on it directly.
		items = Arrays.asList(SenderId.split("\\s*,\\s*"));
		// Array adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		spinnerSenderId.setAdapter(adapter);
		// the groups are listed when the gateway answers: the screen doesn't wait for it
		GetGroupsWithSubGroup getOptinGroups = new GetGroupsWithSubGroup() {
			@Override
			protected void onPostExecute(String xml) {
				// Any exception in parsing or setup lands in the catch below and is only logged,
				// so the spinner stays empty and the listeners after the failure point are never
				// attached.
				try {

					XMLParser parser = new XMLParser();
					Log.d("Templates",xml);
	
					Document doc = parser.getDomElement(xml); // getting DOM element
					Log.d("OptinGroupXML:",xml);
					NodeList nl = doc.getElementsByTagName(KEY_OPTIN_GROUP);
		
					// looping through all OptinGroup nodes
					for (int i = 0; i < nl.getLength(); i++) {
						Element e = (Element) nl.item(i);

						OptinGroup group = new OptinGroup();
						// parseInt throws on a missing or non-numeric count or id, and that aborts
						// the whole loop through the catch.
						group.setContactsCount(Integer.parseInt(parser.getValue(e, KEY_OPTIN_GROUP_CONTACT_COUNT)));
						group.setGroupId(Integer.parseInt(parser.getValue(e, KEY_OPTIN_GROUP_ID)));
						group.setGroupName(parser.getValue(e, KEY_OPTIN_GROUP_NAME));
						group.setOptinSubGroups(null);
						listgrp.add(group);
					}
		
													
					// Turns each parsed OptinGroup into the Group items shown by the spinner; the
					// sub-group list set on each OptinGroup above is passed on as that Group's
					// objSubGroup.
					for (OptinGroup g : listgrp)
					{
						int groupId = g.getGroupId();
						String groupName= g.getGroupName();
						int contactCount = g.getContactsCount();
						listSubGrp = g.getOptinSubGroups();
						listGroup.add(new Group(groupId,groupName,contactCount,listSubGrp));			
					}
			
					// Array adapter
					ArrayAdapter<Group> adapter1 = new ArrayAdapter<Group>(OptinMessage.this,android.R.layout.simple_spinner_item, listGroup);
					spinnerGroup.setAdapter(adapter1);
		
			
			
					// Selecting a group calls onItemSelected, which rebuilds the subgroup spinner.
					spinnerGroup.setOnItemSelectedListener(OptinMessage.this);
			
					chkIsOptIn.setOnCheckedChangeListener(OptinMessage.this);
			
					spinnerSubGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
			
			
		    
		   
		    
	
								
					// Recomputes the remaining characters and SMS parts on every edit, with
					// separate limits for non-ASCII and ASCII text; the callback's count argument
					// is overwritten and used as the remaining count.
					edtMessage.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) 
						{
							int len = s.length();
							int parts = 0;
							boolean isAscii=ConstantValues.IS_MESSAGE_ASCII(s.toString());
							if(!isAscii)
							{
								// The checkbox follows the text on every edit, so it is ticked by
								// a non-ASCII character and unticked once the text passes the
								// ASCII check.
								chkIsUnicode.setChecked(true);
								if(len <= 70)
								{
							
									// Example: 100 non-ASCII characters fall in the 71–134 band,
									// giving 269 - 100 = 169 remaining and 2 parts.
									count = maxUnicodeCount - len;
				
									parts = 1;
								}
								else if(len > 70 && len <= 134)
								{
									count = maxUnicodeCount - len;
									parts = 2;
								}
								else if(len > 134 && len <= 201)
								{
									count = maxUnicodeCount - len;
									parts = 3;
								}
								else if(len > 201 && len <= maxUnicodeCount)
								{
									count = maxUnicodeCount - len;
									parts = 4;
								}
								else
								{	
									 // setText fires this watcher again with exactly
									 // maxUnicodeCount characters, which lands in the 4-part
									 // branch; this outer call then shows 0 remaining.
									 edtMessage.setText(s.toString().substring(0, maxUnicodeCount));
						             edtMessage.setSelection(maxUnicodeCount);
							
									 count =  (len < maxUnicodeCount) ? (maxUnicodeCount-len) : 0;
									 parts = 4;
							
								}
								txtgrpCharCount.setText("Remaining :"+count+" ["+parts+" SMS]");
							}
							else
							{
								chkIsUnicode.setChecked(false);
								if(len <= 160)
								{
									 // Example: 200 ASCII characters fall in the 161–306 band,
									 // giving 459 - 200 = 259 remaining and 2 parts.
									 count = MaxCount - len;
									 parts = 1;
								}
								else if(len > 160 && len <= 306)
								{
									count = MaxCount - len;
									parts = 2;
							
								}
								else if(len >306 && len <= MaxCount)
								{
									count = MaxCount - len;
									parts = 3;
							
								}
								else
								{
									 // Truncating re-enters this watcher with MaxCount characters,
									 // the 3-part case; the outer call then reports 0 remaining.
									 edtMessage.setText(s.toString().substring(0, MaxCount));
						             edtMessage.setSelection(MaxCount);
									 count =  (len < MaxCount) ? (MaxCount-len) : 0;
									 parts = 3;
								}
								txtgrpCharCount.setText(" Remaining :"+count+" ["+parts+" SMS]");
							}

						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
		    
			
					 // OptIn Next button click event
					btnOptIn.setOnClickListener(new View.OnClickListener() {
				
						@Override
						public void onClick(View arg0) {

							String msg = edtMessage.getText().toString().trim();
					
							String sID = "";
							String totalCount;
							Spinner spnSenderId = (Spinner)findViewById(R.id.spinnerSenderId); 
							// The selected item is one of the trimmed strings from the sender-id
							// split in onCreate.
							sID = (String)spnSenderId.getSelectedItem();
							  if(sID != null && !"".equals(sID))
							  {
								   // An unticked opt-in box sends the whole group; a ticked one
								   // sends the selected subgroup instead.
								   if(!chkIsOptIn.isChecked())
								   {
										Spinner spnGroup = (Spinner)findViewById(R.id.spinnerGroup); 
										Group selectedGroup = (Group)spnGroup.getSelectedItem();
										if(selectedGroup != null)
										{
									
											totalCount = selectedGroup.toString();
											// Takes the text between the last '[' and the last ']'
											// of the item's string form, e.g. "Friends [12]" gives
											// "12". Without both brackets substring throws, and
											// non-numeric text makes parseInt throw; neither is
											// caught inside this listener.
											totalCount =totalCount.substring(totalCount.lastIndexOf("[")+1, totalCount.lastIndexOf("]"));
											if(Integer.parseInt(totalCount)>0)
											{
													// The summary screen gets the credentials, the
													// sender, the count text, the chosen group's name
													// and id, the message and the Unicode flag.
													Intent summary=new Intent(getApplicationContext(), OptInSummary.class);
													summary.putExtra("username", username);
													summary.putExtra("password", password);
													summary.putExtra("SenderId", sID);
													summary.putExtra("TotalCount", totalCount);
													summary.putExtra("TransactionalBalance", transactionalBalance);
													summary.putExtra("SelectredGroup", selectedGroup.GroupName);
													summary.putExtra("SelectedId", String.valueOf(selectedGroup.GroupId));
													summary.putExtra("isUnicode", chkIsUnicode.isChecked());
													summary.putExtra("Message", msg);
													startActivity(summary);
											}
											else
											{
												Toast.makeText(getApplicationContext(),"Empty group found",Toast.LENGTH_SHORT).show();
											}
										}
										else
										{
											Toast.makeText(getApplicationContext(),"Group not found",Toast.LENGTH_SHORT).show();
									
										}
								
								   }
								   else
									{
								
										Spinner spnSubGroup = (Spinner)findViewById(R.id.spinnerSubGroup); 
										SubGroup selectedSubGroup = (SubGroup)spnSubGroup.getSelectedItem();
								
								
										if(selectedSubGroup != null)
										{		
											// Same bracket extraction as the group branch, but on
											// the subgroup's string form, whose count
											// onItemSelected copies from the parent group.
											totalCount = selectedSubGroup.toString();
											totalCount = totalCount.substring(totalCount.lastIndexOf("[")+1, totalCount.lastIndexOf("]"));
											if(Integer.parseInt(totalCount) > 0)
											{
												Toast.makeText(getApplicationContext(), String.valueOf(selectedSubGroup.SubGroupId),Toast.LENGTH_SHORT).show();
												Intent summary=new Intent(getApplicationContext(), OptInSummary.class);
												summary.putExtra("username", username);
												summary.putExtra("password", password);
												summary.putExtra("SenderId", sID);
												summary.putExtra("TotalCount", totalCount);
												summary.putExtra("TransactionalBalance", transactionalBalance);
												summary.putExtra("SelectredGroup", selectedSubGroup.SubGroupName);
												summary.putExtra("SelectedId", String.valueOf(selectedSubGroup.SubGroupId));
												summary.putExtra("Message", msg);
												summary.putExtra("isUnicode", chkIsUnicode.isChecked());
												startActivity(summary);
											}
											else
											{
												Toast.makeText(getApplicationContext(),"Empty group found",Toast.LENGTH_SHORT).show();
											}
										}
										else
										{
											Toast.makeText(getApplicationContext(),"Subgroup not available!",Toast.LENGTH_SHORT).show();
									
										}
									}
							  }
							  else
							  {
								  Toast.makeText(getApplicationContext(),"Senderid must be required.",Toast.LENGTH_SHORT).show();
							  }
						}
					});

			
				} 
				catch(Exception e) 
				{
					Log.d("Exception", e.toString());
				}
			}
		};
		// Username and password become params[0] and params[1] of doInBackground.
		getOptinGroups.execute(username, password);
	    
	}
	
	
	@Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{

		// Reads the selection from the spinner rather than from the position argument; adapterSub
		// is cleared first, so the previous group's subgroups never remain.
		Spinner spnGroup = (Spinner)findViewById(R.id.spinnerGroup); 	
		Group groupObject = (Group)spnGroup.getSelectedItem();
		
		adapterSub.clear();
		if(groupObject != null)
		{
			if(groupObject.objSubGroup != null)
			{
				for(OptinGroup subGroup: groupObject.objSubGroup)
				{
					// Each subgroup entry carries the parent group's contact count and the
					// parent's whole sub-group list, not a count of its own.
					adapterSub.add(new SubGroup(subGroup.getGroupId(),subGroup.getGroupName(),groupObject.ContactCount,groupObject.objSubGroup));
				}
			}
		}
		
		 ArrayAdapter<SubGroup> adapter1 = new ArrayAdapter<SubGroup>(this,android.R.layout.simple_spinner_item, adapterSub);
		 spinnerSubGroup.setAdapter(adapter1);
		 
		// Keeps the subgroup layout in step with the checkbox after the subgroup spinner is
		// replaced.
		if(chkIsOptIn.isChecked())
			subLayOut.setVisibility(View.VISIBLE);
		else
			subLayOut.setVisibility(View.GONE);
		
   }
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		
		// Only toggles visibility; which item Next sends is decided by reading the checkbox at
		// click time.
		if(isChecked)
		{
			subLayOut.setVisibility(View.VISIBLE);
		}
		else
		{
			subLayOut.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Fetches the opt-in group XML off the UI thread; the anonymous subclass in onCreate supplies
	 * onPostExecute, which receives the returned string.
	 */
	class GetGroupsWithSubGroup extends AsyncTask<String, Void, String>
	{
		String responseString = null;
		private static final String TAG = "OptIn";

		@Override
		public String doInBackground(String... params) {
			Log.i(TAG, "Parameters : "+params[0]);
			URL url;
			try {
				  // Both values are URL-encoded with Uri.encode; only urlBase, without the
				  // password parameter, is written to the log.
				  String urlBase = ConstantValues.BASE_URL + "Rest/Messaging.svc/optingroups?user="+ Uri.encode(params[0]);
				  String urlString = urlBase + "&password="+ Uri.encode(params[1]);
				  Log.d(TAG, "OptIn String : " + urlBase);
				  url = new URL(urlString);
				  HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				  urlConnection.setRequestMethod("GET");
				
				  int responseCode = urlConnection.getResponseCode();
				  Log.d(TAG, "\nSending 'GET' request to URL : " + urlBase);
				  Log.d(TAG, "Response Code : " + responseCode);
				 
				  BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				  String inputLine;
				  StringBuffer response = new StringBuffer();
				 
				  // readLine drops line breaks, so the XML arrives as one concatenated line, which
				  // the DOM parser still accepts.
				  while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
				  }
				  
				  in.close();
				 
				  responseString = response.toString();
			
			}
			catch (Exception e)
			{
				// On any failure responseString stays null and is returned as is, so onPostExecute
				// receives null.
				e.printStackTrace();
				Log.e(TAG, "Catch :" + e.toString());
			}
			System.out.println(responseString);
			return responseString;
		}
	}
}
