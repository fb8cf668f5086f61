/*
 * Shows and drives a media-style playback notification for MediaPlayerService. The constructor
 * registers a RemotePlayCallback with the service, so every play action the service dispatches
 * comes back here: 3 or 6 stops the notification, and any other action starts or refreshes it.
 * Each build goes through createNotification, which collects buttons and texts from the service
 * and then waits for Glide to load the cover before handing the finished Notification to a
 * callback. Button taps arrive as package-scoped broadcasts to this same object, which is
 * registered as a receiver while started, and become service calls. mStarted and mStopped are
 * shared by these paths so that late cover loads and repeated starts stay consistent.
 */
package com.alsavo.videoplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alsavo.base.log.DDLog;

public class MediaNotificationManager extends BroadcastReceiver {
    private static final String TAG                  = "MediaNotificationManager";
    /**
     * One id for notify, cancel and startForeground, so all of them address the same notification.
     */
    private static final int    NOTIFICATION_ID      = 412;
    /**
     * Every PendingIntent uses this code. The broadcast ones stay distinct because their intents
     * carry different actions, and FLAG_CANCEL_CURRENT replaces any earlier one with the same
     * action.
     */
    private static final int    REQUEST_CODE         = 100;

    /**
     * Actions of the notification buttons. The intents are limited to this app's package and
     * matched by the filter built in startNotification.
     */
    public static final  String ACTION_PAUSE         = "com.alsavo.audioplayer.pause";
    public static final  String ACTION_PLAY          = "com.alsavo.audioplayer.play";
    public static final  String ACTION_PREV          = "com.alsavo.audioplayer.prev";
    public static final  String ACTION_NEXT          = "com.alsavo.audioplayer.next";
    public static final  String ACTION_STOP          = "com.alsavo.audioplayer.stop";
    public static final  String EXTRA_DEST_ACTIVITY  = "DEST_ACTIVITY";

    private final         MediaPlayerService   mService;
    private final         PendingIntent        mPauseIntent;
    private final         PendingIntent        mPlayIntent;
    private final         PendingIntent        mPreviousIntent;
    private final         PendingIntent        mNextIntent;
    private final         PendingIntent        mStopIntent;
    private final         int                  mNotificationColor;

    private final         NotificationManagerCompat mNotificationManager;

    /**
     * True once the receiver is registered and the service is in the foreground, or once
     * updateStatus has begun a build; cleared by stopNotification.
     */
    private boolean mStarted = false;
    // Set by stopNotification, so a cover load still running then posts nothing when it ends.
    private boolean mStopped = false;
    private RemotePlayCallback mRemotePlayCallback;
    /**
     * Null if the reflective lookup in the constructor fails, until setDestActivity is called.
     */
    private Class<?> mDestActivity;// 通知栏跳转到的位置

    /**
     * The last cover loaded by Glide. mDefaultBitmap is decoded lazily by ensureDefaultBitmap and
     * then reused.
     */
    private Bitmap mNotificationBitmap;
    private Bitmap mDefaultBitmap;
    private String mIndexPicUrl;

    /**
     * Builds the fixed PendingIntents, clears this app's notifications and subscribes to the
     * service's play actions. This manager detaches itself on stop or quit, and the service then
     * builds a new one on its next dispatch.
     */
    public MediaNotificationManager(MediaPlayerService service) {
        try {
            mDestActivity = Class.forName("com.alsavo.audiodetail.DDAudioDetailActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // mService is assigned below, but the callback only reads it when a play action arrives,
        // after the constructor has finished.
        mRemotePlayCallback = new RemotePlayCallback.Stub() {
            @Override
            public void onPlayActionChanged(int playAction) throws RemoteException {
                DDLog.d(TAG, "play action >>> ", playAction);
                // 3 = stop, 6 = quit
                if (playAction == 3      ||
                        playAction == 6) {
                    stopNotification();
                    // Removing itself while the service walks its callback list is fine, because
                    // that loop runs from the last index down.
                    mService.removeRemotePlayCallback(mRemotePlayCallback);
                } else {
                    // Every other action, such as pause or next, also lands here; once started,
                    // startNotification just refreshes the notification.
                    startNotification();
                }
            }
        };

        mService = service;
        mNotificationColor =
                ContextCompat.getColor(mService,
                        android.R.color.background_dark);

        mNotificationManager = NotificationManagerCompat.from(service);

        String pkg = mService.getPackageName();
        mPauseIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_PAUSE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_PLAY).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_PREV).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_NEXT).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        mStopIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
                new Intent(ACTION_STOP).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Removes every notification this app has posted, including one left by an earlier
        // manager, before this one posts.
        mNotificationManager.cancelAll();

        // From here on every dispatch reaches the callback, including the one that caused the
        // service to create this manager.
        mService.addRemotePlayCallback(mRemotePlayCallback);
    }

    /**
     * Posts the notification, registers the action receiver and moves the
     * service to the foreground. If already started, only updates the
     * notification.
     */
    public void startNotification() {
        // Cleared so that a start after a stop lets its own cover load post again.
        mStopped = false;
        if (!mStarted) {
            // The build finishes only when the cover load ends, so mStarted stays false until then
            // and repeated calls also take this branch.
            createNotification(new OnCreateNotificationCallback() {
                @Override
                public void onCreateNotification(@NonNull Notification notification) {
                    if (mStopped) {
                        return;
                    }
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ACTION_NEXT);
                    filter.addAction(ACTION_PAUSE);
                    filter.addAction(ACTION_PLAY);
                    filter.addAction(ACTION_PREV);
                    filter.addAction(ACTION_STOP);
                    // The receiver stays registered only between here and stopNotification. A
                    // second call made before the first cover load ended gets here too, and must
                    // not register it again, or every broadcast would be handled twice.
                    if (!mStarted) {
                        mService.registerReceiver(MediaNotificationManager.this, filter);
                    }
                    // Posting through startForeground both shows the notification and ties it to
                    // the service's foreground state.
                    mService.startForeground(NOTIFICATION_ID, notification);
                    mStarted = true;
                }
            });
        } else {
            updateStatus();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each button broadcast maps to one service call. The service then dispatches a play
        // action, which comes back to the callback and rebuilds or removes the notification.
        final String action = intent.getAction();
        if (TextUtils.equals(action, ACTION_PAUSE)) {
            mService.pause();
        } else if (TextUtils.equals(action, ACTION_PLAY)) {
            mService.start();
        } else if (TextUtils.equals(action, ACTION_NEXT)) {
            mService.playNext();
        } else if (TextUtils.equals(action, ACTION_PREV)) {
            mService.playPrev();
        } else if (TextUtils.equals(action, ACTION_STOP)) {
            mService.stopPlay();
        }
    }

    /**
     * Removes the notification, unregisters the action receiver and takes the
     * service out of the foreground. If not started, only keeps a cover load
     * still running from posting.
     */
    public void stopNotification() {
        // Set even when not started, so a build already begun by startNotification or updateStatus
        // drops its result.
        mStopped = true;
        if (mStarted) {
            mStarted = false;
            try {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
            // Passing true also removes the notification tied to the foreground state.
            mService.stopForeground(true);
        }
    }

    /**
     * Rebuilds and reposts the notification. While playing, it keeps the service in the
     * foreground; otherwise it leaves the foreground but keeps the notification, which now shows
     * the play button.
     */
    public void updateStatus() {
        // Set before the cover loads, so setNotificationPlaybackState sees it and adds the ongoing
        // and auto-cancel flags, and any later startNotification comes straight here.
        mStarted = true;
        createNotification(new OnCreateNotificationCallback() {
            @Override
            public void onCreateNotification(@NonNull Notification notification) {
                if (mStopped) {
                    return;
                }
                mNotificationManager.notify(NOTIFICATION_ID, notification);
                if (mService.isPlaying()) {
                    mService.startForeground(NOTIFICATION_ID, notification);
                } else {
                    mService.stopForeground(false);
                }
            }
        });
    }

    /**
     * Creates Notification object based on the current audio and playback
     * status.
     */
    private void createNotification(final OnCreateNotificationCallback onCreateNotificationCallback) {
        final NotificationCompat.Builder
                notificationBuilder = new NotificationCompat.Builder(mService);
        // Example: with both previous and next enabled, the actions are prev, play/pause, next,
        // and index 1 is the one shown in compact view.
        int playPauseButtonPosition = 0;

        // If skip to previous action is enabled
        if (mService.hasPrevious()) {
            notificationBuilder.addAction(R.drawable.sl_previous,
                    "", mPreviousIntent);

            // If there is a "skip to previous" button, the play/pause button will
            // be the second one. We need to keep track of it, because the MediaStyle notification
            // requires to specify the index of the buttons (actions) that should be visible
            // when in compact view.
            playPauseButtonPosition = 1;
        }

        addPlayPauseAction(notificationBuilder);

        // If skip to next action is enabled
        if (mService.hasNext()) {
            notificationBuilder.addAction(R.drawable.sl_next,
                    "", mNextIntent);
        }

        notificationBuilder
                .setStyle(new NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(playPauseButtonPosition)
                )
                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.dd_audio_heart_selected_2x)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setUsesChronometer(false)
                .setContentIntent(createContentIntent())
                .setContentTitle(mService.getTitle())
                .setContentText(mService.getAuthor());

        // Must follow the text setup. On a build from startNotification, mStarted is still false,
        // so this call takes the service out of the foreground instead.
        setNotificationPlaybackState(notificationBuilder);

        // The builder is finished only after the cover load ends, so the notification reaches the
        // callback asynchronously, possibly after stopNotification has run.
        asyncLoadBitmap(onCreateNotificationCallback, notificationBuilder);
    }

    private void asyncLoadBitmap(final OnCreateNotificationCallback onCreateNotificationCallback,
                                 final NotificationCompat.Builder notificationBuilder) {
        // The cover follows whatever media the service holds at build time; the getter gives an
        // empty string when none is set.
        mIndexPicUrl = mService.getIndexPic();

        Glide.with(mService)
                .load(mIndexPicUrl)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource == null) {
                            notificationBuilder.setLargeIcon(mDefaultBitmap);
                        } else {
                            mNotificationBitmap = resource;
                            notificationBuilder.setLargeIcon(mNotificationBitmap);
                        }

                        onCreateNotificationCallback.onCreateNotification(notificationBuilder.build());
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Fall back to the default cover
                        ensureDefaultBitmap();
                        notificationBuilder.setLargeIcon(mDefaultBitmap);

                        final Notification notification = notificationBuilder.build();
                        onCreateNotificationCallback.onCreateNotification(notification);
                    }
                });
    }

    /**
     * Decodes the bundled cover at most once per manager and keeps it for later failures.
     */
    private void ensureDefaultBitmap() {
        if (mDefaultBitmap == null) {
            mDefaultBitmap =
                    BitmapFactory.decodeResource(mService.getResources(), R.drawable.dd_audio_cd_2x);
        }
    }

    /**
     * Add play/pause action
     */
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        // Shows pause while playing and play otherwise. isPlaying reflects the last dispatched
        // action, not the player itself.
        if (mService.isPlaying()) {
            DDLog.d(TAG, "config pause");
            label = "";
            icon = R.drawable.notification_sl_pause;
            intent = mPauseIntent;
        } else {
            DDLog.d(TAG, "config start");
            label = "";
            icon = R.drawable.notification_sl_play;
            intent = mPlayIntent;
        }

        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private PendingIntent createContentIntent() {
        // mDestActivity is read on every build, so setDestActivity affects the next notification.
        // SINGLE_TOP reuses that activity if it is already on top.
        final Intent openUI = new Intent(mService, mDestActivity);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // An activity PendingIntent is a different kind from the broadcasts, so sharing
        // REQUEST_CODE does not make it replace them.
        return PendingIntent.getActivity(mService, REQUEST_CODE, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @SuppressWarnings("ResourceType")
    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        // Not started means the first build from startNotification. It leaves the foreground and
        // returns without the ongoing and auto-cancel flags; startForeground runs once the cover
        // has loaded.
        if (!mStarted) {
            mService.stopForeground(true);
            return;
        }

        builder
                .setShowWhen(false)
                .setUsesChronometer(false);
        // Make sure that the notification can be dismissed by the user when we are not playing:
        builder.setAutoCancel(!mService.isPlaying());
        builder.setOngoing(mService.isPlaying());
        DDLog.d(TAG, "on going >>>", mService.isPlaying());
    }

    /**
     * Only used when the next notification is built; one already shown keeps its old target.
     */
    public void setDestActivity(Class<?> destActivity) {
        mDestActivity = destActivity;
    }

    /**
     * Receives the finished notification once the cover load ends, whether it succeeded or failed.
     */
    private interface OnCreateNotificationCallback {
        void onCreateNotification(@NonNull Notification notification);
    }
}
