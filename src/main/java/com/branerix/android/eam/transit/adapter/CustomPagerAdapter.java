/*
 * Supplies pager pages from a list of fragment classes, creating a fragment by class name whenever
 * the pager asks for a position. Because getItemPosition returns POSITION_NONE, each
 * notifyDataSetChanged makes the pager discard and rebuild its pages. getPageWidth narrows pages
 * on tablets so that more than one page is visible at a time.
 */
package com.branerix.android.eam.transit.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v13.app.FragmentPagerAdapter;

import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.activity.EAMBaseActivity;

import java.util.ArrayList;

public class CustomPagerAdapter extends FragmentPagerAdapter {

	private Context mContext;
	private ArrayList<Class<? extends Fragment>> mFragmentArrayList;

	public CustomPagerAdapter(Context pContext, FragmentManager pFragmentManager, ArrayList<Class<? extends Fragment>> pArrayList) {
		super(pFragmentManager);

		mContext = pContext;
		mFragmentArrayList = pArrayList;
	}

	@Override
	public int getCount() {
		return mFragmentArrayList.size();
	}

	@Override
	public Fragment getItem(int pPosition) {
		Fragment vFragment = null;

		// A position outside the list returns null.
		if ((pPosition >= 0) && (pPosition < mFragmentArrayList.size())) {
			vFragment = Fragment.instantiate(mContext, mFragmentArrayList.get(pPosition).getName());
		}

		return vFragment;
	}

	@Override
	public int getItemPosition(Object object) {     
		return POSITION_NONE;
	}
	
	@Override
    public CharSequence getPageTitle(int pPosition) {
        return "Page " + pPosition;
    }

    @Override
    public float getPageWidth(int position) {
    	 int vDisplay_mode=((EAMBaseActivity) mContext).getResources().getConfiguration().orientation;
        // mContext must be an EAMBaseActivity, otherwise the cast fails. On a phone each page
        // fills the pager; on a tablet in portrait a page takes 0.8 of the width, and in landscape
        // it takes 0.4, so two pages use 0.8 and part of a third shows.
        return (GenericUtility.isTablet(mContext)? (vDisplay_mode == Configuration.ORIENTATION_PORTRAIT ? 0.8f : 0.4f) : 1f);
    }
}
