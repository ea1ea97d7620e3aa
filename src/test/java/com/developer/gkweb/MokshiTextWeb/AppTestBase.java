package com.developer.gkweb.MokshiTextWeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.gateway.Gateway;

// Starts the gateway stand-in for each test and drives the app's screens as a user would
// the JDK's TLS talks to the gateway stand-in, as it does on a JVM
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	Gateway gateway;
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startGateway() throws Exception {
		gateway = new Gateway(Paths.get("stubs/gateway/gateway-data.txt"), 0);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(gateway.port()));
		HttpsURLConnection.setDefaultSSLSocketFactory(Gateway.tls().getSocketFactory());
		// each AsyncTask runs where it is started; its onPostExecute waits for idle()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Login launch() {
		Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(Login.class, start).setup().get();
	}

	// the activity that this one started, of the class given, opened
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	DashBoard signIn(String user, String password) {
		Login login = launch();
		login.edtUserName.setText(user);
		login.edtPassword.setText(password);
		login.LoginButton.performClick();
		idle();
		return next(login, DashBoard.class);
	}

	// picks a DashBoard menu item, then the message type when its dialog opens
	static void menu(DashBoard dash, int position, String type) {
		ListView list = dash.list;
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
		if (type != null) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			int item = type.equals("Promotional") ? 0 : 1;
			dialog.getListView().performItemClick(null, item, item);
			idle();
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
