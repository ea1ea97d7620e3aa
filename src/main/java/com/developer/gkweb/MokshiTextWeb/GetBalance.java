/*
 * Fetches the account balance in the background with a GET to the balance endpoint under
 * ConstantValues.BASE_URL. The user name and password from the first two parameters go into the
 * query string, and the response body is returned as text.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class GetBalance extends AsyncTask<String, Void, String> {
	private static final String TAG = "Balance";
	String responseString = null;

	@Override
	public String doInBackground(String... params) {
		try {
			// Uri.encode escapes characters such as & or = so that a credential cannot split the
			// query string.
			String username = Uri.encode(params[0]);
			String password = Uri.encode(params[1]);
			String baseUrl = ConstantValues.BASE_URL + "Rest/Messaging.svc/balance";

			String urlString = baseUrl
					+ "?user=" + username + "&password=" + password;

			// create HttpURLConnection object
			URL url = new URL(urlString);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");  // optional

			int responseCode = con.getResponseCode();
			// Credentials are left out of the log
			Log.d(TAG, "\nSending 'GET' request to URL : " + baseUrl);
			Log.d(TAG, "Response Code : " + responseCode);

			// get the server response
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

			StringBuffer sb = new StringBuffer();
			String line = null;

			// readLine drops line breaks, so a reply of several lines comes back joined into one
			// line.
			while ((line = reader.readLine()) != null) {

				// Append server response in string
				sb.append(line);
			}

			reader.close();

			responseString = sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Catch :" + e.toString());
		}
		// Null when any step threw, because the field is set only after the whole body has been
		// read.
		return responseString;
	}
}
