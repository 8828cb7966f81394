package com.taldabex.widget.refreshable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 
 * Describe: 下拉刷新/上拉加载控件基类. A vertical LinearLayout holding a header, the refreshable
 * view and a footer. Dragging down while the view is at its top, or up while it is at its end, by
 * more than the threshold and letting go starts a refresh: the header (or footer) shows its
 * refreshing label and the listener's onPullDownToRefresh (or onPullUpToRefresh) is called, until
 * onRefreshComplete. The mode says which of the two pulls are allowed.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** No pulling. */
		DISABLED,
		/** Pull down at the top only. */
		PULL_FROM_START,
		/** Pull up at the end only. */
		PULL_FROM_END,
		/** Both. */
		BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Finger travel in dp past which letting go starts a refresh. */
	private static final int PULL_THRESHOLD_DP = 64;

	private static final int PULL_NONE = 0;
	private static final int PULL_START = 1;
	private static final int PULL_END = 2;

	private Mode mode = Mode.PULL_FROM_START;
	private T refreshableView;
	private FrameLayout refreshableViewWrapper;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	private OnRefreshListener2<T> onRefreshListener;

	private boolean refreshing;
	private int pullDirection = PULL_NONE;
	private float initialY;
	private int touchSlop;
	private int pullThreshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullThreshold = dp(PULL_THRESHOLD_DP);

		headerLayout = new LoadingLayout(context, "下拉刷新");
		addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		refreshableView = createRefreshableView(context, attrs);
		refreshableViewWrapper = new FrameLayout(context);
		refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(refreshableViewWrapper, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		footerLayout = new LoadingLayout(context, "上拉加载更多");
		addView(footerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Builds the view that scrolls inside this layout.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	/**
	 * The frame around the refreshable view, where an empty view goes.
	 */
	protected FrameLayout getRefreshableViewWrapper() {
		return refreshableViewWrapper;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener = listener;
	}

	/**
	 * The header's and footer's labels together.
	 */
	public final ILoadingLayout getLoadingLayoutProxy() {
		return new LoadingLayoutProxy(headerLayout, footerLayout);
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Shows the header in its refreshing state, for a load the caller starts itself; the listener
	 * is not called. onRefreshComplete ends it.
	 */
	public final void setRefreshing() {
		refreshing = true;
		footerLayout.hide();
		headerLayout.showRefreshing();
	}

	/**
	 * Ends a refresh: hides the header and footer and allows the next pull.
	 */
	public final void onRefreshComplete() {
		refreshing = false;
		pullDirection = PULL_NONE;
		headerLayout.hide();
		footerLayout.hide();
	}

	protected boolean isReadyForPullStart() {
		return !refreshableView.canScrollVertically(-1);
	}

	protected boolean isReadyForPullEnd() {
		return !refreshableView.canScrollVertically(1);
	}

	/**
	 * Starts a refresh from the end (as a release after pulling up does), if the mode allows it
	 * and no refresh is running.
	 */
	protected final void refreshFromEnd() {
		if (!refreshing && mode.permitsPullFromEnd()) {
			startRefresh(PULL_END);
		}
	}

	private void startRefresh(int direction) {
		refreshing = true;
		if (direction == PULL_START) {
			footerLayout.hide();
			headerLayout.showRefreshing();
			if (onRefreshListener != null) {
				onRefreshListener.onPullDownToRefresh(this);
			}
		} else {
			headerLayout.hide();
			footerLayout.showRefreshing();
			if (onRefreshListener != null) {
				onRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	/**
	 * Picks the pull direction once the finger has moved past the touch slop from where it went
	 * down; PULL_NONE while no pull is possible.
	 */
	private int pullDirectionFor(float y) {
		float dy = y - initialY;
		if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
			return PULL_START;
		}
		if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
			return PULL_END;
		}
		return PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			pullDirection = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			pullDirection = pullDirectionFor(ev.getY());
			break;
		default:
			break;
		}
		return pullDirection != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child takes the touch (e.g. over an empty view).
			initialY = ev.getY();
			pullDirection = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullDirection == PULL_NONE) {
				pullDirection = pullDirectionFor(ev.getY());
			}
			float distance = Math.abs(ev.getY() - initialY);
			if (pullDirection == PULL_START) {
				headerLayout.showPulling(distance >= pullThreshold);
			} else if (pullDirection == PULL_END) {
				footerLayout.showPulling(distance >= pullThreshold);
			}
			return true;
		case MotionEvent.ACTION_UP:
			int direction = pullDirection;
			pullDirection = PULL_NONE;
			if (direction != PULL_NONE && Math.abs(ev.getY() - initialY) >= pullThreshold) {
				startRefresh(direction);
			} else {
				headerLayout.hide();
				footerLayout.hide();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pullDirection = PULL_NONE;
			headerLayout.hide();
			footerLayout.hide();
			return true;
		default:
			return true;
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * Header or footer: an optional icon, the state label and the last-updated label. Hidden
	 * (GONE) while no pull or refresh is going on.
	 */
	static class LoadingLayout extends LinearLayout implements ILoadingLayout {

		private ImageView iconView;
		private TextView labelView;
		private TextView lastUpdatedView;
		private CharSequence pullLabel;
		private CharSequence releaseLabel = "松开刷新";
		private CharSequence refreshingLabel = "正在加载...";

		LoadingLayout(Context context, CharSequence pullLabel) {
			super(context);
			this.pullLabel = pullLabel;
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					getResources().getDisplayMetrics());
			setPadding(0, padding, 0, padding);

			iconView = new ImageView(context);
			iconView.setVisibility(View.GONE);
			addView(iconView);

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			labelView = new TextView(context);
			labelView.setTextColor(Color.GRAY);
			labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			texts.addView(labelView);
			lastUpdatedView = new TextView(context);
			lastUpdatedView.setTextColor(Color.GRAY);
			lastUpdatedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			lastUpdatedView.setVisibility(View.GONE);
			texts.addView(lastUpdatedView);
			addView(texts);

			setVisibility(View.GONE);
		}

		void showPulling(boolean releaseToRefresh) {
			labelView.setText(releaseToRefresh ? releaseLabel : pullLabel);
			setVisibility(View.VISIBLE);
		}

		void showRefreshing() {
			labelView.setText(refreshingLabel);
			setVisibility(View.VISIBLE);
		}

		void hide() {
			setVisibility(View.GONE);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedView.setText(label);
			lastUpdatedView.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable imageDrawable) {
			iconView.setImageDrawable(imageDrawable);
			iconView.setVisibility(imageDrawable == null ? View.GONE : View.VISIBLE);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			this.pullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			this.refreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			this.releaseLabel = releaseLabel;
		}

		@Override
		public void setTextTypeface(Typeface typeface) {
			labelView.setTypeface(typeface);
			lastUpdatedView.setTypeface(typeface);
		}
	}

	/**
	 * Passes each setting on to every layout it holds.
	 */
	static class LoadingLayoutProxy implements ILoadingLayout {

		private final LoadingLayout[] layouts;

		LoadingLayoutProxy(LoadingLayout... layouts) {
			this.layouts = layouts;
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			for (LoadingLayout layout : layouts) {
				layout.setLastUpdatedLabel(label);
			}
		}

		@Override
		public void setLoadingDrawable(Drawable imageDrawable) {
			for (LoadingLayout layout : layouts) {
				layout.setLoadingDrawable(imageDrawable);
			}
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setPullLabel(pullLabel);
			}
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setRefreshingLabel(refreshingLabel);
			}
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			for (LoadingLayout layout : layouts) {
				layout.setReleaseLabel(releaseLabel);
			}
		}

		@Override
		public void setTextTypeface(Typeface typeface) {
			for (LoadingLayout layout : layouts) {
				layout.setTextTypeface(typeface);
			}
		}
	}
}
