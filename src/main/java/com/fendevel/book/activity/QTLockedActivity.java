/*
 * Lock-screen player that shows over the keyguard with a digit-image clock, today's date, the
 * current book and play, pause, previous and next buttons. onCreate binds the views and gets the
 * application's shared music service manager, and initView fills in the screen from it. While the
 * screen is resumed, a Timer posts a message every 500 ms to MyHandler, which runs refreshTime on
 * the main thread to redraw the clock and step the unlock arrow. Playback callbacks from the base
 * activity keep the title and the play/pause toggle in step. Back is ignored, and only a completed
 * slide on the sliding layout finishes the activity.
 */
package com.fendevel.book.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevel.book.QTApplication;
import com.fendevel.book.QTBaseActivity;
import com.fendevel.book.R;
import com.fendevel.book.entity.QTBook;
import com.fendevel.book.media.QTBaseServiceManager;
import com.fendevel.book.media.imp.QTMusicServiceManager;
import com.fendevel.book.tools.HelpUtils;
import com.fendevel.book.widget.QTSlidingFinishLayout;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 锁屏界面
 */
public class QTLockedActivity extends QTBaseActivity
        implements QTSlidingFinishLayout.OnSlidingFinishListener, View.OnClickListener
{
    private ImageView          mHour1;                                       // 小时第一位图标
    private ImageView          mHour2;                                       // 小时第二位图标
    private ImageView          mMinute1;                                     // 分钟第一位图标
    private ImageView          mMinute2;                                     // 分钟第二位图标
    private TextView           mDateText;                                    // 日期文本

    private TextView           mSongName;                                    // 书本名字
    private TextView           mSongType;                                    // 书本类型
    private ImageView          mPlay;                                        // 播放
    private ImageView          mPause;                                       // 暂停按钮
    private ImageView          mNext;                                        // 下一首按钮
    private ImageView          mPre;                                         // 上一首按钮

    private QTSlidingFinishLayout mSlidingLayout;                            // 滑动关闭组件
    private RelativeLayout     mLockScreenContent;
    private ImageView          mUnlockImage;
    private TimerTask          mTimerTask;
    private Timer              mTimer;
    private MyHandler          mHandler;
    private QTMusicServiceManager mServiceManager;
    private final int[]        mTimeImageArr   =
                                                       { R.drawable.ic_screen_zero,R.drawable.ic_screen_one,R.drawable.ic_screen_two,
            R.drawable.ic_screen_three,R.drawable.ic_screen_four,R.drawable.ic_screen_five,R.drawable.ic_screen_six,
            R.drawable.ic_screen_seven,R.drawable.ic_screen_eight,R.drawable.ic_screen_nine };
    private final int[]        mUnlockImageArr = {
            R.drawable.ic_lock_screen_arrow_1,R.drawable.ic_lock_screen_arrow_2,R.drawable.ic_lock_screen_arrow_3 };
    private int                mIndex          = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both window flags are added before setContentView, so the screen appears over the lock
        // screen and the keyguard is dismissed when it opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_lock_screen);
        findView();
        mPause.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mPre.setOnClickListener(this);
        // The manager must be assigned before initView below, which reads the current book and
        // play state from it.
        mServiceManager = ((QTApplication)getApplication()).getMusicManager();
        mSlidingLayout.setOnSlidingFinishListener(this);
        mSlidingLayout.setTouchView(mLockScreenContent);
        // The handler is created here on the main thread, so its messages are handled there, and
        // it must exist before onResume starts the timer that posts to it.
        mHandler = new MyHandler(this);
        initView();

    }

    private void findView()
    {
        mHour1 = (ImageView)findViewById(R.id.lock_screen_hour_1);
        mHour2 = (ImageView)findViewById(R.id.lock_screen_hour_2);
        mMinute1 = (ImageView)findViewById(R.id.lock_screen_minute_1);
        mMinute2 = (ImageView)findViewById(R.id.lock_screen_minute_2);
        mDateText = (TextView)findViewById(R.id.lock_screen_date);
        mSongName = (TextView)findViewById(R.id.lock_screen_song_name);
        mSongType = (TextView)findViewById(R.id.lock_screen_song_type);
        mPlay = (ImageView)findViewById(R.id.lock_screen_play);
        mPause = (ImageView)findViewById(R.id.lock_screen_pause);
        mNext = (ImageView)findViewById(R.id.lock_screen_next);
        mPre = (ImageView)findViewById(R.id.lock_screen_prev);
        mSlidingLayout = (QTSlidingFinishLayout)findViewById(R.id.lock_screen_sliding_layout);
        mLockScreenContent = (RelativeLayout)findViewById(R.id.lock_screen_content_layout);
        mUnlockImage = (ImageView)findViewById(R.id.lock_screen_unlock_image);
    }

    /**
     * The state is read once when the screen opens; later changes arrive through the onMusic
     * callbacks and the timer.
     */
    private void initView()
    {
        QTBook book = mServiceManager.getPlayBook();
        if (book != null)
        {
            mSongName.setText(book.getBookName());
            mSongType.setText("儿童绘本");
        }
        // showPlay(true)的时候是未播放
        showPlay(mServiceManager.getPlayState() != QTBaseServiceManager.MPS_PLAY);
        Calendar calendar = Calendar.getInstance();
        // 月份获取从0开始，因此需要的话可以自己加1
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        // 获取周几（数字），DAY_OF_WEEK中1为周日，getCNWeekday中1为周一
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // Maps Calendar's Sunday-first numbering to the Monday-first one: Sunday (1) becomes 7,
        // Monday (2) becomes 1, Wednesday (4) becomes 3.
        String cnweek = HelpUtils.getCNWeekday(week == Calendar.SUNDAY ? 7 : week - 1);
        mDateText.setText(month + "月" + date + "日    " + cnweek);
        setupTimeImage();

    }

    /**
     * The body is empty and super is not called, so the back key cannot close the lock screen;
     * only onSlidingFinish does.
     */
    public void onBackPressed()
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A new Timer is made on every resume because onPause cancels the old one, and a cancelled
        // Timer cannot schedule again.
        mTimer = new Timer();
        mTimerTask = new TimerTask()
        {

            @Override
            public void run()
            {
                // Runs on the Timer's own thread, so it only posts a message and leaves the view
                // work to the handler on the main thread.
                mHandler.sendEmptyMessage(MyHandler.ACTION_TIME);
            }
        };
        // A delay of 0 gives an immediate first refresh, then one every 500 ms.
        mTimer.schedule(mTimerTask, 0, 500);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Both the timer and its task are cancelled and cleared, so no ticks reach the handler
        // while the screen is paused.
        if (mTimer != null)
        {
            mTimer.cancel();
        }
        if (mTimerTask != null)
        {
            mTimerTask.cancel();
        }
        mTimer = null;
        mTimerTask = null;
    }

    @Override
    public void onSlidingFinish()
    {
        finish();
    }

    @Override
    protected void onMusicNone()
    {
        super.onMusicNone();
        showPlay(true);
        mSongName.setText("");
        mSongType.setText("");
    }

    /**
     * book is dereferenced without a check here and in onMusicPlay and onMusicPrepare, so these
     * callbacks need a non-null book.
     */
    @Override
    protected void onMusicPause(QTBook book)
    {
        super.onMusicPause(book);
        showPlay(true);
        mSongName.setText(book.getBookName());
        mSongType.setText("绘本故事");
    }

    @Override
    protected void onMusicPlay(QTBook book)
    {
        super.onMusicPlay(book);
        showPlay(false);
        mSongName.setText(book.getBookName());
        mSongType.setText("绘本故事");
    }

    @Override
    protected void onMusicPrepare(QTBook book)
    {
        super.onMusicPrepare(book);
        // While a book is still preparing, the play button is shown, the same as when paused.
        showPlay(true);
        mSongName.setText(book.getBookName());
        mSongType.setText("绘本故事");
    }

    /**
     * isPlay means "show the play button", that is, not currently playing: true shows play and
     * hides pause, false does the reverse.
     */
    public void showPlay(boolean isPlay)
    {
        if (isPlay)
        {
            mPlay.setVisibility(View.VISIBLE);
            mPause.setVisibility(View.GONE);
        }
        else
        {
            mPlay.setVisibility(View.GONE);
            mPause.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called every 500 ms. It redraws the clock and shows the next arrow frame, so mIndex cycles
     * 0, 1, 2, 0 and a full arrow cycle takes 1.5 s.
     */
    public void refreshTime()
    {
        // The index is reset before use, once it has passed the last of the three frames, so the
        // array is never read out of range.
        if (mIndex == mUnlockImageArr.length)
        {
            mIndex = 0;
        }
        setupTimeImage();
        mUnlockImage.setImageResource(mUnlockImageArr[mIndex]);
        mIndex++;
    }

     private void setupTimeImage()
    {
        Calendar calendar = Calendar.getInstance();
        // 时
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // 分钟
        int min = calendar.get(Calendar.MINUTE);

        if (hour > 9)
        {
            // Two-digit values are split by the characters of their decimal text, e.g. hour 14
            // becomes "14", giving images for 1 and 4.
            int h1_index = Integer.parseInt(String.valueOf(hour).substring(0, 1));
            int h2_index = Integer.parseInt(String.valueOf(hour).substring(1, 2));
            mHour1.setImageResource(mTimeImageArr[h1_index]);
            mHour2.setImageResource(mTimeImageArr[h2_index]);
        }
        else
        {
            // A single-digit value is padded with a zero image in front, e.g. hour 7 shows 0 and
            // 7, and minute 5 shows 0 and 5.
            int h2_index = Integer.parseInt(String.valueOf(hour).substring(0, 1));
            mHour1.setImageResource(mTimeImageArr[0]);
            mHour2.setImageResource(mTimeImageArr[h2_index]);
        }
        if (min > 9)
        {
            int m1_index = Integer.parseInt(String.valueOf(min).substring(0, 1));
            int m2_index = Integer.parseInt(String.valueOf(min).substring(1, 2));
            mMinute1.setImageResource(mTimeImageArr[m1_index]);
            mMinute2.setImageResource(mTimeImageArr[m2_index]);
        }
        else
        {
            int m2_index = Integer.parseInt(String.valueOf(min).substring(0, 1));
            mMinute1.setImageResource(mTimeImageArr[0]);
            mMinute2.setImageResource(mTimeImageArr[m2_index]);
        }

    }

    /**
     * Holds the activity only through a WeakReference, so timer messages still queued do not keep
     * a finished activity in memory.
     */
    private static class MyHandler extends Handler
    {
        private final WeakReference<QTLockedActivity> mActivity;

        public static final int                    ACTION_TIME   = 1;
        public static final int                    ACTION_UNLOCK = 2;

        public MyHandler(QTLockedActivity activity)
        {
            mActivity = new WeakReference<QTLockedActivity>(activity);
        }

        public void handleMessage(Message msg)
        {
            QTLockedActivity activity = mActivity.get();
            // Once the activity has been collected, messages are dropped without any work.
            if (activity != null)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case ACTION_TIME:
                        activity.refreshTime();
                        break;
                }
            }
        }

    }

    @Override
    public void onClick(View v)
    {
        // Each button only sends a command to the service manager; the play/pause toggle and the
        // title change when the matching onMusic callback arrives.
        switch (v.getId())
        {
            case R.id.lock_screen_prev:
                mServiceManager.pre();
                break;
            case R.id.lock_screen_play:
                // Play restarts the current book by its id; with no current book the tap does
                // nothing.
                QTBook book = mServiceManager.getPlayBook();
                if (book != null)
                {
                    mServiceManager.playById(book.getBookId());
                }
                break;
            case R.id.lock_screen_pause:
                mServiceManager.pause();
                break;
            case R.id.lock_screen_next:
                mServiceManager.next();
                break;
        }
    }
}
