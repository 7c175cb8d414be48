/*
 * Runs a full-screen touch-panel check: the user must drag over every cell of a cross-shaped
 * pattern on a 13-row by 9-column grid and trace both screen diagonals end to end, and the outcome
 * is saved as a test result. MyView is the content view; it builds one Grid and two DiagonalLine
 * objects from the real display size, passes each touch event to all three, and redraws when any
 * of them reports a change. Grid and DiagonalLine each keep their own progress and stroke path,
 * and share the activity's vibrator. The activity-wide mTestResult flag, set once all three report
 * finished, stops touch handling and is read by mTask. mTask records PASS, FAIL or NOTEST and
 * closes the activity, either 500 ms after success or after a 30-second timeout.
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
import android.os.Build;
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

public class Touchpanel_v2 extends Activity {
    private static final String TAG = "Touchpanel_v2";

    private Handler mHandler = new Handler();
    /**
     * Set by the first touch handled before the test passes; destroy uses it to tell FAIL (touched
     * but not finished) from NOTEST (never touched).
     */
    private boolean hasTouch=false;
    /**
     * Half-width in px of the band around each diagonal: a touch counts as on the line when its
     * horizontal distance from the line, at the same y, is under this value.
     */
    private static final int   DIAGONAL_LINE_RADIUS = 100 ; // px
    /**
     * The screen is split into GRID_COL_NUM by GRID_ROW_NUM cells, but only the border cells, the
     * middle row and the middle column are added to the Grid in MyView.init.
     */
    private static final int   GRID_COL_NUM = 9 ;
    private static final int   GRID_ROW_NUM = 13 ;
    /**
     * Vibration lengths in ms: the short one when a diagonal end is hit, the long one when the
     * grid or a diagonal becomes finished during a move.
     */
    private static final int   VIBRATOR_PERIOD_TOUCHED = 100 ;
    private static final int   VIBRATOR_PERIOD_FINISH = 400 ;

    /**
     * Result of Grid.mark for one touch point; both New and Old mean the point lies in a tracked
     * cell, so the stroke may start or continue.
     */
    enum MarkedState
    {
        None,    // 未命中小方格.
        Old,     // 命中，并且已命中
        New,     // 命中，并且未命中
    }

    public static final int SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED = 0x1000000;
    private StatusBarManager mStatusBarManager;
    IWindowManager mWm;
    private int FULL_SCRREN_GESTURES = 0;

    /**
     * Becomes true only in MyView.testFinished, after the grid and both diagonals are done; from
     * then on touches are ignored and mTask reports a pass.
     */
    private boolean mTestResult = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "this is onCreate");
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Short-edge cutout mode, available from API 28, lets the window extend into a display
        // cutout, so the grid can cover the full real screen size measured in MyView.init.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mStatusBarManager = (StatusBarManager) getApplicationContext().getSystemService(Context.STATUS_BAR_SERVICE);
        // Blocks pulling down the status bar during the test; onDestroy restores it with
        // DISABLE_NONE.
        mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);

        setContentView(new MyView(this));
        mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        // This is the 30-second timeout: if the test has not passed by then, mTask reports
        // failure. On success, testFinished replaces this callback with a 500 ms one.
        mHandler.postDelayed(mTask, 30 * 1000) ;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    // Immersive flags are cleared when the system bars are revealed, so they are set again
    // whenever the window regains focus; IMMERSIVE_STICKY needs API 19.
    if (hasFocus && Build.VERSION.SDK_INT >= 19) {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is consumed so the user cannot leave before mTask records the result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "this is onResume");
        super.onResume();

    }

    @Override
    public void onPause() {
        Log.d(TAG, "this is onPause");
        super.onPause();

    }

	@Override
	public void onDestroy() {
        Log.d(TAG, "this is onDestroy");
        // Undoes the status-bar lock from onCreate and drops any pending mTask, so it cannot run
        // after the activity is gone.
        mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);

        mHandler.removeCallbacks(mTask) ;

        finish();
		super.onDestroy();
	}

    /**
     * Records the outcome: msg 1 becomes PASS, anything else becomes FAIL if the screen was
     * touched and NOTEST if not. The same msg goes to setResult for the caller. The saved text is
     * two lines, TEST_TOUCHPANEL and then, for example, TEST_TOUCHPANEL:PASS.
     */
    public void destroy(int msg) {
       Intent intent = new Intent();
       setResult(msg, intent);

        StringBuffer sb = new StringBuffer();
        sb.append("TEST_TOUCHPANEL" + "\n");
        sb.append("TEST_TOUCHPANEL" +":");
        sb.append((msg == 1 ? "PASS" : (hasTouch? "FAIL" : "NOTEST")) + "\n");
        Util.saveTestResult(sb.toString());
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Each listed key is consumed before normal dispatch, so volume, power, D-pad and similar
        // keys do nothing during the test; other keys get the default handling.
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
        }
        return super.dispatchKeyEvent(event);   
    }

    /**
     * Full-screen view that owns the test layout and turns MotionEvents into calls on mGrid,
     * mLine1 and mLine2.
     */
    public class MyView extends View {
        private int mWidthPixels ;
        private int mHeightPixels ;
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
        public boolean onTouchEvent(MotionEvent event){
            // Once the test has passed, returning false stops this view from receiving the rest of
            // the gesture.
            if (mTestResult) {
                return false;
            }
            hasTouch=true;
            if (processEvent(event)) {
                return true;
            }
            return false;
        }
        /**
         * Builds the test shapes from the real display size in px, which includes system-bar
         * areas, so the cells line up with the whole screen. For example, on a 1080 by 2340
         * display each cell is 120 by 180 px. Cells are added on rows 0, 6 and 12 and on columns
         * 0, 4 and 8. Grid.add skips the 9 cells where these cross, leaving 27 + 39 - 9 = 57 cells
         * to mark.
         */
        private void init() {
            // 取屏幕尺寸.(单位 : px)
            final DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);

            mWidthPixels = dm.widthPixels ;
            mHeightPixels = dm.heightPixels ;

            // 生成一个宫格阵.
            float cellWidth = mWidthPixels/(float)GRID_COL_NUM ; // 小方格宽
            float cellHeight = mHeightPixels/(float)GRID_ROW_NUM ; // 小方格高
            mGrid = new Grid(cellWidth, cellHeight) ;
            for (int col = 0 ; col < GRID_COL_NUM ; ++col) {
                mGrid.add( 0, col ) ;
                mGrid.add( GRID_ROW_NUM/2, col ) ;
                mGrid.add( GRID_ROW_NUM-1, col ) ;
            }
            for (int row = 0 ; row < GRID_ROW_NUM ; ++row) {
                mGrid.add( row, 0 ) ;
                mGrid.add( row, GRID_COL_NUM/2 ) ;
                mGrid.add( row, GRID_COL_NUM-1 ) ;
            }

            // 生成两条对角线.
            mLine1 = new DiagonalLine(0, 0, mWidthPixels, mHeightPixels, DIAGONAL_LINE_RADIUS) ; // \
            mLine2 = new DiagonalLine(mWidthPixels, 0, 0, mHeightPixels, DIAGONAL_LINE_RADIUS) ; // /
        }
        /**
         * Overrides View.draw without calling super, so this method alone paints the view. It
         * works in three layers: blue marks first, then black frames, then stroke trails on top so
         * they stay visible.
         */
        @Override
        public void draw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);

            // 绘制被填充过的网格(底层).
            mGrid.fill(canvas);
            mLine1.fill(canvas);
            mLine2.fill(canvas);

            // 绘制网格(中层).
            mGrid.draw(canvas);
            mLine1.drawFrame(canvas);
            mLine2.drawFrame(canvas);

            // 绘制画笔痕迹(顶层).
            mLine1.drawPath(canvas);
            mLine2.drawPath(canvas);
        }
        /**
         * Each branch joins the three calls with the non-short-circuit |, so the grid and both
         * diagonals see every event even when an earlier one already reported a change; with ||
         * the diagonals would miss points. The view redraws only if at least one of them reported
         * a change.
         */
        private boolean processEvent(MotionEvent event){
            Log.d(TAG, "processEvent()");
            final float x = event.getX();
            final float y = event.getY();
            if (mTestResult) {
                return false;
            }

            final int action = event.getAction();
            switch (action) {
            // Returning true for DOWN keeps the following MOVE and UP events of the gesture coming
            // to this view, even when the finger landed outside every target.
            case MotionEvent.ACTION_DOWN:
                if ( false
                     | mGrid.touchDown(x, y) 
                     | mLine1.touchDown(x, y)
                     | mLine2.touchDown(x, y) ) {
                    invalidate();
                    // Completion is checked only on DOWN and MOVE, because UP and CANCEL only
                    // clear trails and never add marks.
                    testFinished();
                }
                return true ;

            case MotionEvent.ACTION_MOVE:
                if ( false
                     | mGrid.touchMove(x, y) 
                     | mLine1.touchMove(x, y)
                     | mLine2.touchMove(x, y) ) {
                    invalidate();
                    testFinished();
                }
                return true ;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if ( false
                     | mGrid.touchUp() 
                     | mLine1.touchUp()
                     | mLine2.touchUp() ) {
                    invalidate();
                }
                return true ;
            }
            // Any other action value, such as a secondary-pointer action, is left unhandled.
            return false ;
        }

        /**
         * Swaps the 30-second timeout for a 500 ms delay, so the final drawing shows briefly
         * before mTask saves PASS.
         */
        private void testFinished() {
            if (mGrid.isFinished() && mLine1.isFinished() && mLine2.isFinished()) {
                Log.d(TAG, "MyView.testFinished");
                mTestResult = true ;

                mHandler.removeCallbacks(mTask) ;
                mHandler.postDelayed(mTask, 500) ;
            }
        }
    }
    private Grid mGrid ;
    /**
     * Tracks which cells of the cross-shaped pattern have been touched, and draws a red trail
     * while the finger stays inside tracked cells. A cell stays marked once hit; this part is done
     * when the count of marked cells equals the number of cells.
     */
    private class Grid {
        private final static int     COLOR_FILL  = Color.BLUE ;
        private final static int     COLOR_FRAME = Color.BLACK ;
        private final static int     COLOR_PATH  = Color.RED ;
        private final static float   STROKE_WIDTH_FRAME = 2.0f ;
        private final static float   STROKE_WIDTH_PATH = 10.0f ;

        private float      mX ; // 当前锚点
        private float      mY ;
        private boolean    mTouched ; // 当前是否正在绘制笔画痕迹.

        // 本类中所有数字的单位都是 px
        private float      mCellWidth ;     // 每个小方格的宽高
        private float      mCellHeight ;

        /**
         * Raised only on a cell's first hit, so it never exceeds mList.size() and isFinished can
         * compare the two directly.
         */
        private int        mCellMarkedNum ; // 已命中的小方格数
        private final ArrayList<Cell>  mList = new ArrayList<Cell>() ;
        private final Path     mPath = new Path() ;
        private final Paint    mPaintFrame = new Paint() ;
        private final Paint    mPaintFill = new Paint() ;
        private final Paint    mPaintPath = new Paint() ;

        public Grid(float cellWidth, float cellHeight) {
            mCellWidth = cellWidth ;
            mCellHeight = cellHeight ;
            mCellMarkedNum = 0 ;
            mTouched = false;
            init();
        }

        private void init() {
            mPaintFrame.setAntiAlias(false);
            mPaintFrame.setStrokeWidth(STROKE_WIDTH_FRAME);
            mPaintFrame.setDither(true);
            mPaintFrame.setStyle(Paint.Style.STROKE);
            mPaintFrame.setColor(COLOR_FRAME);

            mPaintFill.setAntiAlias(false);
            mPaintFill.setDither(true);
            mPaintFill.setStyle(Paint.Style.FILL);
            mPaintFill.setColor(COLOR_FILL);

            mPaintPath.setAntiAlias(true);
            mPaintPath.setColor(COLOR_PATH);
            mPaintPath.setStyle(Paint.Style.STROKE);
            mPaintPath.setStrokeJoin(Paint.Join.ROUND);
            mPaintPath.setStrokeCap(Paint.Cap.ROUND);
            mPaintPath.setStrokeWidth(STROKE_WIDTH_PATH);
            mPaintPath.setDither(true);
        }

        /**
         * Maps a point to its cell by integer division: with 120 by 180 px cells, x=500 and y=1100
         * give column 4, row 6, which is a tracked cell. A point in an untracked cell, or one
         * whose row or column falls outside the grid, gives None.
         */
        private MarkedState mark(float x, float y) {
            Cell cell = findCell((int)(y/mCellHeight), (int)(x/mCellWidth));
            if (cell != null) {
                if (! cell.getMarked() ) {
                    cell.setMarked(true);
                    mCellMarkedNum++ ;
                    return MarkedState.New ;
                } else {
                    return MarkedState.Old ;
                }
            } else {
                return MarkedState.None ;
            }
        }

        private void fill(Canvas canvas) {
            for (int i = 0, size = mList.size(); i < size; ++i) {
                mList.get(i).fill(canvas);
            }
            canvas.drawPath(mPath, mPaintPath); // 模拟笔画痕迹
        }

        private void draw(Canvas canvas) {
            for (int i = 0, size = mList.size(); i < size; i++) {
                mList.get(i).draw(canvas);
            }

            canvas.drawPath(mPath, mPaintPath);
        }

        public Cell findCell(int row, int col) {
            for (int i = 0, size = mList.size(); i < size; i++) {
                final Cell cell = mList.get(i);
                if (cell.test(row, col)) {
                    return cell ;
                }
            }
            return null ;
        }

        /**
         * If a cell already exists at that row and column, this logs and returns it instead of
         * adding a new one. That keeps mList free of duplicates, so the finish count is exact.
         */
        public Cell add(int row, int col) {
            Cell cell = findCell(row, col) ;
            if (cell == null) {
                cell = new Cell(row, col) ;
                mList.add(cell) ;
            } else {
                Log.d(TAG, "Cell.add [1] : row=" + row + "col=" + col);
            }
            return cell ;
        }

        /**
         * A stroke starts only when the finger lands in a tracked cell; the point becomes the
         * start of the path and the anchor for the next curve segment.
         */
        public boolean touchDown(float x, float y) {
            if (isFinished()) {
                return false ;
            }

            MarkedState state = mark(x, y);
            if (state == MarkedState.New || state == MarkedState.Old) {
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                mTouched = true ;
                return true ;
            }

            return false ;
        }
        /**
         * Leaving the tracked cells ends the visible trail through clear(), but marks already set
         * remain. Coming back into a cell starts a new trail at that point, because mTouched is
         * then false.
         */
        public boolean touchMove(float x, float y) {
            if (isFinished()) {
                return false ;
            }

            MarkedState state = mark(x, y);
            if (state == MarkedState.New || state == MarkedState.Old) {
                if (mTouched) {
                    // Smooths the trail: the previous point is the control point and the curve
                    // ends at the midpoint. For example, moving from (100,200) to (140,260) ends
                    // the segment at (120,230).
                    mPath.quadTo(mX, mY, (x+mX)/2, (y+mY)/2);
                } else {
                    mPath.moveTo(x, y);
                    mTouched = true;
                }
                mX = x;
                mY = y;

                // Vibrates on the move that marks the last cell; later calls return early at the
                // top, so this fires once.
                if (isFinished()) {
                    mVibrator.vibrate(VIBRATOR_PERIOD_FINISH);
                }

                return true ;
            } else if (state == MarkedState.None) {
                return clear() ;
            }

            return false ;
        }
        public boolean touchUp() {
            return clear() ;
        }
        /**
         * Empties the trail path and returns true only if a trail was being drawn, which tells
         * MyView that a redraw is needed.
         */
        public boolean clear() {
            if (mTouched) {
                mPath.rewind();
                mTouched = false ;
                return true ;
            }
            return false ;
        }

        public boolean isFinished() {
            return mList.size() == mCellMarkedNum ;
        }

        /**
         * One tracked grid cell, placed by row and column; its pixel rectangle is computed from
         * the enclosing Grid's cell size each time it is drawn.
         */
        private class Cell {
            private boolean   mMarked ;
            private int       mRow ;
            private int       mCol ;

            public Cell(int row, int col) {
                mCol = col ;
                mRow = row ;
                mMarked = false ;
            }

            private void fill(Canvas canvas) {
                final float x0 = mCellWidth*mCol ;
                final float y0 = mCellHeight*mRow ;
                final float x1 = x0+mCellWidth ;
                final float y1 = y0+mCellHeight ;

                if (mMarked) {
                    canvas.drawRect(x0, y0, x1, y1, mPaintFill);
                }
            }

            /**
             * Each cell draws all four of its edges, so neighbouring cells draw their shared edge
             * twice at the same place.
             */
            private void draw(Canvas canvas) {
                final float x0 = mCellWidth*mCol ;
                final float y0 = mCellHeight*mRow ;
                final float x1 = x0+mCellWidth ;
                final float y1 = y0+mCellHeight ;

                canvas.drawLine(x0, y0, x0, y1, mPaintFrame);
                canvas.drawLine(x0, y0, x1, y0, mPaintFrame);
                canvas.drawLine(x0, y1, x1, y1, mPaintFrame);
                canvas.drawLine(x1, y0, x1, y1, mPaintFrame);
            }

            private boolean getMarked() {
                return mMarked ;
            }

            private void setMarked(boolean marked) {
                Log.d(TAG, "Cell.setMarked : mRow="+mRow+", mCol="+mCol);
                mMarked = marked ;
            }

            private boolean test(int row, int col) {
                return ( row == mRow && col == mCol ) ;
            }
        }
    }

    private DiagonalLine mLine1 ;
    private DiagonalLine mLine2 ;
    /**
     * One diagonal band around the segment from (mX1, mY1) to (mX2, mY2). The range tests assume
     * mY1 is smaller than mY2, as it is for both lines built in MyView.init. The user must start
     * near one end, marked by a cross, stay within the band and reach the other end in one stroke.
     * Leaving the band or lifting the finger before both ends are hit resets both end marks.
     */
    public class DiagonalLine {
        private float      mX1 ;
        private float      mY1 ;
        private float      mX2 ;
        private float      mY2 ;
        private float      mR ;
        private boolean    mPoint1Marked ; // 点1是否已命中.
        private boolean    mPoint2Marked ; // 点2是否已命中.
        private boolean    mTouched ; // 用于判断是否已经跟随笔画开始绘制( 此时判定点应等于屏幕上命中的点 ).

        private float      mPointTestYTolerant ; // Y轴测试容差点.( 使末端命中的判定不那么严格 )

        private final float     ANTI_FAULT = 200.f ; 

        // 最后的两个点.
        private float      mX ;
        private float      mY ;

        private static final float     POINT_CROSS_SIZE = 15.0f ;
        private static final float     POINT_TEST_Y_TOLERANT = 110 ;

        private static final float     STROKE_WIDTH_FRAME = 2.0f ;
        private static final float     STROKE_WIDTH_PATH = 10.0f ;

        private float old_x, old_y;
        private static final int   COLOR_FILL  = Color.BLUE ;
        private static final int   COLOR_FRAME = Color.BLACK ;
        private static final int   COLOR_PATH  = Color.GREEN ;

        private final Path     mPath = new Path();
        private Paint    mPaintFrame = new Paint() ;
        private Paint    mPaintFill = new Paint() ;
        private final Paint    mPaintPath = new Paint();

        public DiagonalLine(float x1, float y1, float x2, float y2, float r) {
            mX1 = x1 ;
            mY1 = y1 ;
            mX2 = x2 ;
            mY2 = y2 ;
            mR = r ;
            mPointTestYTolerant = POINT_TEST_Y_TOLERANT ;
            mPoint1Marked = false ;
            mPoint2Marked = false ;

            old_x=0;
            old_y=0;
            init();
        }

        private void init() {
            mPaintFrame.setAntiAlias(true);
            mPaintFrame.setStrokeWidth(STROKE_WIDTH_FRAME);
            mPaintFrame.setDither(true);
            mPaintFrame.setStyle(Paint.Style.STROKE);
            mPaintFrame.setColor(COLOR_FRAME);

            mPaintFill.setAntiAlias(false);
            mPaintFill.setStrokeWidth(1.f);
            mPaintFill.setDither(true);
            mPaintFill.setStyle(Paint.Style.STROKE);
            mPaintFill.setColor(COLOR_FILL);

            mPaintPath.setAntiAlias(true);
            mPaintPath.setColor(COLOR_PATH);
            mPaintPath.setStyle(Paint.Style.STROKE);
            mPaintPath.setStrokeJoin(Paint.Join.ROUND);
            mPaintPath.setStrokeCap(Paint.Cap.ROUND);
            mPaintPath.setStrokeWidth(STROKE_WIDTH_PATH);
            mPaintPath.setDither(true);
        }

        /**
         * Shades the band only after both ends are hit. It draws 1 px lines parallel to the
         * diagonal, shifted horizontally from -mR+1 to mR-1; with mR at 100 that is 199 lines.
         */
        public void fill(Canvas canvas) {
            if (!isFinished()) {
                return ;
            }
            
            for (float x=-mR+1; x<mR; ++x) {
                canvas.drawLine( x + mX1, mY1, x + mX2, mY2, mPaintFill ) ;
            }
        }

        private void drawCross(Canvas canvas, float x, float y) {
            final float x0 = x-POINT_CROSS_SIZE ;
            final float y0 = y-POINT_CROSS_SIZE ;
            final float x1 = x+POINT_CROSS_SIZE ;
            final float y1 = y+POINT_CROSS_SIZE ;
            canvas.drawLine(x0, y0, x1, y1, mPaintFrame);
            canvas.drawLine(x1, y0, x0, y1, mPaintFrame);
        }

        public void drawFrame(Canvas canvas) {
            // 绘画外围无效区边界.
            canvas.drawLine( mX1-mR, mY1, mX2-mR, mY2, mPaintFrame ) ;
            canvas.drawLine( mX1+mR, mY1, mX2+mR, mY2, mPaintFrame ) ;

            float x1 = mX1+mPointTestYTolerant*(mX2-mX1)/(mY2-mY1) ;
            float y1 = mY1+mPointTestYTolerant ;
            drawCross(canvas, x1, y1) ;

            float x2 = mX2-mPointTestYTolerant*(mX2-mX1)/(mY2-mY1) ;
            float y2 = mY2-mPointTestYTolerant ;
            drawCross(canvas, x2, y2) ;
        }

        public void drawPath(Canvas canvas) {
            canvas.drawPath(mPath, mPaintPath);
        }

        /**
         * Finds the diagonal's x at the touch's y by linear interpolation, and accepts the touch
         * if it lies less than mR away horizontally. For example, on 1080 by 2340 both diagonals
         * pass x=540 at y=1170, so x=600 is in range and x=650 is not. Points above mY1 or below
         * mY2 are out of range.
         */
        public boolean testInRange(float x, float y) {
            if ( mY1 <= y && y <= mY2) {
                // 求算同y轴距离.
                final float x0 = mX1+(mX2-mX1)*(y-mY1)/(mY2-mY1) ;
                Log.d(TAG, "DiagonalLine.testInRange : x0=" + x0 + ", x=" + x + ", y=" + y);

                return ( Math.abs( x-x0 ) < mR   ) ;
            }
            return false ;
        }

        /**
         * End zone 1 is every point within the band whose y is above mY1 plus the tolerance plus
         * the cross size, which is 125 px with the current constants. The cross is therefore
         * reachable up to its lower arm, and no lower limit on y applies here.
         */
        private boolean testInPoint1(float x, float y) {
            if ( y < mY1+mPointTestYTolerant+POINT_CROSS_SIZE ) {
                final float x_ = mX1+(mX2-mX1)*(y-mY1)/(mY2-mY1) ;
                Log.d(TAG, "DiagonalLine.testInPoint1 : x_=" + x_);
                return ( Math.abs( x-x_ ) < mR ) ;
            }
            return false ;
        }
        /**
         * Mirror of testInPoint1 for the far end, using the same slope measured from (mX2, mY2).
         */
        private boolean testInPoint2(float x, float y) {
            if ( y > mY2-mPointTestYTolerant-POINT_CROSS_SIZE ) {
                final float x_ = mX2+(mX2-mX1)*(y-mY2)/(mY2-mY1) ;
                Log.d(TAG, "DiagonalLine.testInPoint2 : x_=" + x_);
                return ( Math.abs( x-x_ ) < mR ) ;
            }
            return false ;
        }

        /**
         * The else-if marks at most one end per call, and an end that is already marked is not
         * tested again.
         */
        public void testMarked(float x, float y) {
            if ( !mPoint1Marked && testInPoint1(x, y)) {
                Log.d(TAG, "DiagonalLine.touchDown : mPoint1Marked");
                mPoint1Marked = true ;
                mVibrator.vibrate(VIBRATOR_PERIOD_TOUCHED);
            } else if ( !mPoint2Marked && testInPoint2(x, y)) {
                Log.d(TAG, "DiagonalLine.touchDown : mPoint2Marked");
                mPoint2Marked = true ;
                mVibrator.vibrate(VIBRATOR_PERIOD_TOUCHED);
            }
        }

        /**
         * Starts a trail only when the touch lands in an end zone. mTouched then lets touchUp and
         * clear reset the marks if the stroke does not reach the other end.
         */
        public boolean touchDown(float x, float y) {
            if (isFinished()) {
                return false ;
            }

            testMarked(x, y) ;

            if (isTouched()) {
                Log.d(TAG, "DiagonalLine.touchDown : moveTo("+x+","+y+")");
                mPath.moveTo(x, y) ;
                mX = x ;
                mY = y ;
                mTouched = true ;
                if (x != old_x) old_x = x;
                if (y != old_y) old_y = y;
                return true ;
            } else {
                return false ;
            }
        }

        /**
         * Continues the stroke only while an end is marked and the point stays inside the band.
         * Any point outside clears the trail and, if the line is not finished, both end marks, so
         * the diagonal must be traced again from one end. Reaching the opposite end zone during
         * the move completes the line.
         */
        public boolean touchMove(float x, float y) {
            if (isFinished()) {
                return false ;
            }
            float dy = Math.abs(y-old_y);
            if (isTouched() && testInRange(x, y)) {
                Log.d(TAG, "DiagonalLine.touchMove : x=" + x + ", y=" + y);
                mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
                mX = x;
                mY = y;
                testMarked(x, y) ;
                if (x != old_x) old_x = x;
                if (y != old_y) old_y = y;

                if (isFinished()) {
                    mVibrator.vibrate(VIBRATOR_PERIOD_FINISH);
                }

                return true ;
            } else {
                return clear() ;
            }
        }

        public boolean touchUp() {
            return clear() ;
        }
        
        /**
         * A finished line keeps its end marks, so isFinished stays true; otherwise both marks
         * reset. Returns false when no stroke was active, so MyView skips the redraw.
         */
        public boolean clear() {
            if (mTouched) {
                Log.d(TAG, "DiagonalLine.clear");
                mPath.rewind();
                if (! isFinished() ) {
                    mPoint1Marked = false ;
                    mPoint2Marked = false ;
                }
                mTouched = false ;
                return true ;
            }
            return false ;
        }

        public boolean isFinished() {
            return mPoint1Marked && mPoint2Marked ;
        }
        /**
         * True once either end is marked, which is the condition for drawing and extending the
         * trail.
         */
        public boolean isTouched() {
            return mPoint1Marked || mPoint2Marked ;
        }
    }

    /**
     * Runs either on the 30-second timeout posted in onCreate or 500 ms after MyView.testFinished,
     * and passes 1 for a pass or -1 for a failure to destroy.
     */
    private Runnable mTask = new Runnable() {
        @Override
        public void run() {
            if (mTestResult) {
                Log.d(TAG, "mTask-->mTestResult=true-->destroy(1)");
                destroy(1) ;
            } else {
                Log.d(TAG, "mTask-->mTestResult=false-->destroy(-1)");
                destroy(-1) ;
            }
        }
    } ;

    /**
     * Set in onCreate and used by Grid and DiagonalLine for feedback; touches can only arrive
     * after onCreate has assigned it.
     */
    private Vibrator    mVibrator ;
}
