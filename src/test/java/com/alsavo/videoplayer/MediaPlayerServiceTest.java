/*
 * Drives MediaPlayerService through its AIDL binder under Robolectric, with ShadowMediaPlayer
 * supplying the media and a registered callback appending every reported play-action code to
 * codes. Tests compare that code sequence, together with the foreground notification, player
 * position and bean, against what setMediaBean, playAction, notification actions, broadcasts and
 * EventBus stop events should cause. Main-looper time moves only when a test idles it, so idle is
 * what lets preparation, playback progress and posted work happen. Cover loads finish on another
 * thread, so shown mixes real sleeps with looper idling. Each test ends with onUnbind.
 */
package com.alsavo.videoplayer;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.TextView;

import com.alsavo.audiodetail.DDAudioDetailActivity;
import com.alsavo.baseui.event.DDStopEvent;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {
	/**
	 * Created but not bound; each test gets the binder itself through onBind.
	 */
	private final MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
	private final NotificationManager nm = service.getSystemService(NotificationManager.class);
	private final List<Integer> codes = new ArrayList<>();
	private final RemotePlayCallback.Stub callback = new RemotePlayCallback.Stub() {
		@Override
		public void onPlayActionChanged(int playAction) {
			codes.add(playAction);
		}
	};

	/** A binder of another process: no local interface, calls only through transact. */
	static class Remote extends Binder {
		final Binder stub;

		Remote(Binder stub) {
			this.stub = stub;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			return stub.transact(code, data, reply, flags);
		}
	}

	@After
	public void unbind() {
		service.onUnbind(null);
	}

	/**
	 * The cast works because onBind returns the local stub, so calls through this interface run
	 * in-process without parceling.
	 */
	private IMediaAidlInterface bind() throws Exception {
		IMediaAidlInterface media = (IMediaAidlInterface) service.onBind(new Intent());
		media.addRemotePlayCallback(callback);
		return media;
	}

	/**
	 * Registers duration and preparation delay for the uri with ShadowMediaPlayer before the
	 * service opens it; title and author are derived from the uri so assertions can tell beans
	 * apart.
	 */
	static MediaBean bean(String uri, String pic, ShadowMediaPlayer.MediaInfo info) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), info);
		MediaBean bean = new MediaBean();
		bean.uri = uri;
		bean.title = "Title " + uri;
		bean.author = "Author " + uri;
		bean.picUrl = pic;
		return bean;
	}

	/**
	 * A 5000 ms clip that finishes preparing 10 ms after prepareAsync, with no cover.
	 */
	static MediaBean bean(String uri) {
		return bean(uri, null, new ShadowMediaPlayer.MediaInfo(5000, 10));
	}

	/**
	 * Advances the main looper's clock by ms and runs what becomes due; idle(0) runs only tasks
	 * already due.
	 */
	static void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for Glide's cover load: the foreground notification with the given play/pause icon. */
	private Notification shown(int icon) throws InterruptedException {
		// Up to 500 rounds of idling plus 10 ms real sleep, about five seconds, since the cover
		// result only reaches the notification after the looper runs the posted work.
		for (int i = 0; i < 500; i++) {
			idle(0);
			Notification n = shadowOf(nm).getNotification(412);
			// A missing notification counts as one with no actions, so the loop keeps waiting
			// instead of failing.
			for (Notification.Action a : n == null ? new Notification.Action[0] : n.actions) {
				if (a.getIcon().getResId() == icon) {
					return n;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no notification with icon " + icon);
	}

	@Test
	public void playsAndAnswersThroughTheBinder() throws Exception {
		// Both binders are wrapped in Remote, so asInterface yields proxies and every call and
		// callback below crosses a Parcel, as it would between processes.
		IMediaAidlInterface media = IMediaAidlInterface.Stub.asInterface(new Remote((Binder) service.onBind(new Intent())));
		Remote remote = new Remote(callback);
		media.addRemotePlayCallback(RemotePlayCallback.Stub.asInterface(remote));
		media.setMediaBean(bean("a.mp3"));
		// Setting the bean and letting the clip prepare reports 10 with no play call; each later
		// playAction reports its own code, so the list grows to 10, 2, 1, 4, 3, 6.
		idle(1000);
		assertEquals(asList(10), codes);
		assertEquals(5000, media.getDuration());
		assertTrue(media.getCurrentPosition() >= 900);
		assertFalse(media.isPlaying());
		media.playAction(2, 0);
		media.playAction(1, 0);
		assertTrue(media.isPlaying());
		media.playAction(4, 3000);
		// Lets the seek run on the main looper before the position is read.
		idle(0);
		assertEquals(3000, media.getCurrentPosition());
		assertEquals("Title a.mp3", media.getMediaBean().title);
		media.playAction(3, 0);
		assertNull(media.getMediaBean());
		media.playAction(6, 0);
		assertEquals(asList(10, 2, 1, 4, 3, 6), codes);
		// Removal goes through a new proxy of the same Remote, and the unchanged count shows that
		// it still removed the callback.
		media.removeRemotePlayCallback(RemotePlayCallback.Stub.asInterface(remote));
		media.playAction(6, 0);
		assertEquals(6, codes.size());
	}

	@Test
	public void notificationFollowsPlayingAndGoesOnStopAndQuit() throws Exception {
		// A 3x5 PNG served on a free loopback port gives the cover a known height, which the large
		// icon is expected to keep.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			x.sendResponseHeaders(200, png.size());
			x.getResponseBody().write(png.toByteArray());
			x.close();
		});
		server.start();
		IMediaAidlInterface media = bind();
		media.setMediaBean(bean("a.mp3", "http://127.0.0.1:" + server.getAddress().getPort() + "/c.png", new ShadowMediaPlayer.MediaInfo(5000, 10)));
		media.playAction(1, 0);
		Notification n = shown(R.drawable.notification_sl_pause);
		// The cover has arrived once shown returns, so the server is no longer needed.
		server.stop(0);
		assertEquals("Title a.mp3", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Author a.mp3", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(5, n.getLargeIcon().getBitmap().getHeight());
		assertFalse(shadowOf(service).isForegroundStopped());
		assertEquals("com.alsavo.audiodetail.DDAudioDetailActivity",
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The first action of the playing notification is expected to pause: the play icon
		// returns, the service leaves the foreground and codes gain 2.
		n.actions[0].actionIntent.send();
		shown(R.drawable.notification_sl_play);
		assertTrue(shadowOf(service).isForegroundStopped());
		// Each round sets a new bean and plays, adding 10 and 1, then sends 6 or 3; both are
		// expected to remove every notification.
		for (int action : new int[] {6, 3}) {
			media.setMediaBean(bean(action + ".mp3"));
			media.playAction(1, 0);
			shown(R.drawable.notification_sl_pause);
			media.playAction(action, 0);
			assertEquals(0, shadowOf(nm).size());
		}
		assertEquals(asList(10, 1, 2, 10, 1, 6, 10, 1, 3), codes);
	}

	@Test
	public void videoPlayingStopsAudioAndOtherStopEventsDoNot() throws Exception {
		IMediaAidlInterface media = bind();
		media.setMediaBean(bean("a.mp3"));
		media.playAction(1, 0);
		// Only the event tagged video_playing is expected to act, reporting 3 and dropping the
		// bean; the other tag adds nothing.
		EventBus.getDefault().post(new DDStopEvent("other"));
		EventBus.getDefault().post(new DDStopEvent("video_playing"));
		assertEquals(asList(10, 1, 3), codes);
		assertNull(media.getMediaBean());
	}

	@Test
	public void playActionRulesAndPlayerEnd() throws Exception {
		IMediaAidlInterface media = bind();
		media.setMediaBean(bean("a.mp3"));
		media.playAction(1, 0);
		// A client is not allowed to send action 5; the rejection reaches the caller directly
		// because bind calls in-process.
		try {
			media.playAction(5, 0);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		media.setMediaBean(bean("a.mp3"));
		media.playAction(2, 0);
		media.setMediaBean(bean("a.mp3"));
		media.playAction(1, 0);
		// Six seconds run past the end of the 5000 ms clip.
		idle(6000);
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 10);
		// The shadow player raises an error with what 1 and extra 0 once b.mp3 reaches 500 ms,
		// within the next idle second.
		info.scheduleErrorAtOffset(500, 1, 0);
		media.setMediaBean(bean("b.mp3", null, info));
		idle(1000);
		assertEquals(asList(10, 1, 1, 2, 7, 1, 5, 10, 11, 3), codes);
	}

	@Test
	public void notificationButtonsAndDefaultCover() throws Exception {
		IMediaAidlInterface media = bind();
		// An unloadable cover path is expected to fall back to dd_audio_cd_2x; scaling the
		// resource to the icon's size first makes the check independent of the size the service
		// picks.
		media.setMediaBean(bean("a.mp3", "/no/such.png", new ShadowMediaPlayer.MediaInfo(5000, 10)));
		media.playAction(1, 0);
		Notification n = shown(R.drawable.notification_sl_pause);
		assertEquals(1, n.actions.length);
		Bitmap cover = n.getLargeIcon().getBitmap();
		Bitmap cd = BitmapFactory.decodeResource(service.getResources(), R.drawable.dd_audio_cd_2x);
		assertTrue(Bitmap.createScaledBitmap(cd, cover.getWidth(), cover.getHeight(), true).sameAs(cover));
		// With a next song, the paused notification is expected to carry previous at index 0, play
		// at 1 and next at 2; sending 0, 2, 1 adds 8, 9, 1 after the pause's 2.
		media.setHasNextSong(true);
		codes.clear();
		n.actions[0].actionIntent.send();
		n = shown(R.drawable.notification_sl_play);
		assertEquals(R.drawable.sl_previous, n.actions[0].getIcon().getResId());
		assertEquals(R.drawable.sl_next, n.actions[2].getIcon().getResId());
		for (int i : new int[] {0, 2, 1}) {
			n.actions[i].actionIntent.send();
		}
		shown(R.drawable.notification_sl_pause);
		// setPackage keeps this broadcast inside the app; ACTION_STOP is expected to report 3 and
		// clear all notifications.
		service.sendBroadcast(new Intent(MediaNotificationManager.ACTION_STOP).setPackage(service.getPackageName()));
		idle(0);
		assertEquals(asList(2, 8, 9, 1, 3), codes);
		assertEquals(0, shadowOf(nm).size());
		media.setMediaBean(bean("b.mp3", "/no/such.png", new ShadowMediaPlayer.MediaInfo(5000, 10)));
		media.playAction(3, 0);
		// Gives any cover load still running about a second of real and looper time; no
		// notification may appear after the stop.
		for (int i = 0; i < 100; i++) {
			idle(10);
			Thread.sleep(10);
		}
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void brokenPlayerIsOpenedAgainAndDestroyReleasesIt() throws Exception {
		IMediaAidlInterface media = bind();
		boolean[] broken = {false};
		// Swaps the service's private player view for one whose start and seekTo throw while
		// broken[0] is set; release clears the flag, so only a player that was released and opened
		// again works.
		Field view = MediaPlayerService.class.getDeclaredField("mIjkVideoView");
		view.setAccessible(true);
		view.set(service, new IjkVideoView(service) {
			@Override
			public void start() {
				if (broken[0]) {
					throw new IllegalStateException();
				}
				super.start();
			}

			@Override
			public void seekTo(int msec) {
				if (broken[0]) {
					throw new IllegalStateException();
				}
				super.seekTo(msec);
			}

			@Override
			public void release(boolean clearTargetState) {
				broken[0] = false;
				super.release(clearTargetState);
			}
		});
		media.setMediaBean(bean("a.mp3"));
		broken[0] = true;
		// Play still succeeds and codes gain 6 before 1, and the seek below likewise adds 6 before
		// 4, so each failure is expected to go through a reopen before the action completes.
		media.playAction(1, 0);
		assertTrue(media.isPlaying());
		broken[0] = true;
		media.playAction(4, 3000);
		assertTrue(media.isPlaying());
		idle(1000);
		// One idle second after the 3000 ms seek gives at least 3900, showing the retried seek
		// took effect.
		assertTrue(media.getCurrentPosition() >= 3900);
		assertEquals(asList(10, 6, 1, 6, 4), codes);
		service.onDestroy();
		idle(1000);
		// onDestroy is expected to release the player, so the position reads 0.
		assertEquals(0, media.getCurrentPosition());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void audioScreenPlaysItsBeanAndFollowsThePlayActions() {
		Application app = RuntimeEnvironment.getApplication();
		// Makes the activity's bindService receive this service's binder, so the screens and the
		// test share one service.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MediaPlayerService.class), service.onBind(new Intent()));
		Intent intent = new Intent().putExtra(DDAudioDetailActivity.EXTRA_MEDIA_BEAN, bean("a.mp3"));
		// Starting with a bean is expected to start playback: after 100 ms the position has moved
		// and the button reads Pause.
		Activity a = Robolectric.buildActivity(DDAudioDetailActivity.class, intent).setup().get();
		idle(100);
		assertEquals("Title a.mp3", text(a, R.id.audio_title));
		assertEquals("Author a.mp3", text(a, R.id.audio_author));
		assertEquals("Pause", text(a, R.id.audio_play));
		assertTrue(service.getCurrentPosition() > 0);
		// A second screen opened without a bean is expected to show the playing bean; its click
		// pauses, and both screens then read Play, so each follows the service's reports rather
		// than its own click.
		Activity b = Robolectric.buildActivity(DDAudioDetailActivity.class).setup().get();
		idle(0);
		assertEquals("Title a.mp3", text(b, R.id.audio_title));
		b.findViewById(R.id.audio_play).performClick();
		assertEquals("Play", text(a, R.id.audio_play));
		assertEquals("Play", text(b, R.id.audio_play));
	}
}
