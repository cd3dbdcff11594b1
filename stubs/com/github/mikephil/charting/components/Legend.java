/*
 * Stand-in for MPAndroidChart's Legend. BarChart draws no legend; the app turns it off.
 */
package com.github.mikephil.charting.components;

public class Legend {
	public boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
