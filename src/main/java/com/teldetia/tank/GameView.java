/*
 * Keeps an offscreen frame bitmap that the game engine draws into, and copies it onto the
 * SurfaceView's surface when asked. The static instance lets Tank fetch that bitmap through
 * GetSurfaceBitmap, so a GameView must be built before the player is created. Surface callbacks
 * switch drawing on and off. Tank must call init first, because it sets ASSET_PATH.
 */
package com.teldetia.tank;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * True only between surfaceCreated and surfaceDestroyed, so Update never locks a surface that
	 * does not exist.
	 */
	private boolean m_drawable;
	private int m_width;
	private int m_height;
	private int m_format;

	private SurfaceHolder m_holder;
	private Bitmap m_canvasBmp;
	
	static GameView sInstance;
	
	static String ASSET_PATH;

	public GameView(Context context, int width, int height,
			Bitmap.Config config) {
		super(context);

		sInstance = this;
		m_drawable = false;
		m_width = width;
		m_height = height;
		m_format = PixelFormat.RGBA_8888;

		m_holder = getHolder();
		m_holder.addCallback(this);

		// Same size as the fixed surface set in surfaceCreated, so drawing it at 0,0 maps one
		// bitmap pixel to one surface pixel.
		m_canvasBmp = Bitmap.createBitmap(width, height, config);
	}
	
	static Bitmap GetSurfaceBitmap()
	{
		return sInstance != null? sInstance.m_canvasBmp : null;
	}

	/**
	 * Always returns false.
	 */
	public boolean Update(int left, int top, int right, int bottom) {

		if (m_drawable) {
			Rect rect = new Rect(left, top, right, bottom);

			// Locking only the dirty rectangle limits the area the full-bitmap draw below can
			// change.
			Canvas canvas = m_holder.lockCanvas(rect);

			if (canvas != null) {
				canvas.drawBitmap(m_canvasBmp, 0, 0, null);
				m_holder.unlockCanvasAndPost(canvas);
			}
		}
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Repaints the whole bitmap after each surface change.
		Update(0, 0, m_width, m_height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		holder.setFixedSize(m_width, m_height);
		holder.setFormat(m_format);

		m_drawable = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		m_drawable = false;
	}

	/**
	 * Extracts the APK assets into the app directory named after the package. A null result from a
	 * failed extraction is stored unchanged.
	 */
	public static void init(Context context) {

		AssetExtract assetExtract = new AssetExtract(context);
		ApplicationInfo info = context.getApplicationInfo();
		String packageName = context.getPackageName();
		ASSET_PATH = assetExtract.Extract(info.sourceDir, packageName);
	}
}
