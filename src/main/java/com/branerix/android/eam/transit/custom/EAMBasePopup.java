/*
 * Base popup that inflates a layout resource as its content, sizes itself from the phone-app flag
 * and the subclass's class name, and then shows itself either at given coordinates or relative to
 * an anchor view. Subclasses named LovPopup or SettingsPopup2 fill the screen on phone builds and
 * get their own positions.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.branerix.android.eam.common.config.Flags;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.Utility;

public class EAMBasePopup extends PopupWindow {

    protected Context mContext = null;
    protected View mContainerView = null;

    public EAMBasePopup(Context context, int resource) {
        super(context);

        mContext = context;

        setContentView(LayoutInflater.from(context).inflate(resource, null));

        if(Flags.ISPHONEAPP) {
			// Matches on the runtime class name, so the check applies to subclasses whose name
			// contains these strings.
			if(getClass().toString().contains("LovPopup") ||
			   getClass().toString().contains("SettingsPopup2")){
				setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
				setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			}
			else{
				setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		else{
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		}

        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());

        setTouchable(true);
        // Returning false leaves every touch to the popup's normal handling.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
    }

    public void Show(View parentView, int x, int y) {
        showAtLocation(parentView, Gravity.NO_GRAVITY, x, y);
    }
    /**
     * Places the popup from the anchor: x starts at the display width minus getWidth(), the value
     * last given to setWidth, and y is the anchor's top in root coordinates.
     */
    public void Show(View myView)
    {
        mContainerView = myView;

        Display display = Utility.currentActivity.getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int y = getRelativeTop(myView);
        int x = size.x - this.getWidth();
        

        // LovPopup goes to the top edge on tablets and to the origin on phones. SettingsPopup2
        // sits 10 pixels above the action bar's bottom edge on tablets and at the origin on
        // phones.
        if(getClass().toString().contains("LovPopup"))
		{
			if(GenericUtility.isTablet(mContext)) {
				y = 0;
			}
			else{
				x = 0;
				y = 0;
			}
		}
		else if(getClass().toString().contains("SettingsPopup2"))
		{
			if(GenericUtility.isTablet(mContext)) {
				y = Utility.currentActivity.getActionBar().getHeight()-10;
			}
			else{
				x = 0;
				y = 0;
			}
		}
		showAtLocation(myView, Gravity.NO_GRAVITY, x, y);

    }


    /**
     * Sums each view's top up the parent chain until the parent is the root view, e.g. top 20
     * inside a parent at top 100 under the root gives 120.
     */
    protected int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop()
                    + getRelativeTop((View) myView.getParent());
    }

    /**
     * Same sum as getRelativeTop, for the left offset.
     */
    protected int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft()
                    + getRelativeLeft((View) myView.getParent());
    }

}
