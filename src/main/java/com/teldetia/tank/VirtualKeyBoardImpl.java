/*
 * Declares a callback type that reports a key code with an action.
 */
package com.teldetia.tank;

public class VirtualKeyBoardImpl {
    public static interface KeyCallback {
        public abstract void onKeyEvent (int keyCode, int action);
    }
}
