// Stand-in for com.github.mikephil.charting.components.Description of MPAndroidChart (a chart
// renderer): the chart's description label.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
