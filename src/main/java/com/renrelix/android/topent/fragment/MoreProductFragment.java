/*
 * Shows a single, non-paged list of products that is fetched with one JSON POST request when the
 * view is created. The reply replaces the whole list and hides the full-screen loading view. A
 * null entity or an empty list shows the global error view instead, and globalReload sends the
 * same request again. Each row binds an icon, name, price and description, plus a download button
 * that opens the product's URL in whatever app handles it.
 */
package com.renrelix.android.topent.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amigold.fundapter.BindDictionary;
import com.amigold.fundapter.extractors.StringExtractor;
import com.amigold.fundapter.interfaces.DynamicImageLoader;
import com.amigold.fundapter.interfaces.ItemClickListener;
import com.amigold.fundapter.interfaces.StaticImageLoader;
import com.renrelix.android.fw2.helper.RequestEntity;
import com.renrelix.android.fw2.helper.RequestHelper;
import com.renrelix.android.fw2.utils.AppHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.BaseFragmentActivity;
import com.renrelix.android.topent.BaseListFragment;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.resp.MoreProductItemRespEntity;
import com.renrelix.android.topent.entity.resp.MoreProductRespEntity;
import com.renrelix.android.topent.helper.ProjectHelper;
import com.renrelix.android.topent.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：更多产品Fragment
 */
public class MoreProductFragment extends
        BaseListFragment<MoreProductItemRespEntity> {

    /** 更多产品集合 */
    private List<MoreProductItemRespEntity> mListMoreProduct = new ArrayList<MoreProductItemRespEntity>();
    /** 更多产品Listview */
    private PullListView mLsvMoreProduct;

    @Override
    protected boolean isShowGlobalLoading() {
        // Returning true turns on the base class's full-screen loading. Each branch of
        // onResponseSuccess below the base-class check hides it again.
        return true;
    }

    @Override
    public void globalReload() {
        super.globalReload();
        requestMoreProductData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The title is set only when the host activity exposes a support action bar. The cast
        // assumes the host is a BaseFragmentActivity.
        if (Helper.isNotNull(getActivity())
                && Helper.isNotNull(((BaseFragmentActivity) activity)
                        .getSupportActionBar())) {
            ((BaseFragmentActivity) activity).getSupportActionBar().setTitle(
                    R.string.menu_more_product);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_pull_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        requestMoreProductData();
    }

    @Override
    public boolean onResponseSuccess(int gact, String content, Object... extras) {
        // A true result from the base class means the response was already handled.
        if (super.onResponseSuccess(gact, content, extras)) {
            return true;
        }

        boolean isParseSuccess = true;
        MoreProductRespEntity entity = ProjectData
                .getResponseMoreProduct(content);

        // An unparseable reply shows the error view with no specific hint. An empty list further
        // down shows the list-empty hint instead.
        if (Helper.isNull(entity)) {
            hideGlobalLoading();
            showGlobalError();
            isParseSuccess = false;
        } else {
            List<MoreProductItemRespEntity> listTemp = entity
                    .getMoreProductList();

            if (Helper.isEmpty(listTemp)) {
                hideGlobalLoading();
                showGlobalError();
                setGlobalErrorHint(R.string.hint_list_empty);
                isParseSuccess = false;
            } else {
                // The list is cleared before adding so that a reload through globalReload replaces
                // the items instead of appending them.
                mListMoreProduct.clear();
                mListMoreProduct.addAll(listTemp);
                // 刷新数据
                updateData();
                hideGlobalLoading();
            }
        }

        return isParseSuccess;
    }

    /** 初始化控件 */
    private void initUI(View view) {
        mLsvMoreProduct = (PullListView) view
                .findViewById(R.id.lsv_common_pull);
        mLsvMoreProduct.setDivider(getResources().getDrawable(
                R.drawable.bg_horizontal_line));
        // Converts one density-independent pixel to pixels. At density 2.0 the divider is 2 px
        // high; at density 1.5 the cast truncates it to 1 px.
        mLsvMoreProduct.setDividerHeight((int) (1 * getResources()
                .getDisplayMetrics().density));

        mLsvMoreProduct.setAdapter(obtainFunDapter());
        // Pull-down refresh is switched off here, so globalReload is the only path that fetches
        // the list again.
        mLsvMoreProduct.setIsEnableRefresh(false);
        mLsvMoreProduct.isShowLoadMoreView(false);
        mLsvMoreProduct.setIsEnableFooterPull(true);
    }

    /**
     * 更多产品请求
     */
    private void requestMoreProductData() {
        // The request body is a JSON string built from the three keys below. If put throws a
        // JSONException, it is only printed and no request is sent.
        JSONObject joReqParams = new JSONObject();

        try {
            joReqParams.put("gact", 124);
            joReqParams.put("pid", AppHelper.getCurrentPid());
            joReqParams.put("g7ucp", 1);

            // 构建请求实体对象
            RequestEntity requestEntity = new RequestEntity.Builder()
                    .setRequestHeader(ProjectHelper.getUserAgent1())
                    .setUrl("https://api.example/gact.aspx").setRequestParams(
                            joReqParams.toString()).getRequestEntity();
            // 开始请求
            RequestHelper.post(requestEntity, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BindDictionary<?> buildDictionary() {
        BindDictionary<MoreProductItemRespEntity> dicOptions = new BindDictionary<MoreProductItemRespEntity>();

        // 映射图标
        dicOptions.addDynamicImageField(R.id.imv_product_icon,
                new StringExtractor<MoreProductItemRespEntity>() {

                    @Override
                    public String getStringValue(
                            MoreProductItemRespEntity data, View view,
                            int position) {
                        return data.getIconUrl();
                    }
                }, new DynamicImageLoader() {

                    @Override
                    public void loadImage(String url, ImageView imageView) {
                        ((BaseFragmentActivity) getActivity()).getFinalBitmap()
                                .display(imageView, url);
                    }
                });
        // 映射显示下载url按钮
        dicOptions.addStaticImageField(R.id.imb_product_download,
                new StaticImageLoader<MoreProductItemRespEntity>() {

                    @Override
                    public void loadImage(MoreProductItemRespEntity data,
                            ImageView imageView, int position) {
                    }
                }).onClick(
                new ItemClickListener<MoreProductItemRespEntity>() {

                    @Override
                    public void onClick(MoreProductItemRespEntity data,
                            int position, View view) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            // Uri.parse throws a NullPointerException for a null URL, and
                            // startActivity throws ActivityNotFoundException when no app can view
                            // the URL. Both are caught below and only printed, so the tap does
                            // nothing.
                            intent.setData(Uri.parse(data.getDUrl()));
                            startActivity(intent);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // 映射产品名称
        dicOptions.addStringField(R.id.txv_product_name,
                new StringExtractor<MoreProductItemRespEntity>() {

                    @Override
                    public String getStringValue(
                            MoreProductItemRespEntity data, View view,
                            int position) {
                        // Besides returning the name, the extractor sets a badge on the TextView
                        // it receives. A mark of 1 puts the latest-product icon on the right. Any
                        // other value clears it, because list rows are reused and could otherwise
                        // keep a badge from an earlier item.
                        TextView txvName = (TextView) view;

                        if (data.getMark() == 1) {
                            txvName.setCompoundDrawablesWithIntrinsicBounds(0,
                                    0, R.drawable.ic_more_product_latest, 0);
                        } else {
                            txvName.setCompoundDrawablesWithIntrinsicBounds(0,
                                    0, 0, 0);
                        }

                        return data.getName();
                    }
                });
        // 映射产品价格
        dicOptions.addStringField(R.id.txv_product_price,
                new StringExtractor<MoreProductItemRespEntity>() {

                    @Override
                    public String getStringValue(
                            MoreProductItemRespEntity data, View view,
                            int position) {
                        return data.getPrice();
                    }
                });
        // 映射产品描述
        dicOptions.addStringField(R.id.txv_product_dec,
                new StringExtractor<MoreProductItemRespEntity>() {

                    @Override
                    public String getStringValue(
                            MoreProductItemRespEntity data, View view,
                            int position) {
                        return data.getDes();
                    }
                });
        return dicOptions;
    }

    @Override
    protected int applyResId() {
        return R.layout.item_more_product;
    }

    @Override
    protected List<MoreProductItemRespEntity> obtainListData() {
        // The adapter built by obtainFunDapter reads this list, which onResponseSuccess refills
        // before calling updateData.
        return mListMoreProduct;
    }

    @Override
    public void targetViewScrollUp() {
    }

    @Override
    public void targetViewScrollDown() {
    }
}
