/*
 * Hosts a swipeable set of fragment panels with a horizontal strip of icons beneath, one icon per
 * panel. Subclasses register panels with addPanel, which appends a fragment class and its icon
 * resource to two parallel lists kept at matching indexes, then call setViewpager to attach the
 * pager adapter and build the icon strip. Swiping and tapping stay in step: a finished page change
 * selects the matching icon, and an icon tap sets the pager's current item. panelToRefresh lets a
 * notification pass new record data and ask named panels to reload.
 */
package com.branerix.android.eam.transit.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderUtility;
import com.branerix.android.eam.transit.Utility;
import com.branerix.android.eam.transit.adapter.CustomPagerAdapter;
import com.branerix.android.eam.transit.controller.NotificationData;
import com.branerix.android.eam.transit.controller.PermissionsController;
import com.branerix.android.eam.transit.custom.CustomViewPager;
import com.branerix.android.eam.transit.custom.HorizontalListView;
import com.branerix.android.eam.transit.fragments.EAMBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ScrollPanelsViewActivity extends EAMBaseActivity {
	protected CustomPagerAdapter mAdapterViewPager;
	/**
	 * Fragment classes, one per page, in page order; index i here matches index i in mPanelIcons.
	 */
	ArrayList<Class<? extends Fragment>> mFragmentArrayList = new ArrayList<Class<? extends Fragment>>();
	public CustomViewPager mViewPager;
    /**
     * Pixel sizes converted from 20 and 40 by convertToDp in onCreate; each icon is 40 square with
     * 20 margins on both sides.
     */
    private int mDp20;
    private int mDp40;
	ArrayList<Integer> mPanelIcons = new ArrayList<Integer>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scrollpanel);
		Utility.currentActivity = this;

        mDp20 = ScreenRenderUtility.convertToDp(this, 20);
        mDp40 = ScreenRenderUtility.convertToDp(this, 40);

		//Initialize the ViewPager
		mViewPager = (CustomViewPager) findViewById(R.id.viewpager);

		// On tablets, turning off clipToPadding and adding side padding lets the neighbouring
		// pages show past the edges, with a page margin between them.
		if (GenericUtility.isTablet(this)) {
			mViewPager.setClipToPadding(false);
			//Add margin between pages
		    mViewPager.setPageMargin(ScreenRenderUtility.convertToDp(this, 20));
		    //Half visible pages (right/left); edit values to improve
		    mViewPager.setPadding(50, 0, 25, 0);
		}

		// Only onPageSelected does anything, so the icon strip follows each finished page change.
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				//called after the scroll has finished
				selectPanelIcon(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		
	}
	
	
	 @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		// mAdapterViewPager is assigned only in setViewpager, so this expects setViewpager to have
		// run before any configuration change.
		mAdapterViewPager.notifyDataSetChanged();
	 }
	 
	/**
	 * Call after all addPanel calls: the adapter takes mFragmentArrayList, the icon strip is built
	 * from mPanelIcons, and the first icon is selected.
	 */
	protected void setViewpager() 
	{
		 //you need to have a list of data that you want the sliding fragments to display
		 //Fragment will be inflated in PagerAdapter
		 mAdapterViewPager = new CustomPagerAdapter(this, getFragmentManager(), mFragmentArrayList);
		 mViewPager.setAdapter(mAdapterViewPager);

		 setPanelIconsInList();
		 // selectPanelIcon only acts once the strip has an adapter, which the previous line has
		 // just set.
		 selectPanelIcon(0);
	}

    protected void addPanel(Class<? extends Fragment> clss, int imageid, String pFunctionType)
	{
		// A panel whose function type lacks select permission is skipped entirely, so neither its
		// fragment nor its icon is added and the two lists stay aligned.
		if(PermissionsController.getPermissions(pFunctionType).select){
            mFragmentArrayList.add(clss);
			addPanelIcon(imageid);
		}
	}
	
	/**
	 * Removes the panel and its icon at the same index. For example, with panels [A,B,C] and icons
	 * [1,2,3], deleting B finds index 1 and leaves [A,C] and [1,3]; an unknown class is ignored.
	 */
	protected void deletePanel(Class<? extends Fragment> clss)
	{
		if(mFragmentArrayList.contains(clss)){
			int vIndex = mFragmentArrayList.indexOf(clss);
			mFragmentArrayList.remove(clss);
			mPanelIcons.remove(vIndex);
			mAdapterViewPager.notifyDataSetChanged();
			refreshPanelIconList();
		}
	}
	
	/**
	 * Inserts before an existing page only: with 3 panels, an index from 0 to 2 is accepted and
	 * index 3 is ignored, so this cannot append. No permission check is made here.
	 */
	protected void addPanel(Class<? extends Fragment> clss,int index, int imageid)
	{
		if (index < mFragmentArrayList.size()) {
			mFragmentArrayList.add(index, clss);			
			mAdapterViewPager.notifyDataSetChanged();
			mPanelIcons.add(index, imageid);
		}
	}
	
	public void setPagingEnabled(boolean flag){
		mViewPager.setPagingEnabled(flag);
	}
	
	public void addPanelIcon(int imageid){
		mPanelIcons.add(imageid);
	}

	/**
	 * The strip is looked up by id on each call; this does nothing until setPanelIconsInList has
	 * given it an adapter.
	 */
	public void selectPanelIcon(int position){
		HorizontalListView listview = (HorizontalListView)findViewById(R.id.footer_icon_scrollview);
		if(listview.getAdapter() != null){
		    listview.setSelection(position);
		    refreshPanelIconList();        
		}
	}
	
	public void setPanelIconsInList(){
		HorizontalListView listview = (HorizontalListView)findViewById(R.id.footer_icon_scrollview);
        // The adapter reads mPanelIcons directly, so later changes to that list show after a
        // notify.
        listview.setAdapter(PanelIconAdapter(mPanelIcons,this));

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                // Moving the pager also fires onPageSelected, which selects the same icon again.
                mViewPager.setCurrentItem(position);
                ((HorizontalListView)parent).setSelection(position);
                refreshPanelIconList();
            }
        });
	}

	
	public void setPanelIconListVisible(){
		HorizontalListView listview = (HorizontalListView)findViewById(R.id.footer_icon_scrollview);
		if(listview.getVisibility() != View.VISIBLE)
		    listview.setVisibility(View.VISIBLE);
	}
	
	/**
	 * When the strip wraps the ArrayAdapter in a HeaderViewListAdapter (as it does when header or
	 * footer views are present), the notify goes to the wrapped adapter so the rows redraw.
	 */
	public void refreshPanelIconList(){
		HorizontalListView listview = (HorizontalListView)findViewById(R.id.footer_icon_scrollview);
		ListAdapter adapter = listview.getAdapter();
		if (adapter != null) {
			if(adapter instanceof HeaderViewListAdapter) {
				((ArrayAdapter<Integer>) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).notifyDataSetChanged();
			}
			else if(adapter instanceof ArrayAdapter<?>){
				((ArrayAdapter<Integer>) adapter).notifyDataSetChanged();

			}
		}
	}
	
	/**
	 * getCount, getItem and getItemId all read mPanelIcons rather than the list passed to the
	 * super constructor; the item id is the icon resource id itself.
	 */
	private ArrayAdapter<Integer> PanelIconAdapter(ArrayList<Integer> pOrderByOptions, Activity pContext) {
        ArrayAdapter<Integer> vAdapter = new ArrayAdapter<Integer>(this,
                android.R.layout.simple_list_item_1, pOrderByOptions) 
        {
            @Override
            public int getCount()
            {
            	return mPanelIcons.size();
            }
            
            @Override
            public Integer getItem(int position) {     
                return mPanelIcons.get(position);
            }
            
            @Override
			public long getItemId(int position) {
            	return mPanelIcons.get(position);
			}

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
            	// A new row is inflated on each call and one icon view is added to it. The parent
            	// is cast to HorizontalListView so its selected index can be compared with this
            	// position to choose the highlighted icon.
            	View retval =null;
            		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            		retval = inflater.inflate(R.layout.panelviewitem, null);
            		LinearLayout llPanelViewItem = (LinearLayout) retval.findViewById(R.id.panelItem);
            		HorizontalListView hlv = (HorizontalListView) parent;
                    if(hlv.getSelectedIndex() == position)
                        llPanelViewItem.addView(getPanelIcon_sel(mPanelIcons.get(position)));
                    else
                        llPanelViewItem.addView(getPanelIcon(mPanelIcons.get(position)));

                return retval;
            }
        };
        return vAdapter;
    }
	
	/**
	 * Icon tinted with panel_icon_color, used for panels that are not selected.
	 */
	public ImageView getPanelIcon(int imageid){
		ImageView img = new ImageView(this);
		img.setImageResource(imageid);
		LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(mDp40,mDp40);
		params.setMargins(mDp20,0,mDp20,0);
		img.setLayoutParams(params);
		img.setColorFilter(ContextCompat.getColor(this, R.color.panel_icon_color));
	    return img;
	}
	
	/**
	 * Same as getPanelIcon, but tinted inforBlue1 for the selected panel and tagged with its
	 * resource id.
	 */
	public ImageView getPanelIcon_sel(int imageid){
		ImageView img = new ImageView(this);
		img.setImageResource(imageid);
		LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(mDp40,mDp40);
		params.setMargins(mDp20,0,mDp20,0);
		img.setLayoutParams(params);
		img.setColorFilter(ContextCompat.getColor(this, R.color.inforBlue1));
		img.setTag(imageid);
	    return img;
	}

	/**
	 * userInfo carries RECORD_DATA, which is passed to refreshRecordData first, and optionally
	 * PANEL_NAMES, a list of fragment simple class names; without that list only the record data
	 * is refreshed.
	 */
	public void panelToRefresh(NotificationData pNotificationData) {
		HashMap<String, Object> vUserInfo = pNotificationData.userInfo;

		RecordData vRecordData = (RecordData) vUserInfo.get("RECORD_DATA");
		refreshRecordData(vRecordData);
				
		ArrayList<String> vPanels = (ArrayList<String>) vUserInfo.get("PANEL_NAMES");
		if (vPanels == null) {
			return;
		}
		
		int noOfPanel = mAdapterViewPager.getCount();
		for (int i=0;i<noOfPanel;i++) {
			
			// Fragments are found by a tag built from the pager's view id and the page position; a
			// position with no fragment under that tag is skipped.
			Fragment vFragment = getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
			if(vFragment != null) {
				String vFragmentName = vFragment.getClass().getSimpleName();
				// Matching is by simple class name, and a matched fragment is cast to
				// EAMBaseFragment so its refreshPanel can be called.
				if (vPanels.contains(vFragmentName)) {
					((EAMBaseFragment) vFragment).refreshPanel(); 
				}
			}
		}
	}
	
	/**
	 * Empty hook that subclasses override to apply the record data from a notification.
	 */
	protected void refreshRecordData(RecordData pRecordData) {		
	}


}
