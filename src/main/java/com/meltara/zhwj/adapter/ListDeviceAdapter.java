/*
 * Binds a list of devices to rows showing mac, name, formatted traffic, a speed mark, and an
 * online or offline icon.
 */
package com.meltara.zhwj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltara.zhwj.R;
import com.meltara.zhwj.core.util.MobileUtil;
import com.meltara.zhwj.model.DeviceInfo;

import java.util.List;

public class ListDeviceAdapter extends BaseAdapter {
	Context mContext;
	List<DeviceInfo> mListDevice;
	
	public ListDeviceAdapter(Context ct, List<DeviceInfo> listDevice)
	{
		this.mContext = ct;
		this.mListDevice = listDevice;
	}
	
	@Override
	public int getCount() {
		return mListDevice == null ? 0 : mListDevice.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the DeviceInfo; callers must read the list they passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			// Rows are inflated without a parent and reused through convertView, so every field
			// below is set again on each bind.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_list_item_device, null);
		}
		
		TextView mTextMac = (TextView) MobileUtil.getItemView(convertView, R.id.text_device_mac);
		TextView mTextName = (TextView) MobileUtil.getItemView(convertView, R.id.text_device_name);
		TextView mTextTraffic = (TextView) MobileUtil.getItemView(convertView, R.id.text_device_traffic);
		ImageView mImgSpeedMark = (ImageView) MobileUtil.getItemView(convertView, R.id.img_speed_mark);
		ImageView mImgIcon = (ImageView) MobileUtil.getItemView(convertView, R.id.img_device_icon);
		
		DeviceInfo mDevice = mListDevice.get(position);
		mTextMac.setText(mDevice.mac);
		// A null or empty name shows a fixed placeholder text.
		mTextName.setText(TextUtils.isEmpty(mDevice.name) ? "未知" : mDevice.name);
		mTextTraffic.setText(MobileUtil.formatByte(mDevice.traffic, ""));
		// qosStatus 0 hides the mark with GONE, so it takes no space; any other value shows it.
		mImgSpeedMark.setVisibility(mDevice.qosStatus == 0 ? View.GONE : View.VISIBLE);
		// Only onLine equal to 1 gets the online icon; every other value shows the plain device
		// icon.
		mImgIcon.setImageResource(mDevice.onLine == 1 ? R.drawable.ic_on_line_device : R.drawable.ic_device);
		
		return convertView;
	}
}
