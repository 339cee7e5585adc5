/* Stand-in for Android-PullToRefresh's PullToRefreshListView, written for this app: a PullToRefreshBase around a ListView, usable from layout XML; at-top/at-bottom checks look at the list's children. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Wraps a plain ListView in PullToRefreshBase's simpler pull handling; the library's class has
 * animated loading layouts that this one lacks.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs, new ListView(context));
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = refreshableView;
		if (list.getChildCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = refreshableView;
		int children = list.getChildCount();
		if (children == 0) {
			return true;
		}
		View last = list.getChildAt(children - 1);
		return list.getLastVisiblePosition() == list.getCount() - 1 && last.getBottom() <= list.getHeight();
	}
}
