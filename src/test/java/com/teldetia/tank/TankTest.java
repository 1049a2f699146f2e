/*
 * Robolectric tests drive the Tank activity on an 800x480 landscape screen and check what it hands
 * to the engine player, the surface, the ad overlay window and the analytics agent. Each test
 * starts from launch(), which finishes any decryption and drains the main looper before assertions
 * run. The helpers feed input the way the platform or player would: engineEvent calls the player's
 * callback, touch dispatches multi-pointer MotionEvents, and held reads the static key list in
 * FireEnginePlayer. That list and MobclickAgent.lastEvent are static, so their contents can carry
 * over from one test to another.
 */
package com.teldetia.tank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.adwhirl.AdWhirlLayout;
import com.junction.fire.engine.FireEnginePlayer;
import com.mobclick.android.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TankTest {

	/** Starts Tank as the launcher does and waits until DecryptThread's message 6 is handled. */
	static ActivityController<Tank> launch() throws Exception {
		// setup() runs the activity through create, start and resume. The join then waits until
		// the decrypt thread has queued its message, and idle() runs that message; idling before
		// the join could miss it.
		ActivityController<Tank> controller = Robolectric.buildActivity(Tank.class).setup();
		if (controller.get().decryptThread != null)
			controller.get().decryptThread.join();
		idle();
		return controller;
	}

	static void idle() {
		// Runs every task queued on the main looper that is due now, including messages posted
		// from other threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The ad overlay window, or null when none is added. */
	static View overlay() {
		// Only the first window view whose id is AdView is returned.
		for (View v : WindowManagerGlobal.getInstance().getWindowViews())
			if (v.getId() == R.id.AdView)
				return v;
		return null;
	}

	/** Sends an engine event the way the player reports it. */
	static void engineEvent(Tank tank, int what) {
		// Calls the callback on the test thread, then idles so that anything the callback posts to
		// the main looper is also run.
		tank.mPlayer.callback.onEvent(what);
		idle();
	}

	static void touch(Tank tank, int action, float... xy) {
		// Coordinates come in x,y pairs; a trailing odd value is dropped by the integer division,
		// so 5 values give 2 pointers.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The arguments after coords are metaState, buttonState, x and y precision (1), deviceId,
		// edgeFlags, source and flags. Dispatching through the activity sends the event down the
		// same path as real input.
		tank.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static boolean held(int... codes) {
		// Returns true only when the list has exactly as many entries as codes and each code is in
		// it, so held() with no codes means nothing is pressed.
		if (FireEnginePlayer.size() != codes.length)
			return false;
		for (int code : codes)
			if (!FireEnginePlayer.contains(code))
				return false;
		return true;
	}

	@Test
	public void firstLaunchDecryptsAndStartsThePlayer() throws Exception {
		// The packaged bytes are read before launch, so the decrypted file is compared against the
		// exact input.
		byte[] packaged = Files.readAllBytes(new File("src/main/assets/tank.dll").toPath());
		Tank tank = launch().get();

		assertNotNull(tank.decryptThread);
		assertFalse(tank.mPDlg.isShowing());
		assertEquals(-1, tank.frameLayout.indexOfChild(tank.backgroundLayout));
		assertEquals(GameView.ASSET_PATH + "/tank_de.dll", tank.mPlayer.path);
		assertTrue(tank.mPlayer.running);
		// The player draws into GameView's shared surface bitmap, which is as wide as the
		// configured 800 px screen.
		assertSame(GameView.GetSurfaceBitmap(), tank.mPlayer.frame);
		assertEquals(800, tank.mPlayer.frame.getWidth());
		assertArrayEquals(packaged, Files.readAllBytes(new File(GameView.ASSET_PATH, "tank_de.dll").toPath()));
		assertFalse(new File(GameView.ASSET_PATH, "tank.dll").exists());
		assertTrue(((ViewGroup) overlay()).getChildAt(0) instanceof AdWhirlLayout);
	}

	@Test
	public void laterLaunchStartsThePlayerAtOnce() throws Exception {
		launch();
		// The first launch left tank_de.dll in place, so this second activity skips decryption:
		// there is no thread and no progress dialog.
		Tank tank = Robolectric.buildActivity(Tank.class).setup().get();

		assertNull(tank.decryptThread);
		assertNull(tank.mPDlg);
		assertFalse(new File(GameView.ASSET_PATH, "tank.dll").exists());
		assertEquals(GameView.ASSET_PATH + "/tank_de.dll", tank.mPlayer.path);
		assertTrue(tank.mPlayer.running);
	}

	/** Plays the device's part: the surface hands out a canvas over a bitmap, unless told not to. */
	@Implements(SurfaceView.class)
	public static class ShadowCanvasSurfaceView extends ShadowSurfaceView {
		final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		/**
		 * When true, lockCanvas returns null, as it does on a surface that can't be locked.
		 */
		boolean noCanvas;
		/**
		 * Counts unlockCanvasAndPost calls, that is, frames actually shown.
		 */
		int posts;

		final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return noCanvas ? null : new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				posts++;
			}
		};

		@Implementation
		@Override
		protected FakeSurfaceHolder getHolder() {
			return holder;
		}
	}

	@Test
	@Config(shadows = ShadowCanvasSurfaceView.class)
	public void framesShowOnlyWhileTheSurfaceExists() throws Exception {
		Tank tank = launch().get();
		ShadowCanvasSurfaceView surface = Shadow.extract(tank.mGameView);
		FireEnginePlayer.FirePlayerCallback engine = tank.mPlayer.callback;

		// StartPlayer reported a frame during launch, but no surface existed yet, so nothing was
		// posted.
		assertEquals(0, surface.posts);
		tank.mGameView.surfaceCreated(surface.holder);
		engine.onUpdateScreen(0, 0, 800, 480);
		assertEquals(1, surface.posts);
		assertEquals(tank.mPlayer.frame.getPixel(400, 240), surface.screen.getPixel(400, 240));
		// Nonzero alpha shows the pixel was really drawn; otherwise two blank pixels would also
		// compare equal.
		assertTrue(Color.alpha(surface.screen.getPixel(400, 240)) > 0);

		surface.noCanvas = true;
		engine.onUpdateScreen(0, 0, 800, 480);
		surface.noCanvas = false;
		tank.mGameView.surfaceDestroyed(surface.holder);
		engine.onUpdateScreen(0, 0, 800, 480);
		// Neither the null canvas nor the destroyed surface led to a post, so the count stays at
		// 1.
		assertEquals(1, surface.posts);
	}

	@Test
	public void adOverlayFollowsEventsAndFocus() throws Exception {
		Tank tank = launch().get();

		// Event 0 hides the overlay and event 1 shows it; focus loss and regain do the same.
		engineEvent(tank, 0);
		assertEquals(View.INVISIBLE, overlay().getVisibility());
		engineEvent(tank, 1);
		assertEquals(View.VISIBLE, overlay().getVisibility());
		tank.onWindowFocusChanged(false);
		assertEquals(View.INVISIBLE, overlay().getVisibility());
		tank.onWindowFocusChanged(true);
		assertEquals(View.VISIBLE, overlay().getVisibility());
	}

	@Test
	public void virtualKeypadPressesKeysWhileTouched() throws Exception {
		// The static key list persists beyond a single activity, so it is emptied first.
		while (FireEnginePlayer.size() > 0)
			FireEnginePlayer.remove(0);
		Tank tank = launch().get();
		engineEvent(tank, 2);
		View layout = tank.VirtualKeyLayout;
		VirtualKeyboardView pad = tank.mKeyList.get(0), a = tank.mKeyList.get(1);
		// 800x480: a 192 px pad at (15, 273) and a 160 px button at (620, 300).
		assertEquals(View.VISIBLE, layout.getVisibility());
		// The pad ends 15 px from the bottom (273 + 192 = 465 = 480 - 15), and the button ends 20
		// px from the right and bottom (620 + 160 = 780, 300 + 160 = 460).
		assertEquals(new Rect(15, 273, 207, 465), new Rect(pad.getLeft(), pad.getTop(), pad.getRight(), pad.getBottom()));
		assertEquals(new Rect(620, 300, 780, 460), new Rect(a.getLeft(), a.getTop(), a.getRight(), a.getBottom()));

		// The pad centre is (111, 369), since 15 + 96 = 111 and 273 + 96 = 369. A touch 79 px
		// straight above the centre gives UP.
		touch(tank, MotionEvent.ACTION_DOWN, 111, 290);
		assertTrue(held(KeyCode.UP));
		// Moving 81 px left of the centre switches the held key from UP to LEFT.
		touch(tank, MotionEvent.ACTION_MOVE, 30, 369);
		assertTrue(held(KeyCode.LEFT));
		// Pointer index 1 is encoded in the action's upper bits. Its point (700, 380) lies inside
		// the button's 620..780 by 300..460 box, which adds A.
		touch(tank, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 369, 700, 380);
		assertTrue(held(KeyCode.LEFT, KeyCode.A));
		// ACTION_UP releases every key the pad and button were holding.
		touch(tank, MotionEvent.ACTION_UP, 30, 369);
		assertTrue(held());
		// A touch at the exact centre presses no direction.
		touch(tank, MotionEvent.ACTION_DOWN, 111, 369);
		assertTrue(held());
		touch(tank, MotionEvent.ACTION_UP, 111, 369);
		// mouseAction is still 0, so none of these keypad touches were passed on as mouse events.
		assertEquals(0, tank.mPlayer.mouseAction);

		engineEvent(tank, 3);
		assertEquals(View.INVISIBLE, layout.getVisibility());
		// Showing the keypad a second time reuses the same layout and adds no duplicate keys, so
		// the list still has two entries.
		engineEvent(tank, 2);
		assertSame(layout, tank.VirtualKeyLayout);
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertEquals(2, tank.mKeyList.size());
	}

	static int[] mouse(FireEnginePlayer player) {
		return new int[] { player.mouseX, player.mouseY, player.mouseAction };
	}

	@Test
	public void touchesReachThePlayerAsMouseEvents() throws Exception {
		Tank tank = launch().get();
		FireEnginePlayer player = tank.mPlayer;

		touch(tank, MotionEvent.ACTION_DOWN, 100, 50);
		// Down, move and up reach the player as actions 32, 34 and 33, with the touch point as the
		// position.
		assertArrayEquals(new int[] { 100, 50, 32 }, mouse(player));
		touch(tank, MotionEvent.ACTION_MOVE, 120, 60);
		assertArrayEquals(new int[] { 120, 60, 34 }, mouse(player));
		touch(tank, MotionEvent.ACTION_UP, 130, 70);
		assertArrayEquals(new int[] { 130, 70, 33 }, mouse(player));
		touch(tank, MotionEvent.ACTION_CANCEL, 140, 80);
		// A cancel pushes nothing, so the values from the up event remain.
		assertArrayEquals(new int[] { 130, 70, 33 }, mouse(player));
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		ActivityController<Tank> controller = launch();
		Tank tank = controller.get();

		tank.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure Quit Program?", shadowOf(dialog).getMessage().toString());
		// The negative button dismisses the dialog and the activity keeps running; the positive
		// button below finishes it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(tank.isFinishing());

		tank.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(tank.isFinishing());
		// Pausing a finishing activity destroys the player and removes the overlay window.
		controller.pause();
		idle();
		assertTrue(tank.mPlayer.destroyed);
		assertNull(overlay());
	}

	@Test
	public void pauseAndResumeReachPlayerAdsAndAnalytics() throws Exception {
		ActivityController<Tank> controller = launch();
		Tank tank = controller.get();

		// A plain pause only pauses the player, hides the overlay and tells analytics. stop()
		// leaves the player paused but not destroyed.
		controller.pause();
		assertTrue(tank.mPlayer.paused);
		assertEquals(View.INVISIBLE, overlay().getVisibility());
		assertEquals("onPause", MobclickAgent.lastEvent);
		controller.resume();
		assertFalse(tank.mPlayer.paused);
		assertEquals(View.VISIBLE, overlay().getVisibility());
		assertEquals("onResume", MobclickAgent.lastEvent);
		controller.stop();
		assertTrue(tank.mPlayer.paused);
		assertFalse(tank.mPlayer.destroyed);
	}

	@Test
	public void portraitHidesTheWindow() throws Exception {
		ActivityController<Tank> controller = launch();
		// The device's window manager marks a resumed activity's window shown; Robolectric doesn't.
		ReflectionHelpers.setField(controller.get(), "mVisibleFromServer", true);
		View decor = controller.get().getWindow().getDecorView();
		// Working on a copy keeps the activity's own configuration unchanged until
		// configurationChange delivers it.
		Configuration config = new Configuration(controller.get().getResources().getConfiguration());

		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(config);
		// Portrait hides the whole decor view, and returning to landscape shows it again.
		assertEquals(View.INVISIBLE, decor.getVisibility());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		assertEquals(View.VISIBLE, decor.getVisibility());
	}

	@Test
	public void failedDecryptStillStartsThePlayerAndKeepsTheGameFile() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A directory can't be read as a file, so Decrypt throws.
		File dll = new File(app.getDir(app.getPackageName(), Context.MODE_PRIVATE), "assets/tank.dll");
		// The directory sits where the game file is expected. The test checks that launch still
		// completes, with the dialog dismissed and the player path set, and that the path is left
		// in place.
		assertTrue(dll.mkdirs());
		Tank tank = launch().get();

		assertFalse(tank.mPDlg.isShowing());
		assertEquals(GameView.ASSET_PATH + "/tank_de.dll", tank.mPlayer.path);
		assertTrue(dll.exists());
	}

	@Test
	public void extractReturnsNullForABrokenApkAndKeepsAnExistingDirectory() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AssetExtract extract = new AssetExtract(app);

		// pom.xml is not a zip archive, so Extract returns null.
		assertNull(extract.Extract(new File("pom.xml").getAbsolutePath(), "broken"));
		File assets = new File(app.getDir("kept", Context.MODE_PRIVATE), "assets");
		assertTrue(assets.mkdir());
		// When the assets directory already exists, Extract returns its path and leaves it empty.
		assertEquals(assets.getAbsolutePath(), extract.Extract(app.getApplicationInfo().sourceDir, "kept"));
		assertEquals(0, assets.list().length);
	}
}
