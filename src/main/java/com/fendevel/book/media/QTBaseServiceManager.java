/*
 * Declares the playback contract that callers use: the MPS_* state codes, the MPM_* play-mode
 * codes and the abstract player operations. QTMusicServiceManager implements it by forwarding each
 * call to the bound service, whose QTMusicControl keeps the real state and mode using these same
 * constants.
 */
package com.fendevel.book.media;

import com.fendevel.book.entity.QTBook;

import java.util.List;

public abstract class QTBaseServiceManager {

    /**
     * MPS_NONE is the starting state and the state after exit. MPS_INVALID marks a player whose
     * preparation failed, so playById prepares it again.
     */
    public static final int MPS_NONE = -1;
    public static final int MPS_INVALID = 0;
    public static final int MPS_PREPARE = 1;
    public static final int MPS_PLAY = 2;
    public static final int MPS_PAUSE = 3;

    public static final int MPM_LIST_LOOP_PLAY = 0;
    public static final int MPM_ORDER_PLAY = 1;
    public static final int MPM_RANDOM_PLAY = 2;
    public static final int MPM_SINGLE_LOOP_PLAY = 3;

    public abstract void pause();

    public abstract void playById(int bookId);

    public abstract void next();

    public abstract void pre();

    public abstract void seekTo(int progress);

    public abstract int position();

    public abstract int duration();

    public abstract void setPlayMode(int playMode);

    public abstract int getPlayMode();

    public abstract int getPlayState();

    public abstract void refreshBooks(List<QTBook> bookList);

    public abstract QTBook getPlayBook();

    public abstract void updateNotification();

    public abstract void cancelNotification();

    public abstract void exit();

}
