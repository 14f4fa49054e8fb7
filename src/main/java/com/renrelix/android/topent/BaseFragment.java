/*
 * Gives fragments a shared base for sending POST requests, handling their replies and showing a
 * full-screen loading/error overlay on top of the fragment's root view. The post overloads fill in
 * the URL from ProjectData.getApiUrl(gact) and the header from ProjectHelper.getUserAgent1(), and
 * may answer from the offline cache before anything is sent. Replies come back through
 * onResponseSuccess or onResponseError, and isResponseError decides whether a reply is an error,
 * shows a toast and moves the overlay from loading to error. The overlay is built in onViewCreated
 * when isShowGlobalLoading returns true, or else the first time a getGlobal* accessor finds its
 * field null. Tapping the overlay while its error layout is shown calls globalReload.
 */
package com.renrelix.android.topent;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.renrelix.android.fw2.helper.RequestEntity;
import com.renrelix.android.fw2.helper.RequestHelper;
import com.renrelix.android.fw2.helper.ResponseListener;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.JsonHelper;
import com.renrelix.android.topent.activity.HomeActivity;
import com.renrelix.android.topent.app.TopEntApplication;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.req.ArticleDetailReqEntity;
import com.renrelix.android.topent.entity.req.CommonMoreListReqEntity;
import com.renrelix.android.topent.entity.resp.ErrorRespEntity;
import com.renrelix.android.topent.helper.OfflineHelper;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements ResponseListener {

	private static final String TAG = BaseFragment.class.getSimpleName();

	/**
	 * The four overlay fields are set together by initGlobalUI and stay null until it runs, so
	 * subclasses reach them through the getGlobal* accessors, which build the overlay on first
	 * use.
	 */
	private View mGlobalView;
	private View mGlobalLoading;
	private View mGlobalError;
	private TextView mGlobalErrorHint;

	/**
	 * The listener sits on the overlay root, so the tag check only matches that view. Because of
	 * the isShown check, taps while only the loading view is visible do nothing.
	 */
	private View.OnClickListener mGlobalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("GlobalView".equals(v.getTag())) {
				// 只有错误视图显示时，点击有效
				if (getGlobalError().isShown()) {
					globalReload();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This lets the fragment receive options-menu callbacks, which onOptionsItemSelected needs
		// to see the home/up item.
		this.setHasOptionsMenu(true);
	}
	@Override
	public void onResume() {
		super.onResume();
		if (isOpenMobclickAgent()) {
			// Page statistics are keyed by the concrete subclass name, so each subclass is counted
			// as its own page. onPause closes the same key.
			MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
		}
	}

	@Override
	public void onPause() {
		if (isOpenMobclickAgent()) {
			MobclickAgent.onPageEnd(getClass().getSimpleName());
		}
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 初始化UI(普通界面为loading和error)
		if (isShowGlobalLoading()) {
			initGlobalUI();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up/home item behaves like the back key. The call still falls through to super,
			// and super's result is returned, so this method does not itself mark the item as
			// handled.
			getActivity().onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/********************************************* 网络请求回调接口 开始 *************************************************/
	@Override
	public boolean onResponseSuccess(int gact, String response, Object... extras) {
		// Returns true when the reply is an error. A subclass can call super first and stop when
		// it gets true.
		return isResponseError(response);
	}

	@Override
	public boolean onResponseError(int gact, String response, VolleyError error, Object... extras) {
		// Only fragments that turned on the overlay have it switched to the error state on a
		// network failure.
		if (isShowGlobalLoading()) {
			hideGlobalLoading();
			showGlobalError();
		}
		return false;
	}
	/********************************************* 网络请求回调接口 结束 *************************************************/

	/********************************************* 子类可选实现的接口 开始 ***********************************************/
	protected boolean isShowGlobalLoading() { // 默认不显示前台Loading和error UI 需要请覆盖此方法 并且返回为true
		return false;
	}

	/**
	 * 是否开启MobclickAgent统计 默认开启
	 */
	protected boolean isOpenMobclickAgent() {
		return true;
	}

	/********************************************* 子类可选实现的接口 结束 ***********************************************/

	/********************************************* 作用域为当前BaseFragment扩展接口 开始 *********************************/
	/**
	 * 获取HomeActivity
	 */
	protected final HomeActivity getMainActivity() {
		FragmentActivity act = getActivity();
		// instanceof is also false for a null activity, so a detached fragment gets null here too.
		// Every caller must null-check the result.
		if (!(act instanceof HomeActivity)) {
			Log.e(TAG, "当前Activity并不是HomeActivity");
			act = null;
		}
		return (HomeActivity) act;
	}

	/********************************************* 作用域为当前BaseFragment的扩展接口 结束 *******************************/

	/********************************************* 网络POST请求 开始 *********************************************/

	/**
	 * 网络POST请求
	 */
	public void post(int gact, Object... extras) {
		// Sends an empty parameter string.
		post(gact, "", extras);
	}

	/**
	 * 网络POST请求
	 */
	public void post(int gact, String requestParams, Object... extras) {
		post(gact, ProjectData.getApiUrl(gact), requestParams, extras);
	}

	/**
	 * 网络POST请求
	 */
	public void post(String requestHeaderHelperUserAgent, int gact, String requestParams, Object... extras) {
		post(requestHeaderHelperUserAgent, gact, ProjectData.getApiUrl(gact), requestParams, extras);
	}

	/**
	 * 网络POST请求
	 */
	public void post(int gact, String url, String requestParams, Object... extras) {
		// Uses the default user-agent header when the caller gives none.
		post(ProjectHelper.getUserAgent1(), gact, url, requestParams, extras);
	}

	/**
	 * 网络POST请求
	 */
	public void post(String requestHeaderHelperUserAgent, int gact, String url, String requestParams,
			Object... extras) {
		Context context = getActivity();
		if (Helper.isNull(context)) {
			context = TopEntApplication.getInstance();
		}
		/** 离线缓存支持 **/
		if (gact == 1010) {
			// For gact 1010 the params are parsed as an ArticleDetailReqEntity. A non-empty
			// offline copy is passed straight to onResponseSuccess and no request is sent.
			ArticleDetailReqEntity articleDetailReqEntity = JsonHelper.fromJson(requestParams, ArticleDetailReqEntity.class);
			String offlineArticleDetailData = OfflineHelper.getOfflineArticleDetail(articleDetailReqEntity);
			if (Helper.isNotEmpty(offlineArticleDetailData)) {
				onResponseSuccess(gact, offlineArticleDetailData, extras);
				return;
			}
		}
		// For gact 1002 the cache can cover part of the list. The cached part is delivered first.
		// If no ids remain, the method stops; otherwise the params are rewritten to ask only for
		// the remaining ids. A subclass can therefore get two onResponseSuccess calls for one
		// post: one with cached data and one with the network reply.
		if (gact == 1002) {
			CommonMoreListReqEntity moreListReqEntity = JsonHelper.fromJson(requestParams,
					CommonMoreListReqEntity.class);
			OfflineHelper.MoreListCache moreListCache = OfflineHelper.getOfflineArticleItem(moreListReqEntity);
			if (Helper.isNotNull(moreListCache)) {
				if (Helper.isNotEmpty(moreListCache.cachedList)) {
					onResponseSuccess(gact, moreListCache.cachedList, extras);
				}
				if (Helper.isEmpty(moreListCache.remainderIds)) {
					return;
				}
				moreListReqEntity.setiDs(moreListCache.remainderIds);
				requestParams = JsonHelper.toJson(moreListReqEntity);
			}
		}

		// The fragment itself is the listener, so the result comes back through onResponseSuccess
		// or onResponseError.
		RequestEntity requestEntity = new RequestEntity.Builder().setGact(gact).setUrl(url)
				.setRequestHeader(requestHeaderHelperUserAgent).setRequestParams(requestParams).getRequestEntity();
		RequestHelper.post(requestEntity, this, extras);
	}

	/********************************************* 网络POST请求 结束 *********************************************/

	/**
	 * 识别网络请求是否成功
	 */
	public final boolean isResponseError(String response) {
		// The value starts as true, so a detached fragment and an empty reply both count as
		// errors.
		boolean isError = true; // 默认true 请求错误
		if (!isAdded()) { // 当前Fragment已经Detached 不做任何UI操作
			Log.d(TAG, "Fragment is not attach to the activity!");
		} else { // 当前Fragment正常 不为null
			// On an empty reply the overlay is only switched when it already exists and is
			// visible; this branch never creates it.
			if (Helper.isEmpty(response)) { // 数据为空
				// isShown() is true only if the overlay and all its ancestors are visible. An
				// overlay that was never created is not created here.
				if (Helper.isNotNull(mGlobalView) && mGlobalView.isShown()) { // 前台错误和loading显示时 隐藏和显示方式
					hideGlobalLoading();
					showGlobalError();
				}
			} else { // 返回数据正常 判断响应数据是否错误
				// A non-empty reply counts as success unless ProjectData.getResponseError finds a
				// non-empty error message in it.
				isError = false;
				try {
					ErrorRespEntity errorResp = ProjectData.getResponseError(response);
					if (Helper.isNotNull(errorResp)) {
						String error = errorResp.getError();
						if (Helper.isNotEmpty(error)) {
							isError = true;
							Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
							if (Helper.isNotNull(mGlobalView) && mGlobalView.isShown()) { // 前台错误和loading显示时 隐藏和显示方式
								hideGlobalLoading();
								showGlobalError();
							}
						}
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
			}
		}
		return isError;
	}

	/********************************************* 前台Loading和错误 开始 *********************************************/
	private void initGlobalUI() {
		// Inflates the overlay and adds it to the root view, then keeps references to its parts.
		View globalView = this.initGlobalOverlay(this.getActivity());

		View globalLoading = globalView.findViewById(R.id.txv_global_loading);
		View globalErrorLayout = globalView.findViewById(R.id.rel_global_error);
		TextView globalErrorHint = (TextView) globalView.findViewById(R.id.txv_global_error);
		final ImageView imvGlobalError = (ImageView) globalView.findViewById(R.id.imv_global_error);
		globalView.setOnClickListener(mGlobalClickListener); // 请求错误可以点击重试

		mGlobalView = globalView;
		mGlobalLoading = globalLoading;
		mGlobalError = globalErrorLayout;
		mGlobalErrorHint = globalErrorHint;

		// Starting the animation is posted to the view's message queue, so it runs after the
		// current pass. A background that is missing or is not an AnimationDrawable is left alone.
		imvGlobalError.post(new Runnable() {

			@Override
			public void run() {
				Drawable drawable = imvGlobalError.getBackground();
				if (Helper.isNull(drawable)) {
					return;
				}
				if (drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).start();
				}
			}
		});
	}

	private View initGlobalOverlay(Context context) {
		// A layout id of 0 selects the default R.layout.global_overlay.
		return this.initGlobalOverlay(context, 0);
	}

	private View initGlobalOverlay(Context context, int layoutId) {
		layoutId = (layoutId == 0) ? R.layout.global_overlay : layoutId;
		// The view is inflated without a parent. Its full-screen layout params are supplied when
		// it is added to the root.
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		view.setTag("GlobalView"); // 加上Tag
		ViewGroup rootView = (ViewGroup) this.getView(); // rootView界面为全屏

		// With no root view the overlay is still returned and stored in the fields but is never
		// attached, so later visibility changes have no visible effect.
		if (Helper.isNotNull(rootView)) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			rootView.addView(view, params);
		}
		return view;
	}

	protected final View getGlobalView() {
		// Builds the overlay at most once while the fields are set. Any of these four accessors
		// may be the one that builds it.
		if (Helper.isNull(mGlobalView)) {
			initGlobalUI();
		}
		return mGlobalView;
	}

	protected final View getGlobalLoading() {
		if (Helper.isNull(mGlobalLoading)) {
			initGlobalUI();
		}
		return mGlobalLoading;
	}

	protected final View getGlobalError() {
		if (Helper.isNull(mGlobalError)) {
			initGlobalUI();
		}
		return mGlobalError;
	}

	protected final TextView getGlobalErrorHint() {
		if (Helper.isNull(mGlobalErrorHint)) {
			initGlobalUI();
		}
		return mGlobalErrorHint;
	}

	protected final void setGlobalErrorHint(String erroInfo) {
		getGlobalErrorHint().setText(erroInfo);
	}

	protected final void setGlobalErrorHint(int erroInfoResId) {
		getGlobalErrorHint().setText(erroInfoResId);
	}

	/**
	 * The show* methods make the overlay root VISIBLE and then their child VISIBLE. The hide*
	 * methods make the root INVISIBLE and their child GONE. So hideGlobalLoading followed by
	 * showGlobalError leaves only the error layout visible.
	 */
	protected final void showGlobalLoading() {
		this.showGlobalView();
		this.getGlobalLoading().setVisibility(View.VISIBLE);
	}

	protected final void showGlobalError() {
		this.showGlobalView();
		this.getGlobalError().setVisibility(View.VISIBLE);
	}

	protected final void hideGlobalLoading() {
		this.hideGlobalView();
		this.getGlobalLoading().setVisibility(View.GONE);
	}

	protected final void hideGlobalError() {
		this.hideGlobalView();
		this.getGlobalError().setVisibility(View.GONE);
	}

	/**
	 * 重新加载数据(手动重新加载数据 请覆盖并调用super)默认手动一点击重新加载 错误界面被隐藏 加载界面显示 其他逻辑子类自己完成
	 */
	public void globalReload() {
		// Order matters here. hideGlobalError makes the root INVISIBLE and showGlobalLoading then
		// makes it VISIBLE again. Reversed, the root would end up invisible and neither view would
		// show.
		this.hideGlobalError();
		this.showGlobalLoading();
	}

	private void showGlobalView() {
		this.getGlobalView().setVisibility(View.VISIBLE);
	}

	private void hideGlobalView() {
		this.getGlobalView().setVisibility(View.INVISIBLE);
	}

	/********************************************* 前台Loading和错误 结束 *********************************************/
}
