/*
 * Draws a bar chart of completion percentage for three subjects. On the first window focus it
 * fetches per-type question totals from the server. On success it sums the finished answers per
 * type from the local dati table, and setData turns each pair of numbers into a percentage bar.
 * The items, totals and datis arrays share one index order, and onCreate only sets up the chart's
 * look.
 */
package com.sylera.android;

import android.graphics.Typeface;
import android.os.Bundle;

import com.androidquery.util.AQUtility;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.sylera.android.util.DataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.db.sqlite.DbModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class TongjiActivity extends BaseActivity
{

	private Typeface mTf;

	private BarChart mChart;
	/**
	 * Indices 0, 1 and 2 match the types XIYI, YINGYU and ZHENGZHI in both the server loop and the
	 * local loop.
	 */
	private String[] items = new String[]{"西医综合","英语","政治"};
	/**
	 * Entries stay 0 for any type missing from the server response.
	 */
	private int[] totals = new int[items.length];
	private int[] datis = new int[items.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongji_layout);
		aQuery.id(R.id.left).visible().clicked(this);
		aQuery.id(R.id.title).text("我的进度");
		mChart = (BarChart) findViewById(R.id.chart1);
		// This font is used only for the value labels drawn above the bars.
		mTf = Typeface.createFromAsset(getAssets(), "OpenSans-LightItalic.ttf");

		mChart.setDescription("");

		mChart.setPinchZoom(false);

		mChart.setDrawValueAboveBar(true);

		mChart.setScaleEnabled(false);
		mChart.setDrawBarShadow(false);
		mChart.setDrawGridBackground(false);
        
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelsToSkip(0);
        xAxis.setAxisLineColor(getResources().getColor(R.color.select_stroke_color));
        xAxis.setTextColor(getResources().getColor(R.color.rb_text_p_color));
        xAxis.setTextSize(14f);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(100);

		mChart.getAxisRight().setEnabled(false);
		
		mChart.getAxisLeft().setDrawGridLines(true);
		mChart.getAxisLeft().setTextSize(12f);
		mChart.getAxisLeft().setAxisLineColor(getResources().getColor(R.color.select_stroke_color));
		mChart.getAxisLeft().setTextColor(getResources().getColor(R.color.select_stroke_color));
		mChart.getAxisLeft().setGridColor(getResources().getColor(R.color.select_stroke_color));

		mChart.getLegend().setEnabled(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// is_first comes from BaseActivity, so the data loads once, on the first focus gain.
		if(hasFocus && is_first){
			is_first=false;
			getTotalNums();
		}
	}
	
	
	private void getTotalNums() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "getTotalNums");
		DataListener.getDataFromUrl(this, params, aQuery, new DataListener.OnDateRecieceListener() {
			
			@Override
			public void OnSuccess(Object json) {
				try {
					// The response must be an array of objects with "type" and "nums"; a failed
					// cast or a missing key jumps to the catch, and the chart gets no data.
					JSONArray arr = (JSONArray) json;
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						String type = obj.getString("type");
						if (type.equals("XIYI")) {
							totals[0] = obj.getInt("nums");
						}else if(type.equals("YINGYU")){
							totals[1] = obj.getInt("nums");
						}else if(type.equals("ZHENGZHI")){
							totals[2] = obj.getInt("nums");
						}
					}
					
					// Only rows with is_finish=1 count, summing their total column per type, and
					// this query runs only after the server call succeeds.
					List<DbModel> dbs = TikuApplication.getInstance().getFinalDb().findDbModelListBySQL("select sum(total) as nums,type from dati where is_finish=1 group by type");
					for (DbModel db : dbs) {
						String type = db.getString("type");
						if (type.equals("XIYI")) {
							datis[0] = db.getInt("nums");
						}else if(type.equals("YINGYU")){
							datis[1] = db.getInt("nums");
						}else if(type.equals("ZHENGZHI")){
							datis[2] = db.getInt("nums");
						}
					}
					setData();
				} catch (Exception e) {
					AQUtility.debug(e);
				}
			}
			
			// Nothing happens on failure, so the chart keeps showing no data.
			@Override
			public void OnFail(int status) {
				
			}
		});
	}


	private void setData()
	{

		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		ArrayList<String> xVals = new ArrayList<String>();
		for(int i=0;i<items.length;i++){
			// Casting to double first avoids integer division, which would give 0. Example: 45
			// done out of 150 gives 45.0 / 150 * 100 = 30.0, drawn as 30; 2 out of 3 gives 66.67,
			// truncated to 66.
			int yv = (int) (((double)datis[i])/totals[i]*100);
			// The second argument is the x index, so bar i sits under the label items[i].
			yVals.add(new BarEntry(yv, i));
			xVals.add(items[i]);
		}
		
		
		BarDataSet set = new BarDataSet(yVals, "Data Set");
		set.setColors(ColorTemplate.VORDIPLOM_COLORS);
		set.setDrawValues(true);

		set.setValueTextSize(16f);
		set.setBarSpacePercent(45);
		
		set.setValueTextColor(0xFF666666);
		
		set.setValueTypeface(mTf);
		set.setValueFormatter(new ValueFormatter()
		{

			@Override
			public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
			{
				// Each value is truncated to an integer and given a percent sign, so 30.0 is shown
				// as "30%".
				return Integer.toString((int) value) + "%";
			}
		});

		BarData data = new BarData(xVals, set);
		mChart.setData(data);
		mChart.invalidate();
		// The bars grow upward over 800 ms once the data is set.
		mChart.animateY(800);
	}
}
