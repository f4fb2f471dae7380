/*
 * Draws a background and a head bitmap on a SurfaceView, swapping between two frames about once a
 * second. A second thread walks the head diagonally, one pixel per step, and picks a new random
 * direction at each edge. Surface creation starts both threads and surface destruction stops them.
 * onSizeChanged supplies the bounds and a random start position. A touch inside the head stops
 * both threads and reports true to the ClickInterface; any other touch reports false.
 */
package com.calrevel.alarmbear.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calrevel.alarmbear.R;
import com.calrevel.alarmbear.utils.AlarmringUtil;

import java.util.Random;

/**
 * 动画视图
 */
@SuppressLint("WrongCall")
public class AnimationView extends SurfaceView implements
		SurfaceHolder.Callback {

	private SurfaceHolder holder;

	/**
	 * xiaonao1 and xiaonao2 are the alternating frames; size and hit tests use xiaonao1 only.
	 */
	private Bitmap xiaonao1, xiaonao2, bg;

	// 动画画布的高，宽
	private int w, h;
	// 小脑袋的起始X，Y坐标
	private int startX, startY;

	private int mapWidth;
	private int mapHeight;
	private ClickInterface clickHandler;
	private boolean showFirstFrame = false;
	/**
	 * Static, so the most recently constructed view sets the step delay for every instance.
	 */
	private static int delaytime;

	/**
	 * lastSwapTime is when the frame last flipped; drawTime is the current draw's timestamp.
	 */
	private long lastSwapTime, drawTime;

	private Paint paint = new Paint();

	public AnimationView(Context context) {
		super(context);
		initView(context);
	}

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		AlarmringUtil autil = new AlarmringUtil(context);
		holder = this.getHolder();
		holder.addCallback(this);

		// Only "green" and "blue" load frames; any other style leaves both frames null.
		if (autil.getbabystyle().equals("green")) {
			xiaonao1 = new BitmapDrawable(context.getResources()
					.openRawResource(R.drawable.mother1)).getBitmap();

			xiaonao2 = new BitmapDrawable(context.getResources()
					.openRawResource(R.drawable.mother2)).getBitmap();
		} else if (autil.getbabystyle().equals("blue")) {
			xiaonao1 = new BitmapDrawable(context.getResources()
					.openRawResource(R.drawable.madame1)).getBitmap();

			xiaonao2 = new BitmapDrawable(context.getResources()
					.openRawResource(R.drawable.madame2)).getBitmap();
		}
		bg = new BitmapDrawable(context.getResources().openRawResource(
				R.drawable.bg)).getBitmap();

		lastSwapTime = System.currentTimeMillis();
		drawTime = lastSwapTime;
		float d;
		// A stored speed of 0 gives 0/10 == 0, which would make 5/d infinite, so d falls back to
		// 0.12.
		if ((float) autil.getmovespeed() / 10 == 0) {
			d = 0.12f;
		}

		else {
			d = (float) autil.getmovespeed() / 10;
		}
		System.out.println("movespeed is:" + autil.getmovespeed() + "d is:" + d);
		// Milliseconds per one-pixel step. For example, speed 5 gives d = 0.5 and 10 ms, and speed
		// 0 gives 5/0.12 truncated to 41 ms.
		delaytime = (int) (5 / d);
		System.out.println("delaytime is:" + delaytime);
	}

	public void setClickHandler(ClickInterface c) {
		clickHandler = c;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.w = w;
		this.h = h;
		mapWidth = xiaonao1.getWidth();
		mapHeight = xiaonao1.getHeight();
		Random rnd = new Random();
		// 小脑袋出现的位置
		startX = rnd.nextInt(w - mapWidth);
		startY = rnd.nextInt(h - mapHeight);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startThread();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopThread();
	}

	@Override
	public void onDraw(Canvas canvas) {
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(new Rect(0, 0, this.getWidth(), this.getHeight()),
				paint);
		canvas.drawBitmap(bg, 0, 0, paint);
		drawTime = System.currentTimeMillis();
		// Flips the frame once more than 1000 ms have passed, so each frame shows for about a
		// second.
		if ((drawTime - lastSwapTime) > 1000) {

			showFirstFrame = !showFirstFrame;

			lastSwapTime = drawTime;

		}
		if (showFirstFrame) {
			canvas.drawBitmap(xiaonao1, startX, startY, paint);
		} else {
			canvas.drawBitmap(xiaonao2, startX, startY, paint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Strict hit test against the first frame's size at its current position. clickHandler is
		// used unchecked, so setClickHandler must run before any touch.
		if ((startX < event.getX() && event.getX() < (startX + xiaonao1
				.getWidth()))
				&& (startY < event.getY() && event.getY() < (startY + xiaonao1
						.getHeight()))) {
			// Both threads are joined on the calling thread before the handler is told of the hit.
			stopThread();
			clickHandler.clickAnimation(true);
		} else {
			clickHandler.clickAnimation(false);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 重画线程，不断重画
	 */
	class InvalidateThread extends Thread {
		private boolean flag = true;

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		@Override
		public void run() {

			// Redraws as fast as lockCanvas allows, with no sleep between frames.
			while (flag) {
				Canvas canvas = holder.lockCanvas(null);
				onDraw(canvas);
				holder.unlockCanvasAndPost(canvas);
			}

		}
	}

	/**
	 * 移动线程，控制图片位置
	 */
	class MoveThread extends Thread {
		private Random rnd = new Random();
		/**
		 * Chosen once per thread: 0 up-right, 1 down-right, 2 up-left, 3 down-left, with y growing
		 * downward.
		 */
		private int direction = rnd.nextInt(4);
		private boolean flag = true;

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		@Override
		public void run() {
			while (flag) {
				// direction 0-3 分别表示四个方向
				switch (direction) {
				case 0: {
					// Each case moves only while the frame stays inside the view. At an edge it
					// picks a new random direction without moving that tick, and it may pick the
					// same blocked direction again.
					if ((startX + mapWidth < w) && (startY > 0)) {
						startX++;
						startY--;
					} else {
						direction = rnd.nextInt(4);
					}
				}
					break;
				case 1: {
					if ((startX + mapWidth < w) && (startY + mapHeight < h)) {
						startX++;
						startY++;
					} else {
						direction = rnd.nextInt(4);
					}
				}
					break;
				case 2: {
					if (startX > 0 && startY > 0) {
						startX--;
						startY--;
					} else {
						direction = rnd.nextInt(4);
					}
				}
					break;
				case 3: {
					if (startX > 0 && startY + mapHeight < h) {
						startX--;
						startY++;
					} else {
						direction = rnd.nextInt(4);
					}
				}
					break;
				}
				try {
					// One step per delaytime ms; for example, 10 ms gives about 100 pixels a
					// second on each axis.
					Thread.sleep(delaytime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	private InvalidateThread invalidateThread;
	private MoveThread moveThread;

	public void startThread() {
		// New thread objects are made each time because a Java Thread can only be started once.
		invalidateThread = new InvalidateThread();
		moveThread = new MoveThread();

		invalidateThread.start();
		moveThread.start();
	}

	public void stopThread() {
		// Must follow startThread. Both flags are cleared first, then each loop is joined. The
		// move thread may still sleep up to delaytime ms before it exits. A second call after a
		// touch-stop returns at once.
		invalidateThread.setFlag(false);
		moveThread.setFlag(false);
		try {
			invalidateThread.join();
			moveThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public interface ClickInterface {
		public void clickAnimation(boolean isClick);
	}

}
