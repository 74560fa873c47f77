// Stand-in for com.github.mikephil.charting.components.AxisBase of MPAndroidChart (a chart
// renderer): the settings an axis keeps.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Only stores each setting. Nothing here uses them to lay out an axis, as MPAndroidChart does.
 */
public abstract class AxisBase extends ComponentBase {

    private float granularity = 1f;
    private Float axisMinimum;
    private Float axisMaximum;
    private int labelCount = 6;
    private IAxisValueFormatter valueFormatter;
    private boolean drawGridLines = true;

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }
}
