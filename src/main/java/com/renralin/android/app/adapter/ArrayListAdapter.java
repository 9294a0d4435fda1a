/*
 * Base for list adapters. It holds an ArrayList, the owning Activity and a LayoutInflater, and
 * answers count, item and id from the list. Subclasses supply only getView and read mList and
 * inflater directly.
 */
package com.renralin.android.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> mList;
	protected Activity mContext;
	protected LayoutInflater inflater;

	public ArrayListAdapter(Activity context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list object, so later changes to it show after a notify.
	 */
	public void setList(ArrayList<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public ArrayList<T> getList() {
		return mList;
	}

	public void addList(ArrayList<T> list) {
		// addList works even before any setList by starting a new list; a null argument only
		// triggers a refresh.
		if (mList == null) {
			mList = new ArrayList<T>();
		}
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
