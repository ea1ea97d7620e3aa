/*
 * Sends quick, group and opt-in messages through the screens against the test gateway, then checks
 * what the gateway received and the balances DashBoard shows afterwards. It also covers refusals,
 * invalid numbers and the message counter. A slow-network mode holds each background task until
 * answer(), to show that every screen stays usable while its gateway call is pending.
 */
package com.developer.gkweb.MokshiTextWeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends AppTestBase {

	/**
	 * Returns each spinner entry's toString in adapter order.
	 */
	static List<String> items(Spinner spinner) {
		String[] items = new String[spinner.getAdapter().getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = spinner.getAdapter().getItem(i).toString();
		}
		return Arrays.asList(items);
	}

	// a slow network: each gateway call waits on a thread of its own until answer() (two seconds at most)
	CountDownLatch network = new CountDownLatch(1);
	/**
	 * These are the threads that slowNetwork started; answer() joins them and then clears the
	 * list.
	 */
	List<Thread> calls = new ArrayList<Thread>();

	/**
	 * Replaces AppTestBase's run-in-place executor. Each task waits on its own thread for the
	 * latch that was current when it was submitted, or for two seconds at most. An interrupted
	 * task returns without running its work.
	 */
	void slowNetwork() {
		ShadowPausedAsyncTask.overrideExecutor(work -> {
			CountDownLatch gate = network;
			Thread call = new Thread(() -> {
				try {
					gate.await(2, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					return;
				}
				work.run();
			});
			calls.add(call);
			call.start();
		});
	}

	// lets the waiting calls go, then runs what they hand to the screen
	void answer() throws InterruptedException {
		// The latch is counted down before it is replaced, which frees every task that is waiting.
		// Replacing it first would leave those tasks on a latch nobody opens, until their two
		// seconds ran out.
		network.countDown();
		network = new CountDownLatch(1);
		for (Thread call : calls) {
			// Joining ensures each task has finished and posted onPostExecute before idle() runs
			// it on the main looper.
			call.join();
		}
		calls.clear();
		idle();
	}

	/**
	 * Clicks Send and then idles, so the gateway reply is handled before the caller's asserts.
	 */
	static void send(Summary summary) {
		summary.findViewById(R.id.btnsendButton).performClick();
		idle();
	}

	@Test
	public void quickMessageReachesTheGatewayAndDebitsItsBalance() {
		DashBoard dash = signIn("demo", "demo123");
		menu(dash, 0, "Transactional");
		SendSingleSms single = next(dash, SendSingleSms.class);
		assertEquals(Arrays.asList("ALERTS", "BANKIN"), items(single.senderidSpinner));

		single.btnSelectTemplate.performClick();
		idle();
		AlertDialog templates = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, templates.getListView().getAdapter().getCount());
		templates.getListView().performItemClick(null, 0, 0);
		assertEquals("Your OTP is ##Field##. Do not share it.", single.edtMessage.getText().toString());

		// Of the three lines, "12345" is dropped, and the spaces and the "+91-" prefix are
		// removed, which leaves the two ten-digit numbers that Summary shows.
		single.edtToMobilleNumber.setText("98100 44444\n12345\n+91-9810055555");
		single.btnNext.performClick();
		Summary summary = next(single, Summary.class);
		assertEquals("9810044444,9810055555", text(summary, R.id.tvSelectedGroup));
		assertEquals("ALERTS", text(summary, R.id.tvSenderId));
		send(summary);

		// The gateway records each delivered message as its number and then its text.
		assertEquals(Arrays.asList("9810044444 Your OTP is ##Field##. Do not share it.",
				"9810055555 Your OTP is ##Field##. Do not share it."), gateway.sent());
		DashBoard back = next(summary, DashBoard.class);
		// Two SMS take the transactional balance from 50 to 48 and leave the promotional one at
		// 100.
		assertEquals("Trans Bal :48", text(back, R.id.txtTransBal));
		assertEquals("Promo Bal:100", text(back, R.id.txtPromoBal));
	}

	@Test
	public void aRefusalIsShownInRedOnSummary() {
		DashBoard dash = signIn("lowbal", "low123");
		menu(dash, 0, "Promotional");
		SendSingleSms single = next(dash, SendSingleSms.class);
		assertFalse(single.btnSelectTemplate.isEnabled());
		single.edtToMobilleNumber.setText("9810044444\n9810055555");
		single.edtMessage.setText("Sale today");
		single.btnNext.performClick();
		Summary summary = next(single, Summary.class);
		send(summary);

		Spanned response = (Spanned) ((TextView) summary.findViewById(R.id.tvResponseMessage)).getText();
		// The account has 1 SMS left and two are needed, so the gateway refuses with code 103.
		// Nothing is delivered and Summary stays open.
		assertEquals("#103 Insufficient balance: 2 SMS needed, 1 left", response.toString());
		assertEquals(0xFFCC0000, response.getSpans(0, response.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		assertTrue(gateway.sent().isEmpty());
		assertFalse(summary.isFinishing());
	}

	@Test
	public void noValidNumberStopsTheQuickMessage() {
		DashBoard dash = signIn("demo", "demo123");
		menu(dash, 0, "Promotional");
		SendSingleSms single = next(dash, SendSingleSms.class);
		single.edtToMobilleNumber.setText("12345\n98100abcde");
		single.btnNext.performClick();
		assertEquals("Please enter atleast one valid number", ShadowToast.getTextOfLatestToast());
		// With no valid number, only a toast appears and Summary is not opened.
		assertEquals(null, shadowOf(single).getNextStartedActivity());
	}

	@Test
	public void validateMobileKeepsTheLastTenDigitsOfValidNumbers() {
		// Traced: "98100 44444" loses its space, and "(981) 005-5555" loses its brackets, space
		// and hyphen. "+919810066666" becomes twelve digits, of which the last ten are kept.
		// "12345" is too short and "98100abcde" holds letters. Java's split drops the trailing
		// empty entry.
		assertEquals("9810044444,9810055555,9810066666", new ValidateMobile()
				.ValidateNumbers("98100 44444,(981) 005-5555,+919810066666,12345,98100abcde,"));
	}

	@Test
	public void messageCounterCountsPartsAndSwitchesToUnicode() {
		Intent intent = new Intent().putExtra("SenderId", "PROMOS,").putExtra("IsTransactional", false);
		SendSingleSms single = Robolectric.buildActivity(SendSingleSms.class, intent).setup().get();
		// a Unicode message of two parts reaches Summary as [2 SMS], from either composer
		String twoParts = new String(new char[71]).replace('\0', '\u0928');
		single.edtMessage.setText(twoParts);
		single.edtToMobilleNumber.setText("9810044444");
		single.btnNext.performClick();
		assertEquals("1 [2 SMS]", text(next(single, Summary.class), R.id.TotalMessage));

		single.edtMessage.setText(new String(new char[161]).replace('\0', 'a'));
		// The non-Unicode count text starts with a space; the Unicode one does not.
		assertEquals(" Remaining :298 [2 SMS]", single.txtCharCount.getText().toString());
		assertFalse(single.chkIsUnicode.isChecked());
		// Typing a Unicode word ticks the Unicode box on its own.
		single.edtMessage.setText("\u0928\u092e\u0938\u094d\u0924\u0947");
		assertEquals("Remaining :263 [1 SMS]", single.txtCharCount.getText().toString());
		assertTrue(single.chkIsUnicode.isChecked());

		// ContactCount is passed as the string "3" and reaches Summary as the total of "3 [2
		// SMS]".
		intent.putExtra("ContactCount", "3").putStringArrayListExtra("GroupsName", new ArrayList<String>())
				.putIntegerArrayListExtra("GroupIds", new ArrayList<Integer>());
		ComposeGroupMessge compose = Robolectric.buildActivity(ComposeGroupMessge.class, intent).setup().get();
		compose.edtGrpMessage.setText(twoParts);
		compose.btnNext.performClick();
		assertEquals("3 [2 SMS]", text(next(compose, Summary.class), R.id.TotalMessage));
	}

	@Test
	public void groupMessageGoesByGroupIds() {
		DashBoard dash = signIn("demo", "demo123");
		menu(dash, 1, "Promotional");
		SendGroupSms groups = next(dash, SendGroupSms.class);
		groups.btnSendGroupMessage.performClick();
		// Sending before any group is checked only shows a toast.
		assertEquals("No group found", ShadowToast.getTextOfLatestToast());

		LinearLayout boxes = (LinearLayout) groups.findViewById(R.id.linearLayout3);
		assertEquals("Friends[2]", ((CheckBox) boxes.getChildAt(0)).getText().toString());
		((CheckBox) boxes.getChildAt(0)).setChecked(true);
		((CheckBox) boxes.getChildAt(1)).setChecked(true);
		// Friends has 2 members, so checking the second group brings the total to 5, meaning it
		// holds 3.
		assertEquals("Total Count:5", text(groups, R.id.totalCount));
		groups.btnSendGroupMessage.performClick();

		ComposeGroupMessge compose = next(groups, ComposeGroupMessge.class);
		assertEquals("Friends,Office", text(compose, R.id.selctedgroup));
		compose.edtGrpMessage.setText("Meeting at 5");
		compose.btnNext.performClick();
		Summary summary = next(compose, Summary.class);
		send(summary);

		assertEquals(Arrays.asList("9810000001 Meeting at 5", "9810000002 Meeting at 5", "9810000003 Meeting at 5",
				"9810000004 Meeting at 5", "9810000005 Meeting at 5"), gateway.sent());
		// Five messages take the promotional balance from 100 to 95.
		assertEquals("Promo Bal:95", text(next(summary, DashBoard.class), R.id.txtPromoBal));
	}

	@Test
	public void optInMessageSendsToTheGroupsMembers() {
		DashBoard dash = signIn("demo", "demo123");
		menu(dash, 3, null);
		OptinMessage optin = next(dash, OptinMessage.class);
		assertEquals(Arrays.asList("Subscribers[3]", "Waitlist[0]"), items(optin.spinnerGroup));
		assertEquals(Arrays.asList("ALERTS", "BANKIN"), items(optin.spinnerSenderId));

		optin.spinnerGroup.setSelection(1);
		optin.findViewById(R.id.buttonOptInNext).performClick();
		// Waitlist has no members, so opt-in refuses it with a toast.
		assertEquals("Empty group found", ShadowToast.getTextOfLatestToast());

		optin.spinnerGroup.setSelection(0);
		((EditText) optin.findViewById(R.id.edtgrpMessageText)).setText("New offers");
		optin.findViewById(R.id.buttonOptInNext).performClick();
		OptInSummary summary = next(optin, OptInSummary.class);
		summary.findViewById(R.id.btnsendButton).performClick();
		idle();

		assertEquals(Arrays.asList("9820000001 New offers", "9820000002 New offers", "9820000003 New offers"),
				gateway.sent());
		// Opt-in sends go through the same mtsms POST that Summary uses.
		assertTrue(gateway.calls().contains("POST /Rest/Messaging.svc/mtsms"));
		// Three subscribers take the transactional balance from 50 to 47.
		assertEquals("Trans Bal :47", text(next(summary, DashBoard.class), R.id.txtTransBal));

		// With the gateway stopped, sending again shows the connection message and leaves the
		// screen open.
		gateway.stop();
		OptInSummary offline = Robolectric.buildActivity(OptInSummary.class, summary.getIntent()).setup().get();
		offline.findViewById(R.id.btnsendButton).performClick();
		idle();
		assertEquals("Connection not available!", text(offline, R.id.tvOptResponseMessage));
		assertFalse(offline.isFinishing());
	}

	@Test
	public void screensDoNotWaitForTheGateway() throws Exception {
		// Sign-in runs before slowNetwork, so it still uses the run-in-place executor.
		signIn("demo", "demo123");
		slowNetwork();
		DashBoard dash = Robolectric.buildActivity(DashBoard.class).setup().get();
		// The balance text stays empty until the held call is answered.
		assertEquals("", text(dash, R.id.txtPromoBal));
		answer();
		assertEquals("Promo Bal:100", text(dash, R.id.txtPromoBal));

		menu(dash, 0, "Transactional");
		// The menu choice opens SendSingleSms only after the sender ids arrive.
		assertNull(shadowOf(dash).getNextStartedActivity());
		answer();
		SendSingleSms single = next(dash, SendSingleSms.class);
		assertEquals(Arrays.asList("ALERTS", "BANKIN"), items(single.senderidSpinner));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		single.btnSelectTemplate.performClick();
		// Until the templates arrive, clicking the button opens no new dialog.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		answer();
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

		Intent intent = new Intent().putExtra("username", "demo").putExtra("password", "demo123")
				.putExtra("SenderId", "ALERTS,").putExtra("IsTransactional", true).putExtra("ContactCount", "0")
				.putStringArrayListExtra("GroupsName", new ArrayList<String>())
				.putIntegerArrayListExtra("GroupIds", new ArrayList<Integer>());
		SendGroupSms groups = Robolectric.buildActivity(SendGroupSms.class, intent).setup().get();
		LinearLayout boxes = (LinearLayout) groups.findViewById(R.id.linearLayout3);
		// Group checkboxes appear only once the groups arrive.
		assertEquals(0, boxes.getChildCount());
		answer();
		assertEquals(2, boxes.getChildCount());

		ComposeGroupMessge compose = Robolectric.buildActivity(ComposeGroupMessge.class, intent).setup().get();
		shown = ShadowAlertDialog.getLatestAlertDialog();
		compose.btnSelectTemplate.performClick();
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		answer();
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

		OptinMessage optin = Robolectric.buildActivity(OptinMessage.class, intent).setup().get();
		// The group spinner has no adapter until the groups arrive.
		assertNull(optin.spinnerGroup.getAdapter());
		answer();
		assertEquals(Arrays.asList("Subscribers[3]", "Waitlist[0]"), items(optin.spinnerGroup));
	}

	@Test
	public void composeMenuOpensBothComposers() {
		Intent intent = new Intent().putExtra("username", "demo").putExtra("password", "demo123")
				.putExtra("SenderId", "ALERTS,");
		ComposeMenu menu = Robolectric.buildActivity(ComposeMenu.class, intent).setup().get();
		menu.composeSingle.performClick();
		assertEquals("ALERTS,", next(menu, SendSingleSms.class).getIntent().getStringExtra("SenderId"));
		menu.ComposeMultiple.performClick();
		assertEquals("demo", next(menu, SendGroupSms.class).getIntent().getStringExtra("username"));
	}

	@Test
	public void eachScreensMenuItemGoesBackToDashBoard() {
		signIn("demo", "demo123");
		Intent intent = new Intent().putExtra("username", "demo").putExtra("password", "demo123")
				.putExtra("SenderId", "ALERTS,").putExtra("ContactCount", "0")
				.putStringArrayListExtra("GroupsName", new ArrayList<String>())
				.putIntegerArrayListExtra("GroupIds", new ArrayList<Integer>());
		for (Class<? extends Activity> type : Arrays.asList(SendSingleSms.class, SendGroupSms.class,
				ComposeGroupMessge.class, ListViewChart.class, ReportDetail.class)) {
			Activity screen = Robolectric.buildActivity(type, intent).setup().get();
			// ReportDetail uses its DashBoard menu item and the others use action_settings. Each
			// must open DashBoard and finish.
			shadowOf(screen).clickMenuItem(type == ReportDetail.class ? R.id.DashBoard : R.id.action_settings);
			next(screen, DashBoard.class);
			assertTrue(screen.isFinishing());
		}
	}
}
