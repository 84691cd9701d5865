/*
 * Drives QTLockedActivity. A screen-off broadcast opens it only while music plays, and its buttons
 * pause, resume and change tracks through QTBaseServiceManager. It draws the time as one digit
 * image per position and the date with its weekday, cycles the unlock arrow, ignores Back, and
 * closes when its content is slid right past half the sliding layout's width. setUp takes the
 * music manager from the application that AppHost.start prepared.
 */
package com.fendevel.book.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevel.book.AppHost;
import com.fendevel.book.QTApplication;
import com.fendevel.book.R;
import com.fendevel.book.media.QTBaseServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * Index i holds the drawable for digit i, so DIGITS[hour / 10] is the image expected for the
     * hour's tens place.
     */
    private static final int[] DIGITS = {R.drawable.ic_screen_zero, R.drawable.ic_screen_one, R.drawable.ic_screen_two,
            R.drawable.ic_screen_three, R.drawable.ic_screen_four, R.drawable.ic_screen_five, R.drawable.ic_screen_six,
            R.drawable.ic_screen_seven, R.drawable.ic_screen_eight, R.drawable.ic_screen_nine};

    private QTApplication app;
    private QTBaseServiceManager manager;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        manager = app.getMusicManager();
    }

    private static int image(QTLockedActivity page, int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(QTLockedActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void screenOffWhilePlayingOpensTheLockPage() throws Exception {
        // Nothing is playing yet, so the receiver starts no activity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle(Duration.ZERO);
        assertNull(shadowOf(app).getNextStartedActivity());

        // AppHost.books gives ids 1001 and 1002 the song ids 2001 and 2002 and the names "book
        // 1001" and "book 1002".
        manager.refreshBooks(AppHost.books(1001, 1002));
        manager.playById(1001);
        // Playback starts asynchronously; waitFor runs the looper while the HTTP threads answer,
        // and the media player reports a 60 s duration set in AppHost.start.
        AppHost.waitFor(() -> manager.getPlayState() == QTBaseServiceManager.MPS_PLAY);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle(Duration.ZERO);
        QTLockedActivity page = AppHost.follow(shadowOf(app).getNextStartedActivity());
        assertEquals("book 1001", text(page, R.id.lock_screen_song_name));
        // While playing, the play button is hidden and the pause button is shown.
        assertEquals(View.GONE, page.findViewById(R.id.lock_screen_play).getVisibility());

        // Pausing and resuming swap which of the two buttons is visible.
        page.findViewById(R.id.lock_screen_pause).performClick();
        AppHost.idle(Duration.ZERO);
        assertEquals(QTBaseServiceManager.MPS_PAUSE, manager.getPlayState());
        assertEquals(View.VISIBLE, page.findViewById(R.id.lock_screen_play).getVisibility());
        page.findViewById(R.id.lock_screen_play).performClick();
        AppHost.idle(Duration.ZERO);
        assertEquals(View.VISIBLE, page.findViewById(R.id.lock_screen_pause).getVisibility());
        page.findViewById(R.id.lock_screen_next).performClick();
        // Track changes finish asynchronously, so the name is polled rather than read at once.
        AppHost.waitFor(() -> text(page, R.id.lock_screen_song_name).equals("book 1002"));
        page.findViewById(R.id.lock_screen_prev).performClick();
        AppHost.waitFor(() -> text(page, R.id.lock_screen_song_name).equals("book 1001"));
    }

    @Test
    public void showsTheClockTheDateWithItsWeekdayAndTurnsTheArrow() throws Exception {
        QTLockedActivity page = Robolectric.buildActivity(QTLockedActivity.class).setup().get();
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Example for 09:45: hour images 0 and 9, minute images 4 and 5.
        assertEquals(DIGITS[hour / 10], image(page, R.id.lock_screen_hour_1));
        assertEquals(DIGITS[hour % 10], image(page, R.id.lock_screen_hour_2));
        assertEquals(DIGITS[minute / 10], image(page, R.id.lock_screen_minute_1));
        assertEquals(DIGITS[minute % 10], image(page, R.id.lock_screen_minute_2));
        // Month and day without leading zeros, four spaces, then the full Chinese weekday name.
        assertEquals(new SimpleDateFormat("M月d日    EEEE", Locale.CHINA).format(now.getTime()),
                text(page, R.id.lock_screen_date));

        // The arrow frames are expected in the order 2, 3, 1; each waitFor lets looper time pass
        // until that frame shows.
        for (int arrow : new int[]{R.drawable.ic_lock_screen_arrow_2, R.drawable.ic_lock_screen_arrow_3,
                R.drawable.ic_lock_screen_arrow_1}) {
            AppHost.waitFor(() -> image(page, R.id.lock_screen_unlock_image) == arrow);
        }
        // Back is swallowed, so the page stays open.
        page.onBackPressed();
        assertFalse(page.isFinishing());
    }

    /**
     * Touches down at x = 10, moves to 10 + distance and lifts there, then gives the settle or
     * slide-out animation a second of looper time.
     */
    private static void slide(View content, float distance) {
        long time = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 300, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10 + distance, 300, 0));
        // A negative distance is clamped to 0 because the layout only follows rightward moves.
        assertEquals(Math.max(0, distance), content.getTranslationX(), 0.01f);
        content.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10 + distance, 300, 0));
        AppHost.idle(Duration.ofSeconds(1));
    }

    @Test
    public void slidingPastHalfClosesThePage() {
        QTLockedActivity page = Robolectric.buildActivity(QTLockedActivity.class).setup().get();
        View content = page.findViewById(R.id.lock_screen_content_layout);
        // The width comes from the layout pass in setup; the half-width threshold needs it to be
        // positive.
        int width = page.findViewById(R.id.lock_screen_sliding_layout).getWidth();
        assertTrue(width > 0);

        // A leftward slide of 0.6 width leaves the content at 0, which is under half, so nothing
        // happens.
        slide(content, -width * 0.6f);
        // 0.4 width is under half, so the content animates back to 0 and the page stays open.
        slide(content, width * 0.4f);
        assertEquals(0, content.getTranslationX(), 0.01f);
        assertFalse(page.isFinishing());
        // 0.6 width is past half: the content slides to the full width and the end action's
        // onSlidingFinish finishes the page.
        slide(content, width * 0.6f);
        assertEquals(width, content.getTranslationX(), 0.01f);
        assertTrue(page.isFinishing());
    }
}
