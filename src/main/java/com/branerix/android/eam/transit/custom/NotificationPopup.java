/*
 * Shows a short text message in a popup placed over the current activity's content root. Show sets
 * the text and makes the popup two thirds as wide as the anchor view, placed at the anchor's top
 * and shifted right by one sixth of its width. For a 600 px anchor, x is its left plus 100 and the
 * width is 400, leaving 100 px on each side.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;

public class NotificationPopup extends EAMBasePopup {
    public NotificationPopup(Context context) {
        super(context, R.layout.notification_layout);
        // Returning false lets every touch pass through to the popup's normal handling.
        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        setAnimationStyle(R.style.NotificationAnimation);
    }

    public void Show(View myView, String notification) {
        TextView tvNotification = (TextView) getContentView().findViewById(R.id.txtNotification);
        tvNotification.setText(notification);

        mContainerView = myView;
        Display display = Utility.currentActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int y = getRelativeTop(myView);
        int x = getRelativeLeft(myView) + myView.getWidth() / 6;

        setWidth((myView.getWidth() / 3) * 2);

        View parentView = Utility.currentActivity.findViewById(android.R.id.content);

        showAtLocation(parentView.getRootView(), Gravity.NO_GRAVITY, x, y);
    }
}
