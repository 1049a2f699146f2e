/*
 * Full-screen landscape activity that runs the game engine. onCreate builds the GameView, then
 * extracts assets. If tank.dll is present, it decrypts that file on a background thread behind a
 * splash and progress dialog, and message 6 then creates the player on the UI thread. Engine
 * callbacks send event codes to the Handler, which shows or hides ads and the virtual keyboard.
 * Touches go either to the virtual keys or to the engine as mouse events.
 */
package com.teldetia.tank;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.junction.fire.engine.FireEnginePlayer;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Tank extends Activity {
	GameView mGameView = null;
	FireEnginePlayer mPlayer = null;

	FrameLayout frameLayout;
	/**
	 * Screen size in pixels read in onCreate; it sizes the frame bitmap and places the virtual
	 * keys.
	 */
	public static int stageWidth;
	public static int stageHeight;
	static final Bitmap.Config COLOR_FORMAT = Bitmap.Config.RGB_565;
	/* 进度条实例 */
	ProgressDialog mPDlg;
	FrameLayout backgroundLayout;
	DecryptThread decryptThread;
	/**
	 * Written by DecryptThread only when decryptFile returns without throwing, and read by
	 * createGameView to decide whether tank.dll is deleted.
	 */
	boolean decrypted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);
		// Must run before checkDecrypt, which builds its file paths from ASSET_PATH.
		GameView.init(this);
		// Request to fullscreen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		frameLayout = new FrameLayout(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		stageWidth = dm.widthPixels;
		stageHeight = dm.heightPixels;

		if (mGameView == null) {
			// Built before any CreatePlayer call, because that call reads the bitmap through
			// GameView's static instance.
			mGameView = new GameView(this, stageWidth, stageHeight, COLOR_FORMAT);
			frameLayout.addView(mGameView);
		}

		this.setContentView(frameLayout);

		checkDecrypt();

	}

	/**
	 * Chooses in onTouchEvent between virtual-key handling and plain mouse events.
	 */
	boolean enablVirtualKey = false;

	FrameLayout VirtualKeyLayout;
	VirtualKeyBoard VKB;
    private VirtualKeyboardView direction_view;
    private VirtualKeyboardView fire_view;

    /**
     * Keys hit-tested in onTouchEvent, in the order they were added: pad first, then the fire
     * button.
     */
    public List<VirtualKeyboardView> mKeyList = new ArrayList<VirtualKeyboardView>();

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * activity. Messages come from DecryptThread and from engine callbacks.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// 0: hide ads, 1: show ads, 2: show keyboard, 3: hide keyboard, 6: decryption done
			switch (msg.what) {
			case 0:
				HideAds();
				break;
			case 1:
				ShowAds();
				break;
			case 2:
				ShowKeyBoard();
				break;
			case 3:
				HideKeyBoard();
				break;
			case 6:
				createGameView();
				break;
			}

			super.handleMessage(msg);
		}
	};

	void createVirtualKeyView() {
		if (VirtualKeyLayout == null) {
			VirtualKeyLayout = new FrameLayout(this);
			
			// The pad side is 40% of the height, e.g. 480 px high gives a 192 px pad.
			int DIRE_length = (int) (stageHeight / 2.5);
	        direction_view = new VirtualKeyboardView(this, VirtualKeyboardView.KEY_DIRECTIONS, null, KeyCode.DIRECTIONS);
	        mKeyList.add(direction_view);       
	        // The fire button side is a third of the height, e.g. 160 px on a 480 px screen.
	        int FIRE_A_length = stageHeight / 3;
	        
	        fire_view = new VirtualKeyboardView(this, VirtualKeyboardView.KEY_NUM, "A", KeyCode.A);	        
	        mKeyList.add(fire_view);       
			
			// The pad sits 15 px from the left and bottom edges, and the button 20 px from the
			// right and bottom. On 800x480 the button's left is 800-160-20 = 620 and its top is
			// 480-160-20 = 300.
			int margin = 15, margin_a = 20;
			
			VirtualKeyLayout
			.addView(
					direction_view,
					createRelativeLayout(                       //创建不同的KeyView
							DIRE_length,
							DIRE_length, 
							margin,
							stageHeight  - DIRE_length - margin));	

			VirtualKeyLayout
			.addView(
					fire_view,
					createRelativeLayout(                       //创建不同的KeyView
							FIRE_A_length,
							FIRE_A_length, 
							stageWidth - FIRE_A_length - margin_a,
							stageHeight  - FIRE_A_length - margin_a));	
		
			
           
			frameLayout.addView(VirtualKeyLayout);
		}
	}
    
    /**
     * Places a child of a FrameLayout at absolute pixel offsets by using the margins as x and y;
     * NO_GRAVITY keeps the offsets measured from the top-left corner.
     */
    public static FrameLayout.LayoutParams createRelativeLayout(int w, int h, int coordinateX, int coordinateY) {
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                w, h);
        llp.leftMargin = coordinateX;
        llp.topMargin = coordinateY;
        llp.gravity =Gravity.NO_GRAVITY;
        return llp;
    }

	/**
	 * Runs on the UI thread for message 6, even when decryption threw. The player is created from
	 * tank_de.dll. tank.dll is deleted only after a successful decryption, so the next launch
	 * skips it, and a failed one is tried again on the next launch.
	 */
	void createGameView() {
		if (mPDlg != null)
			mPDlg.dismiss();

		CreatePlayer(GameView.ASSET_PATH + "/tank_de.dll");
		CreatAdsView();
		if (backgroundLayout != null)
			frameLayout.removeView(backgroundLayout);

		// 删除原.dll文件
		File dllFile = new File(GameView.ASSET_PATH + "/tank.dll");
		if (decrypted)
			dllFile.delete();
	}

	/**
	 * Chooses between the first-run path, which decrypts, and the direct path, which uses the
	 * existing decrypted file.
	 */
	void checkDecrypt() {
		String dllPath = GameView.ASSET_PATH + "/tank.dll";
		String decryptedPath = GameView.ASSET_PATH + "/tank_de.dll";

		// A leftover tank.dll means decryption has not yet succeeded.
		if (new File(dllPath).exists()) {

			backgroundLayout = new FrameLayout(this);
			backgroundLayout.setBackgroundResource(R.drawable.page_f);
			frameLayout.addView(backgroundLayout);

			mPDlg = ProgressDialog.show(this, "", "Game Loading...");
			decryptThread = new DecryptThread(dllPath, decryptedPath);
			decryptThread.start();
		} else {
			CreatePlayer(decryptedPath);
			CreatAdsView();
		}
	}

	/**
	 * Decrypts off the UI thread so the progress dialog can show while the work runs.
	 */
	class DecryptThread extends Thread {

		String in, out;

		DecryptThread(String in, String out) {
			this.in = in;
			this.out = out;
		}

		public void run() {
			try {
				Decrypt.decryptFile(in, out);
				decrypted = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Sent whether or not decryption threw, so the UI always leaves the loading state.
			Message message = new Message();
			message.what = 6;
			myHandler.sendMessage(message);
		}
	}

	/**
	 * Receives engine callbacks: screen updates go straight to the GameView, and events are sent
	 * through the Handler.
	 */
	class PlayerCallback implements FireEnginePlayer.FirePlayerCallback {
		
		public void onUpdateScreen(int left, int top, int right, int bottom) {
			if (mGameView != null)
				mGameView.Update(left, top, right, bottom);
		}

		/**
		 * Engine event codes become Handler message numbers unchanged, so engine codes 0 to 3
		 * control the ads and the keyboard.
		 */
		public synchronized void onEvent(int what) {
			Message message = new Message();
			message.what = what;
			myHandler.sendMessage(message);
		}
		
		public void onError(int what) {
		}
	}

	/**
	 * Forwards key events to the player only once one exists.
	 */
	class KeyCallback implements VirtualKeyBoard.KeyCallback {
		public void onKeyEvent(int keycode, int action) {
			if (mPlayer != null) {
				mPlayer.PushKeyEvent(keycode, action);
			}
		}
	};

	PlayerCallback mPlayerCB = new PlayerCallback();
	KeyCallback mKeyCB = null;

	private SensorManager sensorMgr = null;
	private Sensor sensor = null;
	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;
	private View adsView = null;

	/**
	 * Builds the ad banner once and adds it as a separate floating window on top of the activity.
	 */
	public void CreatAdsView() {

		if (adsView == null) {

			AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this,
					"YOUR_ADWHIRL_KEY");

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Caps the banner at 50 dp, e.g. 75 px at density 1.5.
			adWhirlLayout.setMaxHeight((int) (50.0F * getResources().getDisplayMetrics().density));

			adsView = View.inflate(this, R.layout.adview, null);
			RelativeLayout adLayout = adsView.findViewById(R.id.AdView);
			adLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			adLayout.addView(adWhirlLayout, layoutParams);

			wm = (WindowManager) getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
			wmParams = new WindowManager.LayoutParams();

			wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			wmParams.format = PixelFormat.RGBA_8888;
			wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			// Not focusable and not touch-modal, so key input and touches outside the banner still
			// reach the game.
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			wmParams.alpha = 0.5F;
			wmParams.gravity = Gravity.TOP;
			wm.addView(adsView, wmParams);
		}

	}

	/**
	 * Visibility changes keep the window attached; only RemoveAds detaches it.
	 */
	void ShowAds() {
		if (adsView != null) {
			adsView.setVisibility(View.VISIBLE);
		}
	}

	void HideAds() {
		if (adsView != null) {
			adsView.setVisibility(View.INVISIBLE);
		}
	}
	
	void ShowKeyBoard() {		
		if (VirtualKeyLayout == null) {
			createVirtualKeyView();
			enablVirtualKey = true;
		} else {
			VirtualKeyLayout.setVisibility(View.VISIBLE);
			enablVirtualKey = true;
		}
	}

	void HideKeyBoard() {
		if (VirtualKeyLayout != null) {
			VirtualKeyLayout.setVisibility(View.INVISIBLE);
			enablVirtualKey = false;
		}
	}
	
	/**
	 * Detaches the floating window and clears adsView, which lets CreatAdsView build a new one.
	 */
	void RemoveAds() {
		if (adsView != null) {
			WindowManager windowManager = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(adsView);

			adsView = null;
		}
	}

	/**
	 * Pauses the player on every pause. While finishing, it also destroys the player and removes
	 * the banner window.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		HideAds();
		if (mPlayer != null) {
			mPlayer.PausePlayer();
		}
		if (this.isFinishing() && mPlayer != null) {
			mPlayer.DestroyPlayer();
			RemoveAds();
		}
	}

	/**
	 * Hides the activity's window in portrait and shows it again in landscape.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setVisible(true);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setVisible(false);
		}

	}

	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onStop() {
		// Pauses again here; ResumePlayer is called only from onResume.
		super.onStop();
		if (mPlayer != null) {
			mPlayer.PausePlayer();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		ShowAds();
		if (mPlayer != null) {
			mPlayer.ResumePlayer();
		}
	}

	/**
	 * The first call creates and starts the player from path. Later calls only swap in the current
	 * frame bitmap and ignore path.
	 */
	void CreatePlayer(String path) {
		Bitmap bitmap = GameView.GetSurfaceBitmap();
		if (mPlayer != null) {
			mPlayer.ChangeFrameBmp(bitmap);

		} else {
			mPlayer = new FireEnginePlayer(this, path, bitmap, mPlayerCB);
			mPlayer.StartPlayer();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	
		boolean bRet = true;
		
		// Each pointer presses the first key whose bounds contain it. updateView then sends
		// presses and releases to the player's key set.
		if(enablVirtualKey){
			int pointCount = event.getPointerCount();
			for (int i = 0; i < pointCount; i++) {
				float point_x = event.getX(i);
				float point_y = event.getY(i);
				
				 for (int j = 0; j < mKeyList.size(); j++) {
					VirtualKeyboardView mV = mKeyList.get(j);
                    if (point_x > mV.getLeft()
                            && point_x < mV.getRight()
                            && point_y > mV.getTop()
                            && point_y < mV.getBottom()) {
                        // Marks the key and stores the touch point, which the direction pad uses
                        // to pick a direction.
                        mV.setClick(true);
                        mV.touchpart_x = point_x;
                        mV.touchpart_y = point_y;
                        break;
                    }
                }
				
			}
			 
			 for (int j = 0; j < mKeyList.size(); j++) {
				VirtualKeyboardView mV = mKeyList.get(j);
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {//手指抬起不压屏
					// The lifting pointer is still counted in this event, so without this step its
					// key would stay pressed.
					if(pointCount<=1){
						mV.setClick(false);
					}
				}
				// Keys not marked during this event take the release branch here.
				mV.updateView();
			 }
			
		}else{
		
			int x = (int) event.getX(), y = (int) event.getY();
			int action = event.getAction();
	
			// engine mouse events: 32 down, 33 up, 34 move
			if (action == MotionEvent.ACTION_MOVE) {
				if (mPlayer != null)
					mPlayer.PushMouseEvent(x, y, 34);
			} else if (action == MotionEvent.ACTION_DOWN) {
				if (mPlayer != null)
					mPlayer.PushMouseEvent(x, y, 32);
			} else if (action == MotionEvent.ACTION_UP) {
				if (mPlayer != null)
					mPlayer.PushMouseEvent(x, y, 33);
			}else{
				bRet = super.onTouchEvent(event);
			}
		}
		return bRet;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// The back key never reaches the default handler, so the activity finishes only when
		// Confirm is chosen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog alert = new AlertDialog.Builder(this)
					.setTitle("Message")
					.setMessage("Are you sure Quit Program?")
					.setPositiveButton("Confirm",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
									Tank.this.finish();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			alert.show();
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The banner is shown only while the activity window has focus.
		if (hasFocus) {
			ShowAds();
		} else {
			HideAds();
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
