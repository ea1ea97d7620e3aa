/*
 * Base class for chart rows in a list: it keeps the chart data a row draws and leaves the row's
 * view type and view building to each subclass.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

public abstract class ChartItem {

	static final int TYPE_BARCHART = 0;

	protected ChartData mChartData;

	public ChartItem(ChartData chartData) {
		this.mChartData = chartData;
	}

	// the item's view type, below 3 (the adapter's type count)
	public abstract int getItemType();

	public abstract View getView(int position, View convertView, Context c);
}
