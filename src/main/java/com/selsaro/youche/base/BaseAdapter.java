package com.selsaro.youche.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 列表适配器基类: rows are maps of field name to value. A subclass builds the row in getView and
 * hands it on with super.getView, which returns it.
 */
public abstract class BaseAdapter extends android.widget.BaseAdapter {

	protected Context context;
	protected ArrayList<HashMap<String, Object>> list;

	public BaseAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the row view the subclass has filled in.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	/**
	 * Holds a row's views, kept as the row's tag.
	 */
	public static class ViewHolder {
		public TextView[] tv;
		public ImageView imageView;
		public LinearLayout ll_checkbox;

		public ViewHolder() {
		}
	}
}
