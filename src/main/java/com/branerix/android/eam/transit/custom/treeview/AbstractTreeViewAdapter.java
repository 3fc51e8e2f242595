/*
 * Turns a TreeStateManager's visible list into ListView rows. Count and items come from
 * getVisibleList. The constructor registers an observer with the manager, so any tree change calls
 * notifyDataSetChanged. getView builds a row once (indicator plus the subclass's view) and later
 * reuses it through updateView, then sets the indent, the indicator drawable and the node tag.
 * Clicks on the indicator or the row go through expandCollapse, which writes the new expanded flag
 * back to the manager.
 */
package com.branerix.android.eam.transit.custom.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branerix.android.eam.transit.R;

/**
 * Adapter for a {@link TreeViewList}: one row per visible node. Each row is a wrapper (id
 * abstracttreeview) indented by the node's level, holding the expand/collapse indicator (id
 * treeview_list_item_image, tagged with the node id) and the subclass's own view.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

	private final Activity mActivity;
	protected final TreeStateManager<T> treeStateManager;
	/** Attached to each row's indicator; subclasses may replace it in updateView. */
	protected View.OnClickListener indicatorClickListener;
	/** One instance each, so callers can compare an indicator's drawable by identity. */
	protected Drawable expandedDrawable;
	protected Drawable collapsedDrawable;
	/** Set by the list; when false, expanded nodes stay expanded. */
	boolean collapsible = true;
	/**
	 * 20 dp in pixels: the size of the indicator and the left padding added per level.
	 */
	private final int mIndent;

	/**
	 * @param numberOfLevels the depth the caller expects; levels are not limited by it
	 */
	public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager, int numberOfLevels) {
		mActivity = activity;
		this.treeStateManager = treeStateManager;
		float vDensity = activity.getResources().getDisplayMetrics().density;
		mIndent = (int) (20 * vDensity);
		// Half the indent, so the triangle sits centred inside the indicator with
		// ScaleType.CENTER.
		expandedDrawable = triangle(true, mIndent / 2);
		collapsedDrawable = triangle(false, mIndent / 2);
		indicatorClickListener = new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// The tag set in getView is the node id.
				expandCollapse((T) v.getTag());
			}
		};
		treeStateManager.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Drawn in a 1x1 box that PathShape scales to the drawable's bounds. Pointing down, it spans
	 * the top edge and the bottom middle; otherwise the left edge and the right middle.
	 */
	private static Drawable triangle(boolean pointingDown, int size) {
		Path vPath = new Path();
		vPath.moveTo(0, 0);
		if (pointingDown) {
			vPath.lineTo(1, 0);
			vPath.lineTo(0.5f, 1);
		} else {
			vPath.lineTo(1, 0.5f);
			vPath.lineTo(0, 1);
		}
		vPath.close();
		ShapeDrawable vDrawable = new ShapeDrawable(new PathShape(vPath, 1, 1));
		vDrawable.getPaint().setColor(pointingDown ? 0xFF1B6FC2 : 0xFF707070);
		vDrawable.setIntrinsicWidth(size);
		vDrawable.setIntrinsicHeight(size);
		return vDrawable;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/** Builds the subclass's part of a new row. */
	public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

	/** Fills a recycled row part for another node. */
	public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

	/** A row click toggles the node; subclasses may load children instead. */
	public void handleItemClick(View view, Object id) {
		// The id comes from getItem, so it is a node from the visible list.
		@SuppressWarnings("unchecked")
		T vId = (T) id;
		expandCollapse(vId);
	}

	public void expandCollapse(T id) {
		TreeNodeInfo<T> vInfo = treeStateManager.getNodeInfo(id);
		// Expanded and collapsible gives false; not expanded gives true. When not collapsible the
		// result is always true, so nodes can open but never close.
		treeStateManager.setExpanded(id, !vInfo.isExpanded() || !collapsible);
	}

	@Override
	public int getCount() {
		return treeStateManager.getVisibleList().size();
	}

	@Override
	public T getItem(int position) {
		return treeStateManager.getVisibleList().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, since nodes need not have a numeric id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TreeNodeInfo<T> vInfo = treeStateManager.getNodeInfo(getItem(position));
		// convertView is either null or a row built below, since this adapter has one view type.
		LinearLayout vRow = (LinearLayout) convertView;
		ImageView vIndicator;
		if (vRow == null) {
			vRow = new LinearLayout(mActivity);
			vRow.setId(R.id.abstracttreeview);
			vRow.setGravity(Gravity.CENTER_VERTICAL);
			vIndicator = new ImageView(mActivity);
			vIndicator.setId(R.id.treeview_list_item_image);
			vIndicator.setScaleType(ImageView.ScaleType.CENTER);
			vRow.addView(vIndicator, new LinearLayout.LayoutParams(mIndent, mIndent));
			// Width 0 with weight 1 gives the subclass's view all the width left after the
			// indicator.
			vRow.addView(getNewChildView(vInfo), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		} else {
			vIndicator = (ImageView) vRow.findViewById(R.id.treeview_list_item_image);
			// Child 1 is the subclass's view, after the indicator at 0. What updateView returns is
			// not used.
			updateView(vRow.getChildAt(1), vInfo);
		}
		// Example: level 2 with a 40 px indent gives 80 px of left padding.
		vRow.setPadding(vInfo.getLevel() * mIndent, 0, 0, 0);
		// A node without children shows the collapsed triangle even when its expanded flag is set.
		vIndicator.setImageDrawable(vInfo.isExpanded() && vInfo.isWithChildren() ? expandedDrawable : collapsedDrawable);
		vIndicator.setTag(vInfo.getId());
		vIndicator.setOnClickListener(indicatorClickListener);
		return vRow;
	}
}
