/*
 * Drives the phone-group path end to end: the contacts stub gets two filled groups plus an empty
 * one, the contacts permission is granted, groups are ticked, a %name% message is composed and
 * sent, and the same summary screen is then reopened with the gateway stopped. A second test
 * checks GroupSummary.removeDuplicates on its own.
 */
package com.developer.gkweb.MokshiTextWeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.contacts.ContactsProvider;

public class PhoneGroupTest extends AppTestBase {

	@Test
	public void phoneGroupsMessageReachesEachNumberOnceWithItsName() {
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		StartApp.fillContacts(contacts);
		// An empty group: its box reads [0], and ticking then unticking it must leave the total
		// unchanged.
		contacts.addGroup("Office [Pune]");
		DashBoard dash = signIn("demo", "demo123");
		menu(dash, 2, null);
		assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(dash).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(dash).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Granting in the shadow does not call back into the activity, so the result is handed
		// over directly with request code 1.
		dash.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_CONTACTS },
				new int[] { PackageManager.PERMISSION_GRANTED });
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		idle();

		MsgPhoneGroup groups = next(dash, MsgPhoneGroup.class);
		LinearLayout boxes = (LinearLayout) groups.findViewById(R.id.layCheck);
		// Boxes read title[members]: Family holds Asha and Ravi, and Team holds Ravi and Meena, as
		// fillContacts sets them up.
		assertEquals("Family[2]", ((CheckBox) boxes.getChildAt(0)).getText().toString());
		assertEquals("Office [Pune][0]", ((CheckBox) boxes.getChildAt(1)).getText().toString());
		assertEquals("Team[2]", ((CheckBox) boxes.getChildAt(2)).getText().toString());
		((CheckBox) boxes.getChildAt(1)).setChecked(true);
		((CheckBox) boxes.getChildAt(1)).setChecked(false);
		((CheckBox) boxes.getChildAt(0)).setChecked(true);
		((CheckBox) boxes.getChildAt(2)).setChecked(true);
		// 4 is 2 + 2: Ravi is counted once per group here, though only three messages go out
		// below.
		assertEquals("Total Count : 4", text(groups, R.id.totalCount));
		groups.chkReplace.setChecked(true);
		groups.buttonNext.performClick();

		PhoneGroup compose = next(groups, PhoneGroup.class);
		assertEquals("Total Contacts: 4", text(compose, R.id.TotalgrpText));
		compose.edtGrpMessage.setText("Hi %name%");
		compose.btnNext.performClick();
		GroupSummary summary = next(compose, GroupSummary.class);
		assertEquals("Hi %name%", text(summary, R.id.tvMessageBody));
		summary.findViewById(R.id.btnsendButton).performClick();
		idle();

		// Ravi gets one message, and %name% becomes each contact's name; Asha's +91 98100 11111
		// and Meena's 98100-33333 arrive as ten plain digits.
		assertEquals(Arrays.asList("9810011111 Hi Asha", "9810022222 Hi Ravi", "9810033333 Hi Meena"), gateway.sent());
		next(summary, DashBoard.class);

		gateway.stop();
		// Built again from the same intent after the gateway's stop, so the send cannot connect;
		// the screen must show the error and stay open.
		GroupSummary offline = Robolectric.buildActivity(GroupSummary.class, summary.getIntent()).setup().get();
		offline.findViewById(R.id.btnsendButton).performClick();
		idle();
		assertEquals("Connection not available!", text(offline, R.id.tvResponseMessage));
		assertFalse(offline.isFinishing());
	}

	@Test
	public void removeDuplicatesKeepsEachNumberOnceAfterARebalance() {
		ArrayList<GroupContacts> list = new ArrayList<GroupContacts>();
		// The first number appears twice, so four entries give three.
		for (String number : new String[] { "9810000001", "9810000002", "9810000003", "9810000001" }) {
			list.add(new GroupContacts(number, ""));
		}
		assertEquals(3, GroupSummary.removeDuplicates(list).size());
	}
}
