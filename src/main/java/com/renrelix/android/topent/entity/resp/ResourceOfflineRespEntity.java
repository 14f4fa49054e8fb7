/*
 * Parsed offline download channel with an identifier, a display name and an article count. It is
 * made Parcelable so it can travel in an Intent or Bundle. writeToParcel and CREATOR must handle
 * the same fields in the same order.
 */
package com.renrelix.android.topent.entity.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--离线下载频道
 */
public class ResourceOfflineRespEntity extends BaseRespEntity implements Parcelable {

    /**
     * 频道标识
     */
    private String channel;

    /**
     * 频道显示名称
     */
    private String chName;

    /**
     * 离线文章数目
     */
    private int count;

    public String getChannel() {
        return channel;
    }

    public String getChName() {
        return chName;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 顺序须与 createFromParcel 的读取顺序一致
        dest.writeString(channel);
        dest.writeString(chName);
        dest.writeInt(count);
    }

    public static final Parcelable.Creator<ResourceOfflineRespEntity> CREATOR
            = new Parcelable.Creator<ResourceOfflineRespEntity>() {

        @Override
        public ResourceOfflineRespEntity createFromParcel(Parcel source) {
            // The creator belongs to this class, so it can assign the private fields directly
            // without setters.
            ResourceOfflineRespEntity entity = new ResourceOfflineRespEntity();
            entity.channel = source.readString();
            entity.chName = source.readString();
            entity.count = source.readInt();
            return entity;
        }

        @Override
        public ResourceOfflineRespEntity[] newArray(int size) {
            // Used when arrays of these entries are unparcelled.
            return new ResourceOfflineRespEntity[size];
        }
    };
}
