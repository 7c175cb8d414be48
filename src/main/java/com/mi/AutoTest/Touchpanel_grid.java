/*
 * Runs a full-screen touchscreen test. The view splits the display into a 13-row by 9-column grid,
 * and each touch-down or drag that lands in a cell marks it blue while a red trace follows the
 * finger. MyView routes motion events to Grid, which tracks the marked cells and the current
 * stroke path, and after every accepted event MyView checks whether all cells are marked. The view
 * and the handler share mTestResult and mTask: a 60-second timeout finishes with result -1, and
 * completing the grid swaps it for a 1-second delay that finishes with result 1. While the test
 * runs, status-bar expansion is disabled and the listed hardware keys are swallowed. DiagonalLine
 * holds a similar stroke test for a slanted band with two end points.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class Touchpanel_grid extends Activity {
	final private static String TAG = "Touchpanel_grid";
	final private static int GRID_ROW_NUM = 13;
	final private static int GRID_COL_NUM = 9;
	final private static int DIAGONAL_LINE_RADIUS = 43;
	private boolean mTestResult = false;
	private Handler mHandler = new Handler();
	private StatusBarManager mStatusBarManager;
	/**
	 * Reads mTestResult only when it fires, so the same runnable serves as both the 60-second
	 * timeout and the short delay after completion; it passes 1 to setResult when the grid is
	 * finished and -1 otherwise.
	 */
	private Runnable mTask = new Runnable() {
		public void run() {
			if (mTestResult == true) {
				Log.d(TAG, "mTask-->mTestResult=true-->destroy(1)");
				destroy(1);
			} else {
				Log.d(TAG, "mTask-->mTestResult=false-->destroy(-1)");
				destroy(-1);
			}
		}
	};
	private Vibrator mVibrator;
	/**
	 * Vibration lengths in milliseconds: a short pulse for each newly marked DiagonalLine end
	 * point, and a longer one when a move finishes the grid or a diagonal line.
	 */
	final private static int VIBRATOR_PERIOD_TOUCHED = 100;
	final private static int VIBRATOR_PERIOD_FINISH = 400;
	private Grid mGrid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "this is onCreate");
		super.onCreate(savedInstanceState);
		setContentView(new MyView(this));

		// disable status bar expansion during the test
		mStatusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
		// getSystemService can return null here, and the test then runs with status-bar expansion
		// still allowed.
		if (mStatusBarManager == null)
			Log.d(TAG, "mStatusBarManager == null");
		else
			mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Starts the timeout: if the grid isn't finished within 60000 ms, mTask finishes the
		// activity with -1.
		mHandler.postDelayed(mTask, 60000);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "this is onDestroy");
		// re-enable the status bar
		if (mStatusBarManager == null)
			Log.d(TAG, "jsmith mStatusBarManager == null");
		else
			mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);
		// Drops any pending mTask so it cannot call setResult and finish after the activity is
		// gone.
		mHandler.removeCallbacks(mTask);
		super.onDestroy();
	}

	public void destroy(int result) {
		Intent i = new Intent();
		// The empty Intent carries no extras, so the caller only gets the result code.
		setResult(result, i);
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();

		// Returning true for these keys consumes them, so back, menu, volume and D-pad presses
		// cannot leave or disturb the test; every other key goes to the default dispatch.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_ENDCALL:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_POWER:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Result of Grid.mark: None when the point lies outside every cell, Old when the cell was
	 * already marked, New when this call marked it.
	 */
	enum MarkedState {
		None, Old, New
	}

	public class MyView extends View {
		private int mWidthPixels;
		private int mHeightPixels;

		public MyView(Context context) {
			super(context);
			init();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Log.d(TAG, "onDraw()");
			draw(canvas);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// Once the test has passed, every touch is consumed without processing; before that,
			// events that processEvent returns false for fall through to the normal View dispatch.
			return mTestResult ? true : (processEvent(event) ? true : super.dispatchTouchEvent(event));
		}

		private void init() {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mWidthPixels = dm.widthPixels;
			mHeightPixels = dm.heightPixels;

			// Cell size comes from the display metrics; for example, a 1080x1920 display gives
			// cells 1080/9 = 120 px wide and 1920/13 ≈ 147.7 px high.
			float cellWidth = mWidthPixels / (float) GRID_COL_NUM; // unit px
			mGrid = new Grid(cellWidth, mHeightPixels / (float) GRID_ROW_NUM); // unit px
			for (int i = 0; i < GRID_COL_NUM; i++) {
				for (int j = 0; j < GRID_ROW_NUM; j++) {
					mGrid.add(j, i);
				}
			}
			// add returns the existing cell for a row and column already present, so this pass
			// only logs and the list keeps 13 × 9 = 117 cells.
			for (int j = 0; j < GRID_ROW_NUM; j++) {
				for (int i = 0; i < GRID_COL_NUM; i++) {
					mGrid.add(j, i);
				}
			}
		}

		/**
		 * Order matters: the white background goes first, then the marked-cell fills and the path,
		 * then the frames and the path again on top, so borders stay visible over the blue fills.
		 */
		public void draw(Canvas canvas) {
			canvas.drawColor(Color.WHITE);
			mGrid.fill(canvas);
			mGrid.draw(canvas);
		}

		private boolean processEvent(MotionEvent event) {
			Log.d(TAG, "processEvent()");
			float x = event.getX(); // unit, px
			float y = event.getY(); // unit, px

			// getAction is compared unmasked, so pointer-down and pointer-up actions from extra
			// fingers reach the default branch and are not handled here.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mGrid.touchDown(x, y)) { // touch down
					invalidate();
					testFinished();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (mGrid.touchMove(x, y)) { // touch move
					invalidate();
					testFinished();
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting or cancelling only discards the trace; marked cells stay marked, so the
				// grid can be covered over several strokes.
				if (mGrid.touchUp()) { // touch up
					invalidate();
				}
				break;

			default:
				return false;
			}
			return true;
		}

		/**
		 * Because dispatchTouchEvent stops handling events once mTestResult is true, this success
		 * branch runs once; it replaces the 60-second timeout with a 1-second delay before
		 * finishing with 1.
		 */
		private void testFinished() {
			if (mGrid.isFinished()) {
				Log.d(TAG, "MyView.testFinished");
				mTestResult = true;
				mHandler.removeCallbacks(mTask);
				mHandler.postDelayed(mTask, 1000);
			}
		}
	}

	/**
	 * Models a slanted band of half-width mR around the segment from (mX1,mY1) to (mX2,mY2); a
	 * stroke must start near one end point and stay inside the band until it reaches the other.
	 * The math divides by mY2 - mY1, so the segment must not be horizontal, and testInRange
	 * accepts points only when mY1 < mY2.
	 */
	public class DiagonalLine {
		private static final int COLOR_FRAME = Color.BLACK;
		private static final float STROKE_WIDTH_FRAME = 2f;
		private static final int COLOR_FILL = Color.BLUE;
		private static final int COLOR_PATH = Color.GREEN;
		private static final float STROKE_WIDTH_PATH = 10f; // unit px
		private static final float POINT_CROSS_SIZE = 15;
		private static final float POINT_TEST_Y_TOLERANT = 70f;

		private boolean mPoint1Marked;
		private boolean mPoint2Marked;

		private final Path mPath = new Path();
		private Paint mPaintFrame = new Paint();
		private Paint mPaintFill = new Paint();
		private final Paint mPaintPath = new Paint();
		private float mX1; // unit, px
		private float mY1; // unit, px
		private float mX2; // unit, px
		private float mY2; // unit, px
		private float mR; // unit, px
		private float mPointTestYTolerant; // unit, px

		private boolean mTouched;
		private float mX; // unit px
		private float mY; // unit px

		public DiagonalLine(float x1, float y1, float x2, float y2, float r) {
			mX1 = x1;
			mY1 = y1;
			mX2 = x2;
			mY2 = y2;
			mR = r;
			mPointTestYTolerant = 70;
			mPoint1Marked = false;
			mPoint2Marked = false;
			init();
		}

		private void init() {
			// mPaintFrame
			mPaintFrame.setAntiAlias(true);
			mPaintFrame.setStrokeWidth(STROKE_WIDTH_FRAME);
			mPaintFrame.setDither(true);
			mPaintFrame.setStyle(Paint.Style.STROKE);
			mPaintFrame.setColor(COLOR_FRAME);

			// mPaintFill
			mPaintFill.setAntiAlias(false);
			mPaintFill.setStrokeWidth(1);
			mPaintFill.setDither(true);
			mPaintFill.setStyle(Paint.Style.STROKE);
			mPaintFill.setColor(COLOR_FILL);

			// mPaintPath
			mPaintPath.setAntiAlias(true);
			mPaintPath.setColor(COLOR_PATH);
			mPaintPath.setStyle(Paint.Style.STROKE);
			mPaintPath.setStrokeJoin(Paint.Join.ROUND);
			mPaintPath.setStrokeCap(Paint.Cap.ROUND);
			mPaintPath.setStrokeWidth(STROKE_WIDTH_PATH);
			mPaintPath.setDither(true);
		}

		public void fill(Canvas canvas) {
			if (isFinished()) {
				// Covers the band with one-pixel lines shifted sideways; with mR = 43 the offset
				// runs from -42 to 42, giving 85 lines.
				for (float i = -mR + 1; i < mR; i += 1) {
					canvas.drawLine(mX1 + i, mY1, mX2 + i, mY2, mPaintFill);
				}
			}
		}

		private void drawCross(Canvas canvas, float x, float y) {
			canvas.drawLine(x - POINT_CROSS_SIZE, y - POINT_CROSS_SIZE, x + POINT_CROSS_SIZE, y + POINT_CROSS_SIZE,
					mPaintFrame);
			canvas.drawLine(x + POINT_CROSS_SIZE, y - POINT_CROSS_SIZE, x - POINT_CROSS_SIZE, y + POINT_CROSS_SIZE,
					mPaintFrame);
		}

		public void drawFrame(Canvas canvas) {
			canvas.drawLine(mX1 - mR, mY1, mX2 - mR, mY2, mPaintFrame);
			canvas.drawLine(mX1 + mR, mY1, mX2 + mR, mY2, mPaintFrame);
			// The cross marks sit 70 px down the band from the top end and 70 px up from the
			// bottom end; for a segment from (0,0) to (100,200) the first cross is at (0 + 70 ×
			// 100/200, 70) = (35,70).
			drawCross(canvas, mX1 + mPointTestYTolerant * (mX2 - mX1) / (mY2 - mY1), mY1 + mPointTestYTolerant);
			drawCross(canvas, mX2 - mPointTestYTolerant * (mX2 - mX1) / (mY2 - mY1), mY2 - mPointTestYTolerant);
		}

		public void drawPath(Canvas canvas) {
			canvas.drawPath(mPath, mPaintPath);
		}

		public boolean testInRange(float x, float y) {
			if (mY1 <= y && y <= mY2) {
				// x0 is the segment's x at height y, found by linear interpolation; the point
				// counts when its horizontal distance from x0 is under mR.
				float x0 = mX1 + (mX2 - mX1) * (y - mY1) / (mY2 - mY1);
				Log.d(TAG, "DiagonalLine.testInRange : x0=" + x0 + ", x=" + x + ", y=" + y);
				return (Math.abs(x - x0) < mR) ? true : false;
			}
			return false;
		}

		private boolean testInPoint1(float x, float y) { // point1 : (mX1,mY1)
			// Any y above mY1 plus 85 px (cross size 15 plus tolerance 70) qualifies, including
			// points above the segment's start, as long as x lies within mR of the extended line.
			if (y < mY1 + (POINT_CROSS_SIZE + mPointTestYTolerant)) {
				float x_ = mX1 + (y - mY1) * (mX2 - mX1) / (mY2 - mY1);
				Log.d(TAG, "DiagonalLine.testInPoint1 : x_=" + x_);
				return (Math.abs(x - x_) < mR) ? true : false;
			}
			return false;
		}

		private boolean testInPoint2(float x, float y) { // point2 : (mX2,mY2)
			if (y > mY2 - (POINT_CROSS_SIZE + mPointTestYTolerant)) {
				float x_ = mX2 + (y - mY2) * (mX2 - mX1) / (mY2 - mY1);
				Log.d(TAG, "DiagonalLine.testInPoint2 : x_=" + x_);
				return (Math.abs(x - x_) < mR) ? true : false;
			}
			return false;
		}

		public boolean isFinished() {
			return mPoint1Marked && mPoint2Marked;
		}

		public boolean isTouched() {
			return mPoint1Marked || mPoint2Marked;
		}

		public void testMarked(float x, float y) {
			// The else-if marks at most one end per call, so a single event can't mark both ends.
			if (!mPoint1Marked && testInPoint1(x, y)) { // test point1
				Log.d(TAG, "DiagonalLine.touchDown : mPoint1Marked");
				mPoint1Marked = true;
				mVibrator.vibrate(VIBRATOR_PERIOD_TOUCHED);
			} else if (!mPoint2Marked && testInPoint2(x, y)) { // test point2
				Log.d(TAG, "DiagonalLine.touchDown : mPoint2Marked");
				mPoint2Marked = true;
				mVibrator.vibrate(VIBRATOR_PERIOD_TOUCHED);
			}
		}

		public boolean touchDown(float x, float y) {
			if (isFinished())
				return false;

			testMarked(x, y);
			// A stroke starts only on an end point, because clear resets the marks from an earlier
			// stroke unless that stroke finished the line.
			if (isTouched()) {
				Log.d(TAG, "DiagonalLine.touchDown : moveTo(" + x + "," + y + ")");
				mPath.moveTo(x, y); // move to
				mX = x;
				mY = y;
				mTouched = true;
				return true;
			}
			return false;
		}

		public boolean touchMove(float x, float y) {
			if (isFinished())
				return false;

			// Leaving the band, or moving without an active stroke, ends the stroke; clear also
			// resets both end marks, so the stroke must restart at an end.
			if (!isTouched() || !testInRange(x, y))
				return clear();
			Log.d(TAG, "DiagonalLine.touchMove : x=" + x + ", y=" + y);
			// Smooths the trace by using the previous point as the control point and ending at the
			// midpoint; for example, moving from (100,100) to (140,120) gives a segment that ends
			// at (120,110).
			mPath.quadTo(mX, mY, (x + mX) / 2f, (y + mY) / 2f); // draw line

			mX = x;
			mY = y;

			testMarked(x, y);
			if (isFinished()) {
				mVibrator.vibrate(VIBRATOR_PERIOD_FINISH);
			}
			return true;
		}

		public boolean touchUp() {
			return clear();
		}

		/**
		 * Returns true only when a stroke was active, so callers redraw once per ended stroke; a
		 * finished line keeps both marks.
		 */
		public boolean clear() {
			if (mTouched) {
				Log.d(TAG, "DiagonalLine.clear");
				mPath.rewind();
				if (!isFinished()) { // not finished
					mPoint1Marked = false;
					mPoint2Marked = false;
				}
				mTouched = false;
				return true;
			}
			return false;
		}
	}

	/**
	 * Holds the cells, the count of marked cells and the live finger trace. Marks are permanent:
	 * clearing a stroke only rewinds the path, so completion depends on mCellMarkedNum alone.
	 */
	private class Grid {
		private class Cell {
			private boolean mMarked;
			private int mCol, mRow;

			public Cell(int row, int col) {
				mCol = col;
				mRow = row;
				mMarked = false;
			}

			// 填充实心矩形
			private void fill(Canvas canvas) {
				float xLeft = mCellWidth * mCol;
				float yTop = mCellHeight * mRow;
				float xRight = xLeft + mCellWidth;
				float yBottom = yTop + mCellHeight;
				if (mMarked) {
					canvas.drawRect(xLeft, yTop, xRight, yBottom, mPaintFill);
				}
			}

			// 填充空心矩形
			private void draw(Canvas canvas) {
				float xLeft = mCellWidth * mCol;
				float yTop = mCellHeight * mRow;
				float xRight = xLeft + mCellWidth;
				float yBottom = yTop + mCellHeight;

				// draw the frame
				canvas.drawLine(xLeft, yTop, xLeft, yBottom, mPaintFrame); // left border
				canvas.drawLine(xLeft, yTop, xRight, yTop, mPaintFrame); // top border
				canvas.drawLine(xLeft, yBottom, xRight, yBottom, mPaintFrame); // bottom border
				canvas.drawLine(xRight, yTop, xRight, yBottom, mPaintFrame); // right border
			}

			private boolean getMarked() {
				return mMarked;
			}

			private void setMarked(boolean marked) {
				Log.d(TAG, "Cell.setMarked : mRow=" + mRow + ", mCol=" + mCol);
				mMarked = marked;
			}

			private boolean test(int row, int col) {
				return row == mRow && col == mCol;
			}
		}

		final private static int COLOR_FRAME = Color.BLACK;
		final private static float STROKE_WIDTH_FRAME = 2;
		final private static int COLOR_FILL = Color.BLUE;
		final private static int COLOR_PATH = Color.RED;
		final private static float STROKE_WIDTH_PATH = 10; // unit px

		final private ArrayList<Cell> mList = new ArrayList<Cell>();
		final private Path mPath = new Path();
		final private Paint mPaintFrame = new Paint();
		final private Paint mPaintFill = new Paint();
		final private Paint mPaintPath = new Paint();
		private float mCellWidth; // unit px
		private float mCellHeight; // unit px
		/**
		 * Grows only when a cell turns from unmarked to marked, so it never exceeds mList.size(),
		 * and equality means every cell is marked.
		 */
		private int mCellMarkedNum;
		private float mX; // unit px
		private float mY; // unit px
		private boolean mTouched;

		public Grid(float cellWidth, float cellHeight) { // unit px
			Log.d(TAG, "Grid(){}");
			mCellWidth = cellWidth;
			mCellHeight = cellHeight;
			mCellMarkedNum = 0;
			mTouched = false;
			init();
		}

		private void init() {
			// mPaintFrame
			mPaintFrame.setAntiAlias(false);
			mPaintFrame.setStrokeWidth(STROKE_WIDTH_FRAME);
			mPaintFrame.setDither(true);
			mPaintFrame.setStyle(Paint.Style.STROKE);
			mPaintFrame.setColor(COLOR_FRAME);

			// mPaintFill
			mPaintFill.setAntiAlias(false);
			mPaintFill.setDither(true);
			mPaintFill.setStyle(Paint.Style.FILL);
			mPaintFill.setColor(COLOR_FILL);

			// mPaintPath
			mPaintPath.setAntiAlias(true);
			mPaintPath.setColor(COLOR_PATH);
			mPaintPath.setStyle(Paint.Style.STROKE);
			mPaintPath.setStrokeJoin(Paint.Join.ROUND);
			mPaintPath.setStrokeCap(Paint.Cap.ROUND);
			mPaintPath.setStrokeWidth(STROKE_WIDTH_PATH);
			mPaintPath.setDither(true);
		}

		/**
		 * Marks the cell under the given point.
		 *
		 * @param x
		 *            , unit px
		 * @param y
		 *            , unit px
		 */
		private MarkedState mark(float x, float y) {
			// The cast truncates toward zero: x = 250 with 120 px cells gives col 2, and a small
			// negative x also gives col 0, while x at or past the right edge gives col 9, which
			// findCell doesn't find.
			int col = (int) (x / mCellWidth); // unit px
			int row = (int) (y / mCellHeight); // unit px

			Cell cell = findCell(row, col);
			if (cell != null) {
				if (!cell.getMarked()) {
					cell.setMarked(true);
					mCellMarkedNum++;
					return MarkedState.New;
				}
				return MarkedState.Old;
			}
			return MarkedState.None;
		}

		private void fill(Canvas canvas) {
			int count = mList.size();
			for (int i = 0; i < count; i++) {
				Cell cell = mList.get(i);
				cell.fill(canvas);
			}

			canvas.drawPath(mPath, mPaintPath);
		}

		private void draw(Canvas canvas) {
			int count = mList.size();
			for (int i = 0; i < count; i++) {
				Cell cell = mList.get(i);
				cell.draw(canvas);
			}

			canvas.drawPath(mPath, mPaintPath);
		}

		/**
		 * Linear scan over all cells, run on every touch event through mark.
		 */
		public Cell findCell(int row, int col) {
			int count = mList.size();
			for (int i = 0; i < count; i++) {
				Cell cell = mList.get(i);
				if (cell.test(row, col))
					return cell;
			}
			return null;
		}

		public Cell add(int row, int col) {
			Cell item = findCell(row, col);
			if (item == null) {
				item = new Cell(row, col);
				mList.add(item);
			} else {
				Log.d(TAG, "Cell.add [1] : row=" + row + "col=" + col);
			}
			return item;
		}

		public boolean touchDown(float x, float y) { // unit, px
			if (isFinished())
				return false; // grid marked finished

			MarkedState state = mark(x, y); // mark cell

			// A touch-down outside the grid starts no stroke and returns false, so nothing is
			// redrawn.
			if (state == MarkedState.New || state == MarkedState.Old) {
				mPath.moveTo(x, y); // move to
				mX = x;
				mY = y;
				mTouched = true;
				return true;
			}
			return false;
		}

		public boolean touchMove(float x, float y) { // unit, px
			if (isFinished())
				return false; // grid marked finished

			MarkedState state = mark(x, y); // mark cell
			if (state == MarkedState.New || state == MarkedState.Old) {
				// mTouched is false when the finger came down off the grid or left it earlier in
				// this gesture; the trace then restarts at the current point instead of joining
				// the old one.
				if (mTouched) { // handle touch move
					mPath.quadTo(mX, mY, (x + mX) / 2f, (y + mY) / 2f); // draw line
				} else {
					// start a new path when no touch is in progress
					mPath.moveTo(x, y);
					mTouched = true;
				}
				mX = x;
				mY = y;

				if (isFinished()) {
					mVibrator.vibrate(VIBRATOR_PERIOD_FINISH);
				}
				return true;
			}

			// Sliding off the grid ends the trace, but the gesture may go on and start a new trace
			// when the finger re-enters the grid.
			if (state == MarkedState.None) {
				return clear();
			}

			return false;
		}

		public boolean touchUp() {
			return clear();
		}

		public boolean clear() {
			if (mTouched) {
				mPath.rewind();
				mTouched = false;
				return true;
			}
			return false;
		}

		public boolean isFinished() {
			// Meaningful only after MyView.init has added the cells, since with an empty list this
			// is already true.
			return mList.size() == mCellMarkedNum;
		}
	}
}
