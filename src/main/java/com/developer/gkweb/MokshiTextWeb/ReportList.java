/*
 * Adapter that turns each ReportListItem into a list_report row showing the date-time, mobile
 * number, status and message. The message is rendered as HTML, so markup such as <br/> line breaks
 * displays.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ReportList extends ArrayAdapter<ReportListItem> {
	private final Activity context;
	private final ArrayList<ReportListItem> itemsArrayList;

	public ReportList(Context context, ArrayList<ReportListItem> itemsArrayList) {
		super(context, R.layout.list_report, itemsArrayList);
		// The cast requires an Activity; any other Context makes the constructor throw
		// ClassCastException.
		this.context = (Activity) context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public View getView(int position, View OldView, ViewGroup parent) {
				// inflate the LayoutInflater
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// a new row view is inflated for every position
				View newView = inflater.inflate(R.layout.list_report, parent, false);
				
				TextView dateTime = (TextView) newView.findViewById(R.id.deliveryDate);
				TextView mobNum = (TextView) newView.findViewById(R.id.tvToMobileNum);
				TextView status = (TextView) newView.findViewById(R.id.tvStatus);
				TextView message = (TextView) newView.findViewById(R.id.tvReportMessage);
				
				dateTime.setText(itemsArrayList.get(position).getDateTime());
				mobNum.setText(itemsArrayList.get(position).getMobileNumber());
				status.setText(itemsArrayList.get(position).getStatus());
				// Html.fromHtml interprets tags in the message, so <br/> becomes a line break, and
				// literal angle brackets only show if they are escaped.
				message.setText(Html.fromHtml(itemsArrayList.get(position).getMessage()));
				
				return newView;
	}
}
