/*
 * Runs a timed touch-screen coverage test: the screen is tiled with rectangular cells along the
 * edges and a center cross, plus two diagonal bands, and every cell must be touched and each band
 * swiped end to end. onCreate builds the shapes from the real display size, installs a Panel view
 * and posts a 30-second timeout. Panel forwards each touch to dispatchTouchEventToTouchPath, which
 * marks shapes passed and, once all are, shortens the timeout to 500 ms. The timeout task calls
 * destroy, which sets the activity result, saves a status line through Util.saveTestResult and
 * finishes. A global gesture-navigation setting is turned off for the test and restored in
 * onDestroy.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

public class TestTouchPanelSakura extends Activity {
    private static final String TAG = "TestTouchPanelSakura";
    private static final int WIDTH_COUNT  = 10;
    private static final int HEIGHT_COUNT  = 23;
    public static final int SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED = 0x01000000;
    private int ID = -1;
    private String mResult = null;
    private int pass = 0;
    /**
     * Value of the "force_fsg_nav_bar" global setting at start; when it is 1, onCreate sets it to
     * 0 and onDestroy writes 1 back.
     */
    private int FULL_SCRREN_GESTURES = 0;
    /**
     * Shapes the tester must cover; the test passes only when every element reports isTouchPass.
     */
    private List<Drawable> mSidelineTouchPathList;
    private Bitmap  mBitmap;

    private boolean hasTouch = false;
    private boolean mTestResult = false;
    private Handler mHandler = new Handler();
    /**
     * Posted by onCreate with a 30 s delay, or re-posted with 500 ms once all shapes pass; it
     * reports 1 only if mTestResult is set by then, else -1.
     */
    private Runnable mTask = new Runnable() {
            @Override
            public void run() {
                if (mTestResult) {
                    Log.d(TAG, "mTask-->mTestResult=true-->destroy(1)");
                    destroy(1);
                } else {
                    Log.d(TAG, "mTask-->mTestResult=false-->destroy(-1)");
                    destroy(-1);
                }
            }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        //Disable Full screen gestures
        FULL_SCRREN_GESTURES = Settings.Global.getInt(getContentResolver(), "force_fsg_nav_bar", 0);
        if (FULL_SCRREN_GESTURES == 1) {
            Settings.Global.putInt(getContentResolver(), "force_fsg_nav_bar", 0);
        }
        hideNavigationBar();
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // The bitmap must exist before Panel is built, because Panel's constructor binds its
        // canvas to mBitmap, which is where touch_up draws finished strokes.
        createTestPath(width, height);
        initBackgroundBitmap(height, width);
        setContentView(new Panel(this));
        mHandler.postDelayed(mTask, 30*1000);
    }

    /**
     * A result of 1 gives PASS; any other value gives FAIL if the view got at least one touch
     * (hasTouch) and NOTEST if it got none. The saved text is the test name on one line, then a
     * line such as "TEST_TOUCHPANEL:FAIL".
     */
    public void destroy(int result) {
        setResult(result, new Intent());

        StringBuffer resultBuffer = new StringBuffer();
        resultBuffer.append("TEST_TOUCHPANEL").append("\n");
        String status = null;

        if (result == 1) {
            status = "PASS";
        } else if (hasTouch) {
            status = "FAIL";
        } else {
            status = "NOTEST";
        }

        resultBuffer.append("TEST_TOUCHPANEL" + ":" + status).append("\n");
        String testResult = resultBuffer.toString();
        Util.saveTestResult(testResult);

        finish();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"this is onDestroy");
        mHandler.removeCallbacks(mTask);
        if (FULL_SCRREN_GESTURES == 1) {
            Settings.Global.putInt(getContentResolver(), "force_fsg_nav_bar", 1);
        }
        super.onDestroy();
    }

    private void initBackgroundBitmap(int height, int width) {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private void createTestPath(int width,int height) {
        // For a 1080 x 2400 display, w_pathWidth = 108 and h_pathWidth ≈ 104.3, both under 200, so
        // neither cap below applies.
        float w_pathWidth = width/(float)(WIDTH_COUNT);
        float h_pathWidth = height/(float)(HEIGHT_COUNT);

        // Integer division caps the cell width: for width 2400, 240 > 200, so w_pathWidth = 2400 /
        // (12 + 1) = 184, splitting the width into width/200 + 1 cells.
        if(w_pathWidth > 200)
            w_pathWidth = width/(((width/200) + 1));

        if(h_pathWidth > 200)
            h_pathWidth = height/((height/200) + 1);

        // Both diagonal bands use the mean of the two cell sizes; at 1080 x 2400 that is (108 +
        // 104.3) / 2 ≈ 106.2.
        float pathWidth = (w_pathWidth + h_pathWidth) / 2;
        mSidelineTouchPathList = new ArrayList<Drawable>();
        // Band from the top-left, starting one cell below the top edge, to the bottom-right
        // corner; the next one mirrors it. The points go around the quad, and TouchQuad treats
        // edges p1-p2 and p3-p4 as the band's two ends.
        mSidelineTouchPathList.add(new TouchQuad(
                new PointF(0, h_pathWidth), new PointF(3 * pathWidth / 2, h_pathWidth),
                new PointF(width, height - pathWidth), new PointF(width - pathWidth, height)));
        mSidelineTouchPathList.add(new TouchQuad(
                new PointF(width - 3 * pathWidth / 2, h_pathWidth), new PointF(width, h_pathWidth),
                new PointF(pathWidth, height), new PointF(0, height - pathWidth)));

        //left
        for(int i = 3; i <= height/h_pathWidth; i++) {
            // Cells start at i = 3, so the side columns begin two cell heights down, below the two
            // top rows.
            mSidelineTouchPathList.add(new TouchPath(new RectF(0,(i-1)*h_pathWidth ,w_pathWidth,i*h_pathWidth)));
        }

        //top
        for(int i = 1; i <= width/w_pathWidth; i++) {
            mSidelineTouchPathList.add(new TouchPath(new RectF((i-1)*w_pathWidth ,h_pathWidth-10,i*w_pathWidth,2*h_pathWidth)));
        }

        // Top-edge strip: the first four columns are one cell wide, then from column 7 on each
        // cell is two cells wide, so columns 5 and 6 get no strip cell.
        for(int i = 1; i <= 4; i++) {
            mSidelineTouchPathList.add(new TouchPath(new RectF((i-1)*w_pathWidth ,0,i*w_pathWidth,h_pathWidth-10)));
        }
        for(int i = 7; i <= width/w_pathWidth; i++) {
            mSidelineTouchPathList.add(new TouchPath(new RectF((i-1)*w_pathWidth ,0,i*w_pathWidth + w_pathWidth,h_pathWidth-10)));
        }

        //right
        for(int i = 3; i <= height/h_pathWidth; i++) {
            mSidelineTouchPathList.add(new TouchPath(new RectF(width - w_pathWidth,(i-1)*h_pathWidth ,width,i*h_pathWidth)));
        }

        //bottom
        for(int i = 1; i <= (width - 2 * w_pathWidth)/w_pathWidth; i++) {
            // Bottom cells cover only the span between the side columns: at 1080 px with 108 px
            // cells, (1080 - 216) / 108 = 8 cells from x = 108 to x = 972.
            mSidelineTouchPathList.add(new TouchPath(new RectF(w_pathWidth + (i-1)*w_pathWidth,(height-h_pathWidth),(i*w_pathWidth) + w_pathWidth, height)));
        }

        //mid
        for(int i = 3; i < height/h_pathWidth; i++) {
            // Uses < where the side columns use <=, so when height/h_pathWidth is a whole number
            // this center column stops one cell before them; its x bounds use integer width/2.
            mSidelineTouchPathList.add(new TouchPath(
                    new RectF(width/2 - w_pathWidth/2, (i-1)*h_pathWidth ,width/2 + w_pathWidth/2, i*h_pathWidth)));
        }
        for(int i = 1; i <= (width - 2 * w_pathWidth)/w_pathWidth; i++) {
            mSidelineTouchPathList.add(new TouchPath(new RectF(w_pathWidth + (i-1)*w_pathWidth, height/2 - h_pathWidth/2,(i*w_pathWidth) + w_pathWidth, height/2 + h_pathWidth/2)));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    /**
     * API 19 and later use sticky immersive mode, so an edge swipe shows the bars only briefly;
     * older levels use low-profile instead. onWindowFocusChanged reapplies these flags each time
     * focus returns.
     */
    public void hideNavigationBar() {
        int uiOptions;
        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED;
        }
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
    }

    private class Panel extends View {
        private Path mPath;
        private Canvas canvas = new Canvas();
        private Paint paint;
        private float mX, mY = -1;
        private static final float TOUCH_TOLERANCE = 1;

        public Panel(Context c) {
            super(c);
            canvas.setBitmap(mBitmap);

            paint = new Paint(Paint.DITHER_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xFFFFFFFF);
            for (Drawable t : mSidelineTouchPathList) {
                t.draw(canvas);
            }

            if (mPath != null) {
                canvas.drawPath(mPath, paint);
            }
        }

        /**
         * Rectangles pass as soon as a down or move sample lands in them. A diagonal passes only
         * through TouchQuad.isInPath while armed: a single-finger down near one end arms it, and
         * leaving the band or any extra pointer going down or up disarms it. Shapes already passed
         * are skipped but still counted in passFlag.
         */
        private void dispatchTouchEventToTouchPath(float x, float y, int action, int pointerCount) {
            boolean passFlag = true;
            for (Drawable t : mSidelineTouchPathList) {
                if(!t.isTouchPass()) {
                if (action == MotionEvent.ACTION_DOWN) {
                        if (t instanceof TouchQuad) {
                            TouchQuad triangle = (TouchQuad) t;
                            if (pointerCount == 1) {
                                triangle.start(x, y);
                            } else {
                                triangle.clear();
                            }
                        } else {
                            if(t.isInPath(x,y)){
                                t.setTouchPassed(true);
                            }
                        }
                    } else if (MotionEvent.ACTION_MOVE == action) {
                    // For a TouchQuad this call itself marks the band passed when the finger
                    // reaches the far end's circle.
                    if (t.isInPath(x, y)) {
                        if (t instanceof TouchQuad) {
                                if (pointerCount != 1) {
                                    ((TouchQuad) t).clear();
                                }
                        } else {
                            t.setTouchPassed(true);
                        }
                    } else {
                        if (t instanceof TouchQuad) {
                            ((TouchQuad)t).clear();
                        }
                    }
                } else if (MotionEvent.ACTION_POINTER_DOWN == action || MotionEvent.ACTION_POINTER_UP == action) {
                        if (t instanceof TouchQuad) {
                            ((TouchQuad) t).clear();
                        }
                    }
                }
                passFlag = passFlag && t.isTouchPass();
            }
            // Replaces the 30 s timeout: after 500 ms mTask finds mTestResult true and calls
            // destroy(1).
            if (passFlag) {
                mResult = "Touch Panel Pass";
                pass = 1;
                mTestResult = true;
                mHandler.removeCallbacks(mTask);
                mHandler.postDelayed(mTask, 500);
            }
        }

        private void touch_start(float x, float y) {
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }

        /**
         * Each accepted step curves through the previous point to the midpoint of it and the new
         * one; moves under 1 px on both axes are dropped without updating mX/mY.
         */
        private void touch_move(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(mY - y);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
        }

        /**
         * Setting mPath to null stops onDraw from drawing the finished stroke.
         */
        private void touch_up() {
            mPath.lineTo(mX, mY);
            canvas.drawPath(mPath, paint);
            mPath.reset();
            mPath = null;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if(mTestResult) return false;
            // Any touch turns a later failure into FAIL instead of NOTEST.
            hasTouch = true;
            // getX/getY read only the first pointer, so that pointer alone decides which shapes
            // are hit.
            float x = event.getX();
            float y = event.getY();
            int pointerCount = event.getPointerCount();
            int action = (event.getAction()) & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mPath = new Path();
                    touch_start(x, y);
                    dispatchTouchEventToTouchPath(event.getX(), event.getY(),
                           MotionEvent.ACTION_DOWN, pointerCount);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    dispatchTouchEventToTouchPath(x, y, MotionEvent.ACTION_MOVE, pointerCount);
                    break;
                case MotionEvent.ACTION_UP:
                    // The lift is dispatched as a down: rectangles under it are marked, and each
                    // unpassed diagonal is re-armed by start() only if the lift point is near one
                    // of its ends, otherwise cleared.
                    dispatchTouchEventToTouchPath(event.getX(), event.getY(),
                         MotionEvent.ACTION_DOWN, pointerCount);
                    touch_up();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    dispatchTouchEventToTouchPath(x, y, action, pointerCount);
                    break;
            }
            invalidate();
            return true;
        }
    }

    /**
     * Infinite line y = slope*x + intercept through two points; serves as the center line of a
     * diagonal band.
     */
    class Line {
        float slope;
        float intercept;
        PointF start;
        PointF end;

        public Line(PointF start, PointF end) {
            this.start = start;
            this.end = end;
            getAB();
        }

        public PointF getStartPointF() {
            return start;
        }

        public PointF getEndPointF() {
            return end;
        }

        private void getAB() {
            slope = (start.y - end.y) / (start.x - end.x);
            intercept = start.y - this.slope * start.x;
        }

        /**
         * Perpendicular distance |y - slope*x - intercept| / sqrt(slope² + 1); slope 1, intercept
         * 0 and point (0, 2) give 2 / 1.414 ≈ 1.41. Points past either end are measured against
         * the extended line.
         */
        public float getDistance(PointF point) {
            double numberator = Math.abs(point.y - slope * point.x - intercept);
            double denominator = Math.sqrt(slope * slope + 1);
            return (float) (numberator / denominator);
        }

        public float getDistance(float x,float y) {
            double numberator = Math.abs(y - slope * x - intercept);
            double denominator = Math.sqrt(slope * slope + 1);
            return (float) (numberator / denominator);
        }
    }

    /**
     * Shown callers only set the pass flag to true, so once set it stays and the shape is drawn
     * green.
     */
    abstract class Drawable {
        protected boolean touchPass;

        public void setTouchPassed(boolean success) {
            this.touchPass = success;
        }

        public boolean isTouchPass() {
            return touchPass;
        }

        public abstract void draw(Canvas canvas);

        public abstract boolean isInPath(float dx, float dy);
    }

    /**
     * Its center line joins the midpoints of edges p1-p2 and p3-p4, and half the length of p1-p2
     * is the allowed distance from that line: 0.75 × 106.2 ≈ 79.7 px for the bands at 1080 x 2400.
     * mStartPoint and mEndPoint hold the armed state and are both null when idle; radius is a
     * fixed 100 px.
     */
    class TouchQuad extends Drawable{
        PointF[] points = new PointF[4];
        Line line;
        Path path = new Path();
        float distance;
        private Paint paint;
        private Paint fillPaint;
        private static final float radius = 100f;
        private PointF mStartPoint;
        private PointF mEndPoint;

        public TouchQuad(PointF p1, PointF p2, PointF p3, PointF p4) {
            points[0] = p1;
            points[1] = p2;
            points[2] = p3;
            points[3] = p4;
            line = new Line(new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2),
                    new PointF((p3.x + p4.x) / 2, (p3.y + p4.y) / 2));
            path.moveTo(p1.x, p1.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(p3.x, p3.y);
            path.lineTo(p4.x, p4.y);
            path.close();
            distance = (float) Math.abs(Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2))) / 2;
            paint = new Paint(Paint.DITHER_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            fillPaint = new Paint(Paint.DITHER_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setStrokeWidth(1);
            fillPaint.setColor(Color.GREEN);
            fillPaint.setAntiAlias(true);
        }

        public boolean isInRound(PointF point, PointF round, float radius) {
            if ((point == null) || (round == null)) return false;
            return Math.pow(point.x - round.x, 2) + Math.pow(point.y - round.y, 2) <= radius * radius;
        }

        /**
         * If the touch misses the first end's circle, the ends swap and the second is tried, so
         * mStartPoint is always the end touched and mEndPoint the opposite one. Returns false with
         * both cleared when neither end is near.
         */
        public boolean start(float dx, float dy) {
            clear();
            PointF point = new PointF(dx, dy);
            mStartPoint = line.getStartPointF();
            mEndPoint = line.getEndPointF();
            boolean startIsValid = isInRound(point, mStartPoint, radius);
            if (!startIsValid) {
                mEndPoint = mStartPoint;
                startIsValid = isInRound(point, mStartPoint = line.getEndPointF(), radius);
            }
            if (!startIsValid) {
                clear();
            }
            return startIsValid;
        }

        public void clear() {
            mStartPoint = null;
            mEndPoint = null;
        }

        /**
         * While armed, a point within radius of the far end marks the band passed; this is checked
         * first, so it counts even outside the band. The point is inside if it lies within
         * distance of the center line or, while armed, within radius of the start end.
         */
        @Override
        public boolean isInPath(float dx, float dy) {
            if (mStartPoint != null &&  isInRound(new PointF(dx, dy), mEndPoint, radius)) {
                setTouchPassed(true);
            }
            boolean inPath = line.getDistance(dx, dy) <= distance;
            if (!inPath && mStartPoint != null) {
                inPath =  isInRound(new PointF(dx, dy), mStartPoint, radius);
            }
            return inPath;
        }

        @Override
        public void draw(Canvas canvas) {
            if (!touchPass) {
                canvas.drawPath(path, paint);
            } else canvas.drawPath(path, fillPaint);
        }
    }

    /**
     * RectF.contains includes the left and top edges but not the right and bottom ones.
     */
    class TouchPath extends Drawable{
        private Paint paint;
        private Paint fillPaint;
        private RectF rect;

        TouchPath(RectF rect){
            paint = new Paint(Paint.DITHER_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.BLACK);
            paint.setAntiAlias(true);
            fillPaint = new Paint(Paint.DITHER_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setStrokeWidth(1);
            fillPaint.setColor(Color.GREEN);
            fillPaint.setAntiAlias(true);
            this.rect = rect;
        }

        /**
         * Outline first, then a fill inset by 1 px, white before passing and green after;
         * fillPaint's color is reset on every call.
         */
        private void  onDraw(Canvas canvas,Paint paint) {
            if(!touchPass){
                canvas.drawRect(rect, paint);
                fillPaint.setColor(Color.WHITE);
                canvas.drawRect(new RectF(rect.left + 1,rect.top + 1,
                        rect.right - 1,rect.bottom - 1), fillPaint);
            }else {
                canvas.drawRect(rect, paint);
                fillPaint.setColor(Color.GREEN);
                canvas.drawRect(new RectF(rect.left + 1,rect.top + 1,
                        rect.right - 1,rect.bottom - 1), fillPaint);
            }
        }

        public void onDraw(Canvas canvas) {
            onDraw(canvas,paint);
        }

        public void setColor(int color) {
            paint.setColor(color);
        }

        @Override
        public boolean isInPath(float dx, float dy) {
            return rect.contains(dx,dy);
        }

        @Override
        public void draw(Canvas canvas) {
            onDraw(canvas);
        }
    }
}
