/*
 * Holds one book entry and its optional song, turns like and record counts into short display
 * text, and implements Parcelable so it can be passed between Android components. writeToParcel
 * and the Parcel constructor must handle the fields in the same order with the same types. That
 * order differs from the declaration order. The like flag is kept as an int and read through
 * isLike.
 */
package com.fendevel.book.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;

public class QTBook implements Parcelable {

    private int id;
    private String bookName;
    private String pressBookImg;
    private long songId;
    private String url;
    private int bookId;
    private String buyUrl;
    private long likeCount;
    private int isLike;
    private String content;
    private String contentUrl;
    private String bookUrl;
    private QTSong song;
    private int songCount;
    private String letterPage; //信字页
    private String pageImgUrl;

    /**
     * Counts above 9999 are shown in units of ten thousand with one decimal place and the 万
     * suffix. For example, 12345 becomes 1.2345 and then "1.2万". Counts of 9999 or less are plain
     * digits.
     */
    public String getLikeCountStr() {
        String str;
        if (likeCount > 9999) {
            // "###.0" always prints one decimal, and the whole part is at least 1 in this branch.
            DecimalFormat df = new DecimalFormat("###.0");
            str = df.format(likeCount * 1.0 / 10000) + "万";
        } else {
            str = String.valueOf(likeCount);
        }
        return str;
    }

    public String getRecordCountStr() {
        String str;
        // Same rule as getLikeCountStr. Multiplying by 1.0 avoids integer division, which would
        // turn 15000 into "1.0万" instead of "1.5万".
        if (songCount > 9999) {
            DecimalFormat df = new DecimalFormat("###.0");
            str = df.format(songCount * 1.0 / 10000) + "万";
        } else {
            str = String.valueOf(songCount);
        }
        return str;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookName() {
        // A null name comes back as "". The other String getters can return null.
        return bookName == null ? "" : bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getPressBookImg() {
        return pressBookImg;
    }

    public void setPressBookImg(String pressBookImg) {
        this.pressBookImg = pressBookImg;
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public void setBuyUrl(String buyUrl) {
        this.buyUrl = buyUrl;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLike() {
        // Only the stored value 1 means liked. Any other int, including one read from a parcel,
        // reads as not liked.
        return isLike == 1;
    }

    public void setIsLike(boolean like) {
        isLike = like ? 1 : 0;
    }

    public QTSong getSong() {
        return song;
    }

    public void setSong(QTSong song) {
        this.song = song;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public String getLetterPage() {
        return letterPage;
    }

    public void setLetterPage(String letterPage) {
        this.letterPage = letterPage;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public String getPageImgUrl() {
        return pageImgUrl;
    }

    public void setPageImgUrl(String pageImgUrl) {
        this.pageImgUrl = pageImgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel format. The Parcel constructor must read the same types in
        // the same order, so a new field has to go in the same place in both.
        dest.writeInt(this.id);
        dest.writeLong(this.songId);
        dest.writeString(this.pressBookImg);
        dest.writeString(this.url);
        dest.writeString(this.bookName);
        dest.writeInt(this.bookId);
        dest.writeLong(this.likeCount);
        dest.writeString(this.buyUrl);
        dest.writeInt(this.isLike);
        dest.writeString(this.content);
        dest.writeString(this.contentUrl);
        dest.writeString(this.bookUrl);
        // A null song is allowed. It is written as a null marker and read back as null.
        dest.writeParcelable(this.song, flags);
        dest.writeInt(this.songCount);
        dest.writeString(this.letterPage);
        dest.writeString(pageImgUrl);
    }

    public QTBook() {
    }

    /**
     * Used only by CREATOR. It reads the fields in exactly the order writeToParcel wrote them.
     */
    protected QTBook(Parcel in) {
        this.id = in.readInt();
        this.songId = in.readLong();
        this.pressBookImg = in.readString();
        this.url = in.readString();
        this.bookName = in.readString();
        this.bookId = in.readInt();
        this.likeCount = in.readLong();
        this.buyUrl = in.readString();
        this.isLike = in.readInt();
        this.content = in.readString();
        this.contentUrl = in.readString();
        this.bookUrl = in.readString();
        // QTSong's class loader is passed so the nested song can be rebuilt.
        this.song = in.readParcelable(QTSong.class.getClassLoader());
        this.songCount = in.readInt();
        this.letterPage = in.readString();
        this.pageImgUrl = in.readString();
    }

    /**
     * The framework looks up this static field by name to rebuild QTBook objects and arrays from a
     * parcel.
     */
    public static final Parcelable.Creator<QTBook> CREATOR = new Parcelable.Creator<QTBook>() {
        public QTBook createFromParcel(Parcel source) {
            return new QTBook(source);
        }

        public QTBook[] newArray(int size) {
            return new QTBook[size];
        }
    };
}
