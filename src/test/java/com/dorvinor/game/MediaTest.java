/*
 * Tests javax.microedition.media players built on Android's MediaPlayer, along with the camera
 * proxy. Every Android player the shadow creates is set to fail on calls made in the wrong state,
 * the way a device would, and is recorded in order, so android() returns the latest one. player()
 * makes a player from the bytes of cover.mid and logs every listener event into events. The tests
 * compare the J2ME state, the Android state and that event log.
 */
package com.dorvinor.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.android.J2MEProxy;
import com.android.media.CameraProxy;
import com.android.media.MediaPlayer;
import com.android.media.SoundProxy;
import com.android.media.VolumeProxy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** Music through Manager and SoundProxy, the players' rules and the camera. */
@RunWith(GameTestRunner.class)
public class MediaTest {
	private GameHost host;
	/**
	 * These are kept in the order they were created. The loop test holds on to one entry to show
	 * that a player reuses its Android player after it is released.
	 */
	private final List<ShadowMediaPlayer> created = new ArrayList<>();
	private final List<String> events = new ArrayList<>();
	/**
	 * The same cover.mid bytes are given to every player, whatever its MIME type, so each cache
	 * file name comes from the same CRC.
	 */
	private byte[] sound;

	@Before
	public void launch() throws Exception {
		host = new GameHost();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// as a device: a call in a wrong state is an error
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			created.add(shadow);
		});
		sound = J2MEProxy.toByteArray(host.activity.getAssets().open("cover.mid"), 0);
	}

	@After
	public void close() {
		host.close();
	}

	private MediaPlayer player(String type) throws Exception {
		MediaPlayer player = (MediaPlayer) Manager.createPlayer(new ByteArrayInputStream(sound), type);
		player.addPlayerListener((p, event, data) -> events.add(event));
		return player;
	}

	private ShadowMediaPlayer android() {
		return created.get(created.size() - 1);
	}

	@Test
	public void musicIsCachedUnderItsCrcThenPlaysWithAVolume() throws Exception {
		// Creating the player writes the bytes to a private file named after their CRC with a
		// ".midi" extension. The checks before and after show that it is written then, and that it
		// is an exact copy.
		File cache = J2MEProxy.instance.getFileStreamPath(J2MEProxy.calcCrc(sound) + ".midi");
		assertFalse(cache.exists());
		MediaPlayer music = player("audio/midi");
		assertTrue(music instanceof SoundProxy);
		assertTrue(cache.exists());
		try (FileInputStream in = new FileInputStream(cache)) {
			assertArrayEquals(sound, J2MEProxy.toByteArray(in, 0));
		}
		music.setLoopCount(-1);
		music.start();
		assertEquals(State.STARTED, android().getState());
		((VolumeControl) music.getControl("VolumeControl")).setLevel(30);
		assertEquals(0.3f, android().getLeftVolume(), 0.001f);
		music.stop();
		// Stopping pauses the Android player and does not reset it, so the same player can start
		// again.
		assertEquals(State.PAUSED, android().getState());
		music.close();
	}

	@Test
	public void stateMachineRunsTheStepsAndTellsTheListeners() throws Exception {
		MediaPlayer player = player("audio/x-wav");
		assertEquals(Player.UNREALIZED, player.getState());
		player.realize();
		assertEquals(State.INITIALIZED, android().getState());
		player.prefetch();
		assertEquals(Player.PREFETCHED, player.getState());
		assertEquals(State.PREPARED, android().getState());
		player.start();
		player.stop();
		assertEquals(Player.PREFETCHED, player.getState());
		assertEquals(State.PAUSED, android().getState());
		player.getControl("javax.microedition.media.control.VolumeControl");
		player.close();
		// Getting the VolumeControl alone adds a VOLUME_CHANGED event. This list gives the exact
		// order in which all four events are sent.
		assertEquals(List.of(PlayerListener.STARTED, PlayerListener.STOPPED, PlayerListener.VOLUME_CHANGED,
				PlayerListener.CLOSED), events);
		try {
			player.start();
			fail("a closed player starts");
		} catch (MediaException expected) {
		}
		MediaPlayer direct = player("audio/mpeg");
		direct.start();
		// Starting straight from UNREALIZED runs every step in between.
		assertEquals("UNREALIZED to STARTED opens, prepares and starts", State.STARTED, android().getState());
		direct.stop();
		direct.deallocate();
		// deallocate steps back one state at a time: from PREFETCHED to REALIZED here, and from
		// REALIZED to UNREALIZED below.
		assertEquals(Player.REALIZED, direct.getState());
		direct.start();
		assertEquals("starts again after a deallocate", State.STARTED, android().getState());
		direct.deallocate();
		assertEquals(Player.UNREALIZED, direct.getState());
		direct.start();
		assertEquals(State.STARTED, android().getState());
		direct.close();
		assertEquals("closing releases the Android player", State.END, android().getState());
		player("audio/midi").close();
		assertEquals(State.END, android().getState());
		MediaPlayer broken = player("audio/x-wav");
		// The exception is tied to the ".wav" cache path for these bytes, so it is the data source
		// that fails when realize is called.
		ShadowMediaPlayer.addException(DataSource.toDataSource(J2MEProxy.instance.getFileStreamPath(
				J2MEProxy.calcCrc(sound) + ".wav").getAbsolutePath()), new IOException("unreadable"));
		try {
			broken.realize();
			fail("realized without a source");
		} catch (MediaException expected) {
		}
		assertEquals("a failed step keeps the old state", Player.UNREALIZED, broken.getState());
		// This builds a player straight from a resource path in a folder, not from a stream.
		SoundProxy named = new SoundProxy("/sounds/icon.png", "audio/midi");
		named.start();
		assertEquals("a name in a folder", State.STARTED, android().getState());
		try {
			player("video/mp4");
			fail("an unknown type");
		} catch (MediaException expected) {
		}
	}

	@Test
	public void loopCountRestartsThenReleasesAndMinusOneLoops() throws Exception {
		// Every shadow player now reports 1000 ms of media, so each 1100 ms idle below passes the
		// end of one pass.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer twice = player("audio/ogg");
		try {
			twice.setLoopCount(0);
			fail("a loop count of 0");
		} catch (IllegalArgumentException expected) {
		}
		// A count of 2 means two passes in all. The first end restarts the player, and the second
		// end releases it and sends the player back to UNREALIZED.
		twice.setLoopCount(2);
		twice.start();
		ShadowMediaPlayer first = android();
		idle(1100);
		assertEquals(List.of(PlayerListener.STARTED, PlayerListener.END_OF_MEDIA), events);
		assertEquals("restarted for the second pass", State.STARTED, first.getState());
		idle(1100);
		assertEquals(PlayerListener.END_OF_MEDIA, events.get(2));
		assertEquals("released after the last pass", Player.UNREALIZED, twice.getState());
		twice.start();
		assertEquals("and plays again", State.STARTED, first.getState());
		twice.close();
		events.clear();
		MediaPlayer forever = player("audio/x-mid");
		forever.setLoopCount(-1);
		forever.start();
		// At 3300 ms, three passes of 1000 ms have ended. With the STARTED event that makes 4
		// events, and the player is still running.
		idle(3300);
		assertEquals(4, events.size());
		assertEquals(PlayerListener.END_OF_MEDIA, events.get(3));
		assertEquals(State.STARTED, android().getState());
		forever.close();
	}

	private static void idle(long millis) {
		// This moves the main looper's clock on, so the shadow player's completion callbacks run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void volumeLevelIsClampedAndMuteRestoresIt() throws Exception {
		MediaPlayer player = player("audio/midi");
		player.start();
		VolumeProxy volume = (VolumeProxy) player.getControl("VolumeControl");
		// setLevel returns the level it actually used: 150 is clamped to 100, and -5 is clamped to
		// 0.
		assertEquals(100, volume.setLevel(150));
		assertEquals(1f, android().getLeftVolume(), 0.001f);
		assertEquals(100, volume.getLevel());
		volume.setMute(true);
		volume.setMute(false);
		assertEquals(1f, android().getLeftVolume(), 0.001f);
		assertEquals(0, volume.setLevel(-5));
		assertEquals(0f, android().getRightVolume(), 0.001f);
		volume.setMute(true);
		// While muted, the new level is stored but not applied. Unmuting then sets both channels
		// to 0.4.
		assertEquals(40, volume.setLevel(40));
		assertEquals("muted, the level waits", 0f, android().getLeftVolume(), 0.001f);
		volume.setMute(false);
		assertEquals(0.4f, android().getLeftVolume(), 0.001f);
		assertEquals(0.4f, android().getRightVolume(), 0.001f);
		assertNull(player.getControl("VideoControl"));
		player.close();
	}

	@Test
	public void cameraPreviewsReportsItsSizesAndTakesASnapshot() throws Exception {
		// The sizes are set through the ordinary Camera API on camera 0, and the camera is
		// released so that CameraProxy can open it and read them.
		Camera setup = Camera.open(0);
		Camera.Parameters parameters = setup.getParameters();
		parameters.setPreviewSize(480, 320);
		parameters.setPictureSize(1600, 1200);
		setup.setParameters(parameters);
		setup.release();
		CameraProxy proxy = new CameraProxy();
		proxy.realize();
		assertEquals(480, proxy.getDisplayWidth());
		assertEquals(320, proxy.getDisplayHeight());
		assertEquals(1600, proxy.getSourceWidth());
		assertEquals(1200, proxy.getSourceHeight());
		assertSame(proxy, proxy.getControl("VideoControl"));
		// The proxy keeps its Camera in a private field, so reflection is the only way to reach
		// its shadow.
		Field field = CameraProxy.class.getDeclaredField("camera");
		field.setAccessible(true);
		ShadowCamera camera = shadowOf((Camera) field.get(proxy));
		proxy.start();
		assertTrue(camera.isPreviewing());
		assertNotNull(proxy.getSnapshot("encoding=jpeg"));
		proxy.stop();
		assertFalse(camera.isPreviewing());
		proxy.deallocate();
		assertTrue(camera.isReleased());
		proxy.start();
		// After a deallocate, start opens a new Camera, so the field is read again. close then
		// releases that new camera.
		camera = shadowOf((Camera) field.get(proxy));
		assertTrue("previews again after a deallocate", camera.isPreviewing());
		proxy.close();
		assertTrue("closing releases the camera", camera.isReleased());
	}
}
