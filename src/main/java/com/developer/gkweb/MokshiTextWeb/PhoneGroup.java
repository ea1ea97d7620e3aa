/*
 * Reuses the group message composer's screen and fields, setting its own title and contact count
 * line. Its Next action opens GroupSummary with everything the composer collected. The intent it
 * receives is copied whole, so every extra it arrived with reaches GroupSummary along with the
 * message extras.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

// Composes a message for the phone's contact groups on the group message screen, then GroupSummary sends it
public class PhoneGroup extends ComposeGroupMessge {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Phone Group Message");
		// ContactCount is read as an int extra, so a missing extra, or one of another type, shows
		// 0.
		tvTotalCount.setText("Total Contacts: " + getIntent().getIntExtra("ContactCount", 0));

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date = edtDate.getText().toString().trim();
				Time = edtTime.getText().toString().trim();
				// Copying the incoming intent carries its extras forward; setClass then only
				// changes the target screen.
				Intent summary = new Intent(getIntent());
				summary.setClass(getApplicationContext(), GroupSummary.class);
				summary.putExtra("Message", edtGrpMessage.getText().toString());
				summary.putExtra("isUnicode", isUnicode.isChecked());
				summary.putExtra("isScheduled", isScheduled);
				// scheduleTime joins the trimmed date and time with a space, so two empty fields
				// give " ".
				summary.putExtra("scheduleTime", Date + " " + Time);
				summary.putExtra("Date", Date);
				summary.putExtra("Time", Time);
				startActivity(summary);
				overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
			}
		});
	}
}
