/* Stand-in for the chart library's colour sets. */
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static final int[] JOYFUL_COLORS = {0xFFE5735A, 0xFFF2B441, 0xFFF7E36B, 0xFF7CC47F, 0xFF5FA8E0};
}
