/*
 * Stand-in for MPAndroidChart's XAxis: the label axis BarChart draws under the bars.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		TOP, BOTTOM
	}

	public XAxisPosition position = XAxisPosition.TOP;
	public int labelsToSkip;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	/** Draws every (n+1)th label. */
	public void setLabelsToSkip(int count) {
		labelsToSkip = count;
	}

	/** Label spacing is taken from the bar width in this stand-in. */
	public void setSpaceBetweenLabels(int characters) {
	}
}
