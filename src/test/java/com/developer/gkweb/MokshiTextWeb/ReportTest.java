package com.developer.gkweb.MokshiTextWeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ReportTest extends AppTestBase {

	// sends one message through Summary, as the composing screens open it
	void send(boolean transactional, String numbers, String message, String scheduleTime) {
		// senderid is ALERTS for transactional sends and PROMOS otherwise; a scheduleTime, given
		// in the gateway's yyyy/M/d H:m form, marks the send as scheduled.
		Intent intent = new Intent().putExtra("username", "demo").putExtra("password", "demo123")
				.putExtra("singlemessage", "true").putExtra("senderid", transactional ? "ALERTS" : "PROMOS")
				.putExtra("MobnileNumbers", numbers).putExtra("message", message)
				.putExtra("IsTransactional", transactional).putExtra("isScheduled", scheduleTime != null)
				.putExtra("scheduleTime", scheduleTime);
		Summary summary = Robolectric.buildActivity(Summary.class, intent).setup().get();
		summary.findViewById(R.id.btnsendButton).performClick();
		idle();
		// A send is done once Summary moves on to the dashboard.
		next(summary, DashBoard.class);
	}

	static String row(ListView list, int position) {
		// Each row is inflated fresh from the adapter, so the text is what the adapter binds, not
		// what is on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.deliveryDate)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.tvToMobileNum)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.tvStatus)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.tvReportMessage)).getText();
	}

	@Test
	public void reportListsTheSentMessages() {
		DashBoard dash = signIn("demo", "demo123");
		send(false, "9810044444,9810000002", "Big sale", null);
		menu(dash, 4, null);
		ReportDetail report = next(dash, ReportDetail.class);

		ListView list = (ListView) report.findViewById(R.id.listReport);
		assertEquals(2, list.getAdapter().getCount());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Row 0 is the unscheduled send, stamped today and Delivered. Row 1's number reports DND,
		// which Gateway gives only to promotional sends to numbers on its do-not-disturb list.
		assertTrue(row(list, 0), row(list, 0).matches(today + " \\d\\d:\\d\\d:\\d\\d \\| 9810044444 \\| Delivered \\| Big sale"));
		assertTrue(row(list, 1), row(list, 1).endsWith("| 9810000002 | DND | Big sale"));
		assertEquals(View.GONE, report.findViewById(R.id.tvNoreport).getVisibility());
	}

	@Test
	public void reportWithNothingSentShowsNoDataFound() {
		DashBoard dash = signIn("demo", "demo123");
		menu(dash, 4, null);
		ReportDetail report = next(dash, ReportDetail.class);
		assertEquals("No Data Found", text(report, R.id.tvNoreport));
		assertEquals(View.VISIBLE, report.findViewById(R.id.tvNoreport).getVisibility());
	}

	/**
	 * Opens the date dialog behind a button and confirms a date; month counts from 0, so 0 is
	 * January.
	 */
	static void pick(DeliveryReport screen, int button, int year, int month, int day) {
		screen.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void deliveryReportAsksForTheChosenRange() {
		signIn("demo", "demo123");
		send(true, "9810044444", "Hello", null);
		Intent intent = new Intent().putExtra("username", "demo").putExtra("password", "demo123");
		DeliveryReport screen = Robolectric.buildActivity(DeliveryReport.class, intent).setup().get();
		Calendar now = Calendar.getInstance();
		// The from field starts at today as d/M/yyyy plus a trailing space; Calendar months count
		// from 0, hence the + 1.
		assertEquals(now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR) + " ",
				screen.tvfromDate.getText().toString());

		// from, to, then from again: each lands in the field of its own button
		pick(screen, R.id.imageButton1, 2000, 0, 2);
		pick(screen, R.id.imageButton2, 2000, 0, 31);
		pick(screen, R.id.imageButton1, 2000, 0, 1);
		// The third pick replaced the first (2/1/2000), and the to field kept its own date.
		assertEquals("1/1/2000 ", screen.tvfromDate.getText().toString());
		assertEquals("31/1/2000 ", screen.tvtoDate.getText().toString());

		screen.btnGetReport.performClick();
		ReportDetail report = next(screen, ReportDetail.class);
		// The message was sent today, outside January 2000, so the range finds nothing.
		assertEquals("No Data Found", text(report, R.id.tvNoreport));

		// Typed without the trailing space, and wide enough to take in today's send.
		screen.tvfromDate.setText("1/1/1999");
		screen.tvtoDate.setText("31/12/2099");
		screen.btnGetReport.performClick();
		report = next(screen, ReportDetail.class);
		assertEquals(1, ((ListView) report.findViewById(R.id.listReport)).getAdapter().getCount());
	}

	@Test
	public void chartShowsOneBarChartACampaignWithItsStatusCounts() {
		DashBoard dash = signIn("demo", "demo123");
		send(false, "9810044444,9810000002", "Big sale", null);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Scheduled a day ahead in Gateway's SCHEDULE pattern, so its status stays Submitted.
		send(true, "9810055555", "Reminder", new SimpleDateFormat("yyyy/M/d H:m").format(tomorrow.getTime()));
		menu(dash, 5, null);
		ListViewChart chart = next(dash, ListViewChart.class);

		ListView list = (ListView) chart.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		// Gateway numbers campaigns in the order it accepts them: PROMOS #1 has one Delivered and
		// one DND, and ALERTS #2 has one Submitted.
		assertEquals("PROMOS #1 Total : 2 [1, 1, 0, 0, 0, 0]", describe(list, 0));
		assertEquals("ALERTS #2 Total : 1 [0, 0, 1, 0, 0, 0]", describe(list, 1));

		// a password changed since sign-in: the gateway refuses, and the screen neither crashes nor keeps waiting
		context.getSharedPreferences("Credentials", Context.MODE_PRIVATE).edit().putString("password", "changed").commit();
		Robolectric.buildActivity(ListViewChart.class).setup();
		// No dialog may still be showing after the refused call.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// campaign, total and the bars in the chart's x label order: Delivered, DND, Submitted, Rejected, Undelivered, Other
	static String describe(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// Bar heights are the y values of the chart's single data set, in x-label order.
		List<Entry> bars = ((BarChart) row.findViewById(R.id.chart)).getData().getDataSet().getYVals();
		StringBuilder values = new StringBuilder();
		for (Entry bar : bars) {
			// Values come back as floats and are cut to int for the comparison.
			values.append(values.length() == 0 ? "" : ", ").append((int) bar.getVal());
		}
		return ((TextView) row.findViewById(R.id.tvCampaign)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tvTotal)).getText() + " [" + values + "]";
	}
}
