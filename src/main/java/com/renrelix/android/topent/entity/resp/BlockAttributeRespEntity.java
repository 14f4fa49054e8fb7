/*
 * Parsed content block of a list item: either text in desc or an image with its url, type and
 * pixel size. It is made Parcelable so blocks can be passed between components in an Intent or
 * Bundle. The writer and CREATOR share one field order: desc, imgUrl, type, width, height.
 */
package com.renrelix.android.topent.entity.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrelix.android.topent.entity.BaseRespEntity;

/**
 * 应答实体--列表项内容块（0 文字，1 图片）
 */
public class BlockAttributeRespEntity extends BaseRespEntity implements Parcelable {

    /**
     * 文字内容
     */
    private String desc;

    /**
     * 图片地址
     */
    private String imgUrl;

    /**
     * 图片类型：1 静态图片，2 GIF
     */
    private int type;

    /**
     * 图片宽度
     */
    private int width;

    /**
     * 图片高度
     */
    private int height;

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getType() {
        return type;
    }

    /**
     * Width and height are raw ints from the response; Gson leaves them at 0 when the JSON omits
     * them.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        // Zero because only strings and ints are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 顺序须与 createFromParcel 的读取顺序一致
        dest.writeString(desc);
        dest.writeString(imgUrl);
        dest.writeInt(type);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Parcelable.Creator<BlockAttributeRespEntity> CREATOR
            = new Parcelable.Creator<BlockAttributeRespEntity>() {

        @Override
        public BlockAttributeRespEntity createFromParcel(Parcel source) {
            // The fields are assigned directly, which the nested creator can do because it belongs
            // to the same class.
            BlockAttributeRespEntity entity = new BlockAttributeRespEntity();
            entity.desc = source.readString();
            entity.imgUrl = source.readString();
            entity.type = source.readInt();
            entity.width = source.readInt();
            entity.height = source.readInt();
            return entity;
        }

        @Override
        public BlockAttributeRespEntity[] newArray(int size) {
            return new BlockAttributeRespEntity[size];
        }
    };
}
