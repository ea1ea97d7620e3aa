/*
 * Shows the sign-in screen and checks credentials against the server's balance endpoint. When a
 * saved username is found in the "Login" preferences, onCreate skips the form and opens DashBoard
 * with the stored pair; otherwise it wires up the form, the forgot-password and website links and
 * the email action. A login click checks the fields and connectivity and runs VerifyUser, which
 * fetches the XML reply in the background. On ErrorCode 0 it stores the credentials and balance in
 * "Credentials", optionally saves them to "Login" for the next start, and opens DashBoard; any
 * other code shows the server's message.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class Login extends Activity

{
	
	Button LoginButton;
	EditText edtUserName, edtPassword;
	private ImageView iv_support, iv_sales;
	AlertDialogManager alert = new AlertDialogManager();
	String responseString = "";
	String EncodingString = "example";
	CheckBox chkRememberMe;
	ConnectionDetector conn = null;
	/**
	 * Set from the form on each login click and read by VerifyUser.onPostExecute when saving, so
	 * they hold the last submitted values; onCreate's locals of the same name shadow them.
	 */
	String username = "";
	String password = "";
	private static final String TAG = "LoginActivity";
	static final String KEY_ErrorCode = "ErrorCode", KEY_ErrorMessage = "ErrorMessage";
	TextView tvLogin, tvSignUp, tvEmail, tv_website, textView1, tv_sales, tv_support;
	/**
	 * Opened on "Credentials", the file ListViewChart reads; the separate "Login" file holds only
	 * the Remember Me pair.
	 */
	SharedPreferences sharedpreferences;
	boolean loginSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_login);

		StartAnimations();


		textView1 = (TextView) findViewById(R.id.textView1);
		tv_website = (TextView) findViewById(R.id.tv_website);
		iv_support = (ImageView) findViewById(R.id.iv_support);
		iv_sales = (ImageView) findViewById(R.id.iv_sales);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		sharedpreferences = getSharedPreferences("Credentials",
				Context.MODE_PRIVATE);
		// Reads the Remember Me pair; these locals, not the fields, decide whether the form is
		// skipped.
		SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
		String username = sp.getString("username", "");
		String password = sp.getString("password", "");
		Log.d(TAG, username);

		// An EXIT extra closes this screen at once, even though the layout and animations have
		// already started.
		boolean EXIT = getIntent().getBooleanExtra("EXIT", false);

		if (EXIT) {
			finish();
			return;
		}

        String versionName,versionNo;
        try{
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionNo = String.valueOf(pInfo.versionCode);
            // With versionName 2.1 and versionCode 7 the text becomes the fixed prefix followed by
            // " version : 2.1 [7]".
            textView1.setText(String.format("%s version : %s [%s]", "Powered by SMS Portal", versionName, versionNo));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

		// saved credentials skip the login form
		if (!username.equals("") && password != "") {

			// Cancelable is true but outside touches are ignored, so only the back key can close
			// it early.
			final ProgressDialog progress = ProgressDialog.show(this, null,
					"Starting.....", true, true, null);
			progress.setCanceledOnTouchOutside(false);

			Toast.makeText(getApplicationContext(),
					"Welcome to SMS Portal!!", Toast.LENGTH_LONG).show();
			// The stored pair goes straight to DashBoard with no server check, and this activity
			// is not finished.
			Intent i = new Intent(getApplicationContext(), DashBoard.class);
			i.putExtra("username", username);
			i.putExtra("password", password);
			startActivity(i);


			new Thread(new Runnable() {

				@Override
				public void run() {
					progress.dismiss();

				}
			})
					.start();
		} else {
			edtUserName = (EditText) findViewById(R.id.edtUserName);
			edtPassword = (EditText) findViewById(R.id.edtPassword);
			LoginButton = (Button) findViewById(R.id.btnLogin);
			chkRememberMe = (CheckBox) findViewById(R.id.loginRemeberMe);
			tvLogin = (TextView) findViewById(R.id.loginmessage);
			tvLogin.setVisibility(View.GONE);
			tvSignUp = (TextView) findViewById(R.id.signupLink);



			// fromHtml gives the text link styling, while the click listener below opens the page
			// itself.
			tvSignUp.setText(Html.fromHtml("<font color=#3B6CCD><a href=\"http://login.sms-portal.example/ForgotPassword.aspx\">Forgot Password ? Click Here</a></font>"));
			tvSignUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://login.sms-portal.example/ForgotPassword.aspx"));
					startActivity(i);
					overridePendingTransition(R.anim.move_right_in_activity,
							R.anim.move_left_out_activity);
				}
			});

			tv_website
					.setText(Html
							.fromHtml("<font color=#3B6CCD>Website : <a href=\"sms-portal.example\" style=\"text-decoration:none;\">sms-portal.example</a></font>"));
			removeUnderlines((Spannable) tv_website.getText());

			tv_website.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent browse = new Intent(Intent.ACTION_VIEW);

					browse.setData(Uri.parse("http://sms-portal.example"));
					startActivity(browse);
					overridePendingTransition(R.anim.move_right_in_activity,
							R.anim.move_left_out_activity);

				}

			});


		// Registered only in the form branch, so the email action does nothing when saved
		// credentials skip the form.
		tvEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("*/*");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "abc@sms-portal.example" });

				// resolveActivity returns null when no app handles ACTION_SEND, in which case
				// startActivity would throw.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
			}

		});

			LoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Login.this is needed because onCreate's local username and password shadow
					// these fields.
					Login.this.username = edtUserName.getText().toString();
					Login.this.password = edtPassword.getText().toString();

					// Whitespace-only input counts as blank, but the untrimmed text is what gets
					// sent.
					if (Login.this.username.trim().length() > 0) {
						if (Login.this.password.trim().length() > 0) {
							try {
								conn = new ConnectionDetector(
										getApplicationContext());
								// The task starts only when a connection is reported; otherwise a
								// dialog asks the user to connect.
								if (conn.isConnectedToInternet()) {

									new Login.VerifyUser().execute(Login.this.username,
											Login.this.password);



								} else {
									alert.showAlertDialog(
											Login.this,

											"Connection not available!",
											"Connect to Internet...", false);
								}
							}catch(Exception e){
								e.printStackTrace();
								Log.e(TAG, "VerifyUser Catch :" + e.toString());
							}
						} else
							edtPassword
									.setError("Password can't be blank");

					} else
						edtUserName
								.setError("User Name can't be blank");
				}// onclick
			});

		}




	}


	/**
	 * Fades one container and slides the other; clearAnimation stops any running animation and
	 * reset makes each one start from its beginning.
	 */
	private void StartAnimations() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim.reset();
		LinearLayout l = (LinearLayout) findViewById(R.id.lin_lay);
		l.clearAnimation();
		l.startAnimation(anim);

		anim = AnimationUtils.loadAnimation(this, R.anim.translate);
		anim.reset();
		LinearLayout l1 = (LinearLayout) findViewById(R.id.lin_lay1);
		l1.clearAnimation();
		l1.startAnimation(anim);

	}


	/**
	 * Replaces every URLSpan with a URLSpanNoUnderline built from the same URL over the same start
	 * and end; the spans are collected once up front, so the replacements are not visited again.
	 */
	public static void removeUnderlines(Spannable p_Text) {
		URLSpan[] spans = p_Text
				.getSpans(0, p_Text.length(), URLSpan.class);

		for (URLSpan span : spans) {
			int start = p_Text.getSpanStart(span);
			int end = p_Text.getSpanEnd(span);
			p_Text.removeSpan(span);
			span = new URLSpanNoUnderline(span.getURL());
			p_Text.setSpan(span, start, end, 0);
		}
	}

	/**
	 * Checks the credentials by requesting the account balance; params[0] is the username and
	 * params[1] the password.
	 */
	class VerifyUser extends AsyncTask<String, Void, String> {
		private ProgressDialog pDialog;
		private static final String TAG = "Login.VerifyUser";

		String responseString = null;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(Login.this);
			pDialog.setMessage("Processing.....");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@SuppressWarnings("deprecation")
		@Override

		public String doInBackground(String... params) {

			Log.i (TAG, "Parameters : " + params[0]);

			try {

				// The password travels in the query string, URI-encoded like the username.
				String url = ConstantValues.BASE_URL + "Rest/Messaging.svc/balance?user=" + Uri.encode(params[0])+ "&password=" + Uri.encode(params[1]);

				URL obj = new URL(url);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();

				// optional default is GET
				con.setRequestMethod("GET");

				int responseCode = con.getResponseCode();
				// Cut before "&password=" so only the username reaches the log.
				Log.d(TAG, "\nSending 'GET' request to URL : " + url.substring(0, url.indexOf("&password=")));
				Log.d(TAG, "Response Code : " + responseCode);

				BufferedReader in = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
				responseString = response.toString();

			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Get Catch :" + e.toString());
			}

			// Null when any step above failed, since responseString starts out null.
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			try{


			// A null result makes getBytes throw, and the catch below absorbs it; the dialog is
			// still dismissed afterwards.
			responseString = result;
			Log.d(TAG, "InPost : " + responseString);

	ByteArrayInputStream xmlStream = new ByteArrayInputStream (responseString.getBytes());
    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    Document doc = db.parse(xmlStream);

    NodeList  nodes   = doc.getElementsByTagName("BalanceResponse");

    // Each lookup reads the first matching element's first child; a missing tag or an empty
    // element throws into the catch and leaves the form unchanged.
    String   errorcode    = doc.getElementsByTagName(KEY_ErrorCode).item(0).getFirstChild().getNodeValue();
    String   errormessage = doc.getElementsByTagName(KEY_ErrorMessage).item(0).getFirstChild().getNodeValue();
    Log.i(TAG, "ERRORCODE "+errorcode);
    Log.i(TAG, "4Login Response String : "+nodes.getLength());

				// An ErrorCode of "0" means the credentials were accepted; any other value comes
				// with a message to show.
				if (errorcode.equals("0")) {

					// The PromotionalBalance text is stored unchanged as the balance string.
					String balanceamt = doc.getElementsByTagName("PromotionalBalance").item(0).getFirstChild().getNodeValue();


					Log.d(TAG, balanceamt + " ");
					loginSuccess = true;
					// Written on every successful login, whatever the Remember Me box says;
					// senderid is reset to empty.
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString("username", username);
					editor.putString("password", password);
				    editor.putString("balance", balanceamt);
					editor.putString("senderid", "");
					editor.commit();

					// Remember Me writes the "Login" file that onCreate checks to skip the form on
					// the next start.
					if (chkRememberMe.isChecked()) {
						if (loginSuccess) {
							SharedPreferences credentialssp = getSharedPreferences("Login", MODE_PRIVATE);
							String strCredentialsUsername = credentialssp.getString("username", "");
							String strCredentialsPassword = credentialssp.getString("password", "");

							// An existing saved pair is never overwritten here; the user only sees
							// a toast.
							if (strCredentialsUsername.equals("")
									&& strCredentialsPassword == "") {
								SharedPreferences.Editor credentialsspEditor = credentialssp.edit();
								credentialsspEditor.putString("username",
										username);
								credentialsspEditor.putString("password",
										password);
								credentialsspEditor.commit();
							} else
								Toast.makeText(getApplicationContext(),
										"Credentials are Already Saved!",
										Toast.LENGTH_SHORT).show();
						}

					}

					// Finishing the login screen keeps back from DashBoard from returning to it.
					Intent i = new Intent(getApplicationContext(), DashBoard.class);
					i.putExtra("username", username);
					i.putExtra("password", password);
					i.putExtra("SenderId", "");
					startActivity(i);
					Login.this.finish();
				} else {
					// The server's message appears in red inline and again as a toast.
					tvLogin.setText(Html.fromHtml("<font color=#CC0000>" + errormessage
							+ "</font>"));
					tvLogin.setVisibility(View.VISIBLE);
					loginSuccess = false;
					Toast.makeText(getApplicationContext(), errormessage, Toast.LENGTH_LONG).show();
				}
		}catch (Exception e){
			    Log.d("EXCEPTION", e.toString());
	    }

			// Placed outside the try so the dialog closes on success and on every failure path.
			pDialog.dismiss();
		}
	}


	}
