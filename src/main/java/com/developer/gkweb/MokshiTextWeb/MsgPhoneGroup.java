/*
 * Lets the user choose a sender ID and one or more device contact groups, then passes the choice
 * on to PhoneGroup. onCreate reads the login, balance and sender extras and splits the sender list
 * into a spinner. It then queries contact groups, tidies their titles, drops two system groups and
 * counts each group's members with contactCount. Each remaining group gets a checkbox labelled
 * "name[count]". Toggling a checkbox updates the shared selection lists and the running Total, and
 * the Next button copies that state into the intent for PhoneGroup.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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

public class MsgPhoneGroup extends Activity {
    /**
     * Gets one "id,name[count]" entry per listed group, for example "5,Family[12]".
     */
    List<String> lstGroups = new ArrayList<String>();
    /**
     * Kept in step with lstgropsId by the checkbox listener: one label and one group id per
     * checked box.
     */
    ArrayList<String> lstGroupsName = new ArrayList<String>();
    ArrayList<Integer> lstgropsId = new ArrayList<Integer>();
    String selectedGroup = "";
    TextView tvotal;
    /**
     * These static fields are overwritten by every onCreate, so all instances share the values of
     * the most recent launch.
     */
    public static String username = null;
    public static String password = null;
    public static String transBalance = null;
    public static String promoBalance = null;
    boolean isTransactional = false;


    TextView txtSelectedGroup = null;
    List<String> items = null;


    private String SenderId;

    Spinner spnSenderid = null;
    Button buttonNext = null;
    CheckBox chkReplace = null;
    CheckBox chkBox;
    Spinner groupSpinner;

    /**
     * Running sum of the member counts of the checked groups.
     */
    int Total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgphonegroup);

        tvotal = (TextView) findViewById(R.id.totalCount);
        txtSelectedGroup = (TextView) findViewById(R.id.textGoupSelected);
        buttonNext = (Button) findViewById(R.id.buttonNext);
        chkReplace = (CheckBox) findViewById(R.id.checkReplace);


        Intent intent = getIntent();
        isTransactional = intent.getBooleanExtra("IsTransactional", false);
        SenderId = intent.getStringExtra("SenderId");
        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");
        transBalance = intent.getStringExtra("TransactionalBalance");
        promoBalance = intent.getStringExtra("PromotionalBalance");

        // Splits on commas and any whitespace around them, so "A1, B2 ,C3" gives the entries A1,
        // B2 and C3; Arrays.asList returns a fixed-size list.
        items = Arrays.asList(SenderId.split("\\s*,\\s*"));
        spnSenderid = (Spinner) findViewById(R.id.spinnerSenderId);
        ArrayAdapter<String> arrayAdapater = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        spnSenderid.setAdapter(arrayAdapater);
        spnSenderid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // This value is forwarded as the "SenderId" extra when Next is pressed.
                SelectedSenderID = parent.getItemAtPosition(position).toString();
                Log.d("Senderid:", SelectedSenderID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });
        // The checkbox is only hidden; Next still sends its checked state as IsReplace.
        if (isTransactional) {
            chkReplace.setVisibility(View.GONE);
        }
        String[] projection = new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE};
        // Rows are sorted by raw title, before the renaming below, which sets the order of the
        // checkboxes.
        Cursor group = getContentResolver().query(ContactsContract.Groups.CONTENT_URI, projection, null, null, ContactsContract.Groups.TITLE);

        try {
            while (group.moveToNext()) {
                String id = group.getString(group.getColumnIndex(ContactsContract.Groups._ID));
                String group_name = group.getString(group.getColumnIndex(ContactsContract.Groups.TITLE));

                // Keeps only the text after "Group:", so "System Group: Friends" becomes
                // "Friends".
                if (group_name.contains("Group:"))
                    group_name = group_name.substring(group_name.indexOf("Group:") + "Group:".length()).trim();
                if (group_name.contains("Favorite_"))
                    group_name = "Favorites";

                // Runs after the renaming, so it tests the rewritten name.
                if (group_name.contains("Starred in Android") || group_name.contains("My Contacts"))
                    continue;

                Log.d("GROUP", group_name + " " + id);
                // Issues one extra Data query for each group.
                int conCount = contactCount(Long.parseLong(id));
                lstGroups.add(id + "," + group_name + "[" + conCount + "]");
                LinearLayout laytChk = (LinearLayout) findViewById(R.id.layCheck);
                chkBox = new CheckBox(MsgPhoneGroup.this);
                chkBox.setText(group_name + "[" + conCount + "]");
                // The checkbox id holds the group's row id, and the listener reads it back as the
                // group id. An id that does not fit in an int throws here, the catch below ends
                // the loop, and later groups are not listed.
                chkBox.setId(Integer.parseInt(id));
                chkBox.setGravity(Gravity.RIGHT);
                laytChk.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int id = buttonView.getId();
                        String itemName = (String) buttonView.getText();
                        // Reads the count between the last '[' and the last ']' of the label, so
                        // "Work [A][7]" yields 7.
                        int conCount = Integer.parseInt(itemName.substring(itemName.lastIndexOf("[") + 1, itemName.lastIndexOf("]")));
                        Log.d("SELCTED:", Integer.toString(id));
                        if (isChecked) {
                            lstGroupsName.add(itemName);
                            lstgropsId.add(id);
                            // For example, checking Work[7] and then Family[3] gives Total 10;
                            // unchecking Work leaves 3.
                            Total += conCount;
                            Log.d("Total", Integer.toString(Total));
                            tvotal.setText("Total Count : " + Total);
                        } else {
                            // Removes by label text, which matches the string added when the box
                            // was checked.
                            lstGroupsName.remove(itemName);
                            // The Integer cast selects List.remove(Object), so the id value is
                            // removed rather than the element at index id.
                            lstgropsId.remove((Integer) id);
                            Total -= conCount;
                            Log.d("Total", Integer.toString(Total));
                            tvotal.setText("Total Count : " + Total);
                        }
                        // For example, this shows "Work[7], Family[3]".
                        txtSelectedGroup.setText(TextUtils.join(", ", lstGroupsName));

                    }
                });
                laytChk.addView(chkBox);
            }
        } catch (Exception e) {
            // Checkboxes already added stay on screen; the toast shows the exception text.
            Toast.makeText(getApplicationContext(), "something went wrong while fetching group\n" + e.toString(), Toast.LENGTH_SHORT).show();
        } finally {
            // If the query returned null, moveToNext already threw inside the try block, and this
            // check skips close.
            if (group != null) {
                group.close();
            }
        }


        buttonNext.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    Intent phoneGroup = new Intent(getApplicationContext(), PhoneGroup.class);
                    phoneGroup.putExtra("username", username);
                    phoneGroup.putExtra("password", password);
                    // This value stays "" until the spinner reports a selection.
                    phoneGroup.putExtra("SenderId", SelectedSenderID);
                    phoneGroup.putStringArrayListExtra("GroupsName", lstGroupsName);
                    phoneGroup.putIntegerArrayListExtra("GroupIds", lstgropsId);
                    // Sent as an int, which is the sum over the checked groups at the moment of
                    // the tap.
                    phoneGroup.putExtra("ContactCount", Total);
                    phoneGroup.putExtra("IsReplace", chkReplace.isChecked());
                    phoneGroup.putExtra("TransactionalBalance", transBalance);
                    phoneGroup.putExtra("PromotionalBalance", promoBalance);
                    phoneGroup.putExtra("IsTransactional", isTransactional);

                    startActivity(phoneGroup);
                    overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Something went wrong while proceed to next.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Initialised before onCreate runs, so the Next handler never reads null from it.
     */
    private String SelectedSenderID = "";
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the animation pair used when moving forward to PhoneGroup.
        overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
    }

    /**
     * Counts group-membership rows in the Data table whose DATA1 equals the group id, which is
     * bound through the ? argument. The result is the cursor's row count.
     */
    public int contactCount(long group_id) {
        String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID};
        String selection = ContactsContract.Data.MIMETYPE + "='"
                + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'" + " AND "
                + ContactsContract.Data.DATA1 + "= ? ";
        String[] selectionArgs = new String[]{String.valueOf(group_id)};
        Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
        int contactsTotal = c.getCount();
        c.close();
        return contactsTotal;

    }

    /**
     * For each member of the group, queries that contact's phone numbers and logs and toasts every
     * number. "contact not available" is shown when the cursor is null or has no rows.
     */
    public void getGroupContact(long group_id) {
        String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID};
        String selection = ContactsContract.Data.MIMETYPE + "='"
                + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'" + " AND "
                + ContactsContract.Data.DATA1 + "= ? ";
        String[] selectionArgs = new String[]{String.valueOf(group_id)};
        Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);

        if (c != null && c.moveToFirst()) {
            do {
                // The column indexes follow the projection order: 0 is the display name, 1 is the
                // contact id.
                String contactname = c.getString(0);
                long contactid = c.getLong(1);

                Cursor pC = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                        , ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactid, null, null);
                if (pC.moveToFirst()) {
                    int numberindex = pC.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    do {
                        String contactphone = pC.getString(numberindex);
                        Log.d("your tag", "contact " + contactname + ":" + contactphone);
                        Toast.makeText(getApplicationContext(), "contact " + contactname + ":" + contactphone, Toast.LENGTH_SHORT).show();
                    } while (pC.moveToNext());
                }
                // The phone cursor is closed for every member, whether or not it had numbers.
                pC.close();
            } while (c.moveToNext());

            c.close();
        } else {
            Toast.makeText(getApplicationContext(), "contact not available", Toast.LENGTH_SHORT).show();
            if (c != null) {
                c.close();
            }
        }


    }


}
