/*
 * Checks start-up: the application's constants and lyrics folder, the screen-off receiver that the
 * lock-screen service registers, the welcome screen's three-second hand-off to the main screen,
 * QTAppManager.exit finishing all pages and removing receivers, and QTSongView building a name
 * label plus one image per tag. Each test starts from AppHost.start, which creates the started
 * services, so the receiver is already in place.
 */
package com.fendevel.book;

import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevel.book.activity.QTMainActivity;
import com.fendevel.book.activity.QTWelcomeActivity;
import com.fendevel.book.entity.QTSong;
import com.fendevel.book.receiver.QTScreenLockReceiver;
import com.fendevel.book.widget.QTSongView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private QTApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    private boolean screenOffReceiverRegistered() {
        // Registered means at least one receiver matches ACTION_SCREEN_OFF and the first one is a
        // QTScreenLockReceiver, as QTLockScreenService registers it.
        return !shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty()
                && shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).get(0) instanceof QTScreenLockReceiver;
    }

    @Test
    public void launcherOpensTheMainScreenAfterThreeSeconds() throws Exception {
        assertEquals(9900, QTApplication.CHANNEL_ID);
        assertEquals("1.3.3", QTApplication.VERSION_NAME);
        assertTrue(new File(QTApplication.lrcPath).isDirectory());
        // Holds only because AppHost.start ran onCreate of the started QTLockScreenService.
        assertTrue(screenOffReceiverRegistered());

        QTWelcomeActivity welcome = Robolectric.buildActivity(QTWelcomeActivity.class).setup().get();
        // After 2.9 s of looper time nothing has started; the next 0.1 s reaches the three-second
        // delay and the main screen is started.
        AppHost.idle(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());
        AppHost.idle(Duration.ofMillis(100));
        assertEquals(QTMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void exitFinishesEveryPageAndRemovesTheReceivers() throws Exception {
        QTWelcomeActivity welcome = Robolectric.buildActivity(QTWelcomeActivity.class).setup().get();
        QTMainActivity main = Robolectric.buildActivity(QTMainActivity.class).setup().get();
        // Both activities are tracked by QTAppManager; the last one created is on top.
        assertEquals(main, QTAppManager.getInstance().getTopActivity());

        // exit gets the application, so it can also remove the receiver that QTLockScreenService
        // registered against the application context.
        QTAppManager.getInstance().exit(app);
        assertTrue(welcome.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(0, QTAppManager.getInstance().getActivitySize());
        assertFalse(screenOffReceiverRegistered());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void songViewShowsTheNameAndOneImagePerKnownTag() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textColor, "#ff0000")
                .addAttribute(R.attr.textSize, "20px")
                .build();
        QTSongView view = new QTSongView(app, attrs);
        QTSong song = new QTSong();
        song.setSongName("小星星");
        // Two known tags get drawables and "未知" gets an ImageView with no drawable: 1 label + 3
        // images = 4 children.
        song.setMarkList(new String[]{"独家", "热门", "未知"});
        view.setSong(song);

        TextView name = (TextView) view.getChildAt(0);
        assertEquals("小星星", name.getText().toString());
        assertEquals(Color.RED, name.getCurrentTextColor());
        // "20px" is a pixel size, so it is not scaled by density.
        assertEquals(20f, name.getTextSize(), 0.01f);
        assertEquals(4, view.getChildCount());
        assertEquals(R.drawable.ic_tag_exclusive, shadowOf(((ImageView) view.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_tag_hot, shadowOf(((ImageView) view.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertNull(((ImageView) view.getChildAt(3)).getDrawable());

        // Without a size the name keeps 15 sp.
        QTSongView plain = new QTSongView(app, Robolectric.buildAttributeSet().addAttribute(R.attr.textColor, "#ff0000").build());
        // 15 sp × 2 (xhdpi, default font scale) = 30 px.
        assertEquals(30f, ((TextView) plain.getChildAt(0)).getTextSize(), 0.01f);
    }
}
