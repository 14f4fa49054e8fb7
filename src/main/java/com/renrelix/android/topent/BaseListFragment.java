/*
 * Binds a FunDapter to list data supplied by the subclass. obtainFunDapter builds the adapter from
 * obtainListData, applyResId and buildDictionary, and updateData later pushes a fresh
 * obtainListData result into it.
 */
package com.renrelix.android.topent;

import com.amigold.fundapter.BindDictionary;
import com.amigold.fundapter.FunDapter;
import com.renrelix.android.fw2.utils.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表FunDapterFragment
 * 
 * @param <T>
 *        数据Bean
 */
public abstract class BaseListFragment<T> extends BaseScrollStateFragment {

	private FunDapter<T> mAdapter;

	protected FunDapter<T> getFunDapter() {
		return mAdapter;
	}

	protected FunDapter<?> obtainFunDapter() {
		// The list must really be an ArrayList; any other List makes this cast throw
		// ClassCastException.
		mAdapter = new FunDapter<T>(getActivity(), (ArrayList<T>) obtainListData(), applyResId(), buildDictionary());
		return mAdapter;
	}

	protected void updateData() {
		// Does nothing until obtainFunDapter has created the adapter.
		if (!Helper.isNull(mAdapter)) {
			mAdapter.updateData((ArrayList<T>) obtainListData());
		}
	}

	protected abstract int applyResId();

	protected abstract BindDictionary<?> buildDictionary();

	protected abstract List<T> obtainListData();

}
