/*
 * Lists the entries of the speed_normal_arrays string resource, each split into the two text
 * fields of a row.
 */
package com.meltara.zhwj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.core.util.MobileUtil;

/***
 * 普通用户调速adapter
 */
public class ListSpeedNormalAdapter extends BaseAdapter
{
	Context mContext;
	
	String[] mContents;
	
	public ListSpeedNormalAdapter(Context ct)
	{
		this.mContext = ct;
		
		// Loaded once in the constructor, so getCount stays the array length from then on.
		mContents = ct.getResources().getStringArray(R.array.speed_normal_arrays);
	}
	
	@Override
	public int getCount()
	{
		return mContents == null ? 0 : mContents.length;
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
					R.layout.view_list_item_speed_normal, null);
		}
		
		TextView mTextBrandValue = (TextView) MobileUtil.getItemView(
				convertView, R.id.text_speed_brand_value_list_item);
		
		// Each entry must hold at least one ';'. An entry "a;b" shows a and b, while an entry
		// without a ';' throws at mStrs[1].
		String[] mStrs = mContents[position].split(";");
		mTextBrandValue.setText(mStrs[0]);
		
		TextView mTextRangeValue = (TextView) MobileUtil.getItemView(
				convertView, R.id.text_speed_range_value_list_item);
		mTextRangeValue.setText(mStrs[1]);
		
		return convertView;
	}
	
}
