package com.alvanor.ui;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps a list row's views by id, so they are looked up once.
 */
public class ViewHolder {

	private SparseArray<View> views = new SparseArray<View>();

	public void addView(View view) {
		views.put(view.getId(), view);
	}

	public View getView(int id) {
		return views.get(id);
	}
}
