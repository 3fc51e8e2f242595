/*
 * Turns a downward drag that starts at the top of a subclass-built scrollable view into a refresh
 * request. onInterceptTouchEvent watches each gesture and takes it over once the finger has moved
 * down past the touch slop while isReadyForPull is true. onTouchEvent then maps half the further
 * travel to the LoadingHeader's state and padding. Releasing past mThreshold enters the refreshing
 * state, which blocks new pulls until onRefreshComplete hides the header. The header is reached by
 * the subclass through getHeader and by callers through getLoadingLayoutProxy.
 */
package com.branerix.android.eam.transit.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Container around a scrollable view that starts a refresh when the user pulls down while the
 * view is at its top. The header slides in with the pull; released past its full height it shows
 * the refreshing state and calls the OnRefreshListener, and onRefreshComplete hides it again.
 * The subclass creates the view and places the header (getHeader) in it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Built before createRefreshableView runs, so the subclass can place it inside its view.
	 */
	private final LoadingHeader mHeader;
	private final T mRefreshableView;
	/**
	 * Smallest downward travel that starts a pull, so taps and small jitters still reach the child
	 * view.
	 */
	private final int mTouchSlop;
	private OnRefreshListener<T> mListener;
	/**
	 * Y of the down event, then reset to the y where the pull started, so pull distance is counted
	 * from that point.
	 */
	private float mDownY;
	private boolean mPulling;
	/**
	 * True from a released pull until onRefreshComplete. While it is set, every touch goes to the
	 * child.
	 */
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingHeader(context);
		// mHeader must be assigned before this call, because subclasses fetch it through getHeader
		// here.
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Called from the constructor; getHeader is already available. */
	protected abstract T createRefreshableView(Context context);

	/** True when the view shows its first content at the top, so a pull may start. */
	protected abstract boolean isReadyForPull();

	protected View getHeader() {
		return mHeader;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		// Also works when no refresh is running; the header simply stays hidden.
		mRefreshing = false;
		mHeader.show(LoadingHeader.HIDDEN, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			// During a refresh the gesture is never taken, so the child keeps scrolling normally.
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling
				&& ev.getY() - mDownY > mTouchSlop && isReadyForPull()) {
			// Only downward motion past the slop counts, and isReadyForPull is checked last, so it
			// runs only after the slop is passed.
			mPulling = true;
			// Moving the origin here makes the header start from zero instead of jumping by the
			// slop distance.
			mDownY = ev.getY();
		}
		// Returning true makes the parent take the rest of the gesture; the child then gets
		// ACTION_CANCEL and later events come to onTouchEvent.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return false;
		}
		// The header follows half the finger's travel.
		int pull = (int) Math.max(0, (ev.getY() - mDownY) / 2);
		// Example: at density 2 the threshold is 128 px, and a finger travel of 256 px gives pull
		// 128, so ready is true. Upward travel gives 0.
		boolean ready = pull >= mHeader.mThreshold;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				mHeader.show(ready ? LoadingHeader.RELEASE : LoadingHeader.PULL, pull);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPulling = false;
				// A cancelled gesture never refreshes, even past the threshold.
				if (ready && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					mRefreshing = true;
					// A pull equal to mThreshold gives zero top padding, so the header stays fully
					// shown while refreshing.
					mHeader.show(LoadingHeader.REFRESHING, mHeader.mThreshold);
					if (mListener != null) {
						mListener.onRefresh(this);
					}
				} else {
					mHeader.show(LoadingHeader.HIDDEN, 0);
				}
				break;
		}
		return true;
	}

	/**
	 * Spinner with a state label and the last-updated label. Hidden it takes no height; shown, its
	 * top padding is the pull less mThreshold, so it slides in until the pull reaches mThreshold.
	 */
	static class LoadingHeader extends LinearLayout implements ILoadingLayout {

		/**
		 * HIDDEN removes the content; PULL and RELEASE differ only in their label; REFRESHING also
		 * shows the spinner.
		 */
		static final int HIDDEN = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
		final int mThreshold;
		private final LinearLayout mContent;
		private final ProgressBar mProgress;
		private final TextView mLabel;
		private final TextView mLastUpdated;
		private CharSequence mPullLabel = "Pull to refresh";
		private CharSequence mReleaseLabel = "Release to refresh";
		private CharSequence mRefreshingLabel = "Loading...";

		LoadingHeader(Context context) {
			super(context);
			// 64 dp in pixels. This is both the pull needed to release and the header's minimum
			// content height.
			mThreshold = (int) (64 * getResources().getDisplayMetrics().density);
			mContent = new LinearLayout(context);
			mContent.setGravity(Gravity.CENTER);
			// With this minimum height, a top padding of pull - mThreshold hides exactly the part
			// not yet pulled. For example, a threshold of 128 and a pull of 40 give padding -88,
			// so the bottom 40 px are visible.
			mContent.setMinimumHeight(mThreshold);
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			mLabel = new TextView(context);
			mLastUpdated = new TextView(context);
			// Stays hidden until setLastUpdatedLabel gets a non-null label.
			mLastUpdated.setVisibility(GONE);
			texts.addView(mLabel);
			texts.addView(mLastUpdated);
			mContent.addView(mProgress);
			mContent.addView(texts);
			addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// Starts hidden, so the header takes no height until a pull begins.
			show(HIDDEN, 0);
		}

		void show(int state, int pull) {
			mContent.setVisibility(state == HIDDEN ? GONE : VISIBLE);
			mProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
			// HIDDEN and PULL both use mPullLabel, so the label is already right when the content
			// first appears.
			mLabel.setText(state == RELEASE ? mReleaseLabel : state == REFRESHING ? mRefreshingLabel : mPullLabel);
			setPadding(0, state == HIDDEN ? 0 : pull - mThreshold, 0, 0);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdated.setText(label);
			// A null label also hides the line, so it takes no space.
			mLastUpdated.setVisibility(label == null ? GONE : VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mProgress.setIndeterminateDrawable(drawable);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mLabel.setTypeface(tf);
			mLastUpdated.setTypeface(tf);
		}
	}
}
