/*
 * A year-only picker. The constructor inflates my_birthday_picker into this FrameLayout, finds the
 * year NumberPicker and the queding button, and limits the year range. setDate and getDate convert
 * between the picker value and text ending in 年. getQueding exposes the button so the host can
 * attach its own listener.
 */
package com.ai.android.picker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.sylera.android.R;

import java.util.Calendar;
import java.util.Locale;

public class BirthdayPicker extends FrameLayout {

	private Context mContext;
	private NumberPicker mYearPicker;
	private Calendar mCalendar;
	
	
	boolean is24Hour = true;

	public BirthdayPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// initialization based on locale
		mCalendar = Calendar.getInstance(Locale.getDefault());
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.my_birthday_picker, this, true);
		mYearPicker = (NumberPicker) findViewById(R.id.year);
		queding=(Button) findViewById(R.id.queding);
		setYear();
	}
	private	Button queding;
	public Button getQueding() {
		return queding;
	}



	private void setYear() {
		// The range runs from the current calendar year Y to Y+20, and the picker starts at Y.
		mYearPicker.setMaxValue(mCalendar.get(Calendar.YEAR)+20);
		mYearPicker.setMinValue(mCalendar.get(Calendar.YEAR));
		mYearPicker.setValue(mCalendar.get(Calendar.YEAR));
	}
	/**
	 * 设置年份
	 * @param nianfen 
	 * 2013年
	 */
	public void setDate(String nianfen){
		if(!TextUtils.isEmpty(nianfen)){
			// Drops the final suffix character and parses the rest as the year. Null or empty
			// input leaves the picker unchanged.
			int y=Integer.valueOf(nianfen.substring(0, nianfen.length()-1));
		mYearPicker.setValue(y);
		}
	}

   public String getDate(){
	   String t=mYearPicker.getValue()+"年";
	return t;
   }
	
}
