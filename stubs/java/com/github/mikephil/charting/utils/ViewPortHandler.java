// Stand-in for com.github.mikephil.charting.utils.ViewPortHandler of MPAndroidChart (a chart
// renderer): the chart's drawing area; the app only names the type.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
