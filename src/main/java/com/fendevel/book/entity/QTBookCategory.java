/*
 * Parcelable category tree: each category has an id, a name and a list of child categories of the
 * same type, so a whole tree can travel in an Intent or Bundle. writeToParcel and the Parcel
 * constructor must keep the same order, id, then name, then children, or the values land in the
 * wrong fields.
 */
package com.fendevel.book.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘本分类，children为其子分类
 */
public class QTBookCategory implements Parcelable {

    private int catId;
    private String catName;
    /**
     * Starts empty so getChildren never returns null for a category built with the no-arg
     * constructor.
     */
    private List<QTBookCategory> children = new ArrayList<>();

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public List<QTBookCategory> getChildren() {
        return children;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.catId);
        dest.writeString(this.catName);
        // writeTypedList calls each child's writeToParcel, so nested children are written to any
        // depth.
        dest.writeTypedList(this.children);
    }

    public QTBookCategory() {
    }

    protected QTBookCategory(Parcel in) {
        this.catId = in.readInt();
        this.catName = in.readString();
        // CREATOR rebuilds each child the same way; a category with two children that each have
        // one child reads back as the same three-level tree.
        this.children = in.createTypedArrayList(CREATOR);
    }

    public static final Parcelable.Creator<QTBookCategory> CREATOR = new Parcelable.Creator<QTBookCategory>() {
        public QTBookCategory createFromParcel(Parcel source) {
            return new QTBookCategory(source);
        }

        public QTBookCategory[] newArray(int size) {
            return new QTBookCategory[size];
        }
    };
}
