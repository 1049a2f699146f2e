package com.teldetia.tank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.adwhirl.AdWhirlLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TankTest {

	/** Starts Tank as the launcher does and waits until DecryptThread's message 6 is handled. */
	static Tank launch() throws Exception {
		Tank tank = Robolectric.buildActivity(Tank.class).setup().get();
		if (tank.decryptThread != null)
			tank.decryptThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		return tank;
	}

	/** The ad overlay window, or null when none is added. */
	static View overlay() {
		for (View v : WindowManagerGlobal.getInstance().getWindowViews())
			if (v.getId() == R.id.AdView)
				return v;
		return null;
	}

	@Test
	public void firstLaunchDecryptsAndStartsThePlayer() throws Exception {
		byte[] packaged = Files.readAllBytes(new File("src/main/assets/tank.dll").toPath());
		Tank tank = launch();

		assertNotNull(tank.decryptThread);
		assertFalse(tank.mPDlg.isShowing());
		assertEquals(-1, tank.frameLayout.indexOfChild(tank.backgroundLayout));
		assertEquals(GameView.ASSET_PATH + "/tank_de.dll", tank.mPlayer.path);
		assertTrue(tank.mPlayer.running);
		assertSame(GameView.GetSurfaceBitmap(), tank.mPlayer.frame);
		assertEquals(800, tank.mPlayer.frame.getWidth());
		assertArrayEquals(packaged, Files.readAllBytes(new File(GameView.ASSET_PATH, "tank_de.dll").toPath()));
		assertFalse(new File(GameView.ASSET_PATH, "tank.dll").exists());
		assertTrue(((ViewGroup) overlay()).getChildAt(0) instanceof AdWhirlLayout);
	}
}
