// Stand-in for com.github.mikephil.charting.components.ComponentBase of MPAndroidChart (a chart
// renderer): the part of a chart that can be switched on and off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
