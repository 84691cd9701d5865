/*
 * Holds one song's metadata, counts, URLs, tags and an optional user, and turns the play count
 * into display text. It implements Parcelable, so it can travel on its own or nested inside
 * QTBook. writeToParcel and the Parcel constructor must handle the fields in the same order with
 * the same types. That order follows the field declarations except for songTime and user, which
 * are written after markList. A new field must be added in the same position in both methods.
 */
package com.fendevel.book.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

public class QTSong implements Parcelable {

    private int id;                         //数据库ID
    private String songTypeName;
    private long playCount;                  //播放次数   eg:10000
    private String songFileUrl;               //歌曲文件URL
    private String lrcUrl;                    // 歌词URL
    private long downloadCount;
    private String songSinger;                //歌手
    private int lrcDisplayMode;                //歌词显示模式
    private String songName;                  //歌名
    private int songId;                       // 歌曲ID
    private int songCategoryId;               //分类
    private long songTime;                    //歌曲时长
    private String songImg;                   //歌曲封面  url
    private long songFileSize;                //文件大小
    /**
     * May be null. A null array is written as length -1 and read back as null.
     */
    private String[] markList;                //歌曲标签
    private QTUser user;                    //操作的用户


    /**
     * Counts above 9999 are shown in units of ten thousand with one decimal and "万次". For example,
     * 25000 becomes 2.5 and then "2.5万次". Smaller counts are plain digits with "次", so 9999 gives
     * "9999次".
     */
    public String formatPlayNumber() {
        String str;
        if (playCount > 9999) {
            DecimalFormat df = new DecimalFormat("###.0");
            // Multiplying by 1.0 forces floating-point division, so the decimal digit is kept.
            str = df.format(playCount * 1.0 / 10000) + "万次";
        } else {
            str = String.valueOf(playCount) + "次";
        }
        return str;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLrcDisplayMode() {
        return lrcDisplayMode;
    }

    public void setLrcDisplayMode(int lrcDisplayMode) {
        this.lrcDisplayMode = lrcDisplayMode;
    }

    public String getLrcUrl() {
        return lrcUrl;
    }

    public void setLrcUrl(String lrcUrl) {
        this.lrcUrl = lrcUrl;
    }

    public long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public int getSongCategoryId() {
        return songCategoryId;
    }

    public void setSongCategoryId(int songCategoryId) {
        this.songCategoryId = songCategoryId;
    }

    public long getSongFileSize() {
        return songFileSize;
    }

    public void setSongFileSize(long songFileSize) {
        this.songFileSize = songFileSize;
    }

    public String getSongFileUrl() {
        return songFileUrl;
    }

    public void setSongFileUrl(String songFileUrl) {
        this.songFileUrl = songFileUrl;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getSongImg() {
        return songImg;
    }

    public void setSongImg(String songImg) {
        this.songImg = songImg;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSongSinger() {
        return songSinger;
    }

    public void setSongSinger(String songSinger) {
        this.songSinger = songSinger;
    }

    public String getSongTypeName() {
        return songTypeName;
    }

    public void setSongTypeName(String songTypeName) {
        this.songTypeName = songTypeName;
    }

    /**
     * Returns the stored array itself, so changes made by a caller also change this song.
     */
    public String[] getMarkList() {
        return markList;
    }

    public void setMarkList(String[] markList) {
        // Stores the caller's array without copying it.
        this.markList = markList;
    }

    public long getSongTime() {
        return songTime;
    }

    public void setSongTime(long songTime) {
        this.songTime = songTime;
    }

    public QTUser getUser() {
        return user;
    }

    public void setUser(QTUser user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel format and must match the constructor read for read.
        // Changing the order or a type here without changing the constructor shifts every later
        // field.
        dest.writeInt(this.id);
        dest.writeString(this.songTypeName);
        dest.writeLong(this.playCount);
        dest.writeString(this.songFileUrl);
        dest.writeString(this.lrcUrl);
        dest.writeLong(this.downloadCount);
        dest.writeString(this.songSinger);
        dest.writeInt(this.lrcDisplayMode);
        dest.writeString(this.songName);
        dest.writeInt(this.songId);
        dest.writeInt(this.songCategoryId);
        dest.writeString(this.songImg);
        dest.writeLong(this.songFileSize);
        dest.writeStringArray(this.markList);
        dest.writeLong(this.songTime);
        // A null user is written as a null marker and read back as null.
        dest.writeParcelable(this.user, flags);
    }

    public QTSong() {
    }

    /**
     * Used only by CREATOR. It reads the fields back in the order writeToParcel wrote them.
     */
    protected QTSong(Parcel in) {
        this.id = in.readInt();
        this.songTypeName = in.readString();
        this.playCount = in.readLong();
        this.songFileUrl = in.readString();
        this.lrcUrl = in.readString();
        this.downloadCount = in.readLong();
        this.songSinger = in.readString();
        this.lrcDisplayMode = in.readInt();
        this.songName = in.readString();
        this.songId = in.readInt();
        this.songCategoryId = in.readInt();
        this.songImg = in.readString();
        this.songFileSize = in.readLong();
        this.markList = in.createStringArray();
        this.songTime = in.readLong();
        // QTUser's class loader is passed so the nested user can be rebuilt.
        this.user = in.readParcelable(QTUser.class.getClassLoader());
    }

    /**
     * The framework finds this static field by name to rebuild songs, including the one nested in
     * a QTBook parcel.
     */
    public static final Parcelable.Creator<QTSong> CREATOR = new Parcelable.Creator<QTSong>() {
        public QTSong createFromParcel(Parcel source) {
            return new QTSong(source);
        }

        public QTSong[] newArray(int size) {
            return new QTSong[size];
        }
    };
}
