/*
 * Small working replacement of FunDapter's BindDictionary (com.amigold.fundapter), written from the
 * app's calls; not the original library. Maps view ids of a row layout to how each view is filled from a
 * data item; FunDapter applies it in getView.
 */
package com.amigold.fundapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amigold.fundapter.extractors.StringExtractor;
import com.amigold.fundapter.interfaces.DynamicImageLoader;
import com.amigold.fundapter.interfaces.ItemClickListener;
import com.amigold.fundapter.interfaces.StaticImageLoader;

import java.util.ArrayList;
import java.util.List;

/** 字段绑定表 */
public class BindDictionary<T> {
	private final List<BaseField<T>> mFields = new ArrayList<BaseField<T>>();

	/** 文本字段：extractor 的返回值设为 TextView 的文字 */
	public BaseField<T> addStringField(int viewId, StringExtractor<T> extractor) {
		BaseField<T> field = new BaseField<T>(viewId);
		field.mStringExtractor = extractor;
		return add(field);
	}

	/** 动态图片字段：extractor 取得 url，交给 loader 加载 */
	public BaseField<T> addDynamicImageField(int viewId, StringExtractor<T> urlExtractor, DynamicImageLoader loader) {
		BaseField<T> field = new BaseField<T>(viewId);
		field.mStringExtractor = urlExtractor;
		field.mDynamicLoader = loader;
		return add(field);
	}

	/** 静态图片字段：由 loader 按数据项设置 ImageView */
	public BaseField<T> addStaticImageField(int viewId, StaticImageLoader<T> loader) {
		BaseField<T> field = new BaseField<T>(viewId);
		field.mStaticLoader = loader;
		return add(field);
	}

	/** 普通字段：只用于绑定点击 */
	public BaseField<T> addBaseField(int viewId) {
		return add(new BaseField<T>(viewId));
	}

	List<BaseField<T>> getFields() {
		return mFields;
	}

	private BaseField<T> add(BaseField<T> field) {
		mFields.add(field);
		return field;
	}

	/** 一个字段：view id 与填充、点击方式 */
	public static class BaseField<T> {
		final int mViewId;
		StringExtractor<T> mStringExtractor;
		DynamicImageLoader mDynamicLoader;
		StaticImageLoader<T> mStaticLoader;
		ItemClickListener<T> mClickListener;

		BaseField(int viewId) {
			mViewId = viewId;
		}

		/** 设置字段 view 的点击回调 */
		public BaseField<T> onClick(ItemClickListener<T> listener) {
			mClickListener = listener;
			return this;
		}

		/** 把数据项填到字段 view 上 */
		void bind(final T item, final int position, View view) {
			if (mDynamicLoader != null) {
				String url = mStringExtractor.getStringValue(item, view, position);
				mDynamicLoader.loadImage(url, (ImageView) view);
			} else if (mStringExtractor != null) {
				String text = mStringExtractor.getStringValue(item, view, position);
				((TextView) view).setText(text);
			} else if (mStaticLoader != null) {
				mStaticLoader.loadImage(item, (ImageView) view, position);
			}
			if (mClickListener != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mClickListener.onClick(item, position, v);
					}
				});
			}
		}
	}
}
