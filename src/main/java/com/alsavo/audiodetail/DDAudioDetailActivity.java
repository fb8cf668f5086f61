/*
 * Binds to MediaPlayerService on create and, once connected, registers a play callback, hands over
 * the MediaBean from EXTRA_MEDIA_BEAN if the intent carries one, and starts it with action 1.
 * refresh copies the service's current bean and playing state into the title, author and button
 * text. It runs after each connection and after every play-action change. The button sends action
 * 2 while the service reports playing, and 1 otherwise. onDestroy removes the callback, but only
 * when still connected, and then unbinds.
 */
package com.alsavo.audiodetail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alsavo.baseui.base.BaseActivity;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.videoplayer.IMediaAidlInterface;
import com.alsavo.videoplayer.MediaBean;
import com.alsavo.videoplayer.MediaPlayerService;
import com.alsavo.videoplayer.R;
import com.alsavo.videoplayer.RemotePlayCallback;

/**
 * The audio screen: plays the MediaBean it is started with (extra EXTRA_MEDIA_BEAN), or shows what
 * the service is playing, with a play/pause control that follows the play actions.
 */
public class DDAudioDetailActivity extends BaseActivity {

	/**
	 * Intent extra key; its value is read as a Parcelable MediaBean when the service connects.
	 */
	public static final String EXTRA_MEDIA_BEAN = "media_bean";

	/**
	 * Injection.init sets these to the views whose ids match the field names, so renaming a field
	 * loses its view.
	 */
	@InjectByName
	private TextView audio_title;

	@InjectByName
	private TextView audio_author;

	@InjectByName
	private Button audio_play;

	/**
	 * Null until the service connects and again after it disconnects; every use checks it first.
	 */
	private IMediaAidlInterface mMedia;

	private final RemotePlayCallback mCallback = new RemotePlayCallback.Stub() {
		@Override
		public void onPlayActionChanged(int playAction) throws RemoteException {
			// Binder calls can arrive off the main thread, so the callback only schedules refresh
			// on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	};

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface gives the service object itself in the same process, or a Proxy
			// otherwise.
			mMedia = IMediaAidlInterface.Stub.asInterface(service);
			try {
				mMedia.addRemotePlayCallback(mCallback);
				// The extra is read at every connection, so a reconnect sets and starts the same
				// bean again.
				MediaBean bean = getIntent().getParcelableExtra(EXTRA_MEDIA_BEAN);
				if (bean != null) {
					mMedia.setMediaBean(bean);
					mMedia.playAction(1, 0);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Runs even after a failed remote call, so the screen shows whatever the service
			// reports.
			refresh();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMedia = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dd_audio_detail);
		Injection.init(this);
		audio_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (mMedia != null) {
						mMedia.playAction(mMedia.isPlaying() ? 2 : 1, 0);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		bindService(new Intent(this, MediaPlayerService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	private void refresh() {
		// Skips while not connected or while the screen is finishing or destroyed, since the
		// callback may fire late.
		if (mMedia == null || activityIsNULL()) {
			return;
		}
		try {
			MediaBean bean = mMedia.getMediaBean();
			// When the service has no bean, both texts are blanked.
			audio_title.setText(bean == null ? "" : bean.title);
			audio_author.setText(bean == null ? "" : bean.author);
			audio_play.setText(mMedia.isPlaying() ? R.string.audio_pause : R.string.audio_play);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The callback is removed only while connected; unbindService runs either way.
		if (mMedia != null) {
			try {
				mMedia.removeRemotePlayCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		unbindService(mConnection);
		super.onDestroy();
	}
}
