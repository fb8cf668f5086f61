/*
 * Runs a bound audio player and reports its state to listeners through integer play actions.
 * Clients use the binder stub to set media, send play actions and register RemotePlayCallback
 * listeners. Each state change goes through tryDispatchPlayAction, which records the action and
 * fans it out to every listener, including a notification manager that it creates on demand.
 * isPlaying is derived from the last recorded action rather than asked of the player. The player
 * view is created on the first bind, so binder calls and notification buttons rely on onBind
 * having run.
 */
package com.alsavo.videoplayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alsavo.base.log.DDLog;
import com.alsavo.baseui.event.DDStopEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {
    private static final String TAG                                           = "MediaPlayerService";

    private IjkVideoView            mIjkVideoView;
    private MediaBean               mMediaBean;
    private MediaNotificationManager mNotificationManager;
    /**
     * True when the last setMediaBean got media equal to the current one; a play request then does
     * nothing if already playing.
     */
    private boolean                 mSameMediaBean;

    /**
     * Set by clients through the stub; hasPrevious and hasNext both return it.
     */
    private boolean    mHasNextSong          = false;
    /**
     * The last dispatched action. Codes used here: 1 play, 2 pause, 3 stop, 4 seek, 5 finished, 6
     * quit, 7 pause with info, 8 previous, 9 next, 10 new media, 11 error.
     */
    private int        mCurrentPlayAction;
    private ArrayList<RemotePlayCallback> mRemotePlayCallbacks = new ArrayList<>();

    /**
     * Binder entry points for clients; most of them run the same methods as the notification
     * buttons.
     */
    IMediaAidlInterface.Stub mStub = new IMediaAidlInterface.Stub() {
        @Override
        public long getCurrentPosition() throws RemoteException {
            return MediaPlayerService.this.getCurrentPosition();
        }

        @Override
        public long getDuration() throws RemoteException {
            return mIjkVideoView.getDuration();
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return MediaPlayerService.this.isPlaying();
        }

        @Override
        public void playAction(int playAction, long positionMs) throws RemoteException {
            DDLog.d(TAG, "on new play action>>>>> ", playAction);

            switch (playAction) {
                case 1: // play
                    if (mSameMediaBean && isPlaying()) {
                        // do nothing
                        return;
                    }

                    try {
                        // start falls back to stopPlay when there is no media or its uri is empty.
                        start();
                    } catch (IllegalStateException e) {
                        // When the player is in a state that rejects start, it is torn down and
                        // rebuilt from the current media's uri.
                        quit();
                        mIjkVideoView.setMediaPlayerIfExist();
                        mIjkVideoView.release(true);
                        mIjkVideoView.setAudioPath(getPlaybackUrl());
                        mIjkVideoView.start();
                        // quit announced 6; the fresh player plays, so callbacks hear 1 again.
                        tryDispatchPlayAction(1);
                    }

                    break;
                case 2: // pause
                    pause();
                    break;
                case 4: // seek to
                    try {
                        // Positions are narrowed to int, so anything past Integer.MAX_VALUE ms
                        // (about 24.8 days) wraps.
                        seekTo((int) positionMs);
                    } catch (IllegalStateException e) {
                        quit();
                        mIjkVideoView.setMediaPlayerIfExist();
                        mIjkVideoView.release(true);
                        mIjkVideoView.setAudioPath(getPlaybackUrl());
                        mIjkVideoView.seekTo((int) positionMs);
                        mIjkVideoView.start();
                        tryDispatchPlayAction(4);
                    }
                    break;
                case 3: // stop
                    stopPlay();
                    break;
                case 6: // quit
                    quit();
                    break;
                default:
                    // Every code other than 1, 2, 3, 4 or 6 is rejected, including the ones this
                    // service only dispatches to listeners.
                    throw new IllegalArgumentException("play action = "
                            + playAction
                            + " is not supported");
            }
        }

        @Override
        public void setMediaBean(MediaBean mediaBean) throws RemoteException {
            // Equal media only re-announces the current state to listeners, 1 if playing and 7 if
            // not, and leaves the player alone.
            if (mMediaBean != null && mMediaBean.equals(mediaBean)) {
                mSameMediaBean = true;
                if (isPlaying()) {
                    tryDispatchPlayAction(1);
                    DDLog.d(TAG, "tryDispatchPlayAction >>> start");
                } else {
                    tryDispatchPlayAction(7);
                    DDLog.d(TAG, "tryDispatchPlayAction >>> PAUSE_AND_INFO");
                }
            } else {
                mSameMediaBean = false;
                mMediaBean = mediaBean;

                mIjkVideoView.setMediaPlayerIfExist();

                // Only a playing player is released before the new path is set.
                if (mIjkVideoView.isPlaying()) {
                    mIjkVideoView.release(true);
                }

                mIjkVideoView.setAudioPath(getPlaybackUrl());
                // Listeners then hear 10. Because isPlaying counts only 1 and 4, it reads false
                // until the next play or seek action.
                mIjkVideoView.start();

                // new media started
                tryDispatchPlayAction(10);
            }
        }

        @Override
        public MediaBean getMediaBean() throws RemoteException {
            return mMediaBean;
        }

        @Override
        public void addRemotePlayCallback(RemotePlayCallback callback) throws RemoteException {
            MediaPlayerService.this.addRemotePlayCallback(callback);
        }

        @Override
        public void removeRemotePlayCallback(RemotePlayCallback callback) throws RemoteException {
            MediaPlayerService.this.removeRemotePlayCallback(callback);
        }

        @Override
        public void setHasNextSong(boolean hasNextSong) throws RemoteException {
            mHasNextSong = hasNextSong;
        }
    };

    /**
     * Announces 4, which isPlaying counts as playing.
     */
    private void seekTo(int positionMs) {
        mIjkVideoView.seekTo(positionMs);
        tryDispatchPlayAction(4);
    }

    /**
     * Walks from the end so that removing index i leaves the unvisited lower indices in place.
     * Every entry with that binder is dropped, duplicates included.
     */
    void removeRemotePlayCallback(RemotePlayCallback callback) {
        // Over a binder every call brings a new proxy, so the callback is found by its binder.
        for (int i = mRemotePlayCallbacks.size() - 1; i >= 0; i--) {
            if (mRemotePlayCallbacks.get(i).asBinder() == callback.asBinder()) {
                mRemotePlayCallbacks.remove(i);
            }
        }

        DDLog.d(TAG, "removeRemotePlayCallback");
    }

    void addRemotePlayCallback(RemotePlayCallback callback) {
        // There is no duplicate check, so a callback added twice hears each action twice.
        mRemotePlayCallbacks.add(callback);// 收集所有可以播放本 audio 的地方

        DDLog.d(TAG, "addRemotePlayCallback");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        DDLog.d(TAG, "onBind");

        // Subscribes for DDStopEvent; onUnbind undoes this.
        EventBus.getDefault().register(this);

        // The player exists only after the first bind, and the stub's methods use it directly.
        ensureIjkVideoView();

        return mStub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        EventBus.getDefault().unregister(this);
        return super.onUnbind(intent);
    }

    private void ensureIjkVideoView() {
        if (mIjkVideoView == null) {
            mIjkVideoView = new IjkVideoView(this);

            mIjkVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    DDLog.e(TAG, "what = ", what, " extra = ", extra);
                    // error
                    tryDispatchPlayAction(11);
                    stopPlay();
                    return false;
                }
            });

            mIjkVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // playback finished
                    tryDispatchPlayAction(5);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DDLog.d(TAG, "onDestroy");
        // Playing or paused, the player goes with the service. The view exists only once bound.
        if (mIjkVideoView != null) {
            mIjkVideoView.stopPlayback();
        }
    }

    /**
     * Records the action first, so listeners that call isPlaying see the new state. The manager is
     * created before the loop, so a new one, which registers its callback in its constructor, gets
     * this same action. The loop runs from the end because the manager removes itself on 3 or 6. A
     * RemoteException from one listener is printed and the rest still run.
     */
    private void tryDispatchPlayAction(int playAction) {
        mCurrentPlayAction = playAction;

        ensureNotificationManager();

        for (int i = mRemotePlayCallbacks.size() - 1; i >= 0; i--) {
            try {
                mRemotePlayCallbacks.get(i).onPlayActionChanged(mCurrentPlayAction);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void ensureNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = new MediaNotificationManager(this);
        }
    }

    void pause() {
        mIjkVideoView.pause();
        tryDispatchPlayAction(2);
        DDLog.d(TAG, "tryDispatchPlayAction >>> pause");
    }

    void start() {
        if (mMediaBean != null && !TextUtils.isEmpty(mMediaBean.uri)) {
            mIjkVideoView.start();
            tryDispatchPlayAction(1);
            DDLog.d(TAG, "tryDispatchPlayAction >>> start");
        } else {
            stopPlay();
        }
    }

    /**
     * Unlike stopPlay it keeps mMediaBean, so a later play restarts the same media.
     */
    private void quit() {
        mIjkVideoView.stopPlayback();
        tryDispatchPlayAction(6);
        // As in stopPlay: the old manager has detached itself on 6, so the next dispatch must
        // build a fresh one.
        mNotificationManager = null;
    }

    void stopPlay() {
        // With the media cleared, later start calls fall back to stopPlay until new media is set.
        mMediaBean = null;
        mIjkVideoView.stopPlayback();
        tryDispatchPlayAction(3);
        // Dropped after the dispatch, so the manager that just detached itself is not reused.
        mNotificationManager = null;
    }

    /**
     * Each of these getters returns an empty string when no media is set.
     */
    String getTitle() {
        return mMediaBean == null ? "" : mMediaBean.title;
    }

    String getDesc() {
        return mMediaBean == null ? "" : mMediaBean.desc;
    }

    String getAuthor() {
        return mMediaBean == null ? "" : mMediaBean.author;
    }

    String getIndexPic() {
        return mMediaBean == null ? "" : mMediaBean.picUrl;
    }

    String getPlaybackUrl() {
        // Also returns an empty string when the media has no uri.
        return mMediaBean == null || mMediaBean.uri == null ? "" : mMediaBean.uri;
    }

    // playing after play (1) or seek (4)
    boolean isPlaying() {
        return mCurrentPlayAction == 1 ||
                mCurrentPlayAction == 4;
    }

    long getCurrentPosition() {
        return mIjkVideoView.getCurrentPosition();
    }

    /**
     * Both directions use the one flag that clients set through setHasNextSong.
     */
    boolean hasPrevious() {
        return mHasNextSong;
    }

    boolean hasNext() {
        return mHasNextSong;
    }

    /**
     * Only announces 8 (and playNext 9); the service does not change the track itself, and the
     * listeners react to these codes.
     */
    void playPrev() {
        tryDispatchPlayAction(8);
    }

    void playNext() {
        tryDispatchPlayAction(9);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DDStopEvent event) {
        // Stops this audio when a DDStopEvent of type "video_playing" arrives; EventBus delivers
        // it on the main thread.
        if (TextUtils.equals(event.type, "video_playing")) {
            stopPlay();
        }
    }
}
