/*
 * Player screen for one book: it reads the book from the launching intent and has the shared music
 * manager play it if another book, or none, is loaded. The play button, head animation, seek bar
 * and time labels mirror playback state. State changes arrive as music broadcasts through the
 * base-class hooks, while a weak-referenced handler polls the position every 500 ms. Dragging the
 * seek bar pauses playback, seeks and then restarts it through the same manager.
 */
package com.fendevel.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendevel.book.QTApplication;
import com.fendevel.book.QTBaseActivity;
import com.fendevel.book.R;
import com.fendevel.book.controller.QTShareController;
import com.fendevel.book.entity.QTBook;
import com.fendevel.book.entity.QTSong;
import com.fendevel.book.entity.QTUser;
import com.fendevel.book.media.QTBaseServiceManager;
import com.fendevel.book.tools.HelpUtils;
import com.fendevel.book.widget.QTHeadView;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 书籍播放展示页面
 */
@ContentView(R.layout.activity_book_display)
public class QTBookDisplayActivity extends QTBaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Static list passed to the music manager's refreshBooks when this page switches books;
     * whatever it holds at that moment, null included, is passed as it is.
     */
    public static List<QTBook> BOOKS = null;

    @ViewInject(R.id.book_head)
    private QTHeadView mHead;

    @ViewInject(R.id.voiceDisplayImgLayout)
    private RelativeLayout mBookBgRl;

    @ViewInject(R.id.book_img)
    private ImageView mBookImgIv;

    @ViewInject(R.id.book_web_view)
    private WebView mWebView;

    @ViewInject(R.id.book_display_pre)
    private ImageView mBookPreIv;

    @ViewInject(R.id.book_display_next)
    private ImageView mBookNextIv;

    @ViewInject(R.id.book_display_play)
    private ImageView mBookPlayIv;

    @ViewInject(R.id.book_user_avatar_iv)
    private ImageView mUserAvatarIv;

    @ViewInject(R.id.book_user_name_tv)
    private TextView mUserNameTv;

    @ViewInject(R.id.book_user_type_tv)
    private TextView mUserTypeTv;

    @ViewInject(R.id.book_duration_tv)
    private TextView mTimePosTv;

    @ViewInject(R.id.book_total_tv)
    private TextView mTimeDurTv;

    @ViewInject(R.id.book_display_seekbar)
    private SeekBar mBookSeekBar;

    private QTBook mBook;
    private QTBaseServiceManager mManager;

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so setProgress calls outside
     * a drag never seek.
     */
    private boolean mIsOnTouch;//标记是否按住

    private MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        x.view().inject(this);

        Intent intent = getIntent();
        mBook = intent.getParcelableExtra("intent_book");

        int width = HelpUtils.getPhoneWidth(this);
        // Sizes the cover area to the full screen width at a 4:3 ratio; for example, a
        // 1080-pixel-wide screen gives 1080 by 810.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 3 / 4);
        mBookBgRl.setLayoutParams(params);
        mBookSeekBar.setOnSeekBarChangeListener(this);
        mManager = ((QTApplication) getApplication()).getMusicManager();
        mHandler = new MyHandler(this);
        // Starts the polling loop: MyHandler reposts itself every 500 ms until the activity is
        // finishing or has been collected.
        mHandler.sendEmptyMessageDelayed(0, 500);

        //根据当前播放状态刷新播放界面
        if (mManager.getPlayState() == QTBaseServiceManager.MPS_PLAY) {
            mBookPlayIv.setImageResource(R.drawable.ic_voice_pause);
            mHead.startDisplayAnimation();
        } else {
            mBookPlayIv.setImageResource(R.drawable.ic_voice_play);
            mHead.stopDisplayAnimation();
        }

        //如果全局播放的书籍不是此书籍，则重置播放的书籍
        if (mManager.getPlayBook() == null ||
                mManager.getPlayBook().getBookId() != mBook.getBookId()) {
            // Reached only when the loaded book's id differs from this page's, so reopening the
            // page for the book already loaded leaves playback and position alone. Otherwise the
            // playlist is replaced and playback switches to this book.
            mManager.refreshBooks(BOOKS);
            mManager.playById(mBook.getBookId());
        }

        refreshViewByBook();
        // Records a page-view event whose value is the book id and name joined by a hyphen.
        HelpUtils.bPoint("book_show", mBook.getBookId() + "-" + mBook.getBookName());
    }

    /**
     * 根据书籍内容刷新页面
     */
    private void refreshViewByBook() {
        mHead.setTitle(mBook.getBookName());
        mHead.setBackDrawable(R.drawable.ic_head_back);
        mHead.setAnimDrawable(R.drawable.ic_book_share);


        // The image tag remembers the last requested cover URL, so repeated refreshes for the same
        // book skip reloading the picture.
        if (mBookImgIv.getTag() == null ||
                !mBookImgIv.getTag().toString().equals(mBook.getPressBookImg())) {
            HelpUtils.showNetPicture(mBook.getPressBookImg(),
                    mBookImgIv, R.drawable.ic_ugc_default, R.drawable.ic_ugc_default);
            mBookImgIv.setTag(mBook.getPressBookImg());
        }

        QTSong song = mBook.getSong();
        mTimePosTv.setText("00:00");
        // Duration, user info, web content and controls refresh only when the book has a song;
        // otherwise only the title, header icons, cover and the 00:00 position change.
        if (song != null) {
            SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.CHINA);
            // GMT keeps the device time zone from shifting the value, so a millisecond count such
            // as 75000 formats as 01:15.
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            mTimeDurTv.setText(format.format(song.getSongTime()));
            QTUser user = song.getUser();
            if (user != null) {
                HelpUtils.showNetPicture(user.getAvatar(), mUserAvatarIv,
                        DensityUtil.dip2px(55), R.drawable.ic_user_default,
                        R.drawable.ic_user_default);
                mUserNameTv.setText(user.getNickname());
                mUserTypeTv.setText(TextUtils.isEmpty(user.getShareTitle())
                        ? "启蒙听听主播" : user.getShareTitle());
            }

            // The page loads when the content URL is non-empty and the WebView has no URL yet or
            // a different one.
            if (!TextUtils.isEmpty(mBook.getContentUrl()) && (mWebView.getUrl() == null
                    || !mWebView.getUrl().equals(mBook.getContentUrl()))) {
                mWebView.loadUrl(mBook.getContentUrl());
            }

            //根据播放状态刷新播放界面样式
            if (mManager.getPlayBook() != null && mManager.getPlayState() == QTBaseServiceManager.MPS_PLAY
                    && mBook.getBookId() == mManager.getPlayBook().getBookId()) {
                // The pause icon shows only when the manager is playing and its book is this
                // page's book; a paused or different book shows play.
                mBookPlayIv.setImageResource(R.drawable.ic_voice_pause);
            } else {
                mBookPlayIv.setImageResource(R.drawable.ic_voice_play);
            }

            //刷新进度界面
            mBookSeekBar.setMax(100);
            // The maximum of 100 is a placeholder; refreshSeekProgress replaces it with the real
            // duration when the manager has a book with a song.
            refreshSeekProgress();
        }
    }


    public void refreshSeekProgress() {
        // Reads from the manager's current book rather than mBook, so the bar follows whatever is
        // actually loaded; one value serves as both the bar maximum and the duration label.
        QTBook book = mManager.getPlayBook();
        if (book != null && book.getSong() != null) {
            int pos = mManager.position();
            int dur = mManager.duration();
            mBookSeekBar.setMax(dur);
            mBookSeekBar.setProgress(pos);

            SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.CHINA);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            mTimePosTv.setText(format.format(pos));
            mTimeDurTv.setText(format.format(dur));
        }
    }

    /*↓↓↓下面进行播放控制事件↓↓↓*/

    /**
     * 分享
     */
    @Event(R.id.share)
    private void onShareClick(View v) {
        QTShareController controller = new QTShareController(this);
        controller.showShareDialog(mBook);
    }

    /**
     * 暂停和播放
     */
    @Event(R.id.book_display_play)
    private void onPlayClick(View v) {
        if (mManager.getPlayState() == QTBaseServiceManager.MPS_PLAY) {
            mManager.pause();
        } else {
            // Any state other than MPS_PLAY starts this page's book by id.
            mManager.playById(mBook.getBookId());
        }
    }

    /**
     * 下一首歌
     */
    @Event(R.id.book_display_next)
    private void onNextClick(View v) {
        mManager.next();
    }

    /**
     * 上一首歌
     */
    @Event(R.id.book_display_pre)
    private void onPreClick(View v) {
        mManager.pre();
    }

    /**
     * 回退键
     */
    @Event(R.id.back)
    private void onBack(View v) {
        finish();
    }

    /*↑↑↑上面进行播放控制事件↑↑↑*/

    @Override
    protected void onMusicPrepare(QTBook book) {
        // Broadcast from the manager when a book is being prepared, for example after next or pre.
        super.onMusicPrepare(book);
        mHead.setTitle(book.getBookName());
        mBookPlayIv.setImageResource(R.drawable.ic_voice_pause);
        // Adopts the broadcast book as this page's book, so the whole page is redrawn for it.
        mBook = book;
        refreshViewByBook();
    }

    @Override
    protected void onMusicNone() {
        super.onMusicNone();
    }

    @Override
    protected void onMusicPause(QTBook book) {
        super.onMusicPause(book);
        mHead.setTitle(book.getBookName());
        mHead.stopDisplayAnimation();
        mBookPlayIv.setImageResource(R.drawable.ic_voice_play);
    }

    @Override
    protected void onMusicPlay(QTBook book) {
        super.onMusicPlay(book);
        mHead.setTitle(book.getBookName());
        mHead.startDisplayAnimation();
        refreshSeekProgress();
        mBookPlayIv.setImageResource(R.drawable.ic_voice_pause);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called both for user drags and for the handler's setProgress; only the touch flag
        // decides whether to seek to the bar's value.
        if (mIsOnTouch) {
            mManager.seekTo(seekBar.getProgress());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsOnTouch = true;
        // Playback pauses while the thumb is held, and each progress change during the drag seeks.
        mManager.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mIsOnTouch = false;
        // Restarts through playById with the manager's current book, which may differ from mBook;
        // when the manager has no book, nothing plays.
        QTBook book = mManager.getPlayBook();
        if (book != null) {
            mManager.playById(book.getBookId());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the sharing SDK so the share flow started in onShareClick can
        // complete its callbacks.
        super.onActivityResult(requestCode, resultCode, data);

        /* 分享回调需要 */
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static with a weak reference so pending delayed messages do not keep a finished activity
     * reachable; once the activity is gone or finishing, no new message is posted and the loop
     * ends.
     */
    private static class MyHandler extends Handler {

        private WeakReference<QTBookDisplayActivity> mActivity;

        public MyHandler(QTBookDisplayActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QTBookDisplayActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                activity.refreshSeekProgress();
                sendEmptyMessageDelayed(0, 500);
            }
        }
    }
}
