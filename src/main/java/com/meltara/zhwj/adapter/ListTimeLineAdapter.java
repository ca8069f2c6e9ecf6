/*
 * Binds TimeLine records to rows of online and offline times, one row per record.
 */
package com.meltara.zhwj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.model.TimeLine;

import java.util.List;

public class ListTimeLineAdapter extends BaseAdapter {
	Context mContext;
	List<TimeLine> mListTimeLine;
	
	public ListTimeLineAdapter(Context context, List<TimeLine> listTimeLine)
	{
		this.mContext = context;
		this.mListTimeLine = listTimeLine;
	}
	
	@Override
	public int getCount()
	{
		return mListTimeLine == null ? 0 : mListTimeLine.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself rather than the TimeLine.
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
			// Inflated without a parent and then reused via convertView, so both texts are
			// rewritten on every bind.
			convertView = LayoutInflater
					.from(mContext)
					.inflate(
							R.layout.view_list_item_time_line, null);
		}
		
		TextView mTextOffLine = (TextView) MobileUtil.getItemView(
				convertView, R.id.text_off_line_time);
		TextView mTextOnLine = (TextView) MobileUtil.getItemView(
				convertView, R.id.text_on_line_time);
		
		TimeLine mTimeLine = mListTimeLine.get(position);
		// A null or empty offLine shows "--"; onLine gets no such fallback and is set as stored.
		mTextOffLine.setText(TextUtils.isEmpty(mTimeLine.offLine) ? "--" : mTimeLine.offLine);
		mTextOnLine.setText(mTimeLine.onLine);
		
		return convertView;
	}

}
