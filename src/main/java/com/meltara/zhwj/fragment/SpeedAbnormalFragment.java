/*
 * Shows one list whose rows come from ListSpeedAbnormalAdapter, built with the host activity once
 * the view is created; the fragment holds no data or click handling of its own.
 */
package com.meltara.zhwj.fragment;

import android.view.View;
import android.widget.ListView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.adapter.ListSpeedAbnormalAdapter;
import com.meltara.zhwj.base.BaseFragment;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;

@ContentById(R.layout.fragment_speed_abnormal)
public class SpeedAbnormalFragment extends BaseFragment {

	@ViewById(R.id.list_speed_abnormal)
	ListView mListView;

	@Override
	public void onCreateView(View v) {
		super.onCreateView(v);
		mListView.setAdapter(new ListSpeedAbnormalAdapter(getActivity()));
	}
}
