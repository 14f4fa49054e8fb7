/*
 * Builds the left sliding menu: a list of channels under a header that holds a greeting and a
 * paged promotion banner. The channel list is filled first from a bundled asset file and then
 * replaced by the server reply to request code 129. Promotions are drawn from cached content when
 * the view is created and again from the reply to code 1013. mUDate and mCacheContent are saved in
 * onDestroy and read back in onCreate and onViewCreated. Each time the menu opens, the channel
 * request and the greeting are refreshed, and clicking a channel switches the main content and
 * closes the menu.
 */
package com.renrelix.android.topent.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.BaseFragment;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.adapter.LeftSlidingAdAdapter;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.req.ChannelListReqEntity;
import com.renrelix.android.topent.entity.resp.ActivityRespEntity;
import com.renrelix.android.topent.entity.resp.ChannelListRespEntity;
import com.renrelix.android.topent.entity.resp.ChannelRespEntity;
import com.renrelix.android.topent.helper.CacheHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.helper.RemoteConfigHelper;
import com.renrelix.android.topent.widget.PullListView;
import com.renrelix.android.topent.widget.WheelViewPager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * Description:  左侧滑菜单页面
 */
public class LeftSlidingFragment extends BaseFragment implements SlidingMenu.OnOpenListener {

    private PullListView mLsvLeftSliding;
    private TextView mTxvLeftSlidingSayTitle;
    private TextView mTxvLeftSlidingSayContent;
    private WheelViewPager mVipLeftSlidingAd;
    private RelativeLayout mRelLeftSlidingAd;
    private LinearLayout mLinLeftSlidingAdIndicator;

    /**
     * The whole list is swapped out by channel replies and the asset defaults; the adapter reads
     * this field on every call, so a swap only needs notifyDataSetChanged.
     */
    private List<ChannelRespEntity> mList = new ArrayList<ChannelRespEntity>();
    private LeftSlidingAdapter mAdapter;

    /**
     * Compared with each entity's channel name to pick the highlighted row; it is changed only by
     * a row click.
     */
    private String mSelectedChannel = "appent_top";
    /**
     * Update time of the last channel reply; it is sent with each channel request and must equal
     * an entity's udate for that row's count badge to appear.
     */
    private String mUDate;
    /**
     * Raw promotion reply JSON, held so that onDestroy can write it to the FinalDb cache for the
     * next view creation.
     */
    private String mCacheContent;

    private static final String CACHE_AD_ACTIVITY = "CACHE_AD_ACTIVITY";
    private static final String DEFAULT_CHANNEL = "channels.json";

    /**
     * Exposes mList as list rows; the header view added in initUI is not part of these positions.
     */
    private class LeftSlidingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LeftSlidingViewHolder holder;
            // Inflates and caches the two text views only for fresh rows; recycled rows reuse the
            // holder stored in the tag.
            if (Helper.isNull(convertView)) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_sliding_menu, null);
                holder = new LeftSlidingViewHolder();
                holder.mTxvChannelName = (TextView) convertView.findViewById(R.id.txv_sliding_channel_name);
                holder.mTxvChannelUpdateNum = (TextView) convertView.findViewById(R.id.txv_sliding_channel_updatenum);
                convertView.setTag(holder);
            } else {
                holder = (LeftSlidingViewHolder) convertView.getTag();
            }
            ChannelRespEntity entity = (ChannelRespEntity) getItem(position);
            holder.mTxvChannelName.setText(entity.getName());
            int num = entity.getNum();
            String udate = entity.getUdate();
            holder.mTxvChannelUpdateNum.setText(String.valueOf(entity.getNum()));
            // The badge shows only when the count is nonzero and the entity's udate matches
            // mUDate; for example num 3 with a matching udate shows "3", and num 0 or a different
            // udate hides it.
            if (num != 0 && Helper.isNotEmpty(udate) && udate.equals(mUDate)) {
                holder.mTxvChannelUpdateNum.setVisibility(View.VISIBLE);
            } else {
                holder.mTxvChannelUpdateNum.setVisibility(View.GONE);
            }
            // Recycled rows always get one of the two colors, so no highlight from an earlier row
            // is carried over.
            boolean isSelected = mSelectedChannel.equals(entity.getChannelName());
            if (isSelected) {
                convertView.setBackgroundColor(getResources().getColor(R.color.bg_sliding_menu_press));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.bg_sliding_menu_normal));
            }
            return convertView;
        }

        class LeftSlidingViewHolder {
            TextView mTxvChannelName;
            TextView mTxvChannelUpdateNum;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //读取缓存的栏目更新时间，用于判断是否显示栏目更新数
        mUDate = PreferencesHelper.getInstance().getString("KEY_UDATE_LEFT_SLIDING", "");
    }

    /**
     * Persists state for the next onCreate and onViewCreated; the cache is written only when some
     * promotion content was received or loaded.
     */
    @Override
    public void onDestroy() {
        //将栏目更新时间缓存起来
        PreferencesHelper.getInstance().putString("KEY_UDATE_LEFT_SLIDING", mUDate);
        //将活动推广记录缓存起来
        if(Helper.isNotEmpty(mCacheContent)){
            CacheHelper.cacheChannelCommonList(FinalDb.create(getActivity()), CACHE_AD_ACTIVITY, mCacheContent);
        }
        super.onDestroy();
    }

    @Override
    protected boolean isShowGlobalLoading() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_pull_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run first, because it creates mAdapter and the header views that
        // obtainDefaultChannel and obtainAdView use.
        ProjectHelper.setViewBackgroundDrawable(view, RemoteConfigHelper.getBackgroundImageDrawable());
        initUI(view);
        obtainDefaultChannel();//获取默认的本地栏目配置信息
        requestChannel(); //从服务端请求栏目配置信息
        requestAd();
        // Shows any cached promotions at once, without waiting for the reply to requestAd.
        mCacheContent = CacheHelper.obtainChannelCommonList(FinalDb.create(getActivity()), CACHE_AD_ACTIVITY);
        if(Helper.isNotEmpty(mCacheContent)){
            obtainAdView(ProjectData.getResponseAllActivities(mCacheContent));
        }
    }

    @Override
    public void onOpen() {
        ProjectHelper.setViewBackgroundDrawable(getView(), RemoteConfigHelper.getBackgroundImageDrawable());
        requestChannel();
        obtainRegardWord();
    }

    @Override
    public boolean onResponseSuccess(int gact, String response, Object... inputParams) {
        // The base class gets the reply first; only when it does not consume it is the code
        // dispatched here, and unknown codes return false.
        boolean suc = super.onResponseSuccess(gact, response, inputParams);
        if (!suc) {
            if (129 == gact) {
                ChannelListRespEntity entity = ProjectData.getResponseChannelList(response);
                // A reply that parses to null leaves the current list, for example the asset
                // defaults, unchanged.
                if (!Helper.isNull(entity)) {
                    mList = entity.getChannels();
                    mAdapter.notifyDataSetChanged();
                    mUDate = entity.getUdate();
                }
            } else if(1013 == gact){
                // The reply is kept for caching even when it yields no activities, in which case
                // obtainAdView leaves the banner as it was.
                obtainAdView(ProjectData.getResponseAllActivities(response));
                mCacheContent =response;
            }else {
                return false;
            }
            return true;
        }
        return suc;
    }

    // 初始化UI
    private void initUI(View view) {
        // Converts 15 dp to pixels, e.g. density 2.0 gives 30 px.
        final int padding = (int) (15.0F * getResources().getDisplayMetrics().density);
        mLsvLeftSliding = (PullListView) view.findViewById(R.id.lsv_common_pull);
        FrameLayout frlContainer = (FrameLayout) view.findViewById(R.id.frl_container);
        frlContainer.setPadding(padding, padding, padding, padding);
        mLsvLeftSliding.setSelector(android.R.color.transparent);
        mLsvLeftSliding.setDivider(getResources().getDrawable(R.drawable.bg_horizontal_white_line));
        mLsvLeftSliding.setDividerHeight((int) (1.0F * getResources().getDisplayMetrics().density));
        mLsvLeftSliding.setFadingEdgeLength(0);
        mLsvLeftSliding.setHeaderDividersEnabled(false); // 隐藏分割线
        mLsvLeftSliding.setFooterDividersEnabled(false);
        // The header shifts every item position by one, and the click listener subtracts it.
        mLsvLeftSliding.addHeaderView(obtainHeadView());
        mAdapter = new LeftSlidingAdapter();
        mLsvLeftSliding.setAdapter(mAdapter);
        mLsvLeftSliding.setOnItemClickListener(mItemClickListener);
        // All pull and refresh gestures are turned off, so the list behaves as a plain list.
        mLsvLeftSliding.setIsEnableFooterPull(false);
        mLsvLeftSliding.setIsEnableHeaderPull(false);
        mLsvLeftSliding.setIsEnableRefresh(false);
        // Registers this fragment so that onOpen runs whenever the menu opens.
        getMainActivity().getSlidingMenu().setOnOpenListener(this);
    }

    // 栏目Item点击
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ProjectHelper.disableViewDoubleClick(view);
            ChannelRespEntity entity = null;
            // Positions include header views, so a click on the header gives index -1; the caught
            // exception leaves entity null and the click does nothing.
            try {
                entity = mList.get(position - mLsvLeftSliding.getHeaderViewsCount());
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            if (!Helper.isNull(entity)) {
                mSelectedChannel = entity.getChannelName();
                // Zeroing the count hides the clicked channel's badge on the next redraw.
                entity.setNum(0);
                mAdapter.notifyDataSetChanged();
                ProjectHelper.sendUMengEvent(getActivity(), "003", entity.getName());
                getMainActivity().replaceFragmentByChannel(entity);
                getMainActivity().toggle();
            }
        }
    };

    // 请求分类栏目
    private void requestChannel() {
        // Before any reply arrives, mUDate is the stored preference value or "".
        post(129, ProjectData.getRequestChannelList(new ChannelListReqEntity(mUDate)));
    }

    //请求活动推广
    private void requestAd(){
        post(1013, ProjectData.getActivityApiUrl(1013), "");
    }

    private View obtainHeadView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.head_left_sliding, null);
        mTxvLeftSlidingSayTitle = (TextView) view.findViewById(R.id.txv_left_sliding_say_title);
        mTxvLeftSlidingSayContent = (TextView) view.findViewById(R.id.txv_left_sliding_say_content);
        mVipLeftSlidingAd = (WheelViewPager) view.findViewById(R.id.vip_left_sliding_ad);
        mRelLeftSlidingAd = (RelativeLayout) view.findViewById(R.id.rel_left_sliding_ad);
        mLinLeftSlidingAdIndicator = (LinearLayout) view.findViewById(R.id.lin_vip_indicator);
        // Once the ad area is shown, it is sized to the list width with half that height; for
        // example, a 600 px list gives 600x300. The listener stays registered while the area is
        // hidden and is removed after the first resize.
        mRelLeftSlidingAd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mRelLeftSlidingAd.isShown()) {
                    int width = mLsvLeftSliding.getWidth();
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width / 2);
                    mRelLeftSlidingAd.setLayoutParams(lp);
                    mRelLeftSlidingAd.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // The greeting can be set here because the two text fields it needs were just assigned.
        obtainRegardWord();
        return view;
    }

    /**
     * 读取栏目配置文件
     *
     * @param fileName 配置文件名称
     * @return String
     */
    public String readFile(String fileName) {
        // Joins the asset's lines with no separators between them; on an IOException it returns
        // whatever was read so far, which may be empty.
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(this.getResources().getAssets().open(fileName)));
            String tmp;
            while ((tmp = reader.readLine()) != null) {
                builder.append(tmp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    //获取非网络下的栏目配置信息
    private void obtainDefaultChannel() {
        // If the asset content does not parse, the list stays as it was.
        String content = readFile(DEFAULT_CHANNEL);
        ChannelListRespEntity entity = ProjectData.getResponseChannelList(content);
        if (!Helper.isNull(entity)) {
            mList = entity.getChannels();
            mAdapter.notifyDataSetChanged();
        }
    }

    // 获取问候语，按第一个逗号拆分为标题和内容
    private void obtainRegardWord() {
        // Both fields are null until obtainHeadView runs, so earlier calls do nothing.
        if (Helper.isNotNull(mTxvLeftSlidingSayTitle) && Helper.isNotNull(mTxvLeftSlidingSayContent)) {
            String regardWord = RemoteConfigHelper.getRegardWord();
            // Splits at the first comma, and the title keeps the comma: "Hi,welcome" gives title
            // "Hi," and content "welcome"; with no comma, indexOf is -1, so the title is "" and
            // the content is the whole string.
            mTxvLeftSlidingSayTitle.setText(regardWord.substring(0, regardWord.indexOf(",") + 1));
            mTxvLeftSlidingSayContent.setText(regardWord.substring(regardWord.indexOf(",") + 1));
        }
    }

    //设置活动推广
    private void obtainAdView(final List<ActivityRespEntity> activities){
        // Needs the header to be built and at least one activity; otherwise the banner is not
        // touched.
        if(Helper.isNotNull(mVipLeftSlidingAd) && Helper.isNotEmpty(activities)){
            mVipLeftSlidingAd.setAdapter(new LeftSlidingAdAdapter(getActivity(), activities));
            mRelLeftSlidingAd.setVisibility(View.VISIBLE);
            // Clears old dots so that repeated calls, from the cache and then from the server, do
            // not stack indicators.
            mLinLeftSlidingAdIndicator.removeAllViews();
            // A single activity gets no dots and no page listener.
            if (activities.size() > 1) {
                mVipLeftSlidingAd.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        for (int i = 0; i < mLinLeftSlidingAdIndicator.getChildCount(); i++) {
                            // The modulo maps any page position to a dot; with 3 activities,
                            // position 7 highlights dot 1.
                            if (position % activities.size() == i) {
                                ((ImageView) mLinLeftSlidingAdIndicator.getChildAt(i)).setImageResource(R.drawable.ic_wheel_ad_indicator_press);
                            } else {
                                ((ImageView) mLinLeftSlidingAdIndicator.getChildAt(i)).setImageResource(R.drawable.ic_wheel_ad_indicator_normal);
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // One dot is created per activity, with 4 dp padding; the first starts highlighted
                // and the rest start normal.
                final int padding = (int) (4.0F * getResources().getDisplayMetrics().density);
                ImageView view = new ImageView(getActivity());
                view.setImageResource(R.drawable.ic_wheel_ad_indicator_press);
                view.setPadding(0, padding, padding, padding);
                mLinLeftSlidingAdIndicator.addView(view);
                for (int i = 1; i < activities.size(); i++) {
                    final ImageView viewItem = new ImageView(getActivity());
                    viewItem.setImageResource(R.drawable.ic_wheel_ad_indicator_normal);
                    viewItem.setPadding(0, padding, padding, padding);
                    mLinLeftSlidingAdIndicator.addView(viewItem);
                }
            }
        }
    }
}
