/*
 * Serves pages straight from the given array. The page count is its length, or 0 when it is null,
 * and getItem returns the element at that position, so the array order is the page order.
 */
package com.meltara.zhwj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/***
 * 欢迎页图片翻页adapter，每页一个Fragment
 */
public class ImageViewPagerAdapter extends FragmentPagerAdapter
{
	Fragment[] mFragments;
	
	public ImageViewPagerAdapter(FragmentManager fm, Fragment[] fragments)
	{
		super(fm);
		this.mFragments = fragments;
	}
	
	@Override
	public Fragment getItem(int position)
	{
		return mFragments[position];
	}
	
	@Override
	public int getCount()
	{
		return mFragments == null ? 0 : mFragments.length;
	}
	
}
