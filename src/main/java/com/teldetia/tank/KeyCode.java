/*
 * Integer key codes sent to the engine player; the four directions are DIRECTIONS plus 1 to 4.
 */
package com.teldetia.tank;

//for virtual
public class KeyCode {
	public static final int DIRECTIONS = 10;
	public static final int UP = 11;
	public static final int DOWN = 12;
	public static final int LEFT = 13;
	public static final int RIGHT = 14;	
	public static final int A = 21;
	public static final int B = 22;
	public static final int C = 23;
	
}
