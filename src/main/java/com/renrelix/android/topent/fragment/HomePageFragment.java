/*
 * Shows an entertainment home screen: a header with a headline wheel, hot words and a rotating
 * weather line, above an article list that refreshes from the top and loads more pages from the
 * bottom. onViewCreated builds the views and posts request 1001; a top pull posts 1001 again and a
 * bottom pull posts 1002 for the next page of ids. onResponseSuccess handles both: a 1001 reply
 * refills the header and resets the list, id list, page number and update point, while a 1002
 * reply appends. If a request fails while the list is still empty, the cached 1001 body is
 * replayed; that body and mUDate are stored in onDestroy. Once weather data exists, a Timer
 * advances the wheel and weather line every five seconds, and it is stopped on pause or hide.
 */
package com.renrelix.android.topent.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.BaseScrollStateFragment;
import com.renrelix.android.topent.BaseSlidingFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.activity.HomeActivity;
import com.renrelix.android.topent.adapter.HeadWheelAdapter;
import com.renrelix.android.topent.adapter.TopEntListAdapter;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.req.CommonListReqEntity;
import com.renrelix.android.topent.entity.req.CommonMoreListReqEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.CommonListRespEntity;
import com.renrelix.android.topent.entity.resp.HotWordRespEntity;
import com.renrelix.android.topent.entity.resp.IdRespEntity;
import com.renrelix.android.topent.entity.resp.WeatherRespEntity;
import com.renrelix.android.topent.helper.AppMsgHelper;
import com.renrelix.android.topent.helper.CacheHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.widget.FlowLayout;
import com.renrelix.android.topent.widget.OffsetListView;
import com.renrelix.android.topent.widget.RefreshListView;
import com.renrelix.android.topent.widget.WheelLineIndicator;
import com.renrelix.android.topent.widget.WheelViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;

/**
 * 娱乐首页
 * 
 * 描述：该类是娱乐首页
 * 
 */
public class HomePageFragment extends BaseScrollStateFragment {

	/** list view */
	private OffsetListView mLsvHomePage;

	/** 首页列表适配器 */
	private TopEntListAdapter mAdapter;

	/** 更新消息显示 */
	private TextView mTxvMsg;

	/** wheel view pager */
	private WheelViewPager mVipWheel;

	/** wheel image title */
	private TextView mTxvWheelTitle;

	/** wheel image category */
	private TextView mTxvWheelCategory;

	/** wheel image description */
	private TextView mTxvWheelDigest;

	/** wheel image publish time */
	private TextView mTxvWheelPublishTime;

	/** wheel image smile */
	private TextView mTxvWheelSmile;

	/** today word */
	private TextView mTxvTodayWord;

	/** weather */
	private TextView mTxvWeather;

	/** hot word flow view */
	private FlowLayout mFlyHotWord;

	/** wheel line indicator */
	private WheelLineIndicator mLidWheel;

	/** 天气 */
	private List<WeatherRespEntity> mWeatherList;

	/** list data */
	private List<ArticleItemRespEntity> mListData = new ArrayList<ArticleItemRespEntity>();

	/** list id */
	private List<IdRespEntity> mListId = new ArrayList<IdRespEntity>();

	/** page num and size */
	private int mPageNum = 1, mPageSize;

	/** 时间更新点 */
	private String mUDate;

	/** timer */
	private Timer mTimer;

	/** cache content */
	private String mCacheContent;

	/**
	 * onResponseSuccess relies on the global view being shown to tell the first load apart from
	 * later refreshes.
	 */
	@Override
	protected boolean isShowGlobalLoading() {
		return true;
	}

	@Override
	public void onHiddenChanged(boolean isHidden) {
		super.onHiddenChanged(isHidden);
		// Hides any pending refresh message. Timer start and stop are tied to visibility, and
		// sendWheelMessage starts a timer only when none is running, so repeated show events never
		// stack timers.
		AppMsgHelper.hideAppMsg(mTxvMsg);
		if (isHidden) {// 隐藏
			stopWheelMessage();
		} else {// 显示
			sendWheelMessage();
		}
	}

	@Override
	public void targetViewScrollDown() {
		// The cast assumes the fragment sits in a HomeActivity; the isShowing check skips
		// redundant hide calls while scrolling continues.
		ActionBar mActionBar = ((HomeActivity) getActivity()).getSupportActionBar();
		if(mActionBar.isShowing())
		{
			mActionBar.hide();
		}
	}

	@Override
	public void targetViewScrollUp() {
		// Mirror of targetViewScrollDown: the bar is shown only if a downward scroll hid it.
		ActionBar mActionBar = ((HomeActivity) getActivity()).getSupportActionBar();
		if(!mActionBar.isShowing())
		{
			mActionBar.show();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// 页面切换后重新显示ActionBar
		if(Helper.isNotNull(getActivity())){
			((BaseSlidingFragmentActivity) getActivity()).getSupportActionBar().show();
		}

		hideLeftMenuButton();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 注册读取新闻状态广播
		registerReadArticleBroadCast();

		// The receiver is registered before any view exists. On first run mUDate is the default
		// empty value, and it is sent as-is with the first 1001 request.
		mUDate = PreferencesHelper.getInstance().getString("KEY_UDATE_TOPENT", "");
	}

	@Override
	public void onResume() {
		super.onResume();

		sendWheelMessage();
	}

	@Override
	public void onPause() {
		stopWheelMessage();

		super.onPause();
	}

	@Override
	public void onDestroy() {

		// Persists the latest update point so the next launch sends it with its first request.
		PreferencesHelper.getInstance().putString("KEY_UDATE_TOPENT", mUDate);

		// Only a non-empty 1001 body is cached, keyed by getTag(), the same key requestCommonData
		// and onResponseError use.
		if (Helper.isNotEmpty(mCacheContent)) {
			CacheHelper.cacheChannelCommonList(FinalDb.create(getActivity()), getTag(), mCacheContent);
		}

		// 注销广播接收
		unRegisterReadArticleBroadCast();

		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_home_page, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initUI(view);
		// The request follows initUI because every response handler writes into the views it
		// creates.
		requestCommonData();

	}

	@Override
	public boolean onResponseSuccess(int gact, String body, Object... objs) {
		// If the base class consumes the response, none of the list handling below runs.
		if (super.onResponseSuccess(gact, body, objs)) {
			return true;
		}

		boolean isContinue = true;
		CommonListRespEntity mRespEntity = ProjectData.getResponseCommonList(body);
		if (Helper.isNull(mRespEntity)) {
			// The error page is shown only while the global loading view is visible, that is, on
			// the first load. On later failures the current list stays, the pull ends as on a
			// network error and false is returned.
			if (getGlobalView().isShown()) {
				hideGlobalLoading();
				showGlobalError();
				setGlobalErrorHint(R.string.hint_entity_null);
			}
			if (gact == 1001) {
				mLsvHomePage.onHeadRefreshComplete();
			} else {
				// Undoes the increment requestCommonMoreData made before posting, so the next
				// load-more asks for the same page again.
				mPageNum--;
				mLsvHomePage.onFooterRefreshComplete();
			}
			return false;
		}
		List<ArticleItemRespEntity> mTempList = mRespEntity.getArticleList();
		if (Helper.isEmpty(mTempList)) {
			if (getGlobalView().isShown()) {
				hideGlobalLoading();
				showGlobalError();
				setGlobalErrorHint(R.string.hint_list_empty);
			}
			if (gact == 1001) {
				mLsvHomePage.onHeadRefreshComplete();
			} else {
				// Same page rollback as above, for a reply that parsed but held no articles.
				mPageNum--;
				mLsvHomePage.onFooterRefreshComplete();
			}
			return false;
		}
		if (1001 == gact) {// 刷新请求
			// The page size counts every item of the page, the headline too, as the ids list does.
			mPageSize = mTempList.size();
			// 填充head wheel
			fillHeadWheelData(mTempList);
			// 填充hot word
			fillHeadHotWord(mRespEntity.getHotWords());
			// 填充head weather
			fillHeadWeather(mRespEntity.getWeathers());
			// 清空列表数据
			mListData.clear();
			// The server's full id list replaces the old one; later load-more requests slice it
			// into pages of mPageSize.
			mListId = mRespEntity.getiDs();
			mPageNum = 1;
			// The new update point is sent with the next refresh request.
			mUDate = mRespEntity.getUpdate().getUdate();
			hideGlobalLoading();
		}
		// After a refresh the list was cleared first, so this holds only the new page, minus the
		// headline moved into the header; after a load-more it appends.
		mListData.addAll(mTempList);

		switch (gact) {
		case 1001:
			// a load-more is shown by onFooterRefreshComplete
			mAdapter.notifyDataSetChanged();
			mLsvHomePage.onHeadRefreshComplete();
			AppMsgHelper.showUpDateMsg(mTxvMsg, mRespEntity.getUpdate().getCount());
			// Only 1001 bodies are cached, so the cache always holds a first page, never an
			// appended one.
			mCacheContent = body;
			break;
		case 1002:
			mLsvHomePage.onFooterRefreshComplete();
			break;
		default:
			break;
		}
		return isContinue;
	}

	@Override
	public boolean onResponseError(int gact, String body, VolleyError error, Object... objs) {
		boolean isContinue = true;
		// Cached content is used only when nothing is shown yet; otherwise the current list stays
		// on screen.
		if (Helper.isEmpty(mListData)) {
			mCacheContent = CacheHelper.obtainChannelCommonList(FinalDb.create(getActivity()), getTag());
			if (Helper.isNotEmpty(mCacheContent)) {
				// Replays the cache as a refresh, which also restores the id list, update point
				// and header. Its return value is ignored, so this path returns true.
				onResponseSuccess(1001, mCacheContent);
			} else {
				// With no cache either, the base class decides how to present the error.
				isContinue = super.onResponseError(gact, body, error, objs);
			}
		} else {
			AppMsgHelper.showNetWorkNotMsg(mTxvMsg, R.string.hint_retry_later);
			if (gact == 1001) {
				mLsvHomePage.onHeadRefreshComplete();
			} else {
				// Rolls back the page number like the success path, so retrying load-more repeats
				// the failed page.
				mPageNum--;
				mLsvHomePage.onFooterRefreshComplete();
			}
		}
		return isContinue;
	}

	@Override
	public void globalReload() {
		super.globalReload();
		// Runs the same first-load request as onViewCreated after the base class resets its error
		// view.
		requestCommonData();
	}

	/**
	 * 刷新监听事件
	 */
	private RefreshListView.OnRefreshListener mRefreshListener = new RefreshListView.OnRefreshListener() {

		@Override
		public void onHeaderRefresh(int state) {
			// Only STATE_REFRESHING sends a request; the other states just update the message bar.
			switch (state) {
			case RefreshListView.STATE_PULL:
				AppMsgHelper.showAppMsg(mTxvMsg, R.string.head_pull_refresh);
				break;
			case RefreshListView.STATE_RELEASE:
				AppMsgHelper.showAppMsg(mTxvMsg, R.string.head_release_refresh);
				break;
			case RefreshListView.STATE_REFRESHING:
				AppMsgHelper.showAppMsg(mTxvMsg, R.string.head_refreshing);
				requestCommonData();
				break;
			case RefreshListView.STATE_DONE:
				AppMsgHelper.hideAppMsg(mTxvMsg);
				break;
			default:
				break;
			}
		}

		@Override
		public void onFooterRefresh() {
			// Each bottom pull advances the page inside requestCommonMoreData.
			requestCommonMoreData();
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Blocks a second tap on the row before it can open the detail screen twice.
			ProjectHelper.disableViewDoubleClick(view);
			ArticleItemRespEntity mItem = null;
			try {
				// Positions include header views. A click on the header gives a negative index and
				// a click on a footer gives one past the end; either throws, leaves mItem null and
				// opens nothing.
				mItem = mListData.get(position - mLsvHomePage.getHeaderViewsCount());
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			if(!(Helper.isNull(mItem))){
				ProjectHelper.switchToTopEntDetail(getActivity(), mItem);
			}
		}
	};

	/*********************************************************** private methods ***********************************************************/

	/**
	 * 初始化界面
	 * 
	 * @param view
	 */
	private void initUI(View view) {
		mLsvHomePage = (OffsetListView) view.findViewById(R.id.lsv_home_page);
		mTxvMsg = (TextView) view.findViewById(R.id.txv_app_msg);
		// 添加header view
		mLsvHomePage.addHeaderView(obtainHeadView());

		// The adapter holds mListData itself, so list changes appear after notifyDataSetChanged.
		mAdapter = new TopEntListAdapter(getActivity(), mListData, ((BaseSlidingFragmentActivity) getActivity())
				.getFinalBitmap());
		mLsvHomePage.setAdapter(mAdapter);
		mLsvHomePage.setDivider(getResources().getDrawable(R.drawable.bg_horizontal_line));
		// A 1dp divider converted to pixels.
		mLsvHomePage.setDividerHeight((int) (1 * getResources().getDisplayMetrics().density));
		mLsvHomePage.setRefreshListener(mRefreshListener);
		mLsvHomePage.setOnItemClickListener(mItemClickListener);
		
		setScrollStateObserver(mLsvHomePage);
	}

	/**
	 * 请求首页娱乐列表
	 */
	private void requestCommonData() {
		// Sends the ids already known, empty on the first load, with the update point.
		String mIdsPostBody = ProjectHelper.getIdsString(mListId);
		post(1001, ProjectData
				.getRequestCommonList(new CommonListReqEntity(getTag(), mIdsPostBody, mUDate)));
	}

	/**
	 * 请求首页刷新更多
	 */
	private void requestCommonMoreData() {
		// The page is incremented before the ids are sliced; for example, mPageNum 1 requests page
		// 2 of mPageSize ids. An empty slice means no ids remain, so the footer is hidden and
		// nothing is posted.
		String mIdsPostBody = ProjectHelper.getPagedIdsString(mListId, ++mPageNum, mPageSize);
		if (Helper.isEmpty(mIdsPostBody)) {
			mLsvHomePage.isShowLoadMoreView(false);
		} else {
			post(1002, ProjectData
					.getRequestCommonMoreList(new CommonMoreListReqEntity(getTag(), mIdsPostBody, 0)));
		}
	}

	private void sendWheelMessage() {
		// Starts only when weather exists and no timer runs, so calls from onResume,
		// onHiddenChanged and fillHeadWeather never create a second timer.
		if (!Helper.isEmpty(mWeatherList) && !Helper.isNotNull(mTimer)) {// 如果天气不为空,定时器空
			mTimer = new Timer();
			// 定义每个调用任务
			final TimerTask mTask = new TimerTask() {
				@Override
				public void run() {
					// The task runs on the timer thread and may fire after the fragment has
					// detached.
					if(Helper.isNull(getActivity())){// 已脱离Activity时不再更新
						return;
					}
					
					// View updates are posted to the main thread.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							int mIndex = 0;
							if (Helper.isNotNull(mVipWheel) && Helper.isNotNull(mVipWheel.getAdapter())) {
								mIndex = mVipWheel.getCurrentItem();
								mVipWheel.setCurrentItem(mIndex + 1, true);
							}
							// Weather follows the wheel position before the advance; for example,
							// item 10 with three entries shows entry 1. Without a wheel adapter,
							// mIndex stays 0 and the first entry is shown each tick.
							WeatherRespEntity mTemp = mWeatherList.get(mIndex % mWeatherList.size());
							mTxvWeather.setText(getString(R.string.model_weather, mTemp.getCountry(), mTemp.getLow()));
						}
					});
				}
			};
			// First tick after three seconds, then one every five seconds.
			mTimer.scheduleAtFixedRate(mTask, 3000L, 5000L);
		}
	}

	private void stopWheelMessage() {
		if (Helper.isNotNull(mTimer)) {
			mTimer.cancel();
			// A cancelled Timer cannot be rescheduled, so the field is cleared to let
			// sendWheelMessage build a fresh one.
			mTimer = null;
		}
	}

	/**
	 * 获得头布局对象
	 */
	private View obtainHeadView() {
		View mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.head_home_page, null);
		mVipWheel = (WheelViewPager) mHeadView.findViewById(R.id.vip_home_wheel);
		mTxvWheelTitle = (TextView) mHeadView.findViewById(R.id.txv_home_wheel_title);
		mTxvWheelCategory = (TextView) mHeadView.findViewById(R.id.txv_home_wheel_category);
		mTxvWheelDigest = (TextView) mHeadView.findViewById(R.id.txv_home_wheel_desc);
		mTxvWheelPublishTime = (TextView) mHeadView.findViewById(R.id.txv_home_wheel_publish_time);
		mTxvWheelSmile = (TextView) mHeadView.findViewById(R.id.txv_home_wheel_smile);

		mTxvTodayWord = (TextView) mHeadView.findViewById(R.id.txv_today_word);
		mTxvWeather = (TextView) mHeadView.findViewById(R.id.txv_weather);
		mFlyHotWord = (FlowLayout) mHeadView.findViewById(R.id.fly_hot_word);
		mLidWheel = (WheelLineIndicator) mHeadView.findViewById(R.id.lid_home_wheel);
		return mHeadView;
	}

	/**
	 * 填充头布局数据
	 * 
	 * @param list
	 */
	private void fillHeadWheelData(List<ArticleItemRespEntity> list) {
		if (Helper.isEmpty(list)) {
			return;
		}
		// 查出headline item
		ArticleItemRespEntity mHeadItem = null;
		// The loop runs to the end, so if several items have type 1, the last one becomes the
		// headline.
		for (int i = 0; i < list.size(); i++) {
			ArticleItemRespEntity item = list.get(i);
			if (1 == item.getAritcleType()) {
				mHeadItem = item;
			}
		}

		// Without a headline the wheel and its texts keep their previous content.
		if (Helper.isNull(mHeadItem)) {
			return;
		}
		// 头条从列表中移出，显示在头布局中
		list.remove(mHeadItem);
		final ArticleItemRespEntity headEntity = mHeadItem;
		mTxvWheelCategory.setText(mHeadItem.getChannelName());
		mTxvWheelTitle.setText(mHeadItem.getTitle());
		mTxvWheelDigest.setText(mHeadItem.getDigest());
		mTxvWheelDigest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProjectHelper.disableViewDoubleClick(v);
				ProjectHelper.switchToTopEntDetail(getActivity(), headEntity);
			}
		});
		mTxvWheelSmile.setText(String.valueOf(mHeadItem.getViewCount()));
		mTxvWheelPublishTime.setText(getString(R.string.model_wheel_publish_time, mHeadItem.getSource(), mHeadItem
				.getpTime()));
		// 创建带轮动图和头条的adapter
		HeadWheelAdapter wheelAdapter = new HeadWheelAdapter(getActivity(), mHeadItem,
				((BaseSlidingFragmentActivity) getActivity()).getFinalBitmap());
		// The wheel opens at five times the real count, for example item 15 when the count is 3,
		// leaving pages to swipe back through. The indicator is given the real count, not the
		// adapter size.
		int mCount = wheelAdapter.getRealCount();
		mVipWheel.setAdapter(wheelAdapter);
		// 跳到5*count的位置
		mVipWheel.setCurrentItem(5 * mCount);
		mLidWheel.setViewPager(mVipWheel, mCount);
	}

	/**
	 * 填充热词列表
	 * 
	 * @param list
	 */
	private void fillHeadHotWord(List<HotWordRespEntity> list) {
		// At least three entries are needed: the first becomes the title and the rest become
		// chips. With fewer, the previous words stay.
		if (Helper.isEmpty(list) || list.size() <= 2) {// 如果热词列表长度不大于2
			return;
		}
		HotWordRespEntity mTitleEntity = list.get(0);
		mTxvTodayWord.setText(mTitleEntity.getWord());
		// Old chips are cleared so a refresh does not append duplicates.
		mFlyHotWord.removeAllViews();
		for (int j = 1; j < list.size(); j++) {
			View mHotWordItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_hot_word, null);
			TextView mTxvHotWord = (TextView) mHotWordItem.findViewById(R.id.txv_hot_word);
			final HotWordRespEntity mHotWordEntity = list.get(j);
			mTxvHotWord.setText(mHotWordEntity.getWord());
			// 获取热词分类
			int mFlag = mHotWordEntity.getFlag();
			int mPadding = (int) (4 * getResources().getDisplayMetrics().density);
			// Flag 1 and flag 2 get their own backgrounds and any other value gets the plain one;
			// the padding is the same 4dp in every case.
			switch (mFlag) {
			case 1:
				mTxvHotWord.setBackgroundResource(R.drawable.bg_hot_word_hot);
				mTxvHotWord.setPadding(mPadding, 0, mPadding, 0);
				break;
			case 2:
				mTxvHotWord.setBackgroundResource(R.drawable.bg_hot_word_latest);
				mTxvHotWord.setPadding(mPadding, 0, mPadding, 0);
				break;
			default:
				mTxvHotWord.setBackgroundResource(R.drawable.bg_hot_word);
				mTxvHotWord.setPadding(mPadding, 0, mPadding, 0);
				break;
			}
			mTxvHotWord.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ProjectHelper.disableViewDoubleClick(v);

					String mUrl = mHotWordEntity.getUrl();
					if (Helper.isEmpty(mUrl)) {
						return;
					}
					switch (mHotWordEntity.getType()) {
					/**
					 * 内部文章，url中的id参数就是文章的id
					 */
					case 1:
						Uri mUri = Uri.parse(mUrl);
						try {
							// Opaque URIs make getQueryParameter throw
							// UnsupportedOperationException, and a non-numeric id makes parseInt
							// throw; both are caught, so the tap does nothing.
							String mIdValue = mUri.getQueryParameter("id");
							if (Helper.isEmpty(mIdValue)) {
								break;
							}
							ProjectHelper.switchToAritcleDetail(getActivity(), Integer.parseInt(mIdValue), 0);
						} catch (UnsupportedOperationException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						break;
					/**
					 * 内部网页
					 */
					case 2:
						// Type 2 opens the URL in WebNavigationFragment inside a detail activity,
						// passing it in a bundle.
						Bundle mBundle = new Bundle();
						mBundle.putString("KEY_WEB_DETAIL_URL", mUrl);
						ProjectHelper.switchToDetailActivity(getActivity(), WebNavigationFragment.class.getName(),
								mBundle);
						break;
					/**
					 * 外部链接
					 */
					case 3:
						// Type 3 hands the URL to an outside view intent; any other type does
						// nothing.
						ProjectHelper.doIntentActionViewEvent(getActivity(), mUrl);
						break;
					default:
						break;
					}
				}
			});
			mFlyHotWord.addView(mHotWordItem);
		}
	}

	/**
	 * 填充天气信息列表
	 */
	private void fillHeadWeather(List<WeatherRespEntity> list) {
		if (Helper.isEmpty(list)) {
			return;
		}
		WeatherRespEntity mEntity = list.get(0);
		// The first entry is shown at once. The timer reads the field on each tick, so a refresh's
		// new list takes effect without restarting it.
		mTxvWeather.setText(getString(R.string.model_weather, mEntity.getCountry(), mEntity.getLow()));
		mWeatherList = list;
		sendWheelMessage();
	}

	/**
	 * 读取新闻状态改变广播
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Helper.isNotNull(intent) && intent.getAction().equals("ARTICLE_READ_STATE_CHANGE")) {
				// Redraws the list so the adapter can show the changed read state.
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 注册广播接收
	 */
	private void registerReadArticleBroadCast() {
		LocalBroadcastManager mLm = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("ARTICLE_READ_STATE_CHANGE");
		// Local broadcasts stay within this app's process; the registration made in onCreate is
		// removed in onDestroy.
		mLm.registerReceiver(mReceiver, mFilter);
	}

	/**
	 * 注销广播接收
	 */
	private void unRegisterReadArticleBroadCast() {
		LocalBroadcastManager mLm = LocalBroadcastManager.getInstance(getActivity());
		mLm.unregisterReceiver(mReceiver);
	}
}
