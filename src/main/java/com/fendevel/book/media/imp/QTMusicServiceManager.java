/*
 * Gives callers the QTBaseServiceManager interface by binding to QTMusicService and forwarding
 * each call through the IMediaService binder that onServiceConnected delivers. Each method first
 * checks that a binder is present. Without one, methods with a result return a default: 0, list
 * loop, MPS_NONE or null. A RemoteException is printed rather than thrown. exit asks the service
 * to exit and then unbinds and stops it.
 */
package com.fendevel.book.media.imp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.fendevel.book.aidl.IMediaService;
import com.fendevel.book.entity.QTBook;
import com.fendevel.book.media.QTBaseServiceManager;

import java.util.List;

public class QTMusicServiceManager extends QTBaseServiceManager {

    private final Context mContext;
    /**
     * The connection is kept so that exit can pass the same instance to unbindService.
     */
    private ServiceConnection mConn;
    /**
     * It stays null until onServiceConnected sets it, and nothing in this class sets it back to
     * null.
     */
    private IMediaService mService;

    public QTMusicServiceManager(Context context) {
        mContext = context;
        initConn();
        Intent intent = new Intent(mContext, QTMusicService.class);
        // BIND_AUTO_CREATE creates the service if needed. Binding is asynchronous, so calls made
        // right after construction find mService null and do nothing.
        mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
    }

    private void initConn() {
        mConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // asInterface returns a usable IMediaService whether the binder is the service's
                // own stub in this process or a proxy to another process.
                mService = IMediaService.Stub.asInterface(iBinder);
            }
        };
    }

    @Override
    public void pause() {
        // Before the connection each call does nothing, and the getters return their defaults.
        try {
            if (mService != null) {
                mService.pause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void playById(int bookId) {
        try {
            if (mService != null) {
                mService.playById(bookId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void next() {
        try {
            if (mService != null) {
                mService.next();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pre() {
        try {
            if (mService != null) {
                mService.pre();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(int progress) {
        try {
            if (mService != null) {
                mService.seekTo(progress);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int position() {
        // The 0 default is returned both before the connection and when the remote call fails.
        int position = 0;
        try {
            if (mService != null) {
                position = mService.position();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return position;
    }

    @Override
    public int duration() {
        int duration = 0;
        try {
            if (mService != null) {
                duration = mService.duration();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return duration;
    }

    @Override
    public void setPlayMode(int playMode) {
        try {
            if (mService != null) {
                mService.setPlayMode(playMode);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getPlayMode() {
        // Before the connection the mode reads as list loop, which is also the controller's
        // starting mode.
        int playMode = QTBaseServiceManager.MPM_LIST_LOOP_PLAY;
        try {
            if (mService != null) {
                playMode = mService.getPlayMode();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return playMode;
    }

    @Override
    public int getPlayState() {
        // MPS_NONE likewise matches the controller's starting state.
        int playState = QTBaseServiceManager.MPS_NONE;
        try {
            if (mService != null) {
                playState = mService.getPlayState();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return playState;
    }

    @Override
    public void refreshBooks(List<QTBook> bookList) {
        try {
            if (mService != null) {
                mService.refreshBooks(bookList);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public QTBook getPlayBook() {
        // A null result can mean no connection, a failed call, or that no book has been chosen
        // yet.
        QTBook book = null;
        try {
            if (mService != null) {
                book = mService.getPlayBook();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return book;
    }

    @Override
    public void updateNotification() {
        try {
            if (mService != null) {
                mService.updateNotification();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelNotification() {
        try {
            if (mService != null) {
                mService.cancelNotification();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit() {
        try {
            if (mService != null) {
                mService.exit();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mContext.unbindService(mConn);
        mContext.stopService(new Intent(mContext, QTMusicService.class));
    }

}
