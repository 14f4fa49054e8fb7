/*
 * Small working replacement of MultiChoiceAdapter's MultiChoiceBaseAdapter, ActionBarCompat flavour
 * (com.manuelpeinado.multichoiceadapter.extras.actionbarcompat), written from the app's calls; not the
 * original library. A BaseAdapter whose rows can be checked (by item id): a long click on a row toggles
 * it and starts an appcompat-v7 ActionMode through the activity's startSupportActionMode, with this
 * adapter as the callback; the mode ends when nothing is checked any more, and ending it clears the
 * checks. Checked rows are shown activated (View.setActivated); header/footer rows are not checkable.
 */
package com.manuelpeinado.multichoiceadapter.extras.actionbarcompat;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.LinkedHashSet;
import java.util.Set;

/** 可多选（上下文动作模式）的列表适配器 */
public abstract class MultiChoiceBaseAdapter extends BaseAdapter implements ActionMode.Callback {
	private final Set<Long> mCheckedItems = new LinkedHashSet<Long>();
	private AdapterView<? super BaseAdapter> mAdapterView;
	private ActionMode mActionMode;

	/**
	 * @param savedInstanceState 实例保存变量（应用不保存选择状态，此处不读取）
	 */
	public MultiChoiceBaseAdapter(Bundle savedInstanceState) {
	}

	/** 绑定列表：设置本适配器，长按行进入多选 */
	public void setAdapterView(AdapterView<? super BaseAdapter> adapterView) {
		mAdapterView = adapterView;
		// In this stub only a long click toggles a row. In MultiChoiceAdapter, a plain click on a
		// row also toggles it while the action mode is active, but no item click listener is set
		// here.
		adapterView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头、尾行的 id 为 -1，不参与选择
				if (id < 0) {
					return false;
				}
				setItemChecked(id, !mCheckedItems.contains(id));
				return true;
			}
		});
		adapterView.setAdapter(this);
	}

	/** 列表所在的上下文（Activity） */
	public Context getContext() {
		return mAdapterView.getContext();
	}

	/** 已选中的数量 */
	public int getCheckedItemCount() {
		return mCheckedItems.size();
	}

	/** 已选中项的 id */
	public Set<Long> getCheckedItems() {
		return new LinkedHashSet<Long>(mCheckedItems);
	}

	/** 选中或取消选中 id 对应的项，并开始或结束动作模式 */
	private void setItemChecked(long itemId, boolean checked) {
		if (checked) {
			mCheckedItems.add(itemId);
		} else {
			mCheckedItems.remove(itemId);
		}
		if (mCheckedItems.isEmpty()) {
			if (mActionMode != null) {
				mActionMode.finish();
			}
		} else if (mActionMode == null) {
			mActionMode = ((AppCompatActivity) getContext()).startSupportActionMode(this);
		} else {
			mActionMode.invalidate();
		}
		notifyDataSetChanged();
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mActionMode = null;
		mCheckedItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getViewImpl(position, convertView, parent);
		view.setActivated(mCheckedItems.contains(getItemId(position)));
		return view;
	}

	/** 由子类生成行 view */
	protected abstract View getViewImpl(int position, View convertView, ViewGroup parent);
}
