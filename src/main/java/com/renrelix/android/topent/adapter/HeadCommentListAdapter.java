/*
 * Binds comments for a header block, one row layout per item. Each row shows the avatar, nickname,
 * time and content, plus a floor number taken from the row's place in the list. Avatars load
 * through the shared FinalBitmap, with the default avatar set as the load-fail image.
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
 * 头部评论列表适配器
 * 
 *
 */
public class HeadCommentListAdapter extends BaseAdapter {
    /** 评论列表数据源 */
    private List<CommentRespEntity> mList;
    /** Context */
    private Context mContext;
    /** FinalBitmap */
    private FinalBitmap mFB;

    /**
     * HeadCommentListAdapter构造方法
     *
     * @param context Context
     * @param list 评论列表
     * @param fb finalbitmap
     */
    public HeadCommentListAdapter(Context context, List<CommentRespEntity> list, FinalBitmap fb) {
        // The list is held by reference, so floor numbers follow its current order.
        mContext = context;
        mList = list;
        mFB = fb;
    }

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
        // The position is the id; items carry no id of their own here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeadCommentViewHolder holder;
        // New rows are inflated and their views looked up once; recycled rows reuse the holder
        // kept in the tag.
        if (Helper.isNull(convertView)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_block_comment, null);
            holder = new HeadCommentViewHolder();
            holder.mImvUserAvater = (ImageView) convertView.findViewById(R.id.imv_block_comment_user_avater);
            holder.mTxvCommentContent = (TextView) convertView.findViewById(R.id.txv_block_comment_content);
            holder.mTxvFloor = (TextView) convertView.findViewById(R.id.txv_block_comment_floor);
            holder.mTxvNickName = (TextView) convertView.findViewById(R.id.txv_block_comment_nickname);
            holder.mTxvPublishTime = (TextView) convertView.findViewById(R.id.txv_block_comment_publish_time);
            convertView.setTag(holder);
        } else {
            holder = (HeadCommentViewHolder) convertView.getTag();
        }
        CommentRespEntity entity = (CommentRespEntity) getItem(position);
        // The avatar URL is passed straight to display, with no empty check. The load-fail image
        // is configured first on the shared instance.
        mFB.configLoadfailImage(R.drawable.ic_default_user_avatar);
        mFB.display(holder.mImvUserAvater, entity.getProfileImageUrl());
        holder.mTxvNickName.setText(entity.getNickName());
        holder.mTxvPublishTime.setText(entity.getUdate());
        holder.mTxvCommentContent.setText(entity.getReviewContent());
        // Floors start at 1: position 0 shows floor 1 and position 4 shows floor 5.
        holder.mTxvFloor.setText(mContext.getString(R.string.model_floor, (position + 1)));
        return convertView;
    }

    /**
     * 头部评论ViewHolder
     * 
     */
    static class HeadCommentViewHolder {
        /** 用户头像 */
        ImageView mImvUserAvater;
        /** 评论内容 */
        TextView mTxvCommentContent;
        /** 楼层 */
        TextView mTxvFloor;
        /** 用户昵称 */
        TextView mTxvNickName;
        /** 发布时间 */
        TextView mTxvPublishTime;
    }

}
