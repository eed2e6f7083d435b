package com.pritara.CalendarCore.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing surface of the DIY sticker screen. Every stroke (pen or eraser) and every shape stamp is
 * one ICanvasCommand in the history; onDraw replays the history onto a transparent offscreen
 * bitmap, so undo just drops the last command.
 */
public class DiyDrawView extends View {

	public static final int PEN_MODE = 0;
	public static final int ERASER_MODE = 1;

	Context mContext;
	private List<ICanvasCommand> mCommands = new ArrayList<ICanvasCommand>();
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private int mColor = Color.RED;
	private int mSize = 5;
	private int mPenMode = PEN_MODE;
	private Path mPath;
	private float lastX, lastY;

	public DiyDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setSize(int size) {
		mSize = size;
	}

	public void setPenMode(int mode) {
		mPenMode = mode;
	}

	/** Drops the last stroke or stamp; nothing happens when there is none. */
	public void undo() {
		if (mCommands.isEmpty())
			return;
		mCommands.remove(mCommands.size() - 1).undo();
	}

	public void clearPath() {
		for (ICanvasCommand command : mCommands)
			command.undo();
		mCommands.clear();
	}

	/** A blank, transparent drawing. */
	public void createNew() {
		if (mBitmap != null)
			mBitmap.eraseColor(Color.TRANSPARENT);
	}

	/** Stamps the shape drawable in the middle of the drawing, tinted with color unless it is 0. */
	public void setPasteBitmap(int shape, int color) {
		Bitmap bm = BitmapFactory.decodeResource(getResources(), shape);
		if (bm == null)
			return;
		mCommands.add(new StampCommand(bm, color, getWidth() / 2, getHeight() / 2));
	}

	/**
	 * The whole drawing scaled to w x h on a transparent background; x and y are unused. Null when
	 * it can't be made.
	 */
	public Bitmap getBitmapFromView(int x, int y, int w, int h) {
		if (getWidth() <= 0 || getHeight() <= 0 || w <= 0 || h <= 0)
			return null;
		try {
			Bitmap drawing = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			replay(new Canvas(drawing));
			Bitmap result = Bitmap.createScaledBitmap(drawing, w, h, true);
			if (result != drawing)
				drawing.recycle();
			return result;
		} catch (OutOfMemoryError e) {
			Log.d("DiyDrawView", "out of memory");
			return null;
		}
	}

	public void releaseImage() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
			mCanvas = null;
		}
	}

	private void replay(Canvas canvas) {
		for (ICanvasCommand command : mCommands)
			command.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getWidth() <= 0 || getHeight() <= 0)
			return;
		if (mBitmap == null || mBitmap.isRecycled() || mBitmap.getWidth() != getWidth()
				|| mBitmap.getHeight() != getHeight()) {
			mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		}
		mBitmap.eraseColor(Color.TRANSPARENT);
		replay(mCanvas);
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath = new Path();
			mPath.moveTo(x, y);
			mCommands.add(new PathCommand(mPath, newPaint()));
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (mPath == null)
				break;
			mPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			mPath.lineTo(x, y);
			lastX = x;
			lastY = y;
			if (event.getAction() == MotionEvent.ACTION_UP)
				mPath = null;
			break;
		}
		invalidate();
		return true;
	}

	private Paint newPaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(mSize);
		if (mPenMode == ERASER_MODE) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		} else {
			paint.setColor(mColor);
		}
		return paint;
	}

	/** One pen or eraser stroke. */
	static class PathCommand implements ICanvasCommand {
		Path path;
		Paint paint;

		PathCommand(Path path, Paint paint) {
			this.path = path;
			this.paint = paint;
		}

		public void draw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		public void undo() {
			path.reset();
		}
	}

	/** One shape stamp, centred on (cx, cy). */
	static class StampCommand implements ICanvasCommand {
		Bitmap bitmap;
		Paint paint = new Paint();
		int cx, cy;

		StampCommand(Bitmap bitmap, int color, int cx, int cy) {
			this.bitmap = bitmap;
			this.cx = cx;
			this.cy = cy;
			if (color != 0)
				paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		}

		public void draw(Canvas canvas) {
			if (bitmap.isRecycled())
				return;
			int left = cx - bitmap.getWidth() / 2;
			int top = cy - bitmap.getHeight() / 2;
			canvas.drawBitmap(bitmap, null,
					new Rect(left, top, left + bitmap.getWidth(), top + bitmap.getHeight()), paint);
		}

		public void undo() {
			bitmap.recycle();
		}
	}
}
