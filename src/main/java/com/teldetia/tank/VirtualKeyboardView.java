/*
 * Draws one on-screen control, either the direction pad or a button, and adds its key code to, or
 * removes it from, the player's static pressed-key list. Tank marks keys on each touch event, then
 * calls updateView on each key. updateView presses marked keys, clears the mark, and releases
 * unmarked ones. The pad keeps at most one direction in the list.
 */
package com.teldetia.tank;

import android.content.Context;
import android.widget.FrameLayout;

import com.junction.fire.engine.FireEnginePlayer;

public class VirtualKeyboardView extends FrameLayout {
	public static final int KEY_DIRECTIONS = 1;
	public static final int KEY_NUM=2;
	private int mKeyPointX; // 图片展示位置坐标
	private int mKeyPointY; // 图片展示位置坐标
	private boolean isClick = false; // 是否被点击
	public int mKeyCode = -1;
	public float touchpart_x, touchpart_y;

	private int mKeyTtype; // 1 方向键；2 按键
	private String mKeyValue; // 数字键盘的值

	public VirtualKeyboardView(Context context, int key_type,String key_value,int key_code) {
		super(context);
		mKeyTtype = key_type;
		mKeyValue = key_value;
		mKeyCode = key_code;
		if (mKeyTtype == KEY_DIRECTIONS) {			
			this.setBackgroundResource(R.drawable.pad);
		}else if(mKeyTtype==KEY_NUM){
			this.setBackgroundResource(R.drawable.btn);
		}
	}
	
	/**
	 * A quarter of the view's width and height; these quarters bound the pad's direction zones.
	 */
	public int w, h;// 小方块对应的边
	public int top, bottom, left, right;

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		setProperty();
	}

	public static final int DIR_UP=1,DIR_DOWN=2,DIR_LEFT=3,DIR_RIGHT=4;
	/**
	 * Refreshes the quarter sizes and the view's bounds in its parent; updateView calls it before
	 * testing the pad's zones.
	 */
	public void setProperty() {
		w = this.getWidth() / 4;
		h = this.getHeight() / 4;
		top = this.getTop();
		bottom = this.getBottom();
		left = this.getLeft();
		right = this.getRight();
	}

	public void updateView() {
		if (isClick) {			
			if (mKeyTtype != KEY_DIRECTIONS) {                    
				this.setBackgroundResource(R.drawable.btnpress);
				// The button's code is added only once, however many events keep it pressed.
				if(!FireEnginePlayer.contains(mKeyCode)){
					FireEnginePlayer.add(mKeyCode);
				}
				
			}else if(mKeyTtype==KEY_DIRECTIONS){
				setProperty();
				int dir = -1;
				//上下左右分别取25%的范围
				if(touchpart_x>left+w&& touchpart_x<right-w && touchpart_y > top && touchpart_y<top+h){//上
					this.setBackgroundResource(R.drawable.pad_up);
					dir=DIR_UP;
				}else if(touchpart_x>left+w&& touchpart_x<right-w && touchpart_y > bottom-h&& touchpart_y<bottom){//下
					this.setBackgroundResource(R.drawable.pad_down);
					dir=DIR_DOWN;
				}else if(touchpart_x>left&& touchpart_x<left+w && touchpart_y > top+h&& touchpart_y<bottom-h){//左
					this.setBackgroundResource(R.drawable.pad_left);
					dir=DIR_LEFT;
				}else if(touchpart_x>right-w&& touchpart_x<right && touchpart_y > top+h&& touchpart_y<bottom-h){//右	
					this.setBackgroundResource(R.drawable.pad_right);
					dir=DIR_RIGHT;
				}		

				if(dir!=-1){
					// DIR_UP..DIR_RIGHT plus 10 gives KeyCode.UP..RIGHT, e.g. 3 gives 13 (LEFT).
					// The new value also becomes the code removed on release.
					mKeyCode=dir+KeyCode.DIRECTIONS;
					if(!FireEnginePlayer.contains(mKeyCode)){
						// 判断虚拟方向键上下左右，保持只有一个方向键有效
						for (int i = 0; i < FireEnginePlayer.size(); i++) {
							int tempKey = FireEnginePlayer.get(i);
							if (tempKey == KeyCode.DOWN || tempKey == KeyCode.UP
									|| tempKey == KeyCode.LEFT || tempKey == KeyCode.RIGHT) {
								FireEnginePlayer.remove(i);
								break;
							}
						}
						FireEnginePlayer.add(mKeyCode);
					}
				}
			}
			// Clearing the mark means the key stays pressed only while each touch event marks it
			// again.
			isClick = false;
		} else {
			if(mKeyTtype != KEY_DIRECTIONS){
				this.setBackgroundResource(R.drawable.btn);
			}else if(mKeyTtype==KEY_DIRECTIONS){
				this.setBackgroundResource(R.drawable.pad);
			}
			if(FireEnginePlayer.contains(mKeyCode)){
				// Integer.valueOf makes this remove the value mKeyCode, not the element at that
				// index.
				FireEnginePlayer.remove(Integer.valueOf(mKeyCode));
			}
		}

	}

	public int getmKeyPointX() {
		return mKeyPointX;
	}

	public void setmKeyPointX(int mKeyPointX) {
		this.mKeyPointX = mKeyPointX;
	}

	public int getmKeyPointY() {
		return mKeyPointY;
	}

	public void setmKeyPointY(int mKeyPointY) {
		this.mKeyPointY = mKeyPointY;
	}

	public int getmKeyTtype() {
		return mKeyTtype;
	}

	public void setmKeyTtype(int mKeyTtype) {
		this.mKeyTtype = mKeyTtype;
	}

	public String getmKeyValue() {
		return mKeyValue;
	}

	public void setmKeyValue(String mKeyValue) {
		this.mKeyValue = mKeyValue;
	}

	public boolean isClick() {
		return isClick;
	}

	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}

}
