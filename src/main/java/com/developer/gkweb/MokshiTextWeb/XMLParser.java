package com.developer.gkweb.MokshiTextWeb;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLParser extends AsyncTask<String, Void, String> {
	private static final String TAG = "XMLParser";

	// Gets the account's groups: params are user and password
	@Override
	protected String doInBackground(String... params) {
		return getXml("groups?user=" + Uri.encode(params[0]) + "&password=" + Uri.encode(params[1]));
	}

	// GETs a gateway call and gives its answer, or null when it fails
	protected String getXml(String call) {
		try {
			URL url = new URL(ConstantValues.BASE_URL + "Rest/Messaging.svc/" + call);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			return read(con);
		} catch (Exception e) {
			Log.e(TAG, "Catch :" + e.toString());
			return null;
		}
	}

	// the whole answer of a gateway call, its lines joined
	static String read(HttpURLConnection con) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
		StringBuilder response = new StringBuilder();
		String line;
		while ((line = in.readLine()) != null) {
			response.append(line);
		}
		in.close();
		return response.toString();
	}

	public Document getDomElement(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			Log.e(TAG, "Parse :" + e.toString());
			return null;
		}
	}

	// The text of the element's first child of that tag
	public String getValue(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		if (nodes.getLength() == 0) {
			return "";
		}
		Node child = nodes.item(0).getFirstChild();
		return child == null ? "" : child.getNodeValue();
	}
}
