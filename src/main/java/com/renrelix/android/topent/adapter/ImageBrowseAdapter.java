/*
 * Pages through a list of image attributes in a ViewPager, one zoomable PhotoView per page.
 * instantiateItem builds a fresh view, attaches the caller's tap listener and loads the url
 * through the FinalBitmap it was given, and destroyItem removes that view again. The view itself
 * serves as the page key.
 */
package com.renrelix.android.topent.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.entity.resp.ContentAttributeRespEntity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

/**
 * 图集浏览适配器
 * 每页一张可缩放的图片，点击图片交给调用方的OnPhotoTapListener。
 */
public class ImageBrowseAdapter extends PagerAdapter {
    /** 图集图片列表 */
    private List<ContentAttributeRespEntity> mList;
    /** Context */
    private Context mContext;
    /** FinalBitmap */
    private FinalBitmap mFB;
    /** 图片点击监听 */
    private OnPhotoTapListener mTapListener;

    /**
     * ImageBrowseAdapter构造方法
     *
     * @param context Context
     * @param list 图集图片列表
     * @param fb FinalBitmap
     * @param tapListener 图片点击监听
     */
    public ImageBrowseAdapter(Context context, List<ContentAttributeRespEntity> list, FinalBitmap fb,
            OnPhotoTapListener tapListener) {
        mContext = context;
        mList = list;
        mFB = fb;
        mTapListener = tapListener;
    }

    @Override
    public int getCount() {
        // A null list shows zero pages instead of failing.
        return Helper.isNull(mList) ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the PhotoView itself as the
        // page object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView imvItem = new PhotoView(mContext);
        imvItem.setOnPhotoTapListener(mTapListener);

        ContentAttributeRespEntity entity = mList.get(position);
        // An entry without a value or url still gets a page, just with no image loaded, so page
        // positions stay aligned with the list.
        if (Helper.isNotNull(entity.getValue()) && Helper.isNotEmpty(entity.getValue().getUrl())) {
            mFB.display(imvItem, entity.getValue().getUrl());
        }
        ((ViewPager) container).addView(imvItem);
        return imvItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
