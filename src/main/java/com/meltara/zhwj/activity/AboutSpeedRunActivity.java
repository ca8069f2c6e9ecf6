/*
 * Shows two speed-run views, normal and abnormal, in one TabHost, and uses two radio buttons to
 * switch between them in place of the tab indicators. init uses the annotated views right after
 * super.onCreate, so they must already be bound by then. Each radio check is mapped to a fixed tab
 * index.
 */
package com.meltara.zhwj.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseFragmentActivity;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;

@ContentById(R.layout.activity_about_speed_run)
public class AboutSpeedRunActivity extends BaseFragmentActivity implements
		CompoundButton.OnCheckedChangeListener {

	@ViewById(R.id.radio_speed_abnormal)
	RadioButton mRadioAbnormal ;
	@ViewById(R.id.radio_speed_normal)
	RadioButton mRadioNormal ;
	@ViewById(android.R.id.tabhost)
	TabHost mTabHost ;
	
	/**
	 * Tab content ids in tab order: index 0 is the normal view and index 1 the abnormal one,
	 * matching the indices used in onCheckedChanged.
	 */
	int[] mFragments = {
			R.id.fragment_speed_normal
			,R.id.fragment_speed_abnormal
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init() ;
	}
	
	private void init() {
		// setup() must run before addTab when the TabHost is looked up by id rather than hosted by
		// a TabActivity.
		mTabHost.setup() ;
		for (int i = 0; i < mFragments.length; i++) {
			mTabHost.addTab(mTabHost.newTabSpec("tab"+i).setIndicator("tab"+i).setContent(mFragments[i])) ;
		}
		
		// The listener is attached before setChecked(true), so this initial check goes through
		// onCheckedChanged and selects tab 0.
		mRadioNormal.setOnCheckedChangeListener(this) ;
		mRadioNormal.setChecked(true) ;
		mRadioAbnormal.setOnCheckedChangeListener(this) ;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A change fires for both the button being checked and the one being unchecked; only the
		// newly checked one switches the tab.
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.radio_speed_normal:
				mTabHost.setCurrentTab(0) ;
				break;
			case R.id.radio_speed_abnormal:
				mTabHost.setCurrentTab(1) ;
				break;
			}
		}
	}
}
