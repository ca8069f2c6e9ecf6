package com.meltara.zhwj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.activity.LoginActivity;
import com.meltara.zhwj.base.BaseFragment;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.util.MobileUtil;

import java.util.HashMap;
import java.util.Map;

@ContentById(R.layout.fragment_view_pager_item)
public class ViewPageItemFragment extends BaseFragment {

	@ViewById(R.id.img_view_pager_item)
	ImageView mImageView;
	
	@ViewById(R.id.btn_go)
	Button mBtnGo;
	
	int[] mImageRes = new int[] { R.drawable.page1, R.drawable.page2, R.drawable.page3 };

	int mIndex = 0;

	/**
	 * index must be 0 to 2 to match mImageRes, or onCreateView throws
	 * ArrayIndexOutOfBoundsException. It is kept in the arguments, so a recreated page keeps it.
	 */
	public static ViewPageItemFragment getInstance(int index) {
		ViewPageItemFragment mViewPageItemFragment = new ViewPageItemFragment();
		mViewPageItemFragment.mIndex = index;
		Bundle mArgs = new Bundle();
		mArgs.putInt("index", index);
		mViewPageItemFragment.setArguments(mArgs);
		return mViewPageItemFragment;
	}

	@Override
	public void onCreateView(View v) {
		super.onCreateView(v);
		mIndex = getArguments().getInt("index");
		mImageView.setBackgroundResource(mImageRes[mIndex]);
		// Only the last page shows the button that marks the intro as seen and goes to login.
		if(mIndex == (mImageRes.length-1)){
			mBtnGo.setVisibility(View.VISIBLE);
			mBtnGo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Map<String, Object> mMap = new HashMap<String, Object>();
					// Writes the "isActivie" flag into "spActivie" before leaving, marking the
					// intro as seen.
					mMap.put("isActivie", true);
					MobileUtil.writeToSharedPreferences(getActivity(), "spActivie", mMap);
					startActivity(new Intent(getActivity(), LoginActivity.class));
					// Finishes the host so Back from login does not return to the intro pages.
					getActivity().finish();
				}
			});
		}
	}

}
