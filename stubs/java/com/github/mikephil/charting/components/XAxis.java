// Stand-in for com.github.mikephil.charting.components.XAxis of MPAndroidChart (a chart renderer):
// the settings of the horizontal axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    private XAxisPosition position;
    private boolean avoidFirstLastClipping;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public enum XAxisPosition {
        BOTTOM
    }
}
