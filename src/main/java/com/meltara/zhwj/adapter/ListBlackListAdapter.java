/*
 * Backs a multi-select device list, keeping each row's checked flag in a map keyed by list
 * position. Checkbox changes and row taps write that map and report the row count and checked
 * count to an optional listener. toggleAllCheckState and clear rewrite the map in bulk. The
 * getters walk the device list in order and return the checked devices, or their macs as a JSON
 * array.
 */
package com.meltara.zhwj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.model.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ListBlackListAdapter extends BaseAdapter
{
	@SuppressLint("UseSparseArrays")
	Map<Integer, Boolean> mMapCheckState = new HashMap<Integer, Boolean>();
	
	Context mContext;
	
	List<DeviceInfo> mListDeviceInfo;
	
	OnItemCheckeStateChangeListener mOnItemCheckeStateChange;
	
	public ListBlackListAdapter(Context ct, List<DeviceInfo> listDeviceInfo)
	{
		this.mContext = ct;
		this.mListDeviceInfo = listDeviceInfo;
	}
	
	@Override
	public int getCount()
	{
		return mListDeviceInfo == null ? 0 : mListDeviceInfo.size();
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

	/**
	 * Counts the true values across all map entries.
	 */
	private int getCheckCount() {
		int mCount = 0;
		for(Boolean mState : mMapCheckState.values())
		{
			if(mState)
			{
				mCount++;
			}
		}
		return mCount;
	}
	
	/**
	 * Resets existing keys to false and reports the change to the listener, without
	 * notifyDataSetChanged. The caller must refresh the list itself.
	 */
	public void clear()
	{
		// Only keys already present are set to false; untouched positions stay absent, which
		// already reads as unchecked.
		for(Integer key : mMapCheckState.keySet())
		{
			mMapCheckState.put(key, false);
		}
		if(mOnItemCheckeStateChange != null)
		{
			mOnItemCheckeStateChange.onChange(getCount(), getCheckCount());
		}
	}
	
	/**
	 * Macs come back in list order; an empty array means nothing is checked.
	 */
	public JSONArray getCheckDeviceMacs()
	{
		JSONArray mJsonArray = new JSONArray();
		for(int i=0; i<mListDeviceInfo.size(); i++)
		{
			Boolean mState = mMapCheckState.get(i);
			if(mState != null && mState)
			{
				mJsonArray.put(mListDeviceInfo.get(i).mac);
			}
		}
		
		return mJsonArray;
	}
	
	public List<DeviceInfo> getCheckDeviceList()
	{
		List<DeviceInfo> mCheckList = new ArrayList<DeviceInfo>();
		for(int i=0; i<mListDeviceInfo.size(); i++)
		{
			Boolean mState = mMapCheckState.get(i);
			if(mState != null && mState)
			{
				mCheckList.add(mListDeviceInfo.get(i));
			}
		}
		
		return mCheckList;
	}
	
	public void toggleAllCheckState()
	{
		// Checks all rows unless all are already checked. For example, 1 of 3 checked gives 1 !=
		// 3, so all three become true; 3 of 3 checked gives false for each.
		boolean mState = getCheckCount() != getCount();
		for(int i=0; i<getCount(); i++)
		{
			mMapCheckState.put(i, mState);
		}
		// Unlike clear, this refreshes the rows itself, and the listener is not called.
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_list_item_black_list, null);
		}
		
		DeviceInfo mDeviceInfo = mListDeviceInfo.get(position);
		
		TextView mTextName = (TextView) MobileUtil.getItemView(convertView,
				R.id.text_black_device_name);
		TextView mTextMac = (TextView) MobileUtil.getItemView(convertView,
				R.id.text_black_device_mac);
		mTextName.setText(mDeviceInfo.name);
		mTextMac.setText(mDeviceInfo.mac);

		final CheckBox mCheckBox = (CheckBox) MobileUtil.getItemView(convertView,
				R.id.chk_black_device);
		
		// Re-attached on every bind, so a recycled checkbox writes to the position it now shows.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				mMapCheckState.put(position, isChecked);
				
				if(mOnItemCheckeStateChange != null)
				{
					mOnItemCheckeStateChange.onChange(getCount(), getCheckCount());
				}
				
			}
		});
		
		
		convertView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// A tap anywhere on the row flips the box, and the change goes through the
				// checkbox listener above.
				mCheckBox.setChecked(!mCheckBox.isChecked());
			}
		});
		
		Boolean mState = mMapCheckState.get(position);
		// Because the listener is attached first, restoring a recycled box whose state differs
		// also writes that state for this position and calls onChange.
		mCheckBox.setChecked(mState == null ? false : mState);
		
		return convertView;
	}
	
	public void setOnItemCheckeStateChangeListener(OnItemCheckeStateChangeListener listener)
	{
		mOnItemCheckeStateChange = listener;
	}
	
	public interface OnItemCheckeStateChangeListener
	{
		/**
		 * count is the row count and checkedCount the number of true entries in the map.
		 */
		public void onChange(int count, int checkedCount);
	}
}
