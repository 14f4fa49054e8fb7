/*
 * Response bean for one list item, filled by Gson from JSON and also Parcelable, so Android can
 * copy it across components or into a Bundle. Gson fills the fields through the annotated keys.
 * writeToParcel flattens all 22 fields in a fixed order, and CREATOR builds a new instance by
 * reading them back in that same order through the setters.
 */
package com.renrelix.android.topent.entity.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.renrelix.android.topent.entity.BaseRespEntity;

import java.util.ArrayList;
import java.util.List;

public class ArticleItemRespEntity extends BaseRespEntity implements Parcelable {

    private int id;

    private String title;

    private String source;

    private String url;

    private String thumbnails;

    /**
     * The JSON key "aritcletype" is matched letter for letter, and it differs from the
     * "articletype" key read by ArticleDetailRespEntity. Changing this annotation to another
     * spelling leaves the field at 0 when the server sends this key.
     */
    @SerializedName("aritcletype")
    private int aritcleType;

    private String digest;

    private int flag;

    @SerializedName("channelname")
    private String channelName;

    @SerializedName("commentid")
    private String commentId;

    @SerializedName("ptime")
    private String pTime;

    @SerializedName("commentcount")
    private int commentCount;

    @SerializedName("upcount")
    private int upCount;

    @SerializedName("downcount")
    private int downCount;

    @SerializedName("imagecount")
    private int imageCount;

    /**
     * viewCount and detailType annotate keys identical to their field names. They parse the same
     * as without the annotation, but they keep parsing if the fields are renamed.
     */
    @SerializedName("viewCount")
    private int viewCount;

    @SerializedName("detailType")
    private int detailType;

    @SerializedName("iscollected")
    private int isCollected;

    /**
     * timeStamp and pTime are kept as raw strings; no date parsing happens here.
     */
    @SerializedName("timestamp")
    private String timeStamp;

    @SerializedName("voteid")
    private int voteId;

    @SerializedName("votenum")
    private int voteNum;

    /**
     * attributes may be null after Gson parsing if the key is missing. After a Parcel round trip
     * it is always a list, empty if null was written.
     */
    @SerializedName("attribute")
    private List<BlockAttributeRespEntity> attributes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public int getAritcleType() {
        return aritcleType;
    }

    public void setAritcleType(int aritcleType) {
        this.aritcleType = aritcleType;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getpTime() {
        return pTime;
    }

    public void setpTime(String pTime) {
        this.pTime = pTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getUpCount() {
        return upCount;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public int getDownCount() {
        return downCount;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getDetailType() {
        return detailType;
    }

    public void setDetailType(int detailType) {
        this.detailType = detailType;
    }

    public int getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getVoteId() {
        return voteId;
    }

    public void setVoteId(int voteId) {
        this.voteId = voteId;
    }

    public int getVoteNum() {
        return voteNum;
    }

    public void setVoteNum(int voteNum) {
        this.voteNum = voteNum;
    }

    public List<BlockAttributeRespEntity> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<BlockAttributeRespEntity> attributes) {
        this.attributes = attributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each write here pairs with the read at the same position in createFromParcel. Adding a field
     * means adding a write and a read at the same position in both methods, or every later value
     * lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(source);
        dest.writeString(url);
        dest.writeString(thumbnails);
        dest.writeInt(aritcleType);
        dest.writeString(digest);
        dest.writeInt(flag);
        dest.writeString(channelName);
        dest.writeString(commentId);
        dest.writeString(pTime);
        dest.writeInt(commentCount);
        dest.writeInt(upCount);
        dest.writeInt(downCount);
        dest.writeInt(imageCount);
        dest.writeInt(viewCount);
        dest.writeInt(detailType);
        dest.writeInt(isCollected);
        dest.writeString(timeStamp);
        dest.writeInt(voteId);
        dest.writeInt(voteNum);
        // writeList writes each element through Parcel.writeValue, so BlockAttributeRespEntity
        // must be a type writeValue supports, such as a Parcelable. A null list is written as a
        // length of -1.
        dest.writeList(attributes);
    }

    public static final Parcelable.Creator<ArticleItemRespEntity> CREATOR
            = new Parcelable.Creator<ArticleItemRespEntity>() {

        @Override
        public ArticleItemRespEntity createFromParcel(Parcel source) {

            // Fields are set through the setters on a new instance built with the implicit
            // no-argument constructor, in the exact order writeToParcel wrote them.
            ArticleItemRespEntity entity = new ArticleItemRespEntity();

            entity.setId(source.readInt());
            entity.setTitle(source.readString());
            entity.setSource(source.readString());
            entity.setUrl(source.readString());
            entity.setThumbnails(source.readString());
            entity.setAritcleType(source.readInt());
            entity.setDigest(source.readString());
            entity.setFlag(source.readInt());
            entity.setChannelName(source.readString());
            entity.setCommentId(source.readString());
            entity.setpTime(source.readString());
            entity.setCommentCount(source.readInt());
            entity.setUpCount(source.readInt());
            entity.setDownCount(source.readInt());
            entity.setImageCount(source.readInt());
            entity.setViewCount(source.readInt());
            entity.setDetailType(source.readInt());
            entity.setIsCollected(source.readInt());
            entity.setTimeStamp(source.readString());
            entity.setVoteId(source.readInt());
            entity.setVoteNum(source.readInt());

            // A new ArrayList is filled instead of assigning null, so a null list written earlier
            // comes back empty: readList reads the -1 length and adds nothing. The class loader of
            // BlockAttributeRespEntity is passed so its elements can be re-created.
            List<BlockAttributeRespEntity> attributes = new ArrayList<BlockAttributeRespEntity>();
            source.readList(attributes, BlockAttributeRespEntity.class.getClassLoader());
            entity.setAttributes(attributes);

            return entity;
        }

        // Returns an array of nulls of the requested size, as Parcelable.Creator requires for
        // arrays of this type.
        @Override
        public ArticleItemRespEntity[] newArray(int size) {
            return new ArticleItemRespEntity[size];
        }
    };
}
