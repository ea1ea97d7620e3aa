/*
 * Stand-in for the chart library's PieChart view (com.github.mikephil.charting), which no registry
 * here serves. The app only declares a field of this type.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PieChart extends View {
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
