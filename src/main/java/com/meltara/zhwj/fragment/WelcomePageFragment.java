/*
 * Shows a swipeable welcome pager of three ViewPageItemFragment pages, created with indexes 0, 1
 * and 2 and handed to ImageViewPagerAdapter.
 */
package com.meltara.zhwj.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.meltara.zhwj.R;
import com.meltara.zhwj.adapter.ImageViewPagerAdapter;
import com.meltara.zhwj.base.BaseFragment;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;

@ContentById(R.layout.fragment_welcome_pager)
public class WelcomePageFragment extends BaseFragment {
	
	@ViewById(R.id.view_pager_welcome)
	ViewPager mViewPager;
	
	public static WelcomePageFragment getInstance() {
		return new WelcomePageFragment();
	}
	
	@Override
	public void onCreateView(View v) {
		super.onCreateView(v);
		// The adapter gets the activity's support fragment manager, not this fragment's child
		// manager, and is set only after super.onCreateView(v) has run.
		mViewPager.setAdapter(new ImageViewPagerAdapter(
				getActivity().getSupportFragmentManager(), 
				new Fragment[]
							{
								ViewPageItemFragment.getInstance(0), 
								ViewPageItemFragment.getInstance(1), 
								ViewPageItemFragment.getInstance(2)
							}));
	}
}
