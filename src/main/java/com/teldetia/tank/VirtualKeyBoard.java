/*
 * Callback interface for sending key codes and actions to the player.
 */
package com.teldetia.tank;

public class VirtualKeyBoard {
	public interface KeyCallback {
		public abstract void onKeyEvent(int keyCode, int keyAction);
	}
}
