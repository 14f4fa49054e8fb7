/*
 * Binds article entries to list rows and shows the titles of articles that ReadArticleHelper
 * reports as read in grey. getView inflates a row and caches its child views in a TopEntViewHolder
 * stored as the view tag. On every call it then rebinds text, title colour and thumbnail from the
 * entry at that position. The list object is shared with the caller, so its changes appear after
 * notifyDataSetChanged.
 */
package com.renrelix.android.topent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.topent.R;
import com.renrelix.android.topent.entity.resp.ArticleItemRespEntity;
import com.renrelix.android.topent.helper.ReadArticleHelper;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 娱乐头条/一周热门文章列表适配器
 * 已读文章的标题显示为灰色。
 */
public class TopEntListAdapter extends BaseAdapter {
    /** 文章列表数据源（调用方持有并修改，再调用notifyDataSetChanged） */
    private List<ArticleItemRespEntity> mList;
    /** Context */
    private Context mContext;
    /** FinalBitmap */
    private FinalBitmap mFB;

    /**
     * TopEntListAdapter构造方法
     *
     * @param context Context
     * @param list 文章列表
     * @param fb FinalBitmap
     */
    public TopEntListAdapter(Context context, List<ArticleItemRespEntity> list, FinalBitmap fb) {
        mContext = context;
        mList = list;
        mFB = fb;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows; getItem and getView use the list directly, and they are
        // only reached with a positive count.
        return Helper.isNull(mList) ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopEntViewHolder holder;
        // A recycled row already carries its holder in the tag, so findViewById runs only once per
        // inflated row.
        if (Helper.isNull(convertView)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_topent_list, parent, false);
            holder = new TopEntViewHolder();
            holder.mImvThumbnails = (ImageView) convertView.findViewById(R.id.imv_article_thumbnails);
            holder.mTxvTitle = (TextView) convertView.findViewById(R.id.txv_article_title);
            holder.mTxvDigest = (TextView) convertView.findViewById(R.id.txv_article_digest);
            holder.mTxvSource = (TextView) convertView.findViewById(R.id.txv_article_source);
            holder.mTxvViewCount = (TextView) convertView.findViewById(R.id.txv_article_viewcount);
            convertView.setTag(holder);
        } else {
            holder = (TopEntViewHolder) convertView.getTag();
        }

        ArticleItemRespEntity entity = (ArticleItemRespEntity) getItem(position);
        holder.mTxvTitle.setText(entity.getTitle());
        // 行会被复用，每次都重新设置标题颜色
        if (ReadArticleHelper.isReadArticle(entity.getId())) {
            holder.mTxvTitle.setTextColor(mContext.getResources().getColor(R.color.gray_dark));
        } else {
            holder.mTxvTitle.setTextColor(mContext.getResources().getColor(R.color.black_dark));
        }
        holder.mTxvDigest.setText(entity.getDigest());
        holder.mTxvSource.setText(entity.getSource());
        // Converted to a string because setText with an int would be read as a string resource id.
        holder.mTxvViewCount.setText(String.valueOf(entity.getViewCount()));

        // 没有缩略图时隐藏图片
        if (Helper.isEmpty(entity.getThumbnails())) {
            // Both branches set visibility, because a recycled row may have been hidden or shown
            // for a previous entry.
            holder.mImvThumbnails.setVisibility(View.GONE);
        } else {
            holder.mImvThumbnails.setVisibility(View.VISIBLE);
            mFB.display(holder.mImvThumbnails, entity.getThumbnails());
        }
        return convertView;
    }

    /**
     * 文章列表ViewHolder
     */
    static class TopEntViewHolder {
        /** 缩略图 */
        ImageView mImvThumbnails;
        /** 标题 */
        TextView mTxvTitle;
        /** 摘要 */
        TextView mTxvDigest;
        /** 来源 */
        TextView mTxvSource;
        /** 浏览数 */
        TextView mTxvViewCount;
    }
}
