/*
 * Draws a battery gauge on a translucent SurfaceView, reading the level in percent from the "bv"
 * entry of the "batterysave" preferences, default 100. Subclasses load the bitmaps in
 * initBitmapRes, which must run before the first onSizeChanged so the outline can be centred.
 * While the surface exists, a background thread redraws about every 300 ms: background, outline
 * with the fill clipped to the level, an alternating charging frame while the charging flag is on,
 * then the percentage text. The charging callbacks only switch that flag.
 */
package com.teltetec.battery.batteryview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.teltetec.battery.BatteryChangeReceiver;

public abstract class BaseBatteryView extends SurfaceView implements SurfaceHolder.Callback,
	BatteryChangeReceiver.BatteryChargingListener {

	// 充电动画向左移动
	protected static final int CHARGING_LEFT = 1;
	// 充电动画居中
	protected static final int CHARGING_CENTER = 2;

	private InvalidateThread it;
	private Paint _pText = new Paint();
	// 是否正在充电
	private boolean isCharging = false;
	// 充电动画指针
	private int pointer = 0;
	// 二维绘图surface
	private SurfaceHolder holder;
	// 设置
	protected SharedPreferences pre;
	// Canvas相关参数
	private int mWidth;
	private int mHeight;
	private Rect batteryRect;
	private Paint.FontMetrics fontMetrics;

	protected Bitmap battery_in;
	protected Bitmap battery_out;
	protected Bitmap[] elecBattery = new Bitmap[2];
	protected Bitmap batterBack;
	// 绘制充电动画的水平参数
	protected int indexX = 30;
	// 绘制充电动画的竖直参数
	protected int indexY = 0;
	// 显示充电动画的方式
	protected int chargingForward = CHARGING_LEFT;
	// 电池显示区域的起始坐标
	protected int startX;
	protected int startY;

	public BaseBatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseBatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		// 设置画面为透明
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		_pText.setAntiAlias(true);
		_pText.setTextSize(25);
		_pText.setTextAlign(Paint.Align.CENTER);
		_pText.setColor(Color.WHITE);
		fontMetrics = _pText.getFontMetrics(); 
		// The cast needs the view to be built with an Activity context.
		pre = ((Activity) getContext()).getSharedPreferences("batterysave",
						Context.MODE_PRIVATE);
	}

	public BaseBatteryView(Context context) {
		super(context);
	}

	public abstract void initBitmapRes();
	public abstract void releaseRes();
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			// Reading battery_out throws while it is still null; the catch then leaves batteryRect
			// and the origin as they were, and drawCharging skips a null batteryRect.
			try {
				mWidth = w;
				mHeight = h;
				// The right shift halves, centring the outline: a 480-pixel view and a 200-pixel
				// bitmap give left 140 and right 340.
				batteryRect = new Rect((mWidth - battery_out.getWidth()) >> 1,
						(mHeight - battery_out.getHeight()) >> 1,
						((mWidth - battery_out.getWidth()) >> 1)
								+ battery_out.getWidth(),
						((mHeight - battery_out.getHeight()) >> 1)
								+ battery_out.getHeight());
				startX = (mWidth - battery_out.getWidth()) >> 1;
				startY = (mHeight - battery_out.getHeight()) >> 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			drawClear(canvas);
			drawBattery(canvas);
			drawCharging(canvas);
			drawText(canvas);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void drawClear(Canvas canvas) {
		// CLEAR mode wipes the canvas to full transparency so nothing from the previous frame
		// shows through the translucent surface.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if (batterBack != null && !batterBack.isRecycled()) {
			canvas.drawBitmap(batterBack,
					Math.abs(mWidth - batterBack.getWidth()) >> 1,
					Math.abs(mHeight - batterBack.getHeight()) >> 1,
					null);
		}
	}

	protected void drawBattery(Canvas canvas) {
		float scale = (float) pre.getInt("bv", 100) / 100;
		if (battery_out != null && battery_in != null && !battery_out.isRecycled() && !battery_in.isRecycled()) {
			canvas.save();
			canvas.drawBitmap(battery_out, startX, startY, null);
			// Only the left part of the fill survives the clip: a stored 40 gives scale 0.4, so 80
			// of a 200-pixel width show. save and restore keep the clip off later draws.
			canvas.clipRect(startX, startY,
					(int) (battery_in.getWidth() * scale) + startX,
					battery_in.getHeight() + startY);
			canvas.drawBitmap(battery_in, startX, startY, null);
			canvas.restore();
		}
	}

	protected void drawCharging(Canvas canvas) {
		if (isCharging) {
			if (elecBattery[pointer] != null && batteryRect != null && !elecBattery[pointer].isRecycled()) {
				if (chargingForward == CHARGING_LEFT) {
					// The frame's right edge lands indexX pixels right of the outline's left edge,
					// centred vertically on it and shifted down by indexY.
					canvas.drawBitmap(elecBattery[pointer],
							batteryRect.left - elecBattery[pointer].getWidth()
									+ indexX,
							((batteryRect.height() - elecBattery[pointer]
									.getHeight()) >> 1)
									+ batteryRect.top + indexY, null);
				} else if (chargingForward == CHARGING_CENTER) {
					canvas.drawBitmap(
							elecBattery[pointer],
							batteryRect.left
									+ ((batteryRect.width() - elecBattery[pointer]
											.getWidth()) >> 1),
							batteryRect.top
									+ ((batteryRect.height() - elecBattery[pointer]
											.getHeight()) >> 1) + indexY, null);
				}
			}
			// Advancing once per frame alternates the two images at the thread's 300 ms pace; with
			// charging off the index stays put.
			++pointer;
			if (pointer >= elecBattery.length) {
				pointer = 0;
			}
		}
	}

	protected void drawText(Canvas canvas) {
		String text = pre.getInt("bv", 100) + "%";
		// ascent is negative, so subtracting ascent plus descent before halving puts the text's
		// vertical centre at mHeight/2.
		float textHeight = fontMetrics.ascent + fontMetrics.descent;
		canvas.drawText(text, 0, text.length(), mWidth >> 1, ((mHeight - (int)textHeight) >> 1), _pText);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		it = new InvalidateThread();
		it.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The thread stops after finishing its current pass; the next surfaceCreated starts a new
		// one.
		it.flag = false;
	}

	private class InvalidateThread extends Thread {
		public boolean flag = true;

		@Override
		public void run() {

			while (flag) {
				Canvas c = null;
				try {
					// lockCanvas can return null; onDraw's own catch then absorbs the failure, and
					// the finally skips the unlock.
					c = holder.lockCanvas();
					onDraw(c);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	@Override
	public void batteryCharging() {
		isCharging = true;
	}

	@Override
	public void batteryDisCharging() {
		isCharging = false;
	}

	@Override
	public void batteryFull() {
		// A full battery keeps the charging animation running.
		isCharging = true;
	}
}
