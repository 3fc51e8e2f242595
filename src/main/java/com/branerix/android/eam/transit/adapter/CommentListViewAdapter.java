/*
 * Lists comment records, each cast to R5ADDETAILS, showing the comment body either as plain text
 * or as rendered HTML, followed by a "Created" line with the user and the creation time. Row views
 * are recycled through a ViewHolder kept in the view's tag. Text that is blank, or that contains
 * "<html>" in any letter case, is loaded into a WebView instead of the TextView. A touch listener
 * on that WebView forwards a tap that barely moves to the parent ListView as an item click.
 */
package com.branerix.android.eam.transit.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branerix.android.eam.common.model.R5ADDETAILS;
import com.branerix.android.eam.common.utils.GenericUtility;
import com.branerix.android.eam.transit.R;
import com.branerix.android.eam.transit.Utility;

import java.util.List;

public class CommentListViewAdapter extends ArrayAdapter<Object> {

	/**
	 * Declared as Object, but getView casts every entry to R5ADDETAILS, so an entry of any other
	 * type throws ClassCastException.
	 */
	private List<Object> mList = null;
	private final Activity mActivity;

	public CommentListViewAdapter(Activity activity, List<Object> list) {
		super(activity, R.layout.lov_list_row, list);
		mList = list;
		mActivity = activity;
	}

	@SuppressLint({ "DefaultLocale", "InflateParams" })
	public View getView( final int position, View view, final ViewGroup parent) {
		View vView = view;
		
		if (vView == null) {
			LayoutInflater vInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vView = vInflater.inflate(R.layout.comments_list_row, null);
			// configure view holder   
			final ViewHolder vViewHolder = new ViewHolder();
			vViewHolder.tvCommentDesc = (TextView) vView.findViewById(R.id.tvCommentDesc);
			vViewHolder.tvCreatedBy = (TextView) vView.findViewById(R.id.tvCreatedBy);
			vViewHolder.wvCommentDesc = (WebView) vView.findViewById(R.id.wvCommentDesc);
			vView.setTag(vViewHolder);
		}

		final ViewHolder vViewHolder = (ViewHolder) vView.getTag();

		final R5ADDETAILS vR5ADDETAILS = (R5ADDETAILS) mList.get(position);

		// Example: "Fixed valve" goes to the TextView, while "<HTML><body>..." matches after
		// lowercasing and goes to the WebView; blank text also falls through to the WebView
		// branch.
		if (!GenericUtility.isStringBlank(vR5ADDETAILS.ADD_TEXT) && !vR5ADDETAILS.ADD_TEXT.toLowerCase().contains("<html>")){
			vViewHolder.tvCommentDesc.setText(vR5ADDETAILS.ADD_TEXT);
			vViewHolder.wvCommentDesc.setVisibility(View.GONE);
			vViewHolder.tvCommentDesc.setVisibility(View.VISIBLE);
			vViewHolder.tvCommentDesc.setTextColor(Color.BLACK);
		} else {
			vViewHolder.tvCommentDesc.setVisibility(View.GONE);
			// Loads the body as UTF-8 HTML with an empty base URL and no history URL.
			vViewHolder.wvCommentDesc.loadDataWithBaseURL("", vR5ADDETAILS.ADD_TEXT, "text/html", "utf-8", null);
			vViewHolder.wvCommentDesc.setVisibility(View.VISIBLE);
			vViewHolder.wvCommentDesc.setVerticalScrollBarEnabled(Boolean.TRUE);
			vViewHolder.wvCommentDesc.setFocusable(true);
			vViewHolder.wvCommentDesc.setClickable(true);
			// A new listener is set on every bind, replacing the earlier one, so the captured
			// position always belongs to the row now shown.
			vViewHolder.wvCommentDesc.setOnTouchListener(new View.OnTouchListener() {
				// Converts 20 density-independent pixels to pixels using the current activity's
				// screen density; at density 2.0 the threshold is 40 px.
				float MOVE_THRESHOLD_DP = 20 * Utility.currentActivity.getResources().getDisplayMetrics().density;
				float vDownPosX, vDownPosY, vUpPosX, vUpPosY;
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						vDownPosX = event.getX();
						vDownPosY = event.getY();
						break;

					case MotionEvent.ACTION_UP:
						vUpPosX = event.getX();
						vUpPosY = event.getY();
						// The touch counts as a tap only if it moved less than the threshold on
						// both axes. Example with a 40 px threshold: down at (10,10) and up at
						// (30,45) moves 20 and 35 px, so the click is forwarded; a larger move is
						// treated as a scroll and ignored.
						if (Math.abs(vUpPosX - vDownPosX) < MOVE_THRESHOLD_DP && Math.abs(vUpPosY - vDownPosY) < MOVE_THRESHOLD_DP) {
							((ListView) parent).performItemClick(((ListView) parent).getAdapter().getView(position, null, parent), position, ((ListView) parent).getItemIdAtPosition(position));
							v.performClick();
						}
						break;
					}
					// Returning false leaves every event to the WebView's own handling as well.
					return false;
				}
			});
		}
							
		String vCreatedBy = GenericUtility.getString("Created");
		// Produces text of the form "<Created label>: USER [formatted date-time]".
		vCreatedBy = vCreatedBy + ": " + vR5ADDETAILS.ADD_USER + " [" + GenericUtility.getDtTime_Str(vR5ADDETAILS.ADD_CREATED) + "]";
		vViewHolder.tvCreatedBy.setText(vCreatedBy);
		vViewHolder.tvCreatedBy.setTextColor(Utility.getResources().getColor(R.color.listViewCellHilited));
		
		return vView;
	}
	
	static class ViewHolder {
		TextView tvCommentDesc;
		TextView tvCreatedBy;
		WebView wvCommentDesc;
	}
}
