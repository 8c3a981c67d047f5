/*
 * Home-news banner ad that Android can pass between components as a Parcel or as Java
 * serialization. Only the four strings are parceled, in the order id, name, logo, url, so the
 * inherited ret and msg fields are lost on a parcel round trip.
 */
package com.almetor.footballapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 新闻头部广告实体
 */
public class NewsAdItemEntity extends BaseEntity implements Parcelable, Serializable {
    private static final long serialVersionUID = 8435221904715291107L;
    public String id,name,logo,url;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side alone
     * would put values into the wrong fields.
     */
    protected NewsAdItemEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
        logo = in.readString();
        url = in.readString();
    }

    /**
     * Needed for building instances in code and for JSON mapping, since the Parcel constructor is
     * protected.
     */
    public NewsAdItemEntity() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(url);
    }

    /**
     * Required by Parcelable for unparceling; it calls the Parcel constructor and sizes arrays for
     * typed reads.
     */
    public static final Creator<NewsAdItemEntity> CREATOR = new Creator<NewsAdItemEntity>() {
        @Override
        public NewsAdItemEntity createFromParcel(Parcel in) {
            return new NewsAdItemEntity(in);
        }

        @Override
        public NewsAdItemEntity[] newArray(int size) {
            return new NewsAdItemEntity[size];
        }
    };
}
