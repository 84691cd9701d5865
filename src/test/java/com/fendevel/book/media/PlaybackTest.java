/*
 * Tests the music manager's playback by recording the state broadcasts it sends. setUp registers a
 * local receiver for the prepare, play, pause and none broadcasts, stores each as its state word
 * and book id, such as "play 1002", and loads books 1001 to 1003. untilPlaying runs a step and
 * waits for a new last entry announcing that book plays, so tests can assert the exact order of
 * broadcasts. Other tests drive the player notification through its pending intents, the play
 * modes at a track's end, an error scheduled in Robolectric's media player, a stale song fetch,
 * and calls made before the service connects.
 */
package com.fendevel.book.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevel.book.AppHost;
import com.fendevel.book.QTApplication;
import com.fendevel.book.R;
import com.fendevel.book.activity.QTBookDisplayActivity;
import com.fendevel.book.activity.QTLockedActivity;
import com.fendevel.book.entity.QTBook;
import com.fendevel.book.entity.QTSong;
import com.fendevel.book.media.imp.QTMusicServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private QTApplication app;
    private QTBaseServiceManager manager;
    /**
     * Filled by the receiver, read and cleared by the tests; entries are in the order the
     * broadcasts arrived.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
        manager = app.getMusicManager();
        IntentFilter filter = new IntentFilter();
        for (String state : new String[]{"prepare", "play", "pause", "none"}) {
            filter.addAction("broadcast_music_" + state);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                QTBook book = intent.getParcelableExtra("intent_book");
                // Strips the shared prefix, so "broadcast_music_play" for book 1002 is stored as
                // "play 1002"; each recorded broadcast must carry an intent_book extra.
                broadcasts.add(intent.getAction().substring("broadcast_music_".length()) + " " + book.getBookId());
            }
        }, filter);
        manager.refreshBooks(AppHost.books(1001, 1002, 1003));
    }

    /**
     * Runs the step, then lets the player work until it broadcasts that the book plays.
     */
    private void untilPlaying(int bookId, Runnable step) throws InterruptedException {
        // Counting first means an older "play" entry for the same book cannot end the wait early.
        int before = broadcasts.size();
        step.run();
        AppHost.waitFor(() -> broadcasts.size() > before && broadcasts.get(broadcasts.size() - 1).equals("play " + bookId));
    }

    @Test
    public void playsPausesAndMovesThroughTheList() throws Exception {
        untilPlaying(1002, () -> manager.playById(1002));
        // A book's first play is announced as prepare, then play.
        assertEquals(Arrays.asList("prepare 1002", "play 1002"), broadcasts);
        // The song fetched from the server stays on the book, so a later play needs no fetch.
        assertEquals(2002, manager.getPlayBook().getSong().getSongId());
        // The song fetched for 1002 lasts 60000 ms, as its media reports.
        assertEquals(60000, manager.duration());

        manager.pause();
        assertEquals(QTBaseServiceManager.MPS_PAUSE, manager.getPlayState());
        // Resuming a paused book announces play with no new prepare, as the final list shows.
        untilPlaying(1002, () -> manager.playById(1002));
        manager.seekTo(30000);
        AppHost.idle(Duration.ZERO);
        assertTrue(manager.position() >= 30000);

        // Next goes from 1002 to 1003; a second next at the last book announces nothing and keeps
        // 1003.
        untilPlaying(1003, () -> manager.next());
        manager.next();
        untilPlaying(1002, () -> manager.pre());
        untilPlaying(1001, () -> manager.pre());
        // Previous at the first book announces nothing, and 1001 stays the playing book.
        manager.pre();
        AppHost.idle(Duration.ZERO);
        assertEquals(1001, manager.getPlayBook().getBookId());
        assertEquals(Arrays.asList("prepare 1002", "play 1002", "pause 1002", "play 1002",
                "prepare 1003", "play 1003", "prepare 1002", "play 1002", "prepare 1001", "play 1001"), broadcasts);
    }

    private View notificationView() {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        // The player notification has id 1; with none posted this returns null, otherwise its
        // remote views are inflated into a throwaway layout to read them.
        return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
    }

    private void press(int requestCode, String action) throws Exception {
        // FLAG_NO_CREATE only returns a pending intent the app already made with the same request
        // code and action, so codes 1 to 4 must match those on the notification; otherwise there
        // is nothing to send.
        PendingIntent.getBroadcast(app, requestCode, new Intent(action), PendingIntent.FLAG_NO_CREATE).send();
        AppHost.idle(Duration.ZERO);
    }

    @Test
    public void notificationButtonsAndClick() throws Exception {
        untilPlaying(1002, () -> manager.playById(1002));
        assertEquals("book 1002", ((TextView) notificationView().findViewById(R.id.nc_song_name)).getText().toString());
        ImageView toggle = (ImageView) notificationView().findViewById(R.id.nc_control_play_pause);
        // The toggle shows the pause icon while playing.
        assertEquals(R.drawable.ic_nc_pause, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // The toggle's intent pauses when playing and resumes when paused.
        press(1, "broadcast_music_pause");
        assertEquals(QTBaseServiceManager.MPS_PAUSE, manager.getPlayState());
        toggle = (ImageView) notificationView().findViewById(R.id.nc_control_play_pause);
        assertEquals(R.drawable.ic_nc_play, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        press(1, "broadcast_music_pause");
        assertEquals(QTBaseServiceManager.MPS_PLAY, manager.getPlayState());
        // Next moves 1002 to 1003 and previous moves it back; each change waits for the new book.
        press(2, "broadcast_music_next");
        AppHost.waitFor(() -> manager.getPlayBook().getBookId() == 1003);
        press(3, "broadcast_music_pre");
        AppHost.waitFor(() -> manager.getPlayBook().getBookId() == 1002);

        // The click opens the player page with the playing book and closes a lock page on top.
        QTLockedActivity lock = Robolectric.buildActivity(QTLockedActivity.class).setup().get();
        // Clearing earlier starts makes the next started activity the one the notification's click
        // caused.
        shadowOf(app).clearNextStartedActivities();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        notification.contentIntent.send();
        AppHost.idle(Duration.ZERO);
        assertTrue(lock.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(QTBookDisplayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1002, ((QTBook) started.getParcelableExtra("intent_book")).getBookId());

        // Close stops playback to MPS_NONE and removes the notification.
        press(4, "broadcast_music_close");
        assertEquals(QTBaseServiceManager.MPS_NONE, manager.getPlayState());
        assertNull(notificationView());
    }

    @Test
    public void completionFollowsThePlayMode() throws Exception {
        // Sixty seconds of play covers one whole 60000 ms track.
        Runnable playToTheEnd = () -> AppHost.idle(Duration.ofSeconds(60));
        untilPlaying(1003, () -> manager.playById(1003));
        // List loop: the last book wraps to the first, another goes on to the next.
        untilPlaying(1001, playToTheEnd);
        untilPlaying(1002, playToTheEnd);
        // Single loop: the same book again.
        manager.setPlayMode(QTBaseServiceManager.MPM_SINGLE_LOOP_PLAY);
        untilPlaying(1002, playToTheEnd);
        // Order play: the next book, and nothing past the last one.
        manager.setPlayMode(QTBaseServiceManager.MPM_ORDER_PLAY);
        untilPlaying(1003, playToTheEnd);
        broadcasts.clear();
        // The end of 1003 in order play starts nothing, so no broadcast arrives and 1003 stays the
        // book.
        playToTheEnd.run();
        assertEquals(1003, manager.getPlayBook().getBookId());
        assertEquals(new ArrayList<String>(), broadcasts);
    }

    @Test
    public void singleLoopPlaysTheBookAgainAfterAnError() throws Exception {
        AtomicInteger sources = new AtomicInteger();
        // Only the first data source fails, 1000 ms in; later sources of 60000 ms play through.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            if (sources.getAndIncrement() == 0) {
                info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return info;
        });
        manager.setPlayMode(QTBaseServiceManager.MPM_SINGLE_LOOP_PLAY);
        untilPlaying(1002, () -> manager.playById(1002));
        // Two seconds take playback past the error at one second; single loop then prepares and
        // plays 1002 again.
        untilPlaying(1002, () -> AppHost.idle(Duration.ofSeconds(2)));
        assertEquals(Arrays.asList("prepare 1002", "play 1002", "prepare 1002", "play 1002"), broadcasts);
    }

    @Test
    public void aSongFetchedForAnEarlierBookDoesNotPlay() throws Exception {
        // 1003 is given its song up front, so only 1001 needs a fetch.
        List<QTBook> books = AppHost.books(1001, 1003);
        QTSong song = new QTSong();
        song.setSongId(2003);
        song.setSongFileUrl(AppHost.baseUrl() + "/files/song.wav");
        books.get(1).setSong(song);
        manager.refreshBooks(books);
        // 1001's song is fetched while 1003, whose song is known, is chosen.
        manager.playById(1001);
        untilPlaying(1003, () -> manager.playById(1003));
        // For a second of real time, the app is idled repeatedly so any late answer to 1001's
        // fetch can arrive; the broadcasts must still name only 1003.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            AppHost.idle(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("prepare 1003", "play 1003"), broadcasts);
    }

    @Test
    public void booksSharingASongAreToldApartById() throws Exception {
        List<QTBook> books = AppHost.books(1001, 1002);
        // Both books now share song 2001, so only their book ids tell them apart.
        books.get(1).setSongId(2001);
        manager.refreshBooks(books);
        untilPlaying(1001, () -> manager.playById(1001));
        // List loop goes on from the first book, not back to it.
        untilPlaying(1002, () -> AppHost.idle(Duration.ofSeconds(60)));
        untilPlaying(1001, () -> manager.pre());
    }

    @Test
    public void callsBeforeTheServiceConnectsDoNothing() {
        // A manager built here is not yet connected to the service: the calls have no effect, it
        // has no play book, and its duration is 0.
        QTBaseServiceManager early = new QTMusicServiceManager(app);
        early.playById(1001);
        early.refreshBooks(AppHost.books(1001));
        assertNull(early.getPlayBook());
        assertEquals(0, early.duration());
    }
}
