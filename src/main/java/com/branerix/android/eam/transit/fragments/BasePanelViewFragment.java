/*
 * Base for panels hosted in ScrollPanelsViewActivity. flip animates a back panel into
 * R.id.container as a card turn, records it on the back stack and turns off the activity's paging
 * while the back panel shows. A back-stack listener recomputes mShowingBack and paging when
 * entries are popped. Subclasses build their view with getDefaultRootView, which renders a JSON
 * screen definition, and may add a centered empty-list label.
 */
package com.branerix.android.eam.transit.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branerix.android.eam.common.model.RecordData;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderConstant;
import com.branerix.android.eam.transit.ScreenRenderer.ScreenRenderer;
import com.branerix.android.eam.transit.activity.ScrollPanelsViewActivity;

public class BasePanelViewFragment extends EAMBaseFragment{
	/**
	 * True while a back panel is showing. flip sets it when moving forward, and the back-stack
	 * listener resets it from the stack depth.
	 */
	private boolean mShowingBack;
	private Handler mHandler = new Handler();
	private FragmentManager.OnBackStackChangedListener mBackStackListener;
	
	protected ScreenRenderer mScreenRenderer;
	protected Object mObserver;
	protected RelativeLayout mParent_layout;
	protected ListView mListView;
	protected TextView emptyListLabel;
	
	protected void flip(Fragment fragment) {
		
		// SHOWANIM is raised on both the pop and the push path.
		ScreenRenderConstant.SHOWANIM = true;
		// Calling flip while the back panel shows pops it instead of pushing, so two calls return
		// to the front.
		if (mShowingBack) {
			
			getFragmentManager().popBackStack();
			return;
		}else{
			
		// Flip to the back.
		mShowingBack = true;
		

		FragmentManager fragmentManager = null;
		
		try{
			fragmentManager = getFragmentManager();
			FragmentTransaction trans = fragmentManager.beginTransaction();
			// The right-side animators play on the forward push and the left-side ones when the
			// entry is popped.
			trans.setCustomAnimations(R.animator.card_flip_right_in,R.animator.card_flip_right_out, R.animator.card_flip_left_in,R.animator.card_flip_left_out);
			
			trans.replace(R.id.container,fragment);
			trans.addToBackStack(null);
			
			trans.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		
		// Posting defers the paging change to a later message on the handler's thread. With
		// mShowingBack now true, paging is disabled.
		mHandler.post(new Runnable() {
			@Override
			public void run(){
		
				((ScrollPanelsViewActivity)getActivity()).setPagingEnabled(!mShowingBack);
			}

		});
		
		// One listener is added on the first forward flip and removed in onDestroy. It recomputes
		// mShowingBack from the back stack depth, so a depth of 0 means the front panel is showing.
		try{
		if (mBackStackListener == null) {
		FragmentManager.OnBackStackChangedListener listener = new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				mShowingBack = (getFragmentManager().getBackStackEntryCount() > 0);
				
				((ScrollPanelsViewActivity)getActivity()).setPagingEnabled(!mShowingBack);
			}
		};
		fragmentManager.addOnBackStackChangedListener(listener);
		mBackStackListener = listener;
		}
		}
		catch(NullPointerException e){
			e.printStackTrace();
		}
	}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The panel icon list is shown only when the host is a ScrollPanelsViewActivity.
		if (getActivity() instanceof ScrollPanelsViewActivity) {
			((ScrollPanelsViewActivity)getActivity()).setPanelIconListVisible();
		}
	}

	@Override
	public void onDestroy() {
		// Removing the listener stops stale back-stack changes from calling into a destroyed
		// fragment's activity.
		if (mBackStackListener != null && getFragmentManager() != null) {
			getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
			mBackStackListener = null;
		}
		super.onDestroy();
	}

	@Override
	public void refreshPanel() {
		
	}
	
	
	/**
	 * Pops synchronously only when an entry exists. The listener then sets mShowingBack to false
	 * and paging back on.
	 */
	protected void reverseflip() {
		if(getFragmentManager().getBackStackEntryCount()>0){
			getFragmentManager().popBackStackImmediate();
		}
	}
	// For most fragment subclass's onCreateView Method //////
	protected View getDefaultRootView(LayoutInflater inflater, ViewGroup container, String pPageTitle, String pJsonFile, RecordData pRecordData, Object pObserver) {
		// The screen is rendered into parent_layout before the model is set, so the record data
		// fills controls that already exist.
		View rootView = inflater.inflate(
				R.layout.fragment_default_screenrenderer, container, false);
		
		((TextView)rootView.findViewById(R.id.fragment_header_txt)).setText(GenericUtility.getString(pPageTitle));
		
		mParent_layout = (RelativeLayout)rootView.findViewById(R.id.parent_layout);
		mObserver = pObserver;
		mScreenRenderer = new ScreenRenderer(getActivity(), pJsonFile, mObserver);
		mScreenRenderer.renderScreenOnView(mParent_layout);
		mScreenRenderer.setModel(pRecordData);
			
		return rootView;
	}
	
	/**
	 * Must run after getDefaultRootView, which assigns mParent_layout. The label is 16sp gray text
	 * centered in that layout.
	 */
	protected void createEmptyListLabel(String label_str){
		emptyListLabel = new TextView(getActivity());
		emptyListLabel.setText(GenericUtility.getString(label_str));
		emptyListLabel.setTextColor(getResources().getColor(R.color.inforGray3));
		emptyListLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		emptyListLabel.setLayoutParams(layoutParams);
		mParent_layout.addView(emptyListLabel);
	}
	
}
