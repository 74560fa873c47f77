// Stand-in for com.github.mikephil.charting.data.Entry of MPAndroidChart (a chart renderer): one
// point of a data set.
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
