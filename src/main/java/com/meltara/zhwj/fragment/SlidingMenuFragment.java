/*
 * Content of the side menu. On creation it shows the user's name from UserInfo. Its buttons close
 * the menu through the hosting HomeActivity, open the user centre or top-up screens, or show a
 * toast with the app name and installed version.
 */
package com.meltara.zhwj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.activity.HomeActivity;
import com.meltara.zhwj.activity.TopUpRenewalActivity;
import com.meltara.zhwj.activity.UserCeneterActivity;
import com.meltara.zhwj.base.BaseFragment;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.model.UserInfo;

@ContentById(R.layout.fragment_sliding_menu)
public class SlidingMenuFragment extends BaseFragment {

	@ViewById(R.id.text_user_name)
	TextView mTextUserName;
	UserInfo mUserInfo;

	@ViewById(click = "onClickClose", value = R.id.btn_sliding_menu_close)
	Button mBtnClose;

	@ViewById(click = "onClickUserCenter", value = R.id.btn_sliding_menu_user_center)
	Button mBtnUserCenter;

	@ViewById(click = "onClickTopUp", value = R.id.btn_sliding_menu_top_up)
	Button mBtnTopUp;

	@ViewById(click = "onClickAbout", value = R.id.btn_sliding_menu_about)
	Button mBtnAbout;

	public static SlidingMenuFragment getInstance() {
		return new SlidingMenuFragment();
	}

	@Override
	public void onCreateView(View v) {
		super.onCreateView(v);
		mUserInfo = UserInfo.getInstance(getActivity());
		mTextUserName.setText(mUserInfo.name);
	}

	public void onClickClose(View v) {
		toggleSlidingMenu(true);
	}

	/**
	 * Does nothing unless hosted by HomeActivity, which owns the sliding menu; animation is passed
	 * straight to toggle.
	 */
	private void toggleSlidingMenu(boolean animation) {
		Activity mActivity = getActivity();
		if (mActivity instanceof HomeActivity) {
			((HomeActivity) mActivity).getSlidingMenu().toggle(animation);
		}
	}

	public void onClickUserCenter(View v) {
		startActivity(new Intent(getActivity(), UserCeneterActivity.class));
	}

	public void onClickTopUp(View v) {
		startActivity(new Intent(getActivity(), TopUpRenewalActivity.class));
	}

	public void onClickAbout(View v) {
		// The version name comes from PackageManager for this package; if the lookup throws, the
		// exception is swallowed and no toast appears.
		try {
			MobileUtil.showToast(getActivity(), getString(R.string.app_name) + " " + getString(R.string.version)
					+ getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (Exception e) {
		}
	}

}
