/*
 * Supplies count, item and id from the shared list, so subclasses only build rows. A row's id is
 * simply its position, so ids shift whenever items are inserted or removed.
 */
package com.quavovik.coachcar.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类：显示传入的 list（保留引用，调用方改动后 notifyDataSetChanged 即可）。
 * 子类只实现 getView。
 */
public abstract class QuavoVikAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;

	public QuavoVikAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list throws here; pass an empty list when there are no rows.
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
