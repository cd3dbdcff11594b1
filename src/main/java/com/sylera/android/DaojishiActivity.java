package com.sylera.android;

import android.os.Bundle;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows days left until 26 December for this cycle and the three years after it.
 */
public class DaojishiActivity extends BaseActivity{
   @Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.daojishi_layout);
	aQuery.id(R.id.title).text("考研倒计时");
	aQuery.id(R.id.left).visible().clicked(this);
	Calendar c1=Calendar.getInstance(Locale.getDefault());
	Calendar c2=Calendar.getInstance(Locale.getDefault());
	// Calendar months are zero-based, so 11 is December. c1 takes c2's instant and only its date
	// changes, so the difference is whole days; on 26 December itself it is zero.
	c1.setTimeInMillis(c2.getTimeInMillis());
	c1.set(c2.get(Calendar.YEAR), 11, 26);
	long days=c1.getTimeInMillis()-c2.getTimeInMillis();
	if(days<0){
		// this year's exam date has passed, count down to next year's
		c1.set(c2.get(Calendar.YEAR)+1, 11, 26);
		days=c1.getTimeInMillis()-c2.getTimeInMillis();
	}
	aQuery.id(R.id.lastest_year).text("距离"+c1.get(Calendar.YEAR)+"年考研还有");
	aQuery.id(R.id.lastest_hour).text(c1.get(Calendar.YEAR)+"年12月26日 AM9:00");
	aQuery.id(R.id.lastest_days).text((days/86400000L)+"");
	// Each following row adds one more year to the target, while c2 stays at now.
	c1.add(Calendar.YEAR, 1);
	days=c1.getTimeInMillis()-c2.getTimeInMillis();
	aQuery.id(R.id.lastest_year1).text("距离"+c1.get(Calendar.YEAR)+"年考研还有");
	aQuery.id(R.id.lastest_hour1).text(c1.get(Calendar.YEAR)+"年12月26日 AM9:00");
	aQuery.id(R.id.lastest_days1).text((days/86400000L)+"");
	c1.add(Calendar.YEAR, 1);
	days=c1.getTimeInMillis()-c2.getTimeInMillis();
	aQuery.id(R.id.lastest_year2).text("距离"+c1.get(Calendar.YEAR)+"年考研还有");
	aQuery.id(R.id.lastest_hour2).text(c1.get(Calendar.YEAR)+"年12月26日 AM9:00");
	aQuery.id(R.id.lastest_days2).text((days/86400000L)+"");
	c1.add(Calendar.YEAR, 1);
	days=c1.getTimeInMillis()-c2.getTimeInMillis();
	aQuery.id(R.id.lastest_year3).text("距离"+c1.get(Calendar.YEAR)+"年考研还有");
	aQuery.id(R.id.lastest_hour3).text(c1.get(Calendar.YEAR)+"年12月26日 AM9:00");
	aQuery.id(R.id.lastest_days3).text((days/86400000L)+"");
	
}
}
