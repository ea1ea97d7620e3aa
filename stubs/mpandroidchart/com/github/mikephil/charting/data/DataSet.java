/*
 * Stand-in for the chart library's DataSet (com.github.mikephil.charting), which no registry here
 * serves: a labelled list of entries. Only the members that the app calls.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class DataSet {
    private final List<Entry> yVals;
    private final String label;

    public DataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }
}
