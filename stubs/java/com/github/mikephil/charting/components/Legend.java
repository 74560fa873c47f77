// Stand-in for com.github.mikephil.charting.components.Legend of MPAndroidChart (a chart
// renderer): the chart's legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
