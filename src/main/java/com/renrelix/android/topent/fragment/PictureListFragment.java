/*
 * Shows a picture channel as a pull-to-refresh list whose rows are kept in one list shared with
 * the adapter. A head refresh (request code 1001) sends the stored ID list and update date, then
 * replaces the rows, the channel's ID list and the page counter with the answer. A footer pull
 * (code 1002) asks for the next slice of those IDs by page number and first-page size, and appends
 * the rows. A failure while the list is empty falls back to the last cached refresh answer, which
 * is saved again with the update date in onDestroy. A local broadcast updates one row's counts and
 * selected states in place.
 */
package com.renrelix.android.topent.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.topent.BaseScrollStateFragment;
import com.renrelix.android.topent.BaseSlidingFragmentActivity;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.adapter.PictureListAdapter;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.req.CommonListReqEntity;
import com.renrelix.android.topent.entity.req.CommonMoreListReqEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.CommonListRespEntity;
import com.renrelix.android.topent.entity.resp.IdRespEntity;
import com.renrelix.android.topent.helper.AppMsgHelper;
import com.renrelix.android.topent.helper.CacheHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.widget.PullListView;
import com.renrelix.android.topent.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片频道Fragment
 */
public class PictureListFragment extends BaseScrollStateFragment {
	/**
	 * Action of the local broadcast whose extras carry a changed item and its list position,
	 * handled by mReceiver.
	 */
	public static final String PICTURE_UPDATE_BROWSE_ITEM = "PICTURE_UPDATE_BROWSE_ITEM";
	/**
	 * mPageNum is the last page requested; mPageSize is the row count of the last non-empty
	 * refresh and stays 0 until one arrives.
	 */
	private int mPageNum = 1, mPageSize;
	/**
	 * mUDate is kept in preferences between instances; mCacheContent holds the raw text of the
	 * last successful refresh.
	 */
	private String mUDate, mCacheContent;
	private List<IdRespEntity> mListIDS = new ArrayList<IdRespEntity>();
	/**
	 * The adapter gets this same instance in initUI, so it is changed in place and never
	 * reassigned.
	 */
	private List<ArticleItemRespEntity> mList = new ArrayList<ArticleItemRespEntity>();
	private PullListView mLsvPicture;
	private TextView mTxvMsg;
	private RelativeLayout mRelPictureBrowse;

	@Override
	public void targetViewScrollUp() {
		showLeftMenuButton();
	}

	@Override
	public void targetViewScrollDown() {
		hideLeftMenuButton();
	}

	@Override
	protected boolean isShowGlobalLoading() {
		return true;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		AppMsgHelper.hideAppMsg(mTxvMsg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here because onViewCreated sends it in the first request; on first run it is the
		// empty default.
		mUDate = PreferencesHelper.getInstance().getString(
				"KEY_UDATE_PICTURES", "");
		registerLocalBroadCast();
	}

	@Override
	public void onDestroy() {
		// The receiver goes first so no broadcast arrives during teardown; the cache is written
		// only when a refresh has succeeded.
		unRegisterLocalBroadCast();
		PreferencesHelper.getInstance().putString(
				"KEY_UDATE_PICTURES", mUDate);
		if (Helper.isNotEmpty(mCacheContent))
			CacheHelper.cacheChannelCommonList(FinalDb.create(getActivity()),
					getTag(), mCacheContent);
		super.onDestroy();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		((BaseSlidingFragmentActivity) getActivity()).getSupportActionBar()
				.hide();
		showLeftMenuButton();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_picture_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
		requestCommonList();
	}

	@Override
	public boolean onResponseSuccess(int gact, String response,
			Object... extras) {
		boolean result = true;
		// A true result from the base class means it handled the response, and nothing is parsed
		// here.
		if (!super.onResponseSuccess(gact, response, extras)) {
			CommonListRespEntity entity = ProjectData
					.getResponseCommonList(response);
			if (Helper.isNull(entity)) {
				// The full-screen error appears only while the global view is showing, which is
				// during the first load. Later failures do not replace the list and end the pull as
				// a network error does.
				if (getGlobalView().isShown()) {
					hideGlobalLoading();
					showGlobalError();
					setGlobalErrorHint(R.string.hint_entity_null);
				}
				// The page counter was raised before a 1002 request, so it is lowered back to ask
				// for the same page next time.
				if (gact == 1001)
					mLsvPicture.onHeadRefreshComplete();
				else {
					--mPageNum;
					mLsvPicture.onFooterRefreshComplete();
				}
				result = false;
			} else {
				switch (gact) {
				case 1001:
					mUDate = entity.getUpdate().getUdate();
					// The refresh answers the channel's full ID list, which replaces the stored
					// one, and paging starts again after the first page.
					mListIDS = entity.getiDs();
					mPageNum = 1;
					List<ArticleItemRespEntity> list = entity
							.getArticleItemList();
					if (Helper.isNotEmpty(list)) {
						// An empty list keeps the old rows and old page size, while the ID list
						// and counter are still reset.
						mPageSize = list.size();
						mList.clear();
						mList.addAll(list);
					}
					mLsvPicture.onHeadRefreshComplete();
					AppMsgHelper.showUpDateMsg(mTxvMsg, entity.getUpdate()
							.getCount());
					hideGlobalLoading();
					mCacheContent = response;
					break;
				case 1002:
					list = entity.getArticleList();
					if (Helper.isNotEmpty(list))
						mList.addAll(list);
					break;
				}
				// Runs for both codes, so a 1001 answer ends the footer state too.
				mLsvPicture.onFooterRefreshComplete();
			}
		}
		return result;
	}

	@Override
	public boolean onResponseError(int gact, String response,
			VolleyError error, Object... extras) {
		boolean result = true;
		// Only an empty list falls back to the cache; when rows are shown the error ends the pull
		// instead.
		if (Helper.isEmpty(mList)) {
			mCacheContent = CacheHelper.obtainChannelCommonList(
					FinalDb.create(getActivity()), getTag());
			// The cache is replayed as a 1001 success, so it replaces the rows and ID list as a
			// real refresh would.
			if (Helper.isNotEmpty(mCacheContent))
				onResponseSuccess(1001, mCacheContent);
			else
				result = super.onResponseError(gact, response, error, extras);
		} else {
			AppMsgHelper.showNetWorkNotMsg(mTxvMsg, R.string.hint_retry_later);
			if (gact == 1001)
				mLsvPicture.onHeadRefreshComplete();
			else {
				--mPageNum;
				mLsvPicture.onFooterRefreshComplete();
			}
		}
		return result;
	}

	@Override
	public void globalReload() {
		super.globalReload();
		requestCommonList();
	}

	private void initUI(View view) {
		PhotoView imvZoomThumb = (PhotoView) view
				.findViewById(R.id.imv_scale_thumb);
		FrameLayout frlContainer = (FrameLayout) view
				.findViewById(R.id.frl_container);
		mRelPictureBrowse = (RelativeLayout) view
				.findViewById(R.id.rel_picture_browse);

		mLsvPicture = (PullListView) view.findViewById(R.id.lsv_common_pull);
		mTxvMsg = (TextView) view.findViewById(R.id.txv_app_msg);
		// The adapter also gets the zoom view, container and browse layout from this layout, along
		// with the list itself.
		mLsvPicture.setAdapter(new PictureListAdapter(getActivity(), mList,
				((BaseSlidingFragmentActivity) getActivity()).getFinalBitmap(),
				imvZoomThumb, frlContainer, mLsvPicture, mRelPictureBrowse));
		mLsvPicture.setRefreshListener(mRefreshListener);
		setScrollStateObserver(mLsvPicture);
	}

	private void requestCommonList() {
		// Every stored ID and the last update date go with each refresh; both are empty before any
		// refresh has succeeded.
		post(1001,
				ProjectData.getRequestCommonList(new CommonListReqEntity(
						getTag(), ProjectHelper.getIdsString(mListIDS), mUDate)));
	}

	private void requestMoreCommonList() {
		// The counter rises before use, so after a refresh the first footer pull asks for page 2
		// with mPageSize.
		String ids = ProjectHelper.getPagedIdsString(mListIDS, ++mPageNum,
				mPageSize);
		// An empty slice means no IDs remain for this page, so the load-more view is hidden and no
		// request is sent.
		if (Helper.isEmpty(ids))
			mLsvPicture.isShowLoadMoreView(false);
		else
			post(1002,
					ProjectData.getRequestCommonMoreList(new CommonMoreListReqEntity(
							getTag(), ids, 0)));
	}

	// pullState: 1000 pull down, 1001 release to refresh, 1002 refreshing, 1003 header hidden
	private RefreshListView.OnRefreshListener mRefreshListener = new RefreshListView.OnRefreshListener() {
		@Override
		public void onHeaderRefresh(int pullState) {
			// Only STATE_REFRESHING sends a request; the other states only change the hint text.
			switch (pullState) {
			case RefreshListView.STATE_PULL:
				AppMsgHelper.showAppMsg(mTxvMsg, R.string.head_pull_refresh);
				break;
			case RefreshListView.STATE_RELEASE:
				AppMsgHelper
						.showAppMsg(mTxvMsg, R.string.head_release_refresh);
				break;
			case RefreshListView.STATE_REFRESHING:
				AppMsgHelper.showAppMsg(mTxvMsg, R.string.head_refreshing);
				requestCommonList();
				break;
			case RefreshListView.STATE_DONE:
				AppMsgHelper.hideAppMsg(mTxvMsg);
				break;
			}
		}

		@Override
		public void onFooterRefresh() {
			requestMoreCommonList();
		}
	};

	private void registerLocalBroadCast() {
		LocalBroadcastManager lm = LocalBroadcastManager
				.getInstance(getActivity());
		lm.registerReceiver(mReceiver, new IntentFilter(
				PICTURE_UPDATE_BROWSE_ITEM));
	}

	private void unRegisterLocalBroadCast() {
		LocalBroadcastManager lm = LocalBroadcastManager
				.getInstance(getActivity());
		lm.unregisterReceiver(mReceiver);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (PICTURE_UPDATE_BROWSE_ITEM.equals(action)) {
				ArticleItemRespEntity entity = intent
						.getParcelableExtra("KEY_ARTICEL_ITEM_ENTITY");
				// A missing position gives -1, which updateView rejects.
				int position = intent.getIntExtra(
						"KEY_LISTVIEW_CLICK_POSITION", -1);
				if (!Helper.isNull(entity))
					updateView(position, entity);
			}
		}
	};

	/**
	 * 局部更新图片浏览项
	 * 
	 * @param itemIndex
	 *            在ListView中的位置,非当前屏幕中的位置
	 * @param entity
	 */
	public void updateView(int itemIndex, ArticleItemRespEntity entity) {
		// An out-of-range index is ignored, as a broadcast may come after a refresh has shortened
		// the list.
		if (Helper.isNull(entity) || itemIndex < 0 || itemIndex >= mList.size())
			return;
		// 更新Adapter数据
		mList.set(itemIndex, entity);
		
		// 判断是否点赞过
		String upClickIds = PreferencesHelper.getInstance(
				"SP_ARTICLEID").getString(
				"KEY_UP_CLICKED_ARTICLEID");
		String downClickIds = PreferencesHelper.getInstance(
				"SP_ARTICLEID").getString(
				"KEY_DOWN_CLICKED_ARTICLEID");
		// 更新浏览项
		int visiblePosition = mLsvPicture.getFirstVisiblePosition();
		// The list holds child views only for visible rows, so the index is shifted; for example
		// item 7 with first visible row 5 is child 2. A row above the screen gives a negative
		// offset and is skipped.
		if((itemIndex - visiblePosition) >= 0) {
			View view = mLsvPicture.getChildAt(itemIndex - visiblePosition);
			// item is not on screen
			if (view == null)
				return;
			TextView txvUp = (TextView) view
					.findViewById(R.id.txv_picture_up);
			TextView txvDown = (TextView) view
					.findViewById(R.id.txv_picture_down);
			TextView txvComment = (TextView) view
					.findViewById(R.id.txv_picture_comment);
			ImageButton imbCollect = (ImageButton) view
					.findViewById(R.id.imb_picture_collected);
			int id = entity.getId();
			if(Helper.isNotNull(txvUp)){
				int upCount = entity.getUpCount();
				if(upCount == 0) {
					txvUp.setText("");				
				}else {
					txvUp.setText(String.valueOf(entity.getUpCount()));
				}
				// The button shows as selected when this ID is one of the "id," entries of the
				// stored string of clicked IDs.
				txvUp.setSelected(("," + upClickIds).contains("," + id + ","));
			}
			if(Helper.isNotNull(txvDown)){
				int downCount = entity.getDownCount();
				if(downCount == 0) {
					txvDown.setText("");
				}else {
					// A non-zero down count is shown with a leading minus sign, so 5 shows as
					// "-5".
					txvDown.setText("-".concat(String.valueOf(downCount)));
				}
				txvDown.setSelected(("," + downClickIds).contains("," + id + ","));
			}	
			if(Helper.isNotNull(txvComment)){
				int commentCount = entity.getCommentCount();
				if(commentCount == 0) {
					txvComment.setText("\u8bc4");
				}else {
					txvComment.setText(String.valueOf(commentCount));
				}
			}
			if(Helper.isNotNull(imbCollect)){
				// Only the value 1 marks the item as collected; any other value clears the
				// selection.
				imbCollect.setSelected(entity.getIsCollected() == 1);
			}
		}
	}
}
