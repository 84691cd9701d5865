/*
 * Runs audio playback inside a Service using one MediaPlayer, a playlist of books and the current
 * book, and moves mPlayState through the MPS_* codes. playById either resumes the current track or
 * prepares a new one, fetching the song URL from the server first when the book lacks one.
 * onPrepared starts playback, and onCompletion chooses what plays next according to the play mode.
 * Each state change goes through sendBroadcast, which sends a local broadcast with the book and
 * refreshes the foreground notification. The notification's buttons send global broadcasts back to
 * mNotificationReceiver, which only receives them after registerNcBroadcast has been called.
 */
package com.fendevel.book.media.imp;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.fendevel.book.R;
import com.fendevel.book.entity.QTBook;
import com.fendevel.book.entity.QTCommonCallback;
import com.fendevel.book.entity.QTResultData;
import com.fendevel.book.entity.QTSong;
import com.fendevel.book.https.QTHttpUtils;
import com.fendevel.book.media.QTBaseServiceManager;
import com.fendevel.book.receiver.QTNotificationClickReceiver;
import com.fendevel.book.tools.GsonHelper;
import com.fendevel.book.tools.HelpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QTMusicControl implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private final Service mService;
    private final MediaPlayer mMediaPlayer;
    /**
     * The playlist, replaced as a whole by refreshBooks. next, pre and list-loop playback walk it
     * by position, and playById only finds ids that are in it.
     */
    private final ArrayList<QTBook> mBooks = new ArrayList<>();
    private final LocalBroadcastManager mBroadcastManager;
    /**
     * The current book. It is null until playById finds an id in mBooks, and exit does not clear
     * it.
     */
    private QTBook mBook;
    private int mPlayMode;
    /**
     * Holds one of the MPS_* codes and starts at MPS_NONE. It decides what position and duration
     * return and whether playById resumes or prepares.
     */
    private int mPlayState;

    public QTMusicControl(Service service) {
        mService = service;
        mBroadcastManager = LocalBroadcastManager.getInstance(mService);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mPlayMode = QTBaseServiceManager.MPM_LIST_LOOP_PLAY;
        mPlayState = QTBaseServiceManager.MPS_NONE;
    }

    /**
     * Maps the state to an action name. MPS_INVALID and unknown codes send nothing, MPS_NONE sends
     * only the broadcast, and every other state first refreshes the notification so its play/pause
     * icon matches. Receivers get the current book under the extra intent_book.
     */
    private void sendBroadcast() {
        String broadcast = null;
        switch (mPlayState) {
            default:
                break;
            case QTBaseServiceManager.MPS_NONE:
                broadcast = "broadcast_music_none";
                break;
            case QTBaseServiceManager.MPS_INVALID:
                break;
            case QTBaseServiceManager.MPS_PREPARE:
                broadcast = "broadcast_music_prepare";
                break;
            case QTBaseServiceManager.MPS_PLAY:
                broadcast = "broadcast_music_play";
                break;
            case QTBaseServiceManager.MPS_PAUSE:
                broadcast = "broadcast_music_pause";
                break;
        }
        if (!TextUtils.isEmpty(broadcast)) {
            // Skipping MPS_NONE here matters because cancelNotification calls stopForeground and
            // then exit. Without this check, the notification would come straight back through
            // startForeground.
            if (mPlayState != QTBaseServiceManager.MPS_NONE) {
                updateNotification();
            }
            Intent intent = new Intent(broadcast);
            intent.putExtra("intent_book", mBook);
            mBroadcastManager.sendBroadcast(intent);
        }
    }


    /**
     * The books are copied into mBooks, so later changes to the caller's list do not affect
     * playback. mBook is left as it is.
     */
    public void refreshBooks(List<QTBook> bookList) {
        mBooks.clear();
        mBooks.addAll(bookList);
    }

    public QTBook getPlayBook() {
        return mBook;
    }

    public void pause() {
        // The player is checked directly, so a pause during preparation or after a track ends
        // changes nothing and sends no broadcast.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mPlayState = QTBaseServiceManager.MPS_PAUSE;
            sendBroadcast();
        }
    }

    public void playById(int bookId) {
        // The same id resumes the existing player without a reset, unless an error or a failed data
        // source left it unprepared (MPS_INVALID). Any other id is looked up in mBooks; an unknown
        // id leaves mBook null and nothing plays.
        if (mBook != null && mBook.getBookId() == bookId && mPlayState != QTBaseServiceManager.MPS_INVALID) {
            mMediaPlayer.start();
            mPlayState = QTBaseServiceManager.MPS_PLAY;
            sendBroadcast();
        } else {
            mBook = HelpUtils.findBook(mBooks, bookId);
            if (mBook != null) {
                QTSong song = mBook.getSong();
                if (song == null || TextUtils.isEmpty(song.getSongFileUrl())) {
                    // With no URL, the song is fetched first and the state stays as it was.
                    // Playback then starts from getSongById's callback.
                    getSongById(mBook.getSongId());
                } else {
                    try {
                        // reset clears any earlier source, which setDataSource requires.
                        // prepareAsync returns at once, and onPrepared starts playback later.
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(song.getSongFileUrl());
                        mMediaPlayer.prepareAsync();
                        mPlayState = QTBaseServiceManager.MPS_PREPARE;
                        sendBroadcast();
                    } catch (IOException e) {
                        // No broadcast is sent here. MPS_INVALID makes a later playById with the
                        // same id prepare again instead of calling start.
                        mPlayState = QTBaseServiceManager.MPS_INVALID;
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Example: with three books and the current one at index 1, index 2 plays; at index 2, the
     * last, nothing happens. An index of -1 also does nothing.
     */
    public void next() {
        int bookIndex = HelpUtils.findBookIndex(mBooks, mBook);
        if (bookIndex != -1) {
            if ((bookIndex + 1) != mBooks.size()) {
                QTBook nextBook = mBooks.get(bookIndex + 1);
                playById(nextBook.getBookId());
            }
        }
    }

    /**
     * This mirrors next: at index 0 there is no previous book, so nothing changes.
     */
    public void pre() {
        int bookIndex = HelpUtils.findBookIndex(mBooks, mBook);
        if (bookIndex != -1) {
            if (bookIndex != 0) {
                QTBook preBook = mBooks.get(bookIndex - 1);
                playById(preBook.getBookId());
            }
        }
    }

    /**
     * The state becomes MPS_NONE and its broadcast goes out before the pause. The player keeps its
     * source and mBook stays set, so a later playById with the same id resumes where playback
     * stopped.
     */
    public void exit() {
        mPlayState = QTBaseServiceManager.MPS_NONE;
        sendBroadcast();
        mMediaPlayer.pause();
    }

    /**
     * The value goes straight to MediaPlayer, which reads it as milliseconds, with no check on the
     * state.
     */
    public void seekTo(int progress) {
        mMediaPlayer.seekTo(progress);
    }

    public int position() {
        int position = 0;
        // Only a playing or paused player is asked for its position. During preparation, and in
        // the none or invalid states, the result is 0.
        if (mPlayState == QTBaseServiceManager.MPS_PLAY || mPlayState == QTBaseServiceManager.MPS_PAUSE) {
            position = mMediaPlayer.getCurrentPosition();
        }
        return position;
    }

    public int duration() {
        int duration = 0;
        if (mPlayState != QTBaseServiceManager.MPS_INVALID && mPlayState != QTBaseServiceManager.MPS_NONE && mMediaPlayer != null) {
            // Only MPS_PLAY and MPS_PAUSE reach getDuration, so every other state returns 0.
            if (mPlayState == QTBaseServiceManager.MPS_PLAY || mPlayState == QTBaseServiceManager.MPS_PAUSE) {
                duration = mMediaPlayer.getDuration();
            }
        }
        return duration;
    }

    public void setPlayMode(int playMode) {
        // The mode is stored without a check. A value outside the MPM_* codes falls to the default
        // branch of onCompletion, so playback stops at the end of the track.
        mPlayMode = playMode;
    }

    public int getPlayMode() {
        return mPlayMode;
    }

    public int getPlayState() {
        return mPlayState;
    }

    /**
     * Builds a custom RemoteViews notification for mBook and puts the service in the foreground
     * with the fixed id 1. Each call therefore replaces the previous notification instead of
     * adding another.
     */
    public void updateNotification() {
        Context context = mService.getApplicationContext();

        Intent intent = new Intent(context, QTNotificationClickReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.view_notification);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder.setContentTitle(mBook.getBookName()).setContentText("儿童绘本").setSmallIcon(R.drawable.ic_nc_image).setContent(rv).setPriority(Notification.PRIORITY_MAX).setContentIntent(pi).build();

        rv.setTextViewText(R.id.nc_song_name, mBook.getBookName());
        rv.setTextViewText(R.id.nc_song_type, "儿童绘本");
        rv.setImageViewResource(R.id.nc_control_prev, R.drawable.ic_nc_prev);

        if (getPlayState() == QTBaseServiceManager.MPS_PLAY) {
            rv.setImageViewResource(R.id.nc_control_play_pause, R.drawable.ic_nc_pause);
        } else {
            rv.setImageViewResource(R.id.nc_control_play_pause, R.drawable.ic_nc_play);
        }

        // The ongoing flag stops the user from swiping the notification away; cancelNotification
        // removes it through stopForeground.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // The play/pause button sends broadcast_music_pause in both cases. mNotificationReceiver
        // then chooses between pausing and playing from the current state.
        Intent ncPauseIntent = new Intent("broadcast_music_pause");
        PendingIntent ncPausePendingIntent = PendingIntent.getBroadcast(context, 1, ncPauseIntent, 0);
        rv.setOnClickPendingIntent(R.id.nc_control_play_pause, ncPausePendingIntent);

        Intent ncNextIntent = new Intent("broadcast_music_next");
        PendingIntent ncNextPendingIntent = PendingIntent.getBroadcast(context, 2, ncNextIntent, 0);
        rv.setOnClickPendingIntent(R.id.nc_control_next, ncNextPendingIntent);

        Intent ncPreIntent = new Intent("broadcast_music_pre");
        PendingIntent ncPrePendingIntent = PendingIntent.getBroadcast(context, 3, ncPreIntent, 0);
        rv.setOnClickPendingIntent(R.id.nc_control_prev, ncPrePendingIntent);

        Intent ncCloseIntent = new Intent("broadcast_music_close");
        PendingIntent ncClosePendingIntent = PendingIntent.getBroadcast(context, 4, ncCloseIntent, 0);
        rv.setOnClickPendingIntent(R.id.nc_close, ncClosePendingIntent);

        mService.startForeground(1, notification);
    }

    /**
     * Frees the player when the service is destroyed; the controller is not used afterwards.
     */
    public void release() {
        mMediaPlayer.release();
    }

    /**
     * The foreground notification is removed first, and exit then sets MPS_NONE, whose broadcast
     * does not rebuild it.
     */
    public void cancelNotification() {
        mService.stopForeground(true);
        exit();
    }

    /**
     * These are global broadcasts registered on the service, unlike the local ones sendBroadcast
     * sends. Each registration must be matched by unregisterNcBroadcast, which the service calls
     * in onDestroy.
     */
    public void registerNcBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_music_pause");
        filter.addAction("broadcast_music_next");
        filter.addAction("broadcast_music_pre");
        filter.addAction("broadcast_music_close");
        mService.registerReceiver(mNotificationReceiver, filter);
    }

    public void unregisterNcBroadcast() {
        mService.unregisterReceiver(mNotificationReceiver);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // List loop matches the last book by book id and wraps to the first; an empty list does
        // nothing. Single loop resumes the same id with start(), which replays a completed track
        // from the start.
        switch (mPlayMode) {
            default:
                break;
            case QTBaseServiceManager.MPM_LIST_LOOP_PLAY:
                if (mBooks.size() != 0) {
                    QTBook lastBook = mBooks.get(mBooks.size() - 1);
                    if (lastBook.getBookId() == mBook.getBookId()) {
                        QTBook firstBook = mBooks.get(0);
                        playById(firstBook.getBookId());
                    } else {
                        next();
                    }
                }
                break;
            // Order play stops after the last book, because next does nothing at the end of the
            // list.
            case QTBaseServiceManager.MPM_ORDER_PLAY:
                next();
                break;
            case QTBaseServiceManager.MPM_SINGLE_LOOP_PLAY:
                playById(mBook.getBookId());
                break;

        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false makes MediaPlayer also call onCompletion, so the play-mode handling runs
        // after an error. reset() is the one call allowed in the error state; MPS_INVALID makes
        // playById prepare the player again.
        mMediaPlayer.reset();
        mPlayState = QTBaseServiceManager.MPS_INVALID;
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts as soon as async preparation ends. The play state is broadcast before
        // the two HelpUtils calls receive the text bookId-bookName; for example, book 12 named A
        // gives 12-A.
        mMediaPlayer.start();
        mPlayState = QTBaseServiceManager.MPS_PLAY;
        sendBroadcast();
        HelpUtils.bPoint("book_play", mBook.getBookId() + "-" + mBook.getBookName());
        HelpUtils.uPoint("book_play_count", mBook.getBookId() + "-" + mBook.getBookName());
    }

    /**
     * Receives the notification's buttons. The pause action toggles: in MPS_PLAY it pauses, and in
     * any other state it calls playById with the current id, which resumes or prepares again.
     */
    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("broadcast_music_pause".equals(action)) {
                if (mPlayState == QTBaseServiceManager.MPS_PLAY) {
                    pause();
                } else {
                    playById(mBook.getBookId());
                }
            } else if ("broadcast_music_next".equals(action)) {
                next();
            } else if ("broadcast_music_pre".equals(action)) {
                pre();
            } else if ("broadcast_music_close".equals(action)) {
                cancelNotification();
            }
        }
    };

    private void getSongById(long songId) {
        // Playback starts with the fetched URL only when state is 1 and the song is still the
        // current book's. Otherwise the player is left untouched.
        QTHttpUtils.getSongById(songId, new QTCommonCallback(mService) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                QTResultData<QTSong> songRes = GsonHelper.json2Song(result);
                if (songRes.getState() == 1) {
                    QTSong song = songRes.getData();
                    if (mBook != null) {
                        // The id check drops a reply that arrives after the current book has
                        // changed to one with a different song.
                        if (mBook.getSongId() == song.getSongId()) {
                            // Storing the song on the book lets a later playById of this book use
                            // the URL directly, without another request.
                            mBook.setSong(song);
                            try {
                                mMediaPlayer.reset();
                                mMediaPlayer.setDataSource(song.getSongFileUrl());
                                mMediaPlayer.prepareAsync();
                                mPlayState = QTBaseServiceManager.MPS_PREPARE;
                                sendBroadcast();
                            } catch (IOException e) {
                                mPlayState = QTBaseServiceManager.MPS_INVALID;
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }
}
