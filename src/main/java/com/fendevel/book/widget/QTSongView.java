/*
 * Lays out a song name followed by a row of small tag icons in one horizontal line. The name
 * TextView is built in code with fixed defaults that XML attributes can override, and it stays the
 * first child. setSong rebuilds the row from a QTSong by clearing every child, re-adding the name
 * and appending one icon per mark. setText and setTextColor change only the name and leave
 * existing tags in place.
 */
package com.fendevel.book.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.book.R;
import com.fendevel.book.entity.QTSong;

import org.xutils.common.util.DensityUtil;

/**
 * 自定义绘音名称View
 *
 */
public class QTSongView extends LinearLayout {
    private TextView mTextView;

    public QTSongView(Context context) {
        this(context, null);
    }

    public QTSongView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QTSongView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * 初始化View内容
     *
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mTextView = new TextView(context);
        mTextView.setLayoutParams(params);
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // These defaults hold when the view is built from code with no attributes; the block below
        // replaces them only when attrs exist.
        mTextView.setTextColor(context.getResources().getColor(R.color.black_3e3e3e));

        // 使用自定义属性
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SongView);

            // A missing textColor attribute falls back to the same default colour, so the later
            // set changes nothing in that case.
            int txtColor = typedArray.getColor(R.styleable.SongView_textColor, getResources().getColor(R.color
                    .black_3e3e3e));
            // getDimension returns pixels, hence COMPLEX_UNIT_PX below; without the attribute the
            // 15 sp default set above stays.
            float txtSize = typedArray.getDimension(R.styleable.SongView_textSize, mTextView.getTextSize());

            mTextView.setTextColor(txtColor);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

            // Recycling returns the TypedArray, so it must come after the last read from it.
            typedArray.recycle();
        }

        addView(mTextView);
    }

    /**
     * 设置QTSong对象，并生成相应的View
     *
     * @param song
     */
    public void setSong(QTSong song) {
        // A null song leaves the current name and tags unchanged.
        if (song != null) {
            mTextView.setText(song.getSongName());

            // 移除除了歌名TextView以外的View
            removeAllViews();
            addView(mTextView);

            String[] markList = song.getMarkList();
            // Tags keep the array's order; a duplicate mark produces a duplicate icon.
            if (markList != null && markList.length > 0) {
                for (String mark : markList)
                    addView(createTagView(getContext(), mark));
            }
        }
    }

    /**
     * 设置歌名
     *
     * @param text
     */
    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * 设置歌名颜色
     *
     * @param color
     */
    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    /**
     * 通过标签名，创建对应的标签View
     *
     * @param context
     * @param tag
     * @return
     */
    private ImageView createTagView(Context context, String tag) {
        ImageView imageView = new ImageView(context);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // A left padding of 5 dp, converted to pixels for the screen density, spaces each icon
        // from the item before it.
        imageView.setPadding(DensityUtil.dip2px(5f), 0, 0, 0);

        // Marks are matched by exact string equality against eight labels. Any other text, or
        // null, yields an ImageView with no image that still takes up its padding width.
        if ("独家".equals(tag)) {
            imageView.setImageResource(R.drawable.ic_tag_exclusive);
        } else if ("热门".equals(tag)) {
            imageView.setImageResource(R.drawable.ic_tag_hot);
        } else if ("最新".equals(tag)) {
            imageView.setImageResource(R.drawable.ic_tag_new);
        } else if ("推荐".equals(tag)) {
            imageView.setImageResource(R.drawable.ic_tag_recommend);
        } else if ("活动".equals(tag)) {
            imageView.setImageResource(R.drawable.ic_tag_activity);
        } else if ("专辑".equals(tag)) {
            imageView.setImageResource(R.drawable.ic_tag_album);
        } else if ("精品".equals(tag)) {
            imageView.setImageResource(R.drawable.ic_tag_boutique);
        } else if ("专题".equals(tag)) {
            imageView.setImageResource(R.drawable.ic_tag_project);
        }

        return imageView;
    }
}
