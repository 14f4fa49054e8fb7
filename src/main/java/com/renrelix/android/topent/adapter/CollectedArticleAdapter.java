/*
 * Shows the user's collected articles in a multi-choice list and lets them delete selected ones
 * through a contextual action mode. Rows are bound from the list passed in, using a view holder.
 * Choosing the delete item asks for confirmation. On confirm, removeSelectedItems sends an
 * uncollect request for each chosen article and drops its cached operate results. It then removes
 * the entries from the list, refreshes the rows, and sends two local broadcasts so other screens
 * can update. Checked ids from the base adapter are used as list indexes, which works because
 * getItemId returns the position.
 */
package com.renrelix.android.topent.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.manuelpeinado.multichoiceadapter.extras.actionbarcompat.MultiChoiceBaseAdapter;
import com.renrelix.android.fw2.helper.RequestEntity;
import com.renrelix.android.fw2.helper.RequestHelper;
import com.renrelix.android.fw2.utils.DialogHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.ResourceHelper;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.data.ProjectData;
import com.renrelix.android.topent.entity.req.CollectArticleReqEntity;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.entity.resp.OperateResultCacheEntity;
import com.renrelix.android.topent.helper.CacheOperateResultHelper;
import com.renrelix.android.topent.helper.ProjectHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * CollectedArticleAdapter
 *
 */
public class CollectedArticleAdapter extends MultiChoiceBaseAdapter {
    /** 收藏的文章集合 */
    private List<ArticleItemRespEntity> mList;

    /**
     * CollectedArticleAdapter
     *
     * @param savedInstanceState 实例保存变量
     * @param list 收藏的文章集合
     */
    public CollectedArticleAdapter(Bundle savedInstanceState, List<ArticleItemRespEntity> list) {
        // The saved state goes to the multi-choice base adapter, which uses it to restore checked
        // items. The list is kept by reference, so removals here also change the caller's list.
        super(savedInstanceState);
        mList = list;
    }

    /**
     * 创建删除选项
     *
     * @param mode 上下文动作模式
     * @param menu 上下文动作模式菜单
     */
    @Override
    public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
        // Returning true lets the action mode start with the contextual menu's items.
        mode.setTitle(R.string.title_my_collected_article);
        mode.getMenuInflater().inflate(R.menu.contextual_menu, menu);
        return true;
    }

    /**
     * onPrepareActionMode
     *
     * @param actionMode 上下文动作模式
     * @param menu menu
     * @return boolean
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }

    /**
     * onActionItemClicked
     *
     * @param mode 上下文动作模式
     * @param item 上下文动作模式菜单项
     * @return boolean
     */
    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // Only item_delete has an action; any other item does nothing but is still reported as
        // handled by the final return true.
        switch (item.getItemId()) {
            case R.id.item_delete:
                // The message is formatted with the current checked count, so three selected rows
                // put 3 into the text. The positive button deletes before finishing the mode, so
                // removeSelectedItems reads the selection while the mode is still active.
                DialogHelper.showConfirmDialog(
                        getContext(),
                        "",
                        ResourceHelper.getString(R.string.dialog_message_delete_collected_article,
                                getCheckedItemCount()),
                        true,
                        R.string.dialog_positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeSelectedItems();
                                mode.finish();
                            }
                        },
                        R.string.dialog_negative, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only closes the action mode; the list and the server
                                // are left untouched.
                                mode.finish();
                            }
                        });
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * getCount函数
     * 
     * @return The number of items in the adapter's data set
     */
    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * getItem函数
     * 
     * @param position 位置
     * @return 数组位置item
     */
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * getItemId函数
     * 
     * @param position 位置
     * @return 数组下标
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id; removeSelectedItems depends on this when it casts
        // checked ids back to list indexes.
        return position;
    }

    @Override
    protected View getViewImpl(int position, View convertView, ViewGroup parent) {
        CollectedArticleHolder holder;
        // A recycled row keeps its holder in the tag, so inflation and view lookups happen only
        // for new rows.
        if (Helper.isNull(convertView)) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_my_collected_article, null);
            holder = new CollectedArticleHolder();
            holder.mTxvChannelName = (TextView) convertView.findViewById(R.id.txv_my_collected_article_channel);
            holder.mTxvTitle = (TextView) convertView.findViewById(R.id.txv_my_collected_article_title);
            convertView.setTag(holder);
        } else {
            holder = (CollectedArticleHolder) convertView.getTag();
        }
        ArticleItemRespEntity entity = (ArticleItemRespEntity) getItem(position);
        holder.mTxvChannelName.setText(entity.getChannelName());
        holder.mTxvTitle.setText(entity.getTitle());
        return convertView;
    }

    /**
     * 删除收藏与缓存
     */
    private void removeSelectedItems() {
        // Entities are gathered into deleteList before anything is removed. Removing by index
        // inside this loop would shift the indexes of later checked rows.
        Set<Long> checkedItems = getCheckedItems();
        List<ArticleItemRespEntity> deleteList = new ArrayList<>();
        for (long checkedId : checkedItems) {
            deleteList.add(mList.get((int) checkedId));
        }
        int length = deleteList.size();
        for (int i = 0; i < length; i++) {
            String articleId = String.valueOf(deleteList.get(i).getId());
            // Code 1005 selects both the action and the API URL. The request body is built from 0
            // and the article id as a string.
            RequestEntity requestEntity = new RequestEntity.Builder().setGact(
                    1005).setRequestHeader(ProjectHelper.getUserAgent1())
                    .setUrl(ProjectData.getApiUrl(1005)).setRequestParams(
                            ProjectData.getRequestCollectArticle(new CollectArticleReqEntity(0, articleId)))
                    .getRequestEntity();
            // The null second argument gives no callback, so the request's result is not handled
            // here. The local list is changed without waiting for the server.
            RequestHelper.post(requestEntity, null);
            // 删除对应的操作结果缓存
            CacheOperateResultHelper.deleteOperateResultByWhere((Activity) getContext(),
                    OperateResultCacheEntity.class, String
                            .format("targetId = %d", deleteList.get(i).getId()));
        }
        // removeAll matches by equals against the gathered entities; notifyDataSetChanged then
        // redraws with the shorter list.
        mList.removeAll(deleteList);
        notifyDataSetChanged();
        // 通知我的收藏用户信息变更、首页分类列表中的已收藏状态
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("UPDATE_USER_INFO"));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ARTICLE_IS_COLLECTED"));
    }

    /**
     * 已收藏列表Holder类
     */
    static class CollectedArticleHolder {
        /**
         * Cached views of one row, filled once when the row is inflated.
         */
        TextView mTxvChannelName;
        TextView mTxvTitle;
    }

}
