// Stand-in for com.github.mikephil.charting.data.LineData of MPAndroidChart (a chart renderer):
// the lines of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.Arrays;
import java.util.List;

/**
 * Unlike MPAndroidChart, works out no value ranges from the sets; it only stores them.
 */
public class LineData {

    private final List<LineDataSet> dataSets;
    private boolean drawValues = true;
    private IValueFormatter valueFormatter;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
