/*
 * A touch-panel test screen: a full-screen view draws a 9-column by 13-row grid, of which only
 * rows 0, 6 and 12 and columns 0, 4 and 8 are test cells, plus two diagonal bands running corner
 * to corner. Each touch event goes from MyView.onTouchEvent to processEvent, which hands it to the
 * grid and to both diagonals. The grid marks every test cell the finger passes over. A diagonal is
 * passed only when one unbroken stroke stays inside its band from one end zone to the other. Once
 * all three report finished, mTask runs after 500 ms with result 1; otherwise the 30-second timer
 * set in onCreate runs it with result -1. The shared state is mTestResult, mVibrator, mHandler and
 * mTask.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

//Test pattern: 9*13 & 2 diagonal lines


public class Touchpanel_mmi extends Activity {

    /**
     * Grid size; each cell is screen height / 13 tall and screen width / 9 wide.
     */
    private static final int GRID_ROW_NUM = 13;
    private static final int GRID_COL_NUM = 9;

    /**
     * Half-width of each diagonal band in pixels, measured horizontally from the centre line.
     */
    private static final int DIAGONAL_LINE_RADIUS = 100;
    private static final String TAG = "Touchpanel_v2";
    /**
     * Vibration lengths in milliseconds: a short pulse when a diagonal end point is marked, a
     * longer one when a part finishes.
     */
    private static final int VIBRATOR_PERIOD_TOUCHED  = 100;
    private static final int VIBRATOR_PERIOD_FINISH   = 400;

    /**
     * Set to the running activity in onCreate.
     */
    public static Touchpanel_mmi instance = null;
    private Grid mGrid;
    private DiagonalLine mLine1;
    private DiagonalLine mLine2;
    private int count = 0;
    private StatusBarManager mStatusBarManager;
    private Vibrator mVibrator;
    private boolean mTestResult = false;
    /**
     * mHandler is created on the thread that builds the activity, so mTask runs there; mTask
     * reports pass or fail from mTestResult at the moment it runs.
     */
    private Handler mHandler = new Handler();
    IWindowManager mWm;
    private Runnable mTask = (new Runnable() {
        @Override
        public void run() {
            if (mTestResult) {
                destroy(1);
            } else {
                destroy(-1);
            }
        }
    });

    /**
     * Full-screen view that owns the test geometry, draws it and turns touch events into test
     * progress.
     */
    public class MyView extends View {
        private int mWidthPixels;
        private int mHeightPixels;

        public MyView(Context c) {
            super(c);
            init();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Log.d(TAG, "onDraw()");
            draw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Once the test has passed, touches are no longer consumed.
            if (mTestResult) {
                return false;
            }
            // True is returned only for the actions processEvent handles; any other action returns
            // false.
            if (processEvent(event)) {
            } else {
            return false;
            }
            return true;
        }

        /**
         * Worked example on a 1080x1920 screen: cells are 120 by about 147.7 pixels. The loops
         * request 27 row cells and 39 column cells, but the 9 intersections are requested twice
         * and add() keeps one copy, so the grid holds 57 cells.
         */
        private void init() {
            // Device resolution.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mWidthPixels  = dm.widthPixels;
            mHeightPixels = dm.heightPixels;

            // Create grid.
            float cellWidth = (float)mWidthPixels / GRID_COL_NUM;
            float cellHeight= (float)mHeightPixels / GRID_ROW_NUM;
            mGrid = new Grid(cellWidth, cellHeight);

            // Add test path.
            final int COL_NUM = 9;
            for (int col=0; col<COL_NUM; ++col) {
                mGrid.add(0, col);
                mGrid.add(6, col);
                mGrid.add(12, col);
            }
            final int ROW_NUM = 13;
            for (int row=0; row<ROW_NUM; ++row) {
                mGrid.add(row, 0);
                mGrid.add(row, 4);
                mGrid.add(row, COL_NUM-1);
            }

            // Diagonal line for slide test.
            mLine1 = new DiagonalLine(0, 0, mWidthPixels, mHeightPixels, DIAGONAL_LINE_RADIUS);
            mLine2 = new DiagonalLine(mWidthPixels, 0, 0, mHeightPixels, DIAGONAL_LINE_RADIUS);
        }

        /**
         * Paint order matters: fills first, then frames over them, then the live stroke paths on
         * top.
         */
        @Override
        public void draw(Canvas canvas) {
            // White background.
            canvas.drawColor(0xFFFFFFFF);

            // Fill test region.
            mGrid.fill(canvas);
            mLine1.fill(canvas);
            mLine2.fill(canvas);

            // Draw test pattern.
            mGrid.draw(canvas);
            mLine1.drawFrame(canvas);
            mLine2.drawFrame(canvas);

            // Draw touching path.
            mLine1.drawPath(canvas);
            mLine2.drawPath(canvas);
        }

        private boolean processEvent(MotionEvent e) {
            Log.d(TAG, "processEvent()");
            float x = e.getX();
            float y = e.getY();

            if (mTestResult) {
                return false;
            }

            // getAction() is compared without masking, so only actions whose whole value equals
            // one of these constants are handled; any other value returns false.
            switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The non-short-circuit | makes all three parts see every event; with || a part
                // whose turn was skipped would keep a stale stroke and miss marks or resets.
                if (mGrid.touchMove(x, y) | mLine1.touchMove(x, y) | mLine2.touchMove(x, y)) {
                    ++count;
                    invalidate();
                    // Completion is checked after each change that was drawn, because a move or
                    // down can mark the last cell or end point.
                    testFinished();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                if (mGrid.touchDown(x, y) | mLine1.touchDown(x, y) | mLine2.touchDown(x, y)) {
                    invalidate();
                    testFinished();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling ends the current stroke in all three parts; only the grid
                // keeps its marks afterwards.
                if (mGrid.touchUp() | mLine1.touchUp() | mLine2.touchUp()) {
                    invalidate();
                }
                break;

            default:
                return false;
            }

            return true;
        }

        /**
         * Setting mTestResult stops further touch handling. The pending 30-second task is removed
         * first, so only the 500 ms task reports the result.
         */
        private void testFinished() {
            if (mGrid.isFinished() && mLine1.isFinished() && mLine2.isFinished()) {
                Log.d(TAG, "MyView.testFinished");
                mTestResult = true;
                mHandler.removeCallbacks(mTask);
                mHandler.postDelayed(mTask, 500);
            }
        }
    }

    /**
     * Result of Grid.mark: no test cell under the point, an already marked cell, or a cell marked
     * by this call.
     */
    enum MarkedState {
        None,
        Old,
        New
    }

    /**
     * Holds the test cells, the red stroke for the current gesture and the count of cells marked
     * so far.
     */
    private class Grid {
        private static final int COLOR_FRAME = 0xFF000000;
        private static final int COLOR_PATH  = 0xFFFF0000;
        private static final int COLOR_FILL  = 0xFF0000FF;

        private static final float STROKE_WIDTH_FRAME = 2;
        private static final float STROKE_WIDTH_PATH  = 10;

        private final ArrayList<Cell> mList;
        private final Path mPath;
        private final Paint mPaintFrame;
        private final Paint mPaintFill;
        private final Paint mPaintPath;

        private float mCellWidth;
        private float mCellHeight;

        /**
         * Rises once per cell on its first marking and is never decreased, so isFinished can
         * compare it with the list size.
         */
        private int mCellMarkedNum;
        /**
         * True while mPath holds a started stroke.
         */
        private boolean mTouched;

        private float mX, mY; // The position of last touching point;

        public Grid(float cellWidth, float cellHeight) {
            mList = new ArrayList<Cell>();
            mPath = new Path();
            mPaintFrame = new Paint();
            mPaintFill = new Paint();
            mPaintPath = new Paint();

            mCellWidth = cellWidth;
            mCellHeight = cellHeight;

            mCellMarkedNum = 0;
            mTouched = false;

            init();
        }

        private void init() {
            // Frame
            mPaintFrame.setAntiAlias(false);
            mPaintFrame.setStrokeWidth(STROKE_WIDTH_FRAME);
            mPaintFrame.setDither(true);
            mPaintFrame.setStyle(Paint.Style.STROKE);
            mPaintFrame.setColor(COLOR_FRAME);

            // Fill
            mPaintFill.setAntiAlias(false);
            mPaintFill.setDither(true);
            mPaintFill.setStyle(Paint.Style.FILL);
            mPaintFill.setColor(COLOR_FILL);

            // Path
            mPaintPath.setAntiAlias(true);
            mPaintPath.setColor(COLOR_PATH);
            mPaintPath.setStyle(Paint.Style.STROKE);
            mPaintPath.setStrokeJoin(Paint.Join.ROUND);
            mPaintPath.setStrokeCap(Paint.Cap.ROUND);
            mPaintPath.setStrokeWidth(STROKE_WIDTH_PATH);
            mPaintPath.setDither(true);
        }

        // mark cell: New for a newly marked cell, Old for an already marked cell, None for no cell.
        private MarkedState mark(float x, float y) {
            int col = (int)(x / mCellWidth);
            int row = (int)(y / mCellHeight);

            Cell cell = findCell(row, col);
            if (cell != null) {
                if (cell.getMarked()) {
                    return MarkedState.Old;
                } else {
                    cell.setMarked(true);
                    ++mCellMarkedNum;
                    return MarkedState.New;
                }
            } else {
                return MarkedState.None;
            }
        }

        /**
         * Marked cells are filled blue, then the current stroke is drawn.
         */
        private void fill(Canvas canvas) {
            // fill cell
            int size = mList.size();
            for (int i=0; i<size; ++i) {
                Cell cell = mList.get(i);
                cell.fill(canvas);
            }
            // fill path
            canvas.drawPath(mPath, mPaintPath);
        }

        private void draw(Canvas canvas) {
            int size = mList.size();
            for (int i=0; i<size; ++i) {
                Cell cell = mList.get(i);
                cell.draw(canvas);
            }
            canvas.drawPath(mPath, mPaintPath);
        }

        /**
         * Linear search over the test cells, at most 57 on the grid built in init.
         */
        public Cell findCell(int row, int col) {
            int size = mList.size();
            for (int i=0; i<size; ++i) {
                Cell cell = mList.get(i);
                if (cell.test(row, col)) {
                    return cell;
                }
            }

            return null;
        }

        /**
         * A repeated (row, col) returns the existing cell and only logs, so each cell is counted
         * once and isFinished can reach equality.
         */
        public Cell add(int row, int col) {
            Cell cell = findCell(row, col);
            if (cell == null) {
                cell = new Cell(row, col);
                mList.add(cell);
            } else {
                Log.d(TAG, "Cell.add [1] : row=" + row + "col=" + col);
            }
            return cell;
        }

        /*
         * Return true indicates state changed, need to call invalidate() to
         * redraw this view.
         */
        public boolean touchDown(float x, float y) {
            // A finished grid ignores touches and reports no change.
            if (isFinished()) {
                return false;
            }

            MarkedState s = mark(x, y);
            // Starting on an already marked cell also begins a stroke, so a gesture can start
            // anywhere on the test pattern.
            if (s == MarkedState.New || s == MarkedState.Old) {
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                mTouched = true;
                return true;
            }

            return false;
        }

        /*
         * Return true on state changed, need to call invalidate() to redraw
         * this view.
         */
        public boolean touchMove(float x, float y) {
            if (isFinished()) {
                return false;
            }

            MarkedState s = mark(x, y);
            if (s == MarkedState.New || s == MarkedState.Old) {
                if (mTouched) {
                    float x1 = mX;
                    float y1 = mY;
                    float x2 = x;
                    float y2 = y;

                    // The previous point is the control point and the midpoint the end point,
                    // which smooths the trail between touch samples.
                    mPath.quadTo(x1, y1, (x2 + x1) / 2, (y2 + y1) / 2);
                } else {
                    mPath.moveTo(x, y);
                    mTouched = true;
                }
                mX = x;
                mY = y;

                // Vibrates on the move that marks the last remaining cell.
                if (isFinished()) {
                    mVibrator.vibrate(VIBRATOR_PERIOD_FINISH);
                }

                return true;
            } else if (s == MarkedState.None) {
                return clear();
            }

            return false;
        }

        /*
         * Return true indicates state changed, need to call invalidate() to
         * redraw this view.
         */
        public boolean touchUp() {
            return clear();
        }

        /*
         * Return true indicates state changed, need to call invalidate() to
         * redraw this view.
         */
        public boolean clear() {
            if (mTouched) {
                mPath.rewind();
                mTouched = false;
                return true;
            }

            return false;
        }

        public boolean isFinished() {
            return mList.size() == mCellMarkedNum;
        }

        /**
         * Its pixel rectangle comes from row and column times the outer grid's cell size. For
         * example, column 4 with 120-pixel cells spans x 480 to 600.
         */
        private class Cell {
            private int mRow;
            private int mCol;
            private boolean mMarked;

            public Cell(int row, int col) {
                mCol = col;
                mRow = row;
                mMarked = false;
            }

            private void fill(Canvas canvas) {
                // Fill this cell if marked.
                float x1 = mCellWidth * mCol;
                float y1 = mCellHeight * mRow;
                float x2 = x1 + mCellWidth;
                float y2 = y1 + mCellHeight;

                if (mMarked)canvas.drawRect(x1, y1, x2, y2, mPaintFill);
            }

            private void draw(Canvas canvas) {
                float x1 = mCellWidth * mCol;
                float y1 = mCellHeight * mRow;
                float x2 = x1 + mCellWidth;
                float y2 = y1 + mCellHeight;

                // Draw frame.
                canvas.drawLine(x1, y1, x1, y2, mPaintFrame);
                canvas.drawLine(x1, y1, x2, y1, mPaintFrame);
                canvas.drawLine(x1, y2, x2, y2, mPaintFrame);
                canvas.drawLine(x2, y1, x2, y2, mPaintFrame);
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
    }

    /**
     * A band of half-width mR around the segment from (mX1, mY1) to (mX2, mY2). It is finished
     * when both end zones have been marked within one continuous stroke inside the band.
     */
    public class DiagonalLine {
        private static final int COLOR_FRAME = 0xFF000000;
        private static final int COLOR_PATH  = 0xFF00FF00;
        private static final int COLOR_FILL  = 0xFF0000FF;

        private static final float STROKE_WIDTH_FRAME = 2;
        private static final float STROKE_WIDTH_PATH  = 10;
        private static final float POINT_CROSS_SIZE = 15;
        /**
         * Distance in pixels along y from each end of the diagonal to its target cross.
         */
        private static final float POINT_TEST_Y_TOLERANT = 110;

        private final Path mPath;
        private Paint mPaintFrame;
        private Paint mPaintFill;
        private final Paint mPaintPath;

        /*
         * (mX1, mY1): The up-most point of the diagonal.
         * (mX2, mY2): The down-most point of the diagonal.
         * mR: The radius of diagonal mark
         */
        private float mX1, mY1, mX2, mY2, mR;

        /*
         * tolerate mPointTestYTolerant when test marked point.
         */
        private float mPointTestYTolerant;

        /**
         * Whether each end zone was reached in the current stroke; they are kept for good once
         * both are set.
         */
        private boolean mPoint1Marked, mPoint2Marked;

        private boolean mTouched;
        private float mX, mY; // The position of last touching point;
        private final float ANTI_FAULT = 200;
        private float old_x, old_y;

        public DiagonalLine(float x1, float y1, float x2, float y2, float r) {
            mPath = new Path();
            mPaintFrame = new Paint();
            mPaintFill = new Paint();
            mPaintPath = new Paint();

            mX1 = x1;
            mY1 = y1;
            mX2 = x2;
            mY2 = y2;
            mR = r;
            mPointTestYTolerant = POINT_TEST_Y_TOLERANT;
            mPoint1Marked = false;
            mPoint2Marked = false;
            old_x = 0;
            old_y = 0;

            init();
        }

        private void init() {
            // Frame
            mPaintFrame.setAntiAlias(true);
            mPaintFrame.setStrokeWidth(STROKE_WIDTH_FRAME);
            mPaintFrame.setDither(true);
            mPaintFrame.setStyle(Paint.Style.STROKE);
            mPaintFrame.setColor(COLOR_FRAME);

            // Fill
            mPaintFill.setAntiAlias(false);
            mPaintFill.setStrokeWidth(1);
            mPaintFill.setDither(true);
            mPaintFill.setStyle(Paint.Style.STROKE);
            mPaintFill.setColor(COLOR_FILL);

            // Path
            mPaintPath.setAntiAlias(true);
            mPaintPath.setColor(COLOR_PATH);
            mPaintPath.setStyle(Paint.Style.STROKE);
            mPaintPath.setStrokeJoin(Paint.Join.ROUND);
            mPaintPath.setStrokeCap(Paint.Cap.ROUND);
            mPaintPath.setStrokeWidth(STROKE_WIDTH_PATH);
            mPaintPath.setDither(true);
        }

        /**
         * Only after finishing: draws 199 one-pixel lines, shifted horizontally from -99 to +99,
         * to paint the band blue.
         */
        public void fill(Canvas canvas) {
            if (isFinished()) {
                for (float i=-mR+1 ; i<mR ; i+=1) {
                    canvas.drawLine(mX1 + i, mY1, mX2 + i, mY2, mPaintFill);
                }
            }
        }

        /**
         * Draws an X with arms reaching 15 pixels each way from (x, y).
         */
        private void drawCross(Canvas canvas, float x, float y) {
            float x1 = x - POINT_CROSS_SIZE;
            float y1 = y - POINT_CROSS_SIZE;
            float x2 = x + POINT_CROSS_SIZE;
            float y2 = y + POINT_CROSS_SIZE;

            canvas.drawLine(x1, y1, x2, y2, mPaintFrame);
            canvas.drawLine(x2, y1, x1, y2, mPaintFrame);
        }

        public void drawFrame(Canvas canvas) {
            // Two antiparallel thick lines.
            canvas.drawLine(mX1-mR, mY1, mX2-mR, mY2, mPaintFrame);
            canvas.drawLine(mX1+mR, mY1, mX2+mR, mY2, mPaintFrame);

            // Two symmetrical crosses to indicate points that need to mark.
            drawCross(canvas, mX1 + (mX2 - mX1) * mPointTestYTolerant / (mY2 - mY1), mY1
                    + mPointTestYTolerant);
            drawCross(canvas, mX2 - (mX2 - mX1) * mPointTestYTolerant / (mY2 - mY1), mY2
                    - mPointTestYTolerant);
        }

        public void drawPath(Canvas canvas) {
            canvas.drawPath(mPath, mPaintPath);
        }

        /**
         * x0 is the centre line's x at height y; the point is inside when its horizontal distance
         * is below mR. For mLine1 on 1080x1920 at y = 960, x0 = 540, so x must lie between 440 and
         * 640.
         */
        public boolean testInRange(float x, float y) {
            if (y >= mY1 && y <= mY2) {
                float x0 = mX1 + (mX2 - mX1) * (y - mY1) / (mY2 - mY1);
                Log.d(TAG, "DiagonalLine.testInRange : x0=" + x0 + ", x=" + x
                        + ", y=" + y);
                if (Math.abs(x - x0) < mR) {
                    return true;
                }
            }

            return false;
        }

        private boolean testInPoint1(float x, float y) {
            // The first end zone is every point of the band above mY1 + 110 + 15; with mY1 = 0
            // that is y < 125.
            if (y < mY1 + mPointTestYTolerant + POINT_CROSS_SIZE) {
                float x_ = mX1 + (mX2 - mX1) * (y - mY1) / (mY2 - mY1);
                Log.d(TAG, "DiagonalLine.testInPoint1 : x_=" + x_);
                if (Math.abs(x - x_) < mR) {
                    return true;
                }
            }

            return false;
        }

        private boolean testInPoint2(float x, float y) {
            if (y > mY2 - mPointTestYTolerant - POINT_CROSS_SIZE) {
                // Same line equation, written from the lower end; on 1080x1920 at y = 1900, mLine1
                // gives x_ = 1080 - 1080 * 20 / 1920 = 1068.75.
                float x_ = mX2 + (mX2 - mX1) * (y - mY2) / (mY2 - mY1);
                Log.d(TAG, "DiagonalLine.testInPoint2 : x_=" + x_);
                if (Math.abs(x - x_) < mR) {
                    return true;
                }
            }

            return false;
        }

        /*
         * Marks an end point of the diagonal when (x, y) is near it, and
         * vibrates on marking.
         */
        public void testMarked(float x, float y) {
            // The else-if marks at most one end per call, and each end only once until clear
            // resets it.
            if (!mPoint1Marked && testInPoint1(x, y)) {
                Log.d(TAG, "DiagonalLine.touchDown : mPoint1Marked");
                mPoint1Marked = true;
                mVibrator.vibrate(VIBRATOR_PERIOD_TOUCHED);
            } else if (!mPoint2Marked && testInPoint2(x, y)) {
                Log.d(TAG, "DiagonalLine.touchDown : mPoint2Marked");
                mPoint2Marked = true;
                mVibrator.vibrate(VIBRATOR_PERIOD_TOUCHED);
            }
        }

        /*
         * Return true indicates first point marked, need to call invalidate()
         * to redraw this view.
         */
        public boolean touchDown(float x, float y) {
            // A stroke starts only when the down lands in an end zone, because isTouched is true
            // only after testMarked has marked a point.
            if (isFinished()) {
                return false;
            }
            testMarked(x, y);
            if (isTouched()) {
                Log.d(TAG, "DiagonalLine.touchDown : moveTo(" + x + "," + y + ")");
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                mTouched = true;
                if (x != old_x) {
                    old_x = x;
                }
                if (y != old_y) {
                    old_y = y;
                }
                return true;
            }
            return false;
        }

        /*
         * Return true on state changed, need to call invalidate() to redraw
         * this view.
         */
        public boolean touchMove(float x, float y) {
            // The stroke continues only while it is started and the finger stays in the band.
            // Anything else goes to clear, which drops the end marks unless finished, so the
            // diagonal must be traced in one stroke.
            if (isFinished()) {
                return false;
            }
            Math.abs(y - old_y);
            if (isTouched() && testInRange(x, y)) {
                Log.d(TAG, "DiagonalLine.touchMove : x=" + x + ", y=" + y);
                float x1 = mX;
                float y1 = mY;
                float x2 = x;
                float y2 = y;

                mPath.quadTo(x1, y1, (x2 + x1) / 2, (y2 + y1) / 2);
                mX = x;
                mY = y;
                testMarked(x, y);
                if (x != old_x) {
                    old_x = x;
                }
                if (y != old_y) {
                    old_y = y;
                }
                // Vibrates on the move that marks the second end.
                if (isFinished()) {
                    mVibrator.vibrate(VIBRATOR_PERIOD_FINISH);
                }
                return true;
            }
            return clear();
        }

        /*
         * Return true indicates state changed, need to call invalidate() to
         * redraw this view.
         */
        public boolean touchUp() {
            return clear();
        }

        /*
         * Return true indicates state changed, need to call invalidate() to
         * redraw this view.
         */
        public boolean clear() {
            // Marks are reset only if the line is not finished, so a completed band stays filled
            // across later gestures.
            if (mTouched) {
                Log.d(TAG, "DiagonalLine.clear");
                mPath.rewind();
                if (!isFinished()) {
                    mPoint1Marked = false;
                    mPoint2Marked = false;
                }

                mTouched = false;

                return true;
            }

            return false;
        }

        /**
         * A diagonal is finished only when both end zones have been marked.
         */
        public boolean isFinished() {
            return mPoint1Marked && mPoint2Marked;
        }

        /**
         * Used as "a stroke is in progress": at least one end zone has been reached.
         */
        public boolean isTouched() {
            return mPoint1Marked || mPoint2Marked;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on, stops the status bar from expanding during the test and starts the
        // 30-second timeout, which fails the test unless it has passed by then.
        super.onCreate(savedInstanceState);
        final Window wind = this.getWindow();
        wind.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MyView view = new MyView(this);
        setContentView(view);

        instance = this;
        mStatusBarManager = (StatusBarManager) getApplicationContext()
                .getSystemService(Context.STATUS_BAR_SERVICE);
        mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mHandler.postDelayed(mTask, 30000);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Restores the status bar and removes the pending task so it cannot report after the
        // activity is gone.
        mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);
        mHandler.removeCallbacks(mTask);
        finish();
        super.onDestroy();
    }

    /**
     * The result code is returned to the caller with an empty intent, and the activity closes.
     */
    public void destroy(int result) {
        Intent intent = new Intent();
        setResult(result, intent);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent) {
        // Returning true consumes the listed keys in this activity; every other key, including
        // Back, goes through normal dispatch.
        int keyCode = keyevent.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            default:
                return super.dispatchKeyEvent(keyevent);
        }
    }
}
