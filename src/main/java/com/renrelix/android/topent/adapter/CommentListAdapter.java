/*
 * Binds a list in which each entry is shown either as a comment row or as a reply row, chosen by
 * its review type. getView dispatches on that type to one of two row builders, each with its own
 * layout and holder. getItemViewType reports the same value, so the list only hands a builder a
 * recycled view of its own layout. Avatars load through the shared FinalBitmap; a missing URL
 * shows the default avatar drawable.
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
import com.renrelix.android.topent.entity.resp.CommentRespEntity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 评论列表适配器
 *
 */
public class CommentListAdapter extends BaseAdapter {
    /** 评论列表数据源 */
    private List<CommentRespEntity> mList;
    /** Context */
    private Context mContext;
    /** FinalBitmap */
    private FinalBitmap mFB;

    /**
     * CommentListAdapter
     * 
     * @param context Context
     * @param list 评论列表
     * @param fb finalbitmap
     */
    public CommentListAdapter(Context context, List<CommentRespEntity> list, FinalBitmap fb) {
        // The list is held by reference; the caller must call notifyDataSetChanged after changing
        // it.
        mContext = context;
        mList = list;
        mFB = fb;
    }

    /**
     * getCount
     * 
     * @return The number of items in the adapter's data set
     */
    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * getItem
     * 
     * @param position item位置
     * @return Object
     */
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * getItemId
     * 
     * @param position item位置
     * @return The ID of the item from the underlying data for the specified position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView requires a value from 0 to getViewTypeCount() - 1 and pools recycled views by
        // it. This keeps a reply row away from commentGetView's holder cast, and the reverse; a
        // review type outside 0 to 2 breaks that.
        return mList.get(position).getReviewType();
    }

    @Override
    public int getViewTypeCount() {
        // Three types allow the values 0, 1 and 2; getView gives 0 the comment row.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentRespEntity entity = (CommentRespEntity) getItem(position);
        int type = entity.getReviewType();
        // Type 1 (and any other type but 2) uses the full comment row. Type 2 uses the reply row,
        // which merges nickname and content into one string.
        switch (type) {
            case 1:
                // 评论
                convertView = commentGetView(position, convertView, parent);
                break;
            case 2:
                // 回复
                convertView = reviewGetView(position, convertView, parent);
                break;
            default:
                convertView = commentGetView(position, convertView, parent);
                break;
        }
        return convertView;
    }

    /**
     * 评论getView函数
     * 
     * @param position 位置
     * @param convertView 视图
     * @param parent 父节点
     * @return 视图
     */
    private View commentGetView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        // A new row is inflated and its views are looked up once; recycled rows reuse the holder
        // stored as the tag.
        if (Helper.isNull(convertView)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_article_comment, null);
            holder = new CommentViewHolder();
            holder.mImvUserAvater = (ImageView) convertView.findViewById(R.id.imv_comment_user_avater);
            holder.mTxvCommentContent = (TextView) convertView.findViewById(R.id.txv_comment_content);
            holder.mTxvCommentOperate = (TextView) convertView.findViewById(R.id.txv_comment_operate);
            holder.mTxvCommentTime = (TextView) convertView.findViewById(R.id.txv_comment_time);
            holder.mTxvUserNickName = (TextView) convertView.findViewById(R.id.txv_comment_nickname);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        CommentRespEntity entity = (CommentRespEntity) getItem(position);
        String avaterUrl = entity.getProfileImageUrl();
        // An empty URL sets the default drawable directly instead of asking FinalBitmap to load
        // anything.
        if (Helper.isEmpty(avaterUrl)) {
            holder.mImvUserAvater.setImageResource(R.drawable.ic_default_user_avatar);
        } else {
            // The load-fail image is set on the shared FinalBitmap just before display, so a
            // failed download falls back to the default avatar.
            mFB.configLoadfailImage(R.drawable.ic_default_user_avatar);
            mFB.display(holder.mImvUserAvater, entity.getProfileImageUrl());
        }
        holder.mTxvCommentTime.setText(entity.getUdate());
        holder.mTxvUserNickName.setText(entity.getNickName());
        holder.mTxvCommentContent.setText(entity.getReviewContent());
        // Up and down counts fill the template's two placeholders, e.g. 5 and 2 for a comment with
        // five ups and two downs.
        holder.mTxvCommentOperate.setText(mContext.getString(R.string.model_comment_operate, entity.getUpCount(),
                entity.getDownCount()));
        return convertView;
    }

    /**
     * 回复评论getView函数
     * 
     * @param position 位置
     * @param convertView 视图
     * @param parent 父节点
     * @return 视图
     */
    private View reviewGetView(int position, View convertView, ViewGroup parent) {
        ReviewViewHolder holder;
        // Same holder pattern as commentGetView, but with the reply layout and its smaller holder.
        if (Helper.isNull(convertView)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_review, null);
            holder = new ReviewViewHolder();
            holder.mImvUserAvater = (ImageView) convertView.findViewById(R.id.imv_review_user_avater);
            holder.mTxvReviewContent = (TextView) convertView.findViewById(R.id.txv_review_content);
            holder.mTxvReviewTime = (TextView) convertView.findViewById(R.id.txv_review_time);
            convertView.setTag(holder);
        } else {
            holder = (ReviewViewHolder) convertView.getTag();
        }
        CommentRespEntity entity = (CommentRespEntity) getItem(position);
        String avaterUrl = entity.getProfileImageUrl();
        // As with comments, an empty avatar URL skips loading and shows the default drawable.
        if (Helper.isEmpty(avaterUrl)) {
            holder.mImvUserAvater.setImageResource(R.drawable.ic_default_user_avatar);
        } else {
            mFB.display(holder.mImvUserAvater, entity.getProfileImageUrl());
        }
        holder.mTxvReviewTime.setText(entity.getUdate());
        // Nickname and content go into one template, so a reply shows as a single text line
        // instead of two separate fields.
        holder.mTxvReviewContent.setText(mContext.getString(R.string.model_review_content, entity.getNickName(),
                entity.getReviewContent()));
        return convertView;
    }

    /**
     * 评论ViewHolder
     * 
     */
    public static class CommentViewHolder {
        /** 用户头像 */
        ImageView mImvUserAvater;
        /** 评论内容 */
        TextView mTxvCommentContent;
        /** 评论操作 */
        TextView mTxvCommentOperate;
        /** 评论时间 */
        TextView mTxvCommentTime;
        /** 用户昵称 */
        TextView mTxvUserNickName;
    }

    /**
     * 回复ViewHolder
     * 
     */
    public static class ReviewViewHolder {
        /** 回复用户头像 */
        ImageView mImvUserAvater;
        /** 回复内容 */
        TextView mTxvReviewContent;
        /** 回复时间 */
        TextView mTxvReviewTime;
    }

}
