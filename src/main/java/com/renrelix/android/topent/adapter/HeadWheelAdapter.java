/*
 * Pages through an article's thumbnail images as a repeating carousel. Thumbnails come from the
 * entity's comma-separated string. The reported count is the real count times 1000, and each page
 * index maps back to an image with modulo. Every page is a new ImageView that opens the same
 * article's detail screen when tapped.
 */
package com.renrelix.android.topent.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.helper.ProjectHelper;

import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * HeadWheelAdapter
 * 
 *
 */
public class HeadWheelAdapter extends PagerAdapter {
    /** 无限循环轮播的轮播图集合. */
    private List<String> mList = Arrays.asList();
    /** Context实例. */
    private Context mContext;
    /** FinalBitmap实例. */
    private FinalBitmap mFB;
    /** ArticleItemRespEntity */
    private ArticleItemRespEntity mEntity;
    /**
     * HeadWheelAdapter.
     * 
     * @param context Context实例
     * @param entity ArticleItemRespEntity
     * @param fb FinalBitmap实例
     */
    public HeadWheelAdapter(Context context, ArticleItemRespEntity entity, FinalBitmap fb) {
        // mList stays empty until obtainThumbList runs below; the entity is kept for the click
        // handler.
        mContext = context;
        mFB = fb;
        mEntity = entity;
        // mList is assigned only when the entity has thumbnails; otherwise it stays empty.
        obtainThumbList(entity);
    }

    @Override
    public int getCount() {
        // Three thumbnails give 3000 pages. With no thumbnails the count is 0, so instantiateItem
        // is never called and the modulo in obtainHeadWheelItems never divides by zero.
        return mList.size() * 1000;
    }

    /**
     * 构造 头部View.
     * 
     * @param container ViewGroup实例
     * @param position View在ViewPager背后的数据源位置
     * @return 结果
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is both added to the pager and returned as the page key, which matches the
        // identity check in isViewFromObject.
        ImageView imvItem = obtainHeadWheelItems(position);
        ((ViewPager) container).addView(imvItem);
        return imvItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is its own key, so identity is enough.
        return view == object;
    }

    /**
     * Obtain thumb image list, from ArticleItemRespEntity
     *
     * @param entity ArticleItemRespEntity
     */
    private void obtainThumbList(ArticleItemRespEntity entity) {
        String thumb = entity.getThumbnails();
        // An empty string leaves the list empty. "a.jpg,b.jpg" gives two entries in a fixed-size
        // list.
        if (!Helper.isEmpty(thumb)) {
            mList = Arrays.asList(thumb.split(","));
        }
    }

    /**
     * 构造头部滚动显示的缩略图View，点击进入文章详情.
     * 
     * @param position View在ViewPager背后的数据源位置
     * @return 结果
     */
    private ImageView obtainHeadWheelItems(final int position) {
        ImageView imvItem = new ImageView(mContext);
        imvItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imvItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeated clicks are blocked before the detail screen opens.
                ProjectHelper.disableViewDoubleClick(v);
                ProjectHelper.switchToTopEntDetail(mContext, mEntity);
            }
        });
        // Page 1234 with 3 thumbnails shows 1234 % 3 = 1, the second image.
        mFB.display(imvItem, mList.get(position % mList.size()));
        return imvItem;
    }
    
    /**
     * getRealCount
     *
     * @return 实际数目
     */
    public int getRealCount() {
        // Gives the number of distinct images, unlike getCount, which returns 1000 times this.
        return mList.size();
    }

}
