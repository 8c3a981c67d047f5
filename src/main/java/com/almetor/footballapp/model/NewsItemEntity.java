/*
 * News list item that can travel through Android Parcels or Java serialization. writeToParcel and
 * the Parcel constructor handle the same 20 fields in the same sequence, so any field added must
 * go into both at the same position. getItemViewType returns 0, so all news items share one row
 * type.
 */
package com.almetor.footballapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NewsItemEntity extends BaseItemEntity implements Parcelable, Serializable {
    /**
     * Fixed serialization id, so stored Serializable copies stay readable only while the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 601601570378896961L;
    public String articleId; // id
    public String title; //标题
    public int sourceId; //资讯来源id
    public String sourceName; //资讯来源名称
    public String summary; // 简介
    public String thumbImgUrl; // 缩略图
    public String topTime; // 置顶时间
    public int articleType; // 文章类型：1-图文，2-外链H5，3-外链移动app
    public String articleUrl; // 对应链接
    public String columnId; // 栏目ID
    /**
     * The int flags default to 0, so items missing them in the response read as off.
     */
    public int isHot = 0; //是否热点
    public int isRecommend = 0; // 是否推荐
    public int isSpecial = 0; //是否是专题
    public int originalHeight = 0; // 原图高度
    public int originalWidth = 0;//原图宽度
    public int regionId = 0; // 国家id
    public int reviewNum = 0; // 回复数量
    /**
     * 0 means no large image and 1 means a large image is shown; other values are not handled
     * here.
     */
    public int showBigPic = 0; // 显示大图 0无大图,1有大图
    public int weight = 0; //权重
    public String publishTime; //文章发布时间


    public NewsItemEntity() {
    }

    /**
     * publishTime is read after originalWidth, not in declaration order; this matches
     * writeToParcel, which is what counts. For example, swapping publishTime and regionId on one
     * side only would make readString consume an int slot and corrupt every field after it.
     */
    protected NewsItemEntity(Parcel in) {
        articleId = in.readString();
        title = in.readString();
        sourceId = in.readInt();
        sourceName = in.readString();
        summary = in.readString();
        thumbImgUrl = in.readString();
        topTime = in.readString();
        articleType = in.readInt();
        articleUrl = in.readString();
        columnId = in.readString();
        isHot = in.readInt();
        isRecommend = in.readInt();
        isSpecial = in.readInt();
        originalHeight = in.readInt();
        originalWidth = in.readInt();
        publishTime = in.readString();
        regionId = in.readInt();
        reviewNum = in.readInt();
        showBigPic = in.readInt();
        weight = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fixed 0: every news item uses the default row type in the adapter.
     */
    @Override
    public int getItemViewType() {
        return 0;
    }

    /**
     * Writes only the fields declared in this class, and super is not called, so nothing from
     * BaseItemEntity is carried through the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(articleId);
        dest.writeString(title);
        dest.writeInt(sourceId);
        dest.writeString(sourceName);
        dest.writeString(summary);
        dest.writeString(thumbImgUrl);
        dest.writeString(topTime);
        dest.writeInt(articleType);
        dest.writeString(articleUrl);
        dest.writeString(columnId);
        dest.writeInt(isHot);
        dest.writeInt(isRecommend);
        dest.writeInt(isSpecial);
        dest.writeInt(originalHeight);
        dest.writeInt(originalWidth);
        dest.writeString(publishTime);
        dest.writeInt(regionId);
        dest.writeInt(reviewNum);
        dest.writeInt(showBigPic);
        dest.writeInt(weight);
    }

    /**
     * Rebuilds items through the Parcel constructor, which must mirror the write order above.
     */
    public static final Parcelable.Creator<NewsItemEntity> CREATOR = new Parcelable.Creator<NewsItemEntity>() {
        @Override
        public NewsItemEntity createFromParcel(Parcel in) {
            return new NewsItemEntity(in);
        }

        @Override
        public NewsItemEntity[] newArray(int size) {
            return new NewsItemEntity[size];
        }
    };
}
