/*
 * Redo screen that shows CuotiFragment in R.id.main and keeps the current row in the public field
 * timus, with index and total as the counter shown on the timu button. onCreate loads the first
 * row before the fragment is committed. Previous and next buttons call getTimuDetails only inside
 * 1..total, which moves index, fetches the neighbouring row and replaces the fragment.
 */
package com.sylera.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;

import com.sylera.android.entity.Timu;
import com.sylera.android.fragment.CuotiFragment;

import java.util.List;

/**
 * Redo screen that steps through is_cuoti=1 rows in addtime order, rows of the same addtime by _id.
 * index is 1-based and runs up to total.
 */
public class ChongzuoActivity extends BaseActivity{
	public RadioButton timu,temp;
	public int index=1;
	public int total;
	public Timu timus;
  @Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.cuoti_layout);
	aQuery.id(R.id.title).text("错题重做--"+getIntent().getStringExtra("title"));
	aQuery.id(R.id.left).visible().clicked(this);
	timu=(RadioButton) findViewById(R.id.timu);
	aQuery.id(R.id.jiaojuan).clicked(this);
	aQuery.id(R.id.shangyiti).clicked(this);
	aQuery.id(R.id.pnext).clicked(this);
	timu.setOnClickListener(this);
	temp=timu;
	// The index and total extras default to 1 when absent.
	index=getIntent().getIntExtra("index", 1);
	timus=TikuApplication.getInstance().getFinalDb().findAllByWhere(Timu.class, "is_cuoti=1 order by addtime,_id limit 1").get(0);
	CuotiFragment fragment=new CuotiFragment();
    getSupportFragmentManager().beginTransaction()
	.replace(R.id.main, fragment)
	.commit();
    total=getIntent().getIntExtra("total", 1);
    timu.setText(index + "/" + total);
}
@Override
public void onClick(View v) {
	if(v.getId()==R.id.left){
		finish();
	}else if(v.getId()==R.id.shangyiti){
		// Previous is ignored on the first question, next on the last, so getTimuDetails never
		// runs past either end.
		if(index>1){
			
			getTimuDetails("-1");
			
		}
	}else if(v.getId()==R.id.pnext){
		if(index<total){
			getTimuDetails("1");
		}
	}
	// temp is the checked button; a click on it again does nothing, and only a click on another
	// button swaps the check and the fragment.
	if(v instanceof RadioButton){
		RadioButton button=(RadioButton) v;
		if(temp!=button){
			temp.setChecked(false);
			button.setChecked(true);
			temp=button;
			switch (button.getId()) {
			case R.id.timu:
				switchFragment(new CuotiFragment());
				break;
			default:
				break;
			}
		}
	}
}
private void switchFragment(Fragment fragment){
	getSupportFragmentManager().beginTransaction()
	.replace(R.id.main, fragment)
	.commit();
}
/**
 * Moves index by one and loads the neighbouring row by addtime, then _id, from the current timus.
 * The caller has already checked the bounds.
 */
private void getTimuDetails(String flag){
	List<Timu>datas=null;
	if(flag.equals("1")){
		index++;
		// The next row is the nearest later one by (addtime, _id): from addtime 100 and _id 7, the
		// row (100, 9) comes before (101, 2).
		datas=TikuApplication.getInstance().getFinalDb().findAllByWhere(Timu.class, "is_cuoti=1 AND (addtime>"+timus.getAddtime()+" OR addtime="+timus.getAddtime()+" AND _id>"+timus.get_id()+") order by addtime,_id limit 1");
	}else{
		index--;
	    // The same key in reverse, sorted descending, so limit 1 returns the nearest earlier row.
	    datas=TikuApplication.getInstance().getFinalDb().findAllByWhere(Timu.class, "is_cuoti=1 AND (addtime<"+timus.getAddtime()+" OR addtime="+timus.getAddtime()+" AND _id<"+timus.get_id()+") order by addtime desc,_id desc limit 1");
	}
	timus=datas.get(0);
	timu.setText(index + "/" + total);
	switchFragment(new CuotiFragment());
	onClick(timu);
}
}
