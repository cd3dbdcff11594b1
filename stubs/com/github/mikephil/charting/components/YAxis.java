/*
 * Stand-in for MPAndroidChart's YAxis: the value axis BarChart draws on its left.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
