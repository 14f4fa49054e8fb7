/*
 * Small working replacement of FunDapter's FunDapter (com.amigold.fundapter), written from the app's
 * calls; not the original library. A BaseAdapter over a list: each row is inflated from one layout and
 * filled through a BindDictionary.
 */
package com.amigold.fundapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** 由字段绑定表驱动的列表适配器 */
public class FunDapter<T> extends BaseAdapter {
	private final Context mContext;
	private final int mLayoutResId;
	private final BindDictionary<T> mDictionary;
	private List<T> mList;

	/**
	 * @param context 上下文
	 * @param list 数据
	 * @param layoutResId 列表项布局
	 * @param dictionary 字段绑定表（数据类型须与 list 一致）
	 */
	@SuppressWarnings("unchecked")
	public FunDapter(Context context, List<T> list, int layoutResId, BindDictionary<?> dictionary) {
		mContext = context;
		mList = list;
		mLayoutResId = layoutResId;
		mDictionary = (BindDictionary<T>) dictionary;
	}

	/** 更换数据并刷新 */
	public void updateData(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		SparseArray<View> holder;
		if (row == null) {
			row = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
			holder = new SparseArray<View>();
			for (BindDictionary.BaseField<T> field : mDictionary.getFields()) {
				holder.put(field.mViewId, row.findViewById(field.mViewId));
			}
			row.setTag(holder);
		} else {
			holder = (SparseArray<View>) row.getTag();
		}
		T item = mList.get(position);
		for (BindDictionary.BaseField<T> field : mDictionary.getFields()) {
			View view = holder.get(field.mViewId);
			if (view != null) {
				field.bind(item, position, view);
			}
		}
		return row;
	}
}
