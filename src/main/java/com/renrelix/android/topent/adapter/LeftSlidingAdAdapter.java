/*
 * Shows a looping pager of left-panel ads. Each ad is an image that, when tapped, opens a web
 * page, a view intent for its URL, or an activity web page, depending on the ad's type. The
 * context must be a HomeActivity, whose FinalBitmap loads the images and which launches the
 * screens. Each ad entity is stored as its view's tag, so the one shared click handler can tell
 * which ad was tapped.
 */
package com.renrelix.android.topent.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.activity.HomeActivity;
import com.renrelix.android.topent.entity.resp.ActivityRespEntity;
import com.renrelix.android.topent.fragment.ActivityWebFragment;
import com.renrelix.android.topent.fragment.WebNavigationFragment;
import com.renrelix.android.topent.helper.ProjectHelper;

import java.util.List;

/**
 * 左栏滑动广告适配器
 * 
 */
public class LeftSlidingAdAdapter extends PagerAdapter implements View.OnClickListener {
    /** HomeActivity实例. */
    private HomeActivity mHomeActivity;
    /** Advertisement集合. */
    private List<ActivityRespEntity> mActivities;

    /**
     * 左栏滑动Adapter.
     * 
     * @param context Context实例
     * @param activities Advertisement集合
     */
    public LeftSlidingAdAdapter(Context context, List<ActivityRespEntity> activities) {
        // Get HomeActivity
        mHomeActivity = (HomeActivity) context;
        // The list is held by reference; its size decides how positions wrap in instantiateItem.
        mActivities = activities;
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages make the pager run for practical purposes without end; when the
        // list has no entries, the count is 0 and no pages are built.
        return Helper.isNotEmpty(mActivities) ? Integer.MAX_VALUE : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 构造 左栏广告滚动View.
     * 
     * @param view View实例视图
     * @param position View在ViewPager背后的数据源位置
     * @return 结果
     */
    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Positions wrap by modulo: with 4 ads, position 10 shows the ad at index 2.
        ActivityRespEntity activity = mActivities.get(position % mActivities.size());
        ImageView adItemView = new ImageView(mHomeActivity);
        adItemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        adItemView.setOnClickListener(this);
        // The tag carries the ad to onClick, because this adapter is the one listener for every
        // page.
        adItemView.setTag(activity);
        mHomeActivity.getFinalBitmap().display(adItemView, activity.getImage());
        // Show DataView
        ((ViewPager) view).addView(adItemView);
        return adItemView;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        ((ViewPager) view).removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks are blocked first; the ad is then read back from the tag set in
        // instantiateItem.
        ProjectHelper.disableViewDoubleClick(v);
        ActivityRespEntity activity = (ActivityRespEntity) v.getTag();
        String url = activity.getUrl();
        // The URL is put into the bundle under KEY_WEB_DETAIL_URL for the fragment-based cases.
        // Type 1 uses the URL directly as intent data.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_WEB_DETAIL_URL", url);
        // Type 0 opens WebNavigationFragment, 1 fires ACTION_VIEW on the URL, and 2 and 3 open
        // ActivityWebFragment. Any other type does nothing.
        switch (activity.getType()) {
            case 0:
                // WebView
                ProjectHelper.switchToDetailActivity(mHomeActivity, WebNavigationFragment.class.getName(), bundle);
                break;
            case 1:
                // Download
                Intent downIntent = new Intent(Intent.ACTION_VIEW);
                downIntent.setData(Uri.parse(url));
                ProjectHelper.switchTo(mHomeActivity, downIntent);
                break;
            case 2:
            case 3:
                // WebActivity
                ProjectHelper.switchToDetailActivity(mHomeActivity, ActivityWebFragment.class.getName(), bundle);
                break;
            default:
                break;
        }
    }

}
