/*
 * Holds one row of a delivery report: when it was sent, the mobile number, the delivery status and
 * the message text, each set once and only read afterwards.
 */
package com.developer.gkweb.MokshiTextWeb;

public class ReportListItem {
	private final String dateTime;
	private final String mobileNumber;
	private final String status;
	private final String message;

	public ReportListItem(String dateTime, String mobileNumber, String status, String message) {
		this.dateTime = dateTime;
		this.mobileNumber = mobileNumber;
		this.status = status;
		this.message = message;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
