/*
 * Stand-in for MPAndroidChart's BarChart (not served by a registry): a View that draws one bar per
 * entry of its data set, from zero up to the value, with the formatted value above the bar, the x
 * labels under it, and the left axis with its grid. No touch handling, description, bar shadow or
 * grid background: those settings are accepted and ignored.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	/**
	 * This stub never draws axisRight; the library's bar chart draws a right axis by default
	 * unless it is turned off.
	 */
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private final ViewPortHandler viewPortHandler = new ViewPortHandler();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BarData data;
	private boolean drawValueAboveBar = true;
	private float phaseY = 1f;

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDescription(String description) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setDrawValueAboveBar(boolean above) {
		drawValueAboveBar = above;
	}

	public void setDrawBarShadow(boolean shadow) {
	}

	public void setDrawGridBackground(boolean background) {
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	public BarData getData() {
		return data;
	}

	public void setData(BarData data) {
		this.data = data;
		invalidate();
	}

	/** Grows the bars from zero to their values. */
	public void animateY(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no data this stub draws nothing, while the library's chart shows its no-data text
		// instead.
		if (data == null || data.getDataSet().getEntries().isEmpty()) {
			return;
		}
		BarDataSet set = data.getDataSet();
		float density = getResources().getDisplayMetrics().scaledDensity;
		float xText = xAxis.textSize * density;
		float yText = axisLeft.textSize * density;
		float valueText = set.valueTextSize * density;
		float left = getPaddingLeft() + (axisLeft.enabled ? yText * 3 : 0);
		float top = getPaddingTop() + valueText * 1.5f;
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom() - xText * 2;
		viewPortHandler.content.set(left, top, right, bottom);
		// the value axis runs from 0 a tenth past the highest bar, in four whole steps
		float max = 0;
		for (BarEntry e : set.getEntries()) {
			max = Math.max(max, e.getVal());
		}
		max = Math.max(4, (float) Math.ceil(max * 1.1f / 4) * 4);
		if (axisLeft.enabled) {
			paint.setTextSize(yText);
			paint.setTextAlign(Paint.Align.RIGHT);
			for (int i = 0; i <= 4; i++) {
				float y = bottom - (bottom - top) * i / 4;
				if (axisLeft.drawGridLines) {
					paint.setColor(axisLeft.gridColor);
					canvas.drawLine(left, y, right, y, paint);
				}
				paint.setColor(axisLeft.textColor);
				canvas.drawText(String.valueOf((int) (max * i / 4)), left - yText / 2, y, paint);
			}
			paint.setColor(axisLeft.axisLineColor);
			canvas.drawLine(left, top, left, bottom, paint);
		}
		paint.setColor(xAxis.axisLineColor);
		canvas.drawLine(left, bottom, right, bottom, paint);
		float slot = (right - left) / data.getXVals().size();
		float space = slot * set.barSpacePercent / 100 / 2;
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < data.getXVals().size(); i += xAxis.labelsToSkip + 1) {
			paint.setColor(xAxis.textColor);
			paint.setTextSize(xText);
			// xAxis.position is ignored, so labels always go under the bars; the library's XAxis
			// defaults to TOP and draws them there.
			canvas.drawText(data.getXVals().get(i), left + slot * (i + 0.5f), bottom + xText * 1.4f, paint);
		}
		for (int i = 0; i < set.getEntries().size(); i++) {
			BarEntry e = set.getEntries().get(i);
			float x = left + slot * e.getXIndex();
			float barTop = bottom - (bottom - top) * e.getVal() / max * phaseY;
			paint.setColor(set.colors[i % set.colors.length]);
			canvas.drawRect(x + space, barTop, x + slot - space, bottom, paint);
			if (set.drawValues && set.valueFormatter != null) {
				paint.setColor(set.valueTextColor);
				paint.setTextSize(valueText);
				paint.setTypeface(set.valueTypeface);
				float y = drawValueAboveBar ? barTop - valueText / 3 : barTop + valueText;
				canvas.drawText(set.valueFormatter.getFormattedValue(e.getVal(), e, 0, viewPortHandler),
						x + slot / 2, y, paint);
				paint.setTypeface(null);
			}
		}
	}
}
