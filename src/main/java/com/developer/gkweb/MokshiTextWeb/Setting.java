/*
 * Settings screen with a collapsible contact section and a logout action. Tapping the contact
 * label toggles the section and swaps its arrow icon. Logout blanks the stored credentials in the
 * Login preferences and returns to Login with an EXIT extra, clearing the activities above it.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Setting extends Activity {

	TextView tvContact;
	TextView tvLogOut = null;
	LinearLayout lvContact = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		tvContact = (TextView) findViewById(R.id.txtContactus);
		tvLogOut = (TextView) findViewById(R.id.tvLogout);
		lvContact = (LinearLayout) findViewById(R.id.lvContactus);
		lvContact.setVisibility(View.GONE);
		tvContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView img = (ImageView) findViewById(R.id.imgContactUs);
				// Collapsed shows the collapse icon once opened, and the expand icon once closed
				// again.
				if (lvContact.getVisibility() == View.GONE) {
					img.setImageResource(R.drawable.ic_action_collapse);
					lvContact.setVisibility(View.VISIBLE);
				} else {
					img.setImageResource(R.drawable.ic_action_expand);
					lvContact.setVisibility(View.GONE);
				}
			}
		});

		tvLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences loginpref = getSharedPreferences("Login",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor loginprefEdit = loginpref.edit();
				// The keys are overwritten with empty strings rather than removed; commit writes
				// them synchronously before navigation starts.
				loginprefEdit.putString("username", "");
				loginprefEdit.putString("password", "");
				loginprefEdit.commit();

				Intent login = new Intent(getApplicationContext(), Login.class);
				login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				login.putExtra("EXIT", true);
				startActivity(login);
				Log.e("LogOut", "Loged Out : Cleared");
				finish();
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_left_in_activity,
				R.anim.move_right_out_activity);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here with no further action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
