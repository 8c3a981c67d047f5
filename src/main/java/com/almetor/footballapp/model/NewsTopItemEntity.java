/*
 * Headline item for news, parceled as four strings. Parcel order is title, img, ctime, url, which
 * differs from declaration order; the constructor and writeToParcel must keep matching.
 */
package com.almetor.footballapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 点球-头条列表实体
 */
public class NewsTopItemEntity extends BaseEntity implements Parcelable {
    public String title;
    public String url;
    public String img;
    public String ctime;

    /**
     * Read order must stay identical to writeToParcel; url comes last here even though it is
     * declared second.
     */
    protected NewsTopItemEntity(Parcel in) {
        title = in.readString();
        img = in.readString();
        ctime = in.readString();
        url = in.readString();
    }

    public NewsTopItemEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Inherited ret and msg are not written, so a parceled copy always has ret 0 and msg null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(img);
        dest.writeString(ctime);
        dest.writeString(url);
    }

    /**
     * Standard Parcelable factory that delegates to the Parcel constructor.
     */
    public static final Creator<NewsTopItemEntity> CREATOR = new Creator<NewsTopItemEntity>() {
        @Override
        public NewsTopItemEntity createFromParcel(Parcel in) {
            return new NewsTopItemEntity(in);
        }

        @Override
        public NewsTopItemEntity[] newArray(int size) {
            return new NewsTopItemEntity[size];
        }
    };
}
