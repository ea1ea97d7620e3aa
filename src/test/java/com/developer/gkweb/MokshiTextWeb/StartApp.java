package com.developer.gkweb.MokshiTextWeb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubs.contacts.ContactsProvider;
import stubs.gateway.Gateway;

/*
 * Starts the app on its host here, Robolectric: the gateway stand-in on 127.0.0.1 (the JVM's proxy
 * setting points the app's gateway host at it), the contacts stand-in registered and filled, then the
 * activity that the package manager's launch intent names, whose screen it prints.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
// the JDK's TLS talks to the gateway stand-in, as it does on a JVM
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Gateway gateway = new Gateway(Paths.get("stubs/gateway/gateway-data.txt"), 0);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(gateway.port()));
		HttpsURLConnection.setDefaultSSLSocketFactory(Gateway.tls().getSocketFactory());
		fillContacts(Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY));

		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		System.out.println("Started " + activity.getClass().getSimpleName() + " against the gateway stand-in on port "
				+ gateway.port() + " (account demo / demo123):");
		print(activity.getWindow().getDecorView(), "  ");
		gateway.stop();
	}

	// two groups; one contact in both, one number written with +91 and spaces
	static void fillContacts(ContactsProvider contacts) {
		long family = contacts.addGroup("Family");
		long team = contacts.addGroup("Team");
		contacts.addContact("Asha", "+91 98100 11111", family);
		contacts.addContact("Ravi", "9810022222", family, team);
		contacts.addContact("Meena", "98100-33333", team);
	}

	private static void print(View view, String indent) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
