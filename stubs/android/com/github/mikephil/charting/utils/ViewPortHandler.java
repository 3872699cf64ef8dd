/* Stand-in for the chart library's view port, handed to value formatters (they read nothing from it). */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
