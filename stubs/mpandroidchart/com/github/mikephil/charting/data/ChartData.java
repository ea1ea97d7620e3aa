/*
 * Stand-in for the chart library's ChartData (com.github.mikephil.charting), which no registry here
 * serves: the x labels and the data set that a chart draws. Only the members that the app calls.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class ChartData {
    private final List<String> xVals;
    private final DataSet dataSet;

    public ChartData(List<String> xVals, DataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public DataSet getDataSet() {
        return dataSet;
    }
}
