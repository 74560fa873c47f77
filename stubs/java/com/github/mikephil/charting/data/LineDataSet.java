// Stand-in for com.github.mikephil.charting.data.LineDataSet of MPAndroidChart (a chart renderer):
// the points of one line and how to draw it.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Only stores the entries, label and drawing settings. Unlike MPAndroidChart, it works out no
 * range over the entries, and nothing reads the settings.
 */
public class LineDataSet {

    private final List<Entry> values;
    private final String label;
    private boolean highlightEnabled = true;
    private int highLightColor;
    private int color;
    private int circleColor;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private boolean drawCircleHole = true;
    private float valueTextSize;
    private boolean drawFilled;
    private float formLineWidth;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFormLineWidth(float width) {
        formLineWidth = width;
    }
}
