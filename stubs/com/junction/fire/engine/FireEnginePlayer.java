/*
 * Stand-in for the game engine's player, which is outside code that can't be had. It runs no
 * game: it keeps what Tank hands it and, on start, fills the frame with one colour and reports
 * the whole frame. The static list holds the key codes that the virtual keypad keeps pressed.
 */
package com.junction.fire.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class FireEnginePlayer {

	public interface FirePlayerCallback {
		void onUpdateScreen(int left, int top, int right, int bottom);

		void onEvent(int what);

		void onError(int what);
	}

	private static final List<Integer> sKeys = new ArrayList<Integer>();

	public final String path;
	public Bitmap frame;
	public final FirePlayerCallback callback;
	public boolean running, paused, destroyed;
	public int keyCode, keyAction;
	public int mouseX, mouseY, mouseAction;

	public FireEnginePlayer(Context context, String path, Bitmap frame, FirePlayerCallback callback) {
		this.path = path;
		this.frame = frame;
		this.callback = callback;
	}

	public void StartPlayer() {
		running = true;
		frame.eraseColor(Color.rgb(0, 96, 0));
		callback.onUpdateScreen(0, 0, frame.getWidth(), frame.getHeight());
	}

	public void PausePlayer() {
		paused = true;
	}

	public void ResumePlayer() {
		paused = false;
	}

	public void DestroyPlayer() {
		running = false;
		destroyed = true;
	}

	public void ChangeFrameBmp(Bitmap bitmap) {
		frame = bitmap;
	}

	public void PushKeyEvent(int keyCode, int action) {
		this.keyCode = keyCode;
		keyAction = action;
	}

	public void PushMouseEvent(int x, int y, int action) {
		mouseX = x;
		mouseY = y;
		mouseAction = action;
	}

	public static boolean contains(int keyCode) {
		return sKeys.contains(keyCode);
	}

	public static void add(int keyCode) {
		sKeys.add(keyCode);
	}

	/** Removes the code at the given index. */
	public static void remove(int index) {
		sKeys.remove(index);
	}

	/** Removes the given code. */
	public static void remove(Integer keyCode) {
		sKeys.remove(keyCode);
	}

	public static int size() {
		return sKeys.size();
	}

	public static int get(int index) {
		return sKeys.get(index);
	}
}
