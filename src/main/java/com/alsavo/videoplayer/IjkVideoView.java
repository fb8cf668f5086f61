package com.alsavo.videoplayer;

import android.content.Context;
import android.view.View;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Player view: opens a path on a new player and keeps the wanted state (start, pause, seek) until
 * the player is prepared.
 */
public class IjkVideoView extends View {
	private IMediaPlayer mMediaPlayer;
	private IMediaPlayer.OnErrorListener mOnErrorListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	/**
	 * True only from onPrepared until release; each call that needs a prepared player checks it
	 * first.
	 */
	private boolean mPrepared;
	private boolean mTargetPlaying;
	private int mSeekWhenPrepared;

	public IjkVideoView(Context context) {
		super(context);
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
		setMediaPlayerIfExist();
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
		setMediaPlayerIfExist();
	}

	/**
	 * Hands the view's listeners to the player it has, if any.
	 */
	public void setMediaPlayerIfExist() {
		if (mMediaPlayer != null) {
			// As ijkplayer's view does, an error counts as handled, so the player does not go on
			// to completion.
			mMediaPlayer.setOnErrorListener(mOnErrorListener == null ? null : new IMediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(IMediaPlayer mp, int what, int extra) {
					mOnErrorListener.onError(mp, what, extra);
					return true;
				}
			});
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
		}
	}

	/**
	 * Releases any player and prepares a new one for the path.
	 */
	public void setAudioPath(String path) {
		// release(false) keeps mTargetPlaying, so a start asked for before the path was set still
		// plays once the new player is prepared.
		release(false);
		// A seek asked for on the earlier path must not carry over to this one.
		mSeekWhenPrepared = 0;
		mMediaPlayer = new AndroidMediaPlayer();
		// Listeners go on before prepareAsync, so errors raised while preparing reach them.
		setMediaPlayerIfExist();
		mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				mPrepared = true;
				// 0 stands for no pending seek, so an early seekTo(0) is dropped; playback begins
				// at 0 anyway.
				if (mSeekWhenPrepared != 0) {
					mp.seekTo(mSeekWhenPrepared);
				}
				if (mTargetPlaying) {
					mp.start();
				}
			}
		});
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			// A failed setDataSource or prepareAsync is reported as MEDIA_ERROR_UNKNOWN with extra
			// 0. The player stays set but never becomes prepared.
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
		}
		// Set even when unprepared, so onPrepared starts playback later.
		mTargetPlaying = true;
	}

	public void pause() {
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		mTargetPlaying = false;
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		} else {
			// Only the last seek asked for before preparation is kept.
			mSeekWhenPrepared = msec;
		}
	}

	public void stopPlayback() {
		if (mPrepared) {
			mMediaPlayer.stop();
		}
		release(true);
	}

	/**
	 * Releases the player; clearTargetState also forgets a start asked for earlier.
	 */
	public void release(boolean clearTargetState) {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			// Cleared only with a player, since it is never true without one.
			mPrepared = false;
		}
		if (clearTargetState) {
			mTargetPlaying = false;
		}
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	public int getDuration() {
		// -1 means no duration yet; getCurrentPosition gives 0 in the same case.
		return mPrepared ? (int) mMediaPlayer.getDuration() : -1;
	}

	public int getCurrentPosition() {
		return mPrepared ? (int) mMediaPlayer.getCurrentPosition() : 0;
	}
}
