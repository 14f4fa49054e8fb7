/*
 * Holds one channel's offline download progress and flattens it into an Android Parcel so it can
 * be passed between components. A Parcel carries no field names. writeToParcel and
 * CREATOR.createFromParcel must therefore handle the fields in the same order and with the same
 * types: string, long, int, int.
 */
package com.renrelix.android.topent.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 记录离线下载状态信息
 */
public class OfflineStatusEntity implements Parcelable {

    /**
     * Channel this progress belongs to. A null value survives the Parcel round trip, because
     * writeString and readString both handle null.
     */
    private String channel;
    //已经下载多少字节
    private long currentBytes;
    //总计下载数量
    private int totalCount;
    //当前已经下载数量
    private int currentCount;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the read order in createFromParcel. Adding a field to one method
     * without the other shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeLong(currentBytes);
        dest.writeInt(totalCount);
        dest.writeInt(currentCount);
    }

    public static final Parcelable.Creator<OfflineStatusEntity> CREATOR
            = new Parcelable.Creator<OfflineStatusEntity>() {

        @Override
        public OfflineStatusEntity createFromParcel(Parcel source) {
            OfflineStatusEntity entity = new OfflineStatusEntity();

            entity.setChannel(source.readString());
            entity.setCurrentBytes(source.readLong());
            entity.setTotalCount(source.readInt());
            entity.setCurrentCount(source.readInt());

            return entity;
        }

        @Override
        public OfflineStatusEntity[] newArray(int size) {
            return new OfflineStatusEntity[size];
        }
    };
}
