/*
 * Hosts QTMusicControl inside an Android service and exposes it through the IMediaService binder.
 * ServerStub passes each client call on to the controller. onCreate builds the controller and
 * registers its notification receiver, and onDestroy unregisters that receiver and then releases
 * the player.
 */
package com.fendevel.book.media.imp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.fendevel.book.aidl.IMediaService;
import com.fendevel.book.entity.QTBook;

import java.util.List;

public class QTMusicService extends Service {

    private QTMusicControl mController;
    /**
     * One binder is created with the service and returned to every bind, so all clients drive the
     * same controller.
     */
    private final IBinder mBinder = new ServerStub();

    @Override
    public void onCreate() {
        super.onCreate();
        mController = new QTMusicControl(this);
        mController.registerNcBroadcast();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before release, so no notification button can reach the
        // controller after its player has been freed.
        mController.unregisterNcBroadcast();
        mController.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    private class ServerStub extends IMediaService.Stub {

        @Override
        public void refreshBooks(List<QTBook> bookList) throws RemoteException {
            mController.refreshBooks(bookList);
        }

        @Override
        public QTBook getPlayBook() throws RemoteException {
            return mController.getPlayBook();
        }

        @Override
        public void pause() throws RemoteException {
            mController.pause();
        }

        @Override
        public void playById(int bookId) throws RemoteException {
            mController.playById(bookId);
        }

        @Override
        public void next() throws RemoteException {
            mController.next();
        }

        @Override
        public void pre() throws RemoteException {
            mController.pre();
        }

        @Override
        public void seekTo(int progress) throws RemoteException {
            mController.seekTo(progress);
        }

        @Override
        public int position() throws RemoteException {
            return mController.position();
        }

        @Override
        public int duration() throws RemoteException {
            return mController.duration();
        }

        @Override
        public void setPlayMode(int playMode) throws RemoteException {
            mController.setPlayMode(playMode);
        }

        @Override
        public int getPlayMode() throws RemoteException {
            return mController.getPlayMode();
        }

        @Override
        public int getPlayState() throws RemoteException {
            return mController.getPlayState();
        }

        @Override
        public void updateNotification() throws RemoteException {
            mController.updateNotification();
        }

        @Override
        public void cancelNotification() throws RemoteException {
            mController.cancelNotification();
        }

        /**
         * exit is routed to cancelNotification, so a client's exit removes the foreground
         * notification and sets the state to MPS_NONE.
         */
        @Override
        public void exit() throws RemoteException {
            cancelNotification();
        }
    }

}
