/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase, written for this app: a vertical
 * LinearLayout holding a header TextView, the refreshable view (weight 1) and a footer TextView.
 * A vertical drag of more than 60 px is taken over from the child: released after pulling down
 * while the child is at its top (and the mode allows pulling from the start) it shows the header
 * and calls OnRefreshListener.onRefresh; released after pulling up while the child is at its
 * bottom (mode allows pulling from the end) it shows the footer and calls onRefresh.
 * isHeaderShown/isFooterShown tell which one is refreshing; onRefreshComplete hides both.
 * No animation or pull indicator while dragging.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_THRESHOLD_PX = 60;

	protected final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private CharSequence lastUpdatedLabel;
	private float startX;
	private float startY;
	private boolean dragging;

	protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		setOrientation(VERTICAL);
		this.refreshableView = refreshableView;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = newIndicator(context);
		footer = newIndicator(context);
		addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView newIndicator(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setVisibility(View.GONE);
		return view;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public boolean isHeaderShown() {
		return header.getVisibility() == View.VISIBLE;
	}

	public boolean isFooterShown() {
		return footer.getVisibility() == View.VISIBLE;
	}

	public void onRefreshComplete() {
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				lastUpdatedLabel = label;
				updateTexts();
			}
		};
	}

	/** True when the refreshable view shows its very top, so a pull down may start a refresh. */
	protected boolean isReadyForPullStart() {
		return !refreshableView.canScrollVertically(-1);
	}

	/** True when the refreshable view shows its very bottom, so a pull up may start a refresh. */
	protected boolean isReadyForPullEnd() {
		return !refreshableView.canScrollVertically(1);
	}

	private void updateTexts() {
		String suffix = lastUpdatedLabel == null || lastUpdatedLabel.length() == 0 ? "" : "\n最后更新：" + lastUpdatedLabel;
		header.setText("正在刷新..." + suffix);
		footer.setText("正在加载..." + suffix);
	}

	private boolean isRefreshing() {
		return isHeaderShown() || isFooterShown();
	}

	private boolean allowsStart() {
		return mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
	}

	private boolean allowsEnd() {
		return mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
	}

	/** Whether the move so far is a vertical pull this view should take over. */
	private boolean isPull(MotionEvent ev) {
		float dx = ev.getX() - startX;
		float dy = ev.getY() - startY;
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return false;
		}
		if (dy > 0) {
			return allowsStart() && isReadyForPullStart();
		}
		return allowsEnd() && isReadyForPullEnd();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
			default:
				track(ev);
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || isRefreshing()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_UP:
				if (dragging || isPull(ev)) {
					dragging = false;
					float dy = ev.getY() - startY;
					if (dy > PULL_THRESHOLD_PX && allowsStart() && isReadyForPullStart()) {
						startRefresh(header);
					} else if (dy < -PULL_THRESHOLD_PX && allowsEnd() && isReadyForPullEnd()) {
						startRefresh(footer);
					}
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				return true;
			default:
				track(ev);
				return true;
		}
	}

	/** Follows a gesture's DOWN (where it starts) and MOVEs (whether it has become a pull). */
	private void track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startX = ev.getX();
			startY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && isPull(ev)) {
			dragging = true;
		}
	}

	private void startRefresh(TextView indicator) {
		updateTexts();
		indicator.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onRefresh(this);
		}
	}
}
