/*
 * Stand-in for the chart library's BarChart view (com.github.mikephil.charting), which no registry
 * here serves: draws one bar an entry of its data, as tall as the entry's share of the largest value,
 * with the entry's x label and value under it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class BarChart extends View {
    private static final int[] COLORS = {Color.rgb(76, 175, 80), Color.rgb(255, 152, 0), Color.rgb(33, 150, 243),
            Color.rgb(244, 67, 54), Color.rgb(156, 39, 176), Color.GRAY};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChartData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(24f);
    }

    public void setData(ChartData data) {
        this.data = data;
        invalidate();
    }

    public ChartData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        List<Entry> entries = data.getDataSet().getYVals();
        float max = 1f;
        for (Entry e : entries) {
            max = Math.max(max, e.getVal());
        }
        float slot = getWidth() / (float) Math.max(1, entries.size());
        float chartHeight = getHeight() - 60f;
        for (Entry e : entries) {
            float left = e.getXIndex() * slot + slot * 0.15f;
            float top = chartHeight * (1f - e.getVal() / max);
            paint.setColor(COLORS[e.getXIndex() % COLORS.length]);
            canvas.drawRect(left, top, left + slot * 0.7f, chartHeight, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(data.getXVals().get(e.getXIndex()), left, chartHeight + 25f, paint);
            canvas.drawText(String.valueOf((int) e.getVal()), left, chartHeight + 50f, paint);
        }
    }
}
