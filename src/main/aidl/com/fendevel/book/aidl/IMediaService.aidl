package com.fendevel.book.aidl;

import com.fendevel.book.entity.QTBook;

/**
 * The music service's binder: QTMusicService.ServerStub implements it and QTMusicServiceManager
 * calls it.
 */
interface IMediaService {
    void refreshBooks(in List<QTBook> bookList);

    QTBook getPlayBook();

    void pause();

    void playById(int bookId);

    void next();

    void pre();

    void seekTo(int progress);

    int position();

    int duration();

    void setPlayMode(int playMode);

    int getPlayMode();

    int getPlayState();

    void updateNotification();

    void cancelNotification();

    void exit();
}
