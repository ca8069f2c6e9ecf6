/*
 * Loads the speed_abnormal_arrays strings once, at construction, and shows one text row per entry.
 * Recycled rows are reused, and their TextView is cached through MobileUtil.getItemView.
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
 * 网络异常原因adapter
 */
public class ListSpeedAbnormalAdapter extends BaseAdapter
{
	Context mContext;
	
	String[] mContents;
	
	public ListSpeedAbnormalAdapter(Context ct)
	{
		this.mContext = ct;
		mContents = ct.getResources().getStringArray(R.array.speed_abnormal_arrays);
	}
	
	@Override
	public int getCount()
	{
		return mContents == null ? 0 : mContents.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the string, so anyone wanting the text must index the
		// array separately.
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
			// Inflated with a null parent, so the layout params on the row's XML root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_list_item_speed_abnormal, null);
		}
		
		TextView mTextContent = (TextView) MobileUtil.getItemView(
				convertView, R.id.text_content_list_item);
		mTextContent.setText(mContents[position]);
		
		return convertView;
	}
	
}
