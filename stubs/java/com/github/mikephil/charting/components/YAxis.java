// Stand-in for com.github.mikephil.charting.components.YAxis of MPAndroidChart (a chart renderer):
// the settings of a vertical axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
