/*
 * Drives the book player page under Robolectric and checks that what it shows and its buttons stay
 * in step with the app's music manager. setUp opens the page the way the book list does, with
 * three books in BOOKS and the first in the intent. It then waits until the manager reports
 * playing, so each test starts with book 1001 playing. The tests read views back through text and
 * image, click the page's controls, and call the seek bar's tracking callbacks on the page
 * directly.
 */
package com.fendevel.book.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendevel.book.AppHost;
import com.fendevel.book.QTApplication;
import com.fendevel.book.R;
import com.fendevel.book.entity.QTBook;
import com.fendevel.book.media.QTBaseServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerPageTest {

    private QTApplication app;
    /**
     * The app's own manager, so playback state changed by clicks on the page can be read back
     * here.
     */
    private QTBaseServiceManager manager;
    private QTBookDisplayActivity page;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        manager = app.getMusicManager();
        // As the book list opens it: the list in BOOKS, the clicked book in the intent.
        List<QTBook> books = AppHost.books(1001, 1002, 1003);
        // BOOKS is static and must hold the list before buildActivity, because setup() runs the
        // page's creation at once.
        QTBookDisplayActivity.BOOKS = books;
        Intent intent = new Intent(app, QTBookDisplayActivity.class).putExtra("intent_book", books.get(0));
        page = Robolectric.buildActivity(QTBookDisplayActivity.class, intent).setup().get();
        // Playback starts asynchronously, and every test below assumes the book is already playing
        // when it begins.
        AppHost.waitFor(() -> manager.getPlayState() == QTBaseServiceManager.MPS_PLAY);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Gives the resource id the view's drawable was created from, via Robolectric's shadow;
        // with no drawable yet the shadow call cannot work, so the cover wait checks for null
        // first.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheBookAndItsSong() throws Exception {
        assertEquals("book 1001", text(R.id.head_title));
        // The view's tag holds the cover URL, which can be checked before the image itself
        // arrives.
        assertEquals(AppHost.baseUrl() + "/files/cover.png", page.findViewById(R.id.book_img).getTag());
        // The cover replaces the loading image once it is fetched and decoded.
        AppHost.waitFor(() -> ((ImageView) page.findViewById(R.id.book_img)).getDrawable() != null
                && image(R.id.book_img) != R.drawable.ic_ugc_default);
        assertEquals("主播乙", text(R.id.book_user_name_tv));
        assertEquals("启蒙听听主播", text(R.id.book_user_type_tv));
        assertEquals(AppHost.baseUrl() + "/files/content.html",
                shadowOf((WebView) page.findViewById(R.id.book_web_view)).getLastLoadedUrl());
        // The test song lasts 60000 ms, shown as minutes and seconds: 01:00.
        assertEquals("01:00", text(R.id.book_total_tv));
        // While playing, the button shows the pause icon; the next test shows it flipping to the
        // play icon on pause.
        assertEquals(R.drawable.ic_voice_pause, image(R.id.book_display_play));
    }

    @Test
    public void buttonsActOnThePlayerAndThePageFollows() throws Exception {
        // One click pauses and swaps the icon; a second click resumes and swaps it back.
        AppHost.click(page.findViewById(R.id.book_display_play));
        assertEquals(QTBaseServiceManager.MPS_PAUSE, manager.getPlayState());
        assertEquals(R.drawable.ic_voice_play, image(R.id.book_display_play));
        AppHost.click(page.findViewById(R.id.book_display_play));
        assertEquals(QTBaseServiceManager.MPS_PLAY, manager.getPlayState());
        assertEquals(R.drawable.ic_voice_pause, image(R.id.book_display_play));

        // Moving to another book loads its song asynchronously, so the test waits for the new name
        // before checking the title and type.
        AppHost.click(page.findViewById(R.id.book_display_next));
        AppHost.waitFor(() -> text(R.id.book_user_name_tv).equals("主播丙"));
        assertEquals("book 1002", text(R.id.head_title));
        assertEquals("金牌主播", text(R.id.book_user_type_tv));
        // Previous returns from 1002 to 1001.
        AppHost.click(page.findViewById(R.id.book_display_pre));
        AppHost.waitFor(() -> text(R.id.head_title).equals("book 1001"));
    }

    @Test
    public void dragSeeksAndProgressFollowsEveryHalfSecond() throws Exception {
        SeekBar seekBar = (SeekBar) page.findViewById(R.id.book_display_seekbar);
        // Half a second lets at least one progress poll run, which gives the bar its maximum of
        // 60000 ms from the song's duration.
        AppHost.idle(Duration.ofMillis(500));
        assertEquals(60000, seekBar.getMax());
        // Starting a drag pauses the player; stopping it seeks to the bar's progress and resumes.
        page.onStartTrackingTouch(seekBar);
        assertEquals(QTBaseServiceManager.MPS_PAUSE, manager.getPlayState());
        seekBar.setProgress(30000);
        page.onStopTrackingTouch(seekBar);
        assertEquals(QTBaseServiceManager.MPS_PLAY, manager.getPlayState());

        AppHost.idle(Duration.ofMillis(2000));
        // Playback goes on from the drop; the bar trails it by at most one 500 ms poll.
        assertTrue(manager.position() >= 31500);
        // After a seek to 30000 and 2000 ms of play the position is near 32000, checked with 500
        // ms slack; the last poll may lag by up to 500 ms, so the label reads 00:31 or 00:32.
        assertTrue(manager.position() - seekBar.getProgress() <= 500);
        assertTrue(text(R.id.book_duration_tv).matches("00:3[12]"));
    }

    @Test
    public void shareOpensTheBoardAndBackCloses() throws Exception {
        // The share button opens a dialog, the latest one Robolectric recorded, whose title names
        // a share platform and whose message begins with the book's name line.
        AppHost.click(page.findViewById(R.id.share));
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(board).getTitle().toString().contains("WEIXIN_CIRCLE"));
        assertTrue(shadowOf(board).getMessage().toString().startsWith("book 1001\n"));

        // The page's back control finishes the activity.
        AppHost.click(page.findViewById(R.id.back));
        assertTrue(page.isFinishing());
        // The head's own back image closes a page too.
        QTWebViewActivity web = Robolectric.buildActivity(QTWebViewActivity.class,
                new Intent().putExtra("intent_url", AppHost.baseUrl() + "/files/content.html")).setup().get();
        web.findViewById(R.id.head_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void weChatCallbackPageClosesItself() {
        // WeChat's callback page finishes itself during setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
