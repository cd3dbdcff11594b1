/*
 * Stand-in for MPAndroidChart's axis settings (not served by a registry): what BarChart draws.
 */
package com.github.mikephil.charting.components;

public class AxisBase {
	public boolean enabled = true;
	public boolean drawGridLines = true;
	public int axisLineColor = 0xff888888;
	public int gridColor = 0xffdddddd;
	public int textColor = 0xff666666;
	public float textSize = 10f;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDrawGridLines(boolean drawGridLines) {
		this.drawGridLines = drawGridLines;
	}

	public void setAxisLineColor(int color) {
		axisLineColor = color;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	/**
	 * Stores any size as given, unlike the library, which keeps it between 6 and 24.
	 */
	public void setTextSize(float size) {
		textSize = size;
	}
}
