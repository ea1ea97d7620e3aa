/*
 * Shows one bar chart row of a chart list: a campaign title, a total line and a bar chart fed from
 * the chart data held by ChartItem. The adapter asks getItemType for the row kind and getView for
 * the row, passing back a recycled view when it has one.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.ChartData;

public class BarChartItem extends ChartItem {

	private final String campaign;
	private final int sum;

	public BarChartItem(ChartData chartData, Context c, String campaign, int sum) {
		super(chartData);
		this.campaign = campaign;
		this.sum = sum;
	}

	@Override
	public int getItemType() {
		return TYPE_BARCHART;
	}

	@Override
	public View getView(int position, View convertView, Context c) {
		// A view is inflated only when none is handed in. Each call then sets the campaign text,
		// the total and the chart data again, so a recycled row never keeps another item's values;
		// for a sum of 120 the total line reads "Total : 120".
		if (convertView == null) {
			convertView = LayoutInflater.from(c).inflate(R.layout.list_item_barchart, null);
		}
		((TextView) convertView.findViewById(R.id.tvCampaign)).setText(campaign);
		((TextView) convertView.findViewById(R.id.tvTotal)).setText("Total : " + sum);
		((BarChart) convertView.findViewById(R.id.chart)).setData(mChartData);
		return convertView;
	}
}
