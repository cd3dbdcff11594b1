/*
 * Stand-in for MPAndroidChart's BarDataSet: the bars and how BarChart draws them.
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class BarDataSet {
	private final List<BarEntry> entries;
	public int[] colors = { 0xff2293e1 };
	public boolean drawValues = true;
	public float valueTextSize = 12f;
	public float barSpacePercent = 15f;
	public int valueTextColor = 0xff000000;
	public Typeface valueTypeface;
	public ValueFormatter valueFormatter;

	public BarDataSet(List<BarEntry> entries, String label) {
		// The label is dropped here; the library keeps it as the set's name, shown in the legend.
		this.entries = entries;
	}

	public List<BarEntry> getEntries() {
		return entries;
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	public void setDrawValues(boolean drawValues) {
		this.drawValues = drawValues;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	/** The share of each bar's slot left empty, 0 to 100. */
	public void setBarSpacePercent(float percent) {
		barSpacePercent = percent;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public void setValueTypeface(Typeface typeface) {
		valueTypeface = typeface;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		valueFormatter = formatter;
	}
}
