/*
 * Lists broadband speed-up time packages for purchase, built from two fixed entries rather than
 * fetched, and hands them with the SpeedInfo extra to ListTimePackageAdapter.
 */
package com.meltara.zhwj.activity;

import android.os.Bundle;

import com.meltara.zhwj.R;
import com.meltara.zhwj.adapter.ListTimePackageAdapter;
import com.meltara.zhwj.base.BaseActivity;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.model.SpeedInfo;
import com.meltara.zhwj.model.TimePackage;
import com.meltara.zhwj.view.ActionBar;
import com.meltara.zhwj.view.PullRefereshListView;

import java.util.LinkedList;
import java.util.List;

@ContentById(R.layout.activity_time_list)
public class TimeListActivity extends BaseActivity {

	@ViewById(R.id.action_bar_time_list)
	ActionBar mActionBar;
	
	@ViewById(R.id.list_time_package)
	PullRefereshListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * Initialised with the instance, so it is empty but not null when onCreate calls init.
	 */
	List<TimePackage> mListTimePackage = new LinkedList<TimePackage>();
	
	private void init(){
		TimePackage mPackage1 = new TimePackage();
		mPackage1.name = "5小时宽带提速时间";
		mPackage1.price = 3;
		// mins agrees with the name, 300 minutes being five hours at price 3; the second entry
		// gives 600 minutes for 5.
		mPackage1.mins = 300;
		mPackage1.describe = "本商品为5小时自助提速时间，该提速时间仅限天津联通宽带提速使用。";
		mListTimePackage.add(mPackage1);
		
		TimePackage mPackage2 = new TimePackage();
		mPackage2.name = "10小时宽带提速时间";
		mPackage2.price = 5;
		mPackage2.mins = 600;
		mPackage2.describe = "本商品为10小时自助提速时间，该提速时间仅限天津联通宽带提速使用。";
		mListTimePackage.add(mPackage2);
		
		// The SpeedInfo comes from the "extraObjSpeedInfo" extra and is passed to the adapter
		// without a check.
		mListView.setAdapter(new ListTimePackageAdapter(this, mListTimePackage ,(SpeedInfo)getIntent().getSerializableExtra("extraObjSpeedInfo")));
	}

}
