/*
 * Parcelable user holding three strings. writeToParcel and the Parcel constructor must use the
 * same order, avatar, nickname, shareTitle, or the values shift into the wrong fields on the
 * receiving side. Only getters and the Parcel constructor touch the fields in the code shown.
 */
package com.fendevel.book.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户(主播)：头像、昵称及分享标题
 */
public class QTUser implements Parcelable {

    private String avatar;
    private String nickname;
    private String shareTitle;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, so unset fields come back as null after the round trip.
        dest.writeString(this.avatar);
        dest.writeString(this.nickname);
        dest.writeString(this.shareTitle);
    }

    public QTUser() {
    }

    protected QTUser(Parcel in) {
        this.avatar = in.readString();
        this.nickname = in.readString();
        this.shareTitle = in.readString();
    }

    /**
     * Used by Android to rebuild a QTUser, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<QTUser> CREATOR = new Parcelable.Creator<QTUser>() {
        public QTUser createFromParcel(Parcel source) {
            return new QTUser(source);
        }

        public QTUser[] newArray(int size) {
            return new QTUser[size];
        }
    };
}
