/*
 * Offers three router features (health, key wall and check), each opening its own activity only
 * when a router is bound. Binding is read from shared values on every tap. When either value is
 * missing, the tap instead shows a prompt dialog whose buttons either close it or open the binding
 * screen. The dialog is built on first need and kept in a field for later taps. The action bar's
 * back button is hidden when the view is created.
 */
package com.meltara.zhwj.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.activity.BindingRouterActivity;
import com.meltara.zhwj.activity.HealthRouterActivity;
import com.meltara.zhwj.activity.ICheckActivity;
import com.meltara.zhwj.activity.KeyWallActivity;
import com.meltara.zhwj.base.BaseFragment;
import com.meltara.zhwj.core.annotation.ContentById;
import com.meltara.zhwj.core.annotation.ViewById;
import com.meltara.zhwj.core.util.DialogUtil;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.view.ActionBar;

@ContentById(R.layout.fragment_router_managerment)
public class RouterManagermentFragment extends BaseFragment {

	@ViewById(R.id.action_bar_router)
	ActionBar mActionBar;

	@ViewById(click = "onClickHealthRouter", value = R.id.btn_health_router)
	Button mBtnHealthRouter;
	
	@ViewById(click = "onClickKeyWall", value = R.id.btn_key_wall)
	Button mBtnKeyWall;

	@ViewById(click = "onClickICheck", value = R.id.btn_i_check)
	Button mBtnICheck;

	/**
	 * Created lazily on the first failed bind check and reused afterwards.
	 */
	Dialog mDialog;

	public static Fragment getInstance() {
		return new RouterManagermentFragment();
	}

	@Override
	public void onCreateView(View v) {
		super.onCreateView(v);
		mActionBar.showBackButton(false);
	}

	public void onClickICheck(View v) {
		if (checkBind()) {
			Intent mIntent = new Intent(getActivity(), ICheckActivity.class);
			startActivity(mIntent);
		}
	}
	
	public void onClickKeyWall(View v){
		if(checkBind()){
			Intent mIntent = new Intent(getActivity(),KeyWallActivity.class);
			startActivity(mIntent);
		}
	}

	public void onClickHealthRouter(View v) {
		if (checkBind()) {
			Intent mIntent = new Intent(getActivity(), HealthRouterActivity.class);
			startActivity(mIntent);
		}
	}

	// A router counts as bound once both its MAC address and client secret are stored.
	private boolean checkBind() {
		boolean mRet = false;

		String mMacAddress = (String) MobileUtil.getShareValue(getActivity(),
				"bbuswd", "routerMac", "");

		String mClientSecret = (String) MobileUtil.getShareValue(getActivity(),
				"bbuswd", "clientSecret", "");

		if (TextUtils.isEmpty(mMacAddress) || TextUtils.isEmpty(mClientSecret)) {
			mRet = false;
			showDialog();
		} else {
			mRet = true;
		}
		return mRet;
	}

	public void showDialog() {
		// Builds the dialog on first use only, and skips show() while it is already visible, so
		// repeated taps do not stack it.
		if (mDialog == null || !mDialog.isShowing()) {
			if (mDialog == null) {
				LayoutInflater mInflater = LayoutInflater.from(getActivity());
				final View mView = mInflater.inflate(R.layout.dialog_bind_account, null);

				mDialog = DialogUtil.createDialog(getActivity(), mView, null);

				((TextView) mView.findViewById(R.id.text_device_name)).setText("您未绑定极路由，无法使用该功能！");

				Button mBtnCancel = (Button) mView.findViewById(R.id.btn_cancel);
				mBtnCancel.setText("取消");
				mBtnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});

				Button mBtnOk = (Button) mView.findViewById(R.id.btn_do_bind);
				mBtnOk.setText("去绑定");
				// Dismisses before launching the binding screen, so the prompt is no longer open
				// when the user returns.
				mBtnOk.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						Intent mIntent = new Intent(getActivity(),
								BindingRouterActivity.class);
						startActivity(mIntent);
					}
				});
			}
			mDialog.show();
		}
	}

}
