/* Stand-in for the chart library's legend: always drawn below the chart, centred, one line per label. */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition { BELOW_CHART_CENTER }

    private float mXEntrySpace = 6;
    private float mYEntrySpace = 0;

    public void setPosition(LegendPosition position) {
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }
}
