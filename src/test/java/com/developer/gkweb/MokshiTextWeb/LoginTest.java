/*
 * Drives the login and settings screens against the test gateway started by AppTestBase. The tests
 * cover the launch screen, good and bad credentials, blank fields, no network, the remembered
 * login, and logging out. Each test waits with idle() after a click that calls the gateway, so the
 * reply is handled before the asserts run.
 */
package com.developer.gkweb.MokshiTextWeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	@Test
	public void launchIntentOpensLoginWithItsFieldsAndVersion() {
		Login login = launch();
		assertNotNull(login.findViewById(R.id.edtUserName));
		assertNotNull(login.findViewById(R.id.edtPassword));
		// The version line is built from the app's version name and code.
		assertEquals("Powered by SMS Portal version : 1.0 [1]", text(login, R.id.textView1));
		login.tv_website.performClick();
		assertEquals("http://sms-portal.example", shadowOf(login).getNextStartedActivity().getDataString());
	}

	@Test
	public void goodCredentialsOpenDashBoardWithBothBalances() {
		DashBoard dash = signIn("demo", "demo123");
		assertEquals("Promo Bal:100", text(dash, R.id.txtPromoBal));
		assertEquals("Trans Bal :50", text(dash, R.id.txtTransBal));
		assertEquals(7, dash.list.getAdapter().getCount());
	}

	@Test
	public void wrongPasswordShowsTheGatewayMessageInRed() {
		Login login = launch();
		login.edtUserName.setText("demo");
		login.edtPassword.setText("wrong");
		login.LoginButton.performClick();
		idle();
		assertEquals(View.VISIBLE, login.tvLogin.getVisibility());
		Spanned message = (Spanned) login.tvLogin.getText();
		assertEquals("Invalid user name or password", message.toString());
		// 0xFFCC0000 is the opaque form of the #CC0000 font colour used for the error text.
		assertEquals(0xFFCC0000, message.getSpans(0, message.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
		// A refused login must not open any screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void blankFieldsGetTheirErrorsAndNoNetworkItsDialog() {
		Login login = launch();
		login.LoginButton.performClick();
		assertEquals("User Name can't be blank", login.edtUserName.getError().toString());
		login.edtUserName.setText("demo");
		login.LoginButton.performClick();
		assertEquals("Password can't be blank", login.edtPassword.getError().toString());

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ConnectionDetector returns false, so Login shows its dialog
		// instead of calling the gateway.
		shadowOf(manager).setActiveNetworkInfo(null);
		login.edtPassword.setText("demo123");
		login.LoginButton.performClick();
		assertEquals("Connection not available!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberMeSkipsTheFormUntilLogOut() {
		Login login = launch();
		login.edtUserName.setText("demo");
		login.edtPassword.setText("demo123");
		login.chkRememberMe.setChecked(true);
		login.LoginButton.performClick();
		idle();
		next(login, DashBoard.class);

		// A second launch with a remembered login opens DashBoard directly, without showing the
		// form.
		DashBoard dash = next(launch(), DashBoard.class);
		assertEquals("Promo Bal:100", text(dash, R.id.txtPromoBal));
		// A Login started with the EXIT extra finishes without starting anything.
		Login exit = Robolectric.buildActivity(Login.class, new Intent().putExtra("EXIT", true)).setup().get();
		assertTrue(exit.isFinishing());
		assertNull(shadowOf(exit).getNextStartedActivity());

		// Menu entry 6 logs out: it blanks the saved username and reopens Login, which now shows
		// the form.
		menu(dash, 6, null);
		assertTrue(dash.isFinishing());
		assertEquals("", context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("username", null));
		Login again = next(dash, Login.class);
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(View.VISIBLE, again.findViewById(R.id.btnLogin).getVisibility());
	}

	@Test
	public void settingLogsOutAndTogglesContactUs() {
		// The credentials are stored first, so there is something for logging out to blank.
		context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
				.putString("username", "demo").putString("password", "demo123").commit();
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		View panel = setting.findViewById(R.id.lvContactus);
		assertEquals(View.GONE, panel.getVisibility());
		// Each tap on Contact Us toggles the contact panel between shown and hidden.
		setting.tvContact.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		setting.tvContact.performClick();
		assertEquals(View.GONE, panel.getVisibility());

		setting.tvLogOut.performClick();
		assertTrue(setting.isFinishing());
		assertEquals("", context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("password", null));
		assertTrue(shadowOf(setting).getNextStartedActivity().getBooleanExtra("EXIT", false));
	}
}
