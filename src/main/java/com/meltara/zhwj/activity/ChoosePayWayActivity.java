/*
 * Builds a one-row list from the sms_pay string. Tapping a row forwards the two serializable
 * extras this screen was started with to PayActivity. The position is never checked, so every row
 * opens PayActivity, and adding another pay way means branching on position here.
 */
package com.meltara.zhwj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.base.BaseActivity;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;

/**
 * Lists the pay ways; the only one is SMS payment (PayActivity). The package and speed-up extras
 * are handed on to it under the same names.
 */
@ContentById(R.layout.activity_choose_pay_way)
public class ChoosePayWayActivity extends BaseActivity {

	@ViewById(R.id.list_pay_way)
	ListView mListPayWay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		String[] mPayWays = {getResources().getString(R.string.sms_pay)};
		mListPayWay.setAdapter(new ArrayAdapter<String>(this, R.layout.view_list_item_pay_way, R.id.text_list_item_pay_way, mPayWays));
		mListPayWay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent(ChoosePayWayActivity.this, PayActivity.class);
				// Read by a literal key and passed on under PayActivity's constant.
				// getSerializableExtra gives null when the extra is absent, and that null is
				// forwarded as is.
				mIntent.putExtra(PayActivity.EXTRA_OBJ_TIME_PACKAGE, getIntent().getSerializableExtra("extraObjTimePackage"));
				mIntent.putExtra("extraObjSpeedInfo", getIntent().getSerializableExtra("extraObjSpeedInfo"));
				startActivity(mIntent);
			}
		});
	}
}
