/*
 * Lists purchasable time packages; each row shows name, red price and description, plus a buy
 * button. Every button opens ChoosePayWayActivity with that row's package and the single SpeedInfo
 * given to the constructor, so all rows share it.
 */
package com.meltara.zhwj.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.activity.ChoosePayWayActivity;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.model.SpeedInfo;
import com.meltara.zhwj.model.TimePackage;

import java.util.List;

public class ListTimePackageAdapter extends BaseAdapter
{
	Context mContext;
	
	List<TimePackage> mListTimePackage;
	
	/**
	 * One speed choice shared by all rows, passed along with whichever package is bought.
	 */
	SpeedInfo mSpeedInfo;
	
	public ListTimePackageAdapter(Context ct, List<TimePackage> listTimePackage, SpeedInfo speedInfo)
	{
		this.mContext = ct;
		
		this.mListTimePackage = listTimePackage;
		
		this.mSpeedInfo = speedInfo;
	}
	
	@Override
	public int getCount()
	{
		return mListTimePackage == null ? 0 : mListTimePackage.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return position;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_list_item_time_package, null);
		}
		
		// Final so the click listener captures the package of this bind, not one a recycled row
		// showed earlier.
		final TimePackage mTimePackage = mListTimePackage.get(position);
		
		Button mBtnBuyTimePackage = (Button) MobileUtil.getItemView(
				convertView, R.id.btn_buy_time_package);
		mBtnBuyTimePackage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent mIntent = new Intent(mContext, ChoosePayWayActivity.class);
				mIntent.putExtra("extraObjTimePackage", mTimePackage);
				mIntent.putExtra("extraObjSpeedInfo", mSpeedInfo);
				// Launched from the stored context without FLAG_ACTIVITY_NEW_TASK, which Android
				// allows only from an Activity context.
				mContext.startActivity(mIntent);
			}
		});
		
		TextView mTextName = (TextView) MobileUtil.getItemView(convertView,
				R.id.text_package_name);
		TextView mTextPrice = (TextView) MobileUtil.getItemView(convertView,
				R.id.text_package_price);
		TextView mTextDes = (TextView) MobileUtil.getItemView(convertView,
				R.id.text_package_des);
		
		mTextName.setText(mTimePackage.name);
		// The price is formatted to two decimals, so 9.5 becomes 9.50. It sits inside a red font
		// tag that Html.fromHtml turns into styled text.
		mTextPrice.setText(Html.fromHtml("价格:<font color=\"red\">￥"
				+ String.format("%.2f", mTimePackage.price) + "</font>"));
		mTextDes.setText(mTimePackage.describe);
		
		return convertView;
	}
}
