/*
 * Holds a context and a list for subclasses. The count, the item and the id all come from that
 * list, and an item's id is simply its position.
 */
package com.nortanor.carrental.application;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over lists; subclasses only build the rows in getView.
 */
public abstract class BasicAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> lists;

	public BasicAdapter(Context context, List<T> lists) {
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so an adapter built without data shows an empty list.
		return lists == null ? 0 : lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
