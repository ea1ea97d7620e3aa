package com.developer.gkweb.MokshiTextWeb;

import android.net.Uri;

public class XmlSenderIds extends XMLParser {

	// Gets the sender ids: params are user, password and type ("1" promotional, "2" transactional)
	@Override
	protected String doInBackground(String... params) {
		return getXml("senderids?user=" + Uri.encode(params[0]) + "&password=" + Uri.encode(params[1])
				+ "&type=" + params[2]);
	}
}
