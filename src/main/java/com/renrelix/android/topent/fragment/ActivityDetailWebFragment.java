/*
 * Shows a points-exchange or auction activity page in a WebView and lays native controls over it,
 * driven by values read back out of that page. When a page finishes loading,
 * ActivityDetailWebViewClient picks the activity type from the URL and injects a script that
 * returns the page's input values through the JavaScript callback. onActivityInfoCallBack parses
 * those values and caches the activity id, bid step and highest bid in fields, which the plus,
 * minus and operate controls then use. The operate control posts request 1014 or 1015, and a
 * successful response reloads the page, which repeats the cycle; a CountDownTimer shows the time
 * left and also reloads the page when it ends.
 */
package com.renrelix.android.topent.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.ToastHelper;
import com.renrelix.android.topent.BaseWebViewClient;
import com.renrelix.android.topent.BaseWebViewFragment;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.data.CurrentUser;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.req.AuctionReqEntity;
import com.renrelix.android.topent.entity.req.ExchangeReqEntity;
import com.renrelix.android.topent.entity.resp.OperateActivityRespEntity;
import com.renrelix.android.topent.helper.ProjectHelper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 积分抽奖 拍卖活动
 *
 */
public class ActivityDetailWebFragment extends BaseWebViewFragment implements View.OnClickListener {
    /**
     * Runs inside the loaded page. It reads the value of six elements by id and joins them into
     * one URL query string passed to window.local_obj.onJSCallback, so Uri.getQueryParameter can
     * split them apart again in onActivityInfoCallBack. If any element is absent, getElementById
     * yields null, reading .value throws, and the callback is never made.
     */
    public static final String JS_GET_AUCTION_ACTIVITY_INFO = "javascript:window.local_obj.onJSCallback('http://a.b/c.d?auctionStatus='+document.getElementById('auctionStatus').value+'&beginPrice='+document.getElementById('beginPrice').value+'&priceRange='+document.getElementById('priceRange').value+'&highPrice='+document.getElementById('highPrice').value+'&endTime='+document.getElementById('endTime').value+'&auctionId='+document.getElementById('auctionId').value);";

    /**
     * Uses the same mechanism for the exchange page, with five fields: exchangeId, value,
     * exchangeStatus, endTime and isExchange.
     */
    public static final String JS_GET_EXCHANGE_ACTIVITY_INFO = "javascript:window.local_obj.onJSCallback('http://a.b/c.d?exchangeId='+document.getElementById('exchangeId').value+'&value='+document.getElementById('value').value+'&exchangeStatus='+document.getElementById('exchangeStatus').value+'&endTime='+document.getElementById('endTime').value+'&isExchange='+document.getElementById('isExchange').value);";

    /**
     * Set in onPageFinished from the loaded URL. It stays 0 until an integraldetail or
     * auctiondetail page has finished, and while it is 0 neither the page-data callback nor the
     * operate button takes any branch.
     */
    private int mActivityType; //1：积分抽奖 2：拍卖
    private TextView mActivityEndLabel;
    private TextView mOperationTimeLabel;
    private TextView mOperationTime;
    private Button mReduceMoneyBtn;
    private EditText mInputMoneyEdt;
    private Button mAddMoneyBtn;
    private TextView mDoOperation;

    /**
     * Holds the current activity's id, taken from the page. A null or empty id blocks
     * onDoOperation, and the id is cleared when the page reports that the activity has ended.
     */
    private String mActivityId;
    /**
     * Holds the raw strings from the auction page. They are parsed with Integer.valueOf only when
     * a plus, minus or operate click needs them, so a non-numeric value fails at that click, not
     * when it is stored.
     */
    private String mPriceRange;
    private String mHighPrice;
    /**
     * At most one timer is referenced here: each state refresh cancels it and replaces it, and
     * onDestroyView cancels it.
     */
    private EndTimeCount mEndTimeCount; //当前的活动倒计时

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_web_activity_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        WebView webView = getmWebView();
        if (Helper.isNotNull(getArguments()) && Helper.isNotNull(webView)) {
            HashMap<String, String> httpHeader = new HashMap<>();
            httpHeader.put("User-Agent1", ProjectHelper.getUserAgent1());
            // The client is set before loadUrl so that onPageFinished for this first load injects
            // the info script.
            webView.setWebViewClient(new ActivityDetailWebViewClient(getGlobalView(), getGlobalLoading(), getGlobalError(), getGlobalErrorHint()));
            // The URL comes from the KEY_WEB_DETAIL_URL argument and is sent with an extra
            // "User-Agent1" header.
            webView.loadUrl(getArguments().getString("KEY_WEB_DETAIL_URL"), httpHeader);
        }
    }

    @Override
    public void onDestroyView() {
        //页面销毁时停止倒计时，结束后不再刷新已销毁的网页
        if (Helper.isNotNull(mEndTimeCount)) mEndTimeCount.cancel();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        ProjectHelper.disableViewDoubleClick(v); //间隔时间内防止多次点击

        switch (v.getId()) {
            case R.id.btn_operation_reduce_money:
                onReduceMoney();
                break;
            case R.id.btn_operation_add_money:
                onAddMoney();
                break;
            case R.id.txv_operation_do:
                onDoOperation();
                break;
        }
    }

    @Override
    public boolean onResponseSuccess(int gact, String response, Object... extras) {
        // When the base class reports that it handled the response itself, this method returns
        // false without reloading or toasting. Otherwise the response is read as the result of an
        // operate post.
        if (super.onResponseSuccess(gact, response, extras)) return false;

        // Reloading first makes the page, and through onPageFinished the native controls, show the
        // state after the operation.
        getmWebView().reload();

        //操作返回
        OperateActivityRespEntity respEntity = ProjectData.getResponseOperateActivity(response);
        ToastHelper.showToast(respEntity.getResultTitle());
        //金币更新
        if (1 == respEntity.getResult()) {
            // A result of 1 is the only case that writes the returned gold into the shared
            // CurrentUser entity, the same source ActivityWebFragment reads for its balance
            // display.
            CurrentUser.getInstance().getMyInfoRespEntity().setGold(respEntity.getGold());
        }

        return true;
    }

    @Override
    protected void handlerJsCallBackData(final String fData) {
        super.handlerJsCallBackData(fData);

        // All parsing and view updates triggered by page data run inside this Runnable on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onActivityInfoCallBack(fData);
            }
        });

    }

    /**
     * 执行操作：兑换／拍卖
     */
    private void onDoOperation() {
        // With no id yet (page not parsed) or after the activity has ended, there is nothing to
        // submit.
        if (Helper.isEmpty(mActivityId)) return;

        if (!CurrentUser.getInstance().born()) {
            ToastHelper.showToast(R.string.hint_login_first);
            return;
        }

        // An exchange posts request 1014 carrying only the activity id.
        if (1 == mActivityType) {
            post(1014, ProjectData.getActivityApiUrl(1014)
                    , ProjectData.getRequestExchangeActivity(new ExchangeReqEntity(mActivityId)));
        }
        if (2 == mActivityType && Helper.isNotNull(mInputMoneyEdt)) {
            int price = getInputPrice(mInputMoneyEdt);
            // A bid below the current highest bid is refused with an error on the field; an equal
            // bid is accepted. For example, with highPrice "500", an input of 500 posts and 499
            // does not. Non-numeric input reads as 0, so it is refused whenever the highest bid is
            // above 0.
            if (price < Integer.valueOf(mHighPrice)) {
                mInputMoneyEdt.setError(getString(R.string.hint_price_lower));
                return;
            }

            // A bid posts request 1015 with the price and id; the reply arrives in
            // onResponseSuccess.
            post(1015, ProjectData.getActivityApiUrl(1015)
                    , ProjectData.getRequestAuctionActivity(new AuctionReqEntity(price, mActivityId)));

        }
    }

    /**
     * 加价
     */
    private void onAddMoney() {
        if (Helper.isNotNull(mInputMoneyEdt)) {
            int price = getInputPrice(mInputMoneyEdt);
            // Adds one bid step to the typed price: 500 with a step of "50" becomes 550.
            // Non-numeric input counts as 0, so the field then shows just the step.
            price += Integer.valueOf(mPriceRange);
            mInputMoneyEdt.setText(String.valueOf(price));
        }
    }

    /**
     * 减价
     */
    private void onReduceMoney() {
        if (Helper.isNotNull(mInputMoneyEdt)) {
            int price = getInputPrice(mInputMoneyEdt);
            price -= Integer.valueOf(mPriceRange);
            // Clamps at zero: 30 with a step of 50 becomes 0, not -20.
            price = price < 0 ? 0 : price;
            mInputMoneyEdt.setText(String.valueOf(price));
        }
    }

    private void initView(View view) {
        mActivityEndLabel = (TextView) view.findViewById(R.id.txv_activity_end_label);
        mOperationTimeLabel = (TextView) view.findViewById(R.id.txv_operation_time_label);
        mOperationTime = (TextView) view.findViewById(R.id.txv_operation_time);
        mReduceMoneyBtn = (Button) view.findViewById(R.id.btn_operation_reduce_money);
        mInputMoneyEdt = (EditText) view.findViewById(R.id.edt_operation_input_money);
        mAddMoneyBtn = (Button) view.findViewById(R.id.btn_operation_add_money);
        mDoOperation = (TextView) view.findViewById(R.id.txv_operation_do);

        // These three listener calls dereference the views directly, so the layout has to contain
        // these ids.
        mReduceMoneyBtn.setOnClickListener(this);
        mAddMoneyBtn.setOnClickListener(this);
        mDoOperation.setOnClickListener(this);
    }

    /** 活动进行状态 **/

    /**
     * 积分抽奖正在进行状态
     * @param isComing 是否是活动即将开始
     * @param endTimeStr 结束时间
     */
    private void showExchangeUI(boolean isComing, String endTimeStr) {
        if (Helper.isNotNull(mActivityEndLabel))
            mActivityEndLabel.setVisibility(View.GONE);

        // Turns the remaining seconds into milliseconds; the result is 0 for non-numeric text, and
        // then neither the countdown nor the time view is shown.
        long timeMillis = getTimeMillis(endTimeStr);

        if (Helper.isNotNull(mOperationTimeLabel) && timeMillis > 0) {
            mOperationTimeLabel.setVisibility(View.VISIBLE);
            mOperationTimeLabel.setText(R.string.label_remain_time_exchange);
            // Each call replaces the running countdown. When it finishes, the page reloads to fetch
            // the next state.
            if (Helper.isNotNull(mEndTimeCount)) mEndTimeCount.cancel();
            mEndTimeCount = new EndTimeCount(timeMillis, 1000l);
            mEndTimeCount.start();
        }
        if (Helper.isNotNull(mOperationTime) && timeMillis > 0)
            mOperationTime.setVisibility(View.VISIBLE);

        // An upcoming activity gets the green preview look from showActivityComingUI; a running
        // one gets the red exchange icon and text.
        if (Helper.isNotNull(mDoOperation)) {
            if (isComing) showActivityComingUI();
            else {
                mDoOperation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activity_exchange, 0, 0, 0); //兑换icon
                mDoOperation.setText(R.string.btn_activity_exchange);
                mDoOperation.setTextColor(Color.WHITE);
                mDoOperation.setBackgroundColor(getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * 拍卖正在进行状态
     * @param isComing 是否是活动即将开始
     * @param endTimeStr 结束时间
     */
    private void showAuctionUI(boolean isComing, String endTimeStr) {
        if (Helper.isNotNull(mActivityEndLabel))
            mActivityEndLabel.setVisibility(View.GONE);

        // Follows the same time and countdown steps as showExchangeUI, with the auction label.
        long timeMillis = getTimeMillis(endTimeStr);

        if (Helper.isNotNull(mOperationTimeLabel) && timeMillis > 0) {
            mOperationTimeLabel.setVisibility(View.VISIBLE);
            mOperationTimeLabel.setText(R.string.label_remain_time_auction);

            if (Helper.isNotNull(mEndTimeCount)) mEndTimeCount.cancel();
            mEndTimeCount = new EndTimeCount(timeMillis, 1000l);
            mEndTimeCount.start();
        }
        if (Helper.isNotNull(mOperationTime) && timeMillis > 0)
            mOperationTime.setVisibility(View.VISIBLE);

        // The bid controls are made visible only here, and this class never hides them again.
        if (Helper.isNotNull(mReduceMoneyBtn))
            mReduceMoneyBtn.setVisibility(View.VISIBLE);
        if (Helper.isNotNull(mInputMoneyEdt))
            mInputMoneyEdt.setVisibility(View.VISIBLE);
        if (Helper.isNotNull(mAddMoneyBtn))
            mAddMoneyBtn.setVisibility(View.VISIBLE);

        if (Helper.isNotNull(mDoOperation)) {
            if (isComing) showActivityComingUI();
            else {
                mDoOperation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activity_auction, 0, 0, 0); //拍卖icon
                mDoOperation.setText(R.string.btn_activity_auction);
                mDoOperation.setTextColor(Color.WHITE);
                mDoOperation.setBackgroundColor(getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * 活动即将开始／预告状态
     */
    private void showActivityComingUI() {
        // Changes only the button's icon, colours and text; its click handling stays the same.
        if (Helper.isNotNull(mDoOperation)) {
            mDoOperation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_activity_coming, 0, 0, 0); //开始预览icon
            mDoOperation.setTextColor(Color.WHITE);
            mDoOperation.setBackgroundColor(getResources().getColor(R.color.green));
            mDoOperation.setText(R.string.btn_activity_coming);
        }
    }

    /** 活动倒计时 **/
    class EndTimeCount extends CountDownTimer {

        /**
         * Receives the time from getTimeMillis and the 1000 ms tick interval from its callers.
         */
        public EndTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reloading fires onPageFinished again, so the native controls pick up the activity's
            // next status from the page.
            getmWebView().reload();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (Helper.isNotNull(mOperationTime)) {
                // Formats the remaining millis as a date in UTC, so the epoch is 01 00:00:00.
                // Day-of-month 1 means zero whole days, hence the minus one. Example: 93,600,000
                // ms (26 h) reads as day 2 and 02:00:00, shown as "1天 02:00:00".
                SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.SIMPLIFIED_CHINESE);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                int day = Integer.valueOf(sdf.format(millisUntilFinished));
                day = day >= 1 ? day - 1 : day;
                sdf.applyPattern("HH:mm:ss");
                // With 26 hours left this prints "1天 02:00:00".
                mOperationTime.setText(String.format("%d天 %s", day, sdf.format(millisUntilFinished)));
            }
        }
    }

    /** 活动操作 **/
    private void onActivityInfoCallBack(String data) {
        // data is the URL built by the injected script; getQueryParameter decodes each value and
        // returns null for an absent key.
        Uri dataUri = Uri.parse(data);

        // Branches on the type that onPageFinished set before it injected the matching script.
        if (1 == mActivityType) {
            String exchangeId = dataUri.getQueryParameter("exchangeId"); //兑换活动id
            String exchangeStatus = dataUri.getQueryParameter("exchangeStatus"); //0:即将开始,1:正在进行,2结束
            String endTime = dataUri.getQueryParameter("endTime"); //距离结束时间
            String value = dataUri.getQueryParameter("value"); //兑换价格
            String isExchange = dataUri.getQueryParameter("isExchange"); //1:兑换过，0未兑换过
            updateExchangeActivityInfo(exchangeId, exchangeStatus, endTime, value, isExchange);
            return;
        }

        if (2 == mActivityType) {
            String auctionId = dataUri.getQueryParameter("auctionId"); //竞拍活动id
            String auctionStatus = dataUri.getQueryParameter("auctionStatus"); //0:准备开始,1:出价中,2 结束
            String endTime = dataUri.getQueryParameter("endTime"); //距离结束时间
            String beginPrice = dataUri.getQueryParameter("beginPrice"); //起拍价
            String priceRange = dataUri.getQueryParameter("priceRange"); //加减价金额
            String highPrice = dataUri.getQueryParameter("highPrice"); //当前最高出价
            updateAuctionActivityInfo(auctionId, auctionStatus, endTime, beginPrice, priceRange, highPrice);
            return;
        }
    }

    /**
     * 更新积分抽奖数据
     */
    private void updateExchangeActivityInfo(String exchangeId, String exchangeStatus, String endTime, String value, String isExchange) {
        // Ended activities clear the cached id and return, so the operate button stays inert for
        // them.
        if ("2".equals(exchangeStatus)) { mActivityId = null; return; } //该活动已结束

        // Any status other than "0" or "2", including null, is treated as running.
        boolean isComing = "0".equals(exchangeStatus);

        showExchangeUI(isComing, endTime);

        // 操作状态 兑换/已兑换
        if (!isComing && Helper.isNotNull(mDoOperation)) {
            int stringId = "1".equals(isExchange)
                    ? R.string.btn_activity_already_exchange : R.string.btn_activity_exchange;
            // This is set after showExchangeUI, so it overrides the text that method wrote.
            // isExchange "1" shows the already-exchanged text.
            mDoOperation.setText(stringId);
        }

        //缓存活动id
        mActivityId = exchangeId;
    }

    /**
     * 更新拍卖数据
     */
    private void updateAuctionActivityInfo(String auctionId, String auctionStatus, String endTime, String beginPrice, String priceRange, String highPrice) {
        // An ended auction likewise clears the id and leaves the controls as they were.
        if ("2".equals(auctionStatus)) { mActivityId = null; return; } //该活动已结束

        boolean isComing = "0".equals(auctionStatus);

        showAuctionUI(isComing, endTime);

        // 操作状态 拍卖
        if (!isComing && Helper.isNotNull(mDoOperation))
            mDoOperation.setText(R.string.btn_activity_auction);

        //缓存活动信息
        mActivityId = auctionId;
        // Cached for the plus and minus steps and for the minimum-bid check in onDoOperation.
        mPriceRange = priceRange;
        mHighPrice = highPrice;

        // Every refresh, including the reload after a bid, resets the input to the starting price
        // and drops whatever was typed.
        if (Helper.isNotNull(mInputMoneyEdt))
            mInputMoneyEdt.setText(beginPrice);
    }

    /**
     * 时间戳转换 - 剩余秒数转为毫秒
     */
    private long getTimeMillis(String endTime) {
        long timeMillis = 0;
        try {
            // Parsed as a double, so fractional seconds are accepted and truncated: "90.7" gives
            // 90,000 ms.
            timeMillis = Double.valueOf(endTime).longValue() * 1000;
        } catch (NumberFormatException exp) { }

        return timeMillis;
    }

    /**
     * 获取竞拍出价
     */
    private int getInputPrice(EditText priceEdt) {
        int price = 0;
        if (Helper.isNull(priceEdt)) return price;

        try {
            // Non-integer text, including an empty field, sets an error on the field and leaves
            // the result at 0.
            price = Integer.valueOf(priceEdt.getText().toString());
        } catch (NumberFormatException e) {
            priceEdt.setError(getString(R.string.hint_not_number));
        }

        return price;
    }

    /**
     * 用于handle click操作链接
     */
    class ActivityDetailWebViewClient extends BaseWebViewClient {

        public ActivityDetailWebViewClient(View globalView, View globalLoading, View globalError, TextView globalErrorHint) {
            super(globalView, globalLoading, globalError, globalErrorHint);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The base client gets the first chance; if it consumes the URL, loading stops here.
            if (super.shouldOverrideUrlLoading(view, url))
                return true;

            // Links containing "bidrecord" (case-insensitive) open in a new detail screen hosting
            // WebNavigationFragment rather than in this WebView.
            if (url.toLowerCase().contains("bidrecord")) { //拍卖竞拍记录页面
                Bundle bundle = new Bundle();
                bundle.putString("KEY_WEB_DETAIL_URL", url);
                ProjectHelper.switchToDetailActivity(getActivity(), WebNavigationFragment.class.getName(), bundle);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This runs for every load, reloads included, so each reload reads the page's state
            // again.
            String lowerCaseUrl = url.toLowerCase();
            if (lowerCaseUrl.contains("integraldetail")) { //积分抽奖
                mActivityType = 1;
                // The type is set before the script is injected, so the callback lands in the
                // matching branch.
                view.loadUrl(JS_GET_EXCHANGE_ACTIVITY_INFO);
            } else if (lowerCaseUrl.contains("auctiondetail")) { //竞价
                mActivityType = 2;
                view.loadUrl(JS_GET_AUCTION_ACTIVITY_INFO);
            }

            super.onPageFinished(view, url);
        }
    }

}
