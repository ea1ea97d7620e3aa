package com.developer.gkweb.MokshiTextWeb;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ValidateMobile {

	// Keeps the valid numbers of a comma separated list, each as its last ten digits
	public String ValidateNumbers(String commaList) {
		List<String> valid = new ArrayList<String>();
		for (String number : commaList.split(",")) {
			String digits = number.replaceAll("[\\s\\-()+]", "");
			if (digits.matches("\\d{10,}")) {
				valid.add(digits.substring(digits.length() - 10));
			}
		}
		return TextUtils.join(",", valid);
	}
}
