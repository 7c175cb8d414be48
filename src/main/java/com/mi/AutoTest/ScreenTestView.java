/*
 * Records each finger press on the view as a point and draws a stroked white circle of radius 40
 * around every recorded point. A press also starts a long-press timer. If the finger lifts,
 * cancels, or moves more than 20 px on either axis first, the timer is removed. Otherwise the long
 * click deletes the recorded point whose square area holds the press. A press inside an existing
 * point's area adds nothing. The points can be read out as labelled or raw text, and a separate
 * method steps the background through red, green and blue, reporting when the steps run past blue.
 */
package com.mi.AutoTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

public class ScreenTestView extends View {
	private static final String TAG = "ScreenTestView";
	
	private static final int COLOR_GREEN = Color.GREEN;
	private static final int COLOR_RED = Color.RED;
	private static final int COLOR_BLUE = Color.BLUE;
    /**
     * Index 1 is red, 2 green and 3 blue; init paints red to match the starting value.
     */
    private int colorIndex = 1;
    private boolean isWhite = true;
    
    /**
     * 画笔
     */
    private Paint mCirclePaint;
    /**
     * 手指坑的圆圈半径
     */
    private static final float CIRCLE_RADIUS = 40;
    /**
     * 轨迹点集合
     */
    private ArrayList<PointView> mPointList;
    
    /**
     * 点的实体类
     */
    class PointView {
        /**x坐标*/
        float x;
        /**y坐标*/
        float y;
        
        public PointView(float x, float y) {
            this.x = x;
            this.y = y;
        }
        
        public float getX() {
            return x;
        }
        public void setX(float x) {
            this.x = x;
        }
        public float getY() {
            return y;
        }
        public void setY(float y) {
            this.y = y;
        }

		@Override
		public String toString() {
			return "(" + x + "," + y + ")";
		}
		public String toRawString() {
			return x + "," + y;
		}
		
        /**
         * 返回点pv是否在以自己为中心、边长为2*CIRCLE_RADIUS的正方形内
         */
        public boolean inArea(PointView pv) {
            // Bounds are inclusive. For a point at (100,100), a press at (140,60) is inside, while
            // one at (141,100) is not. The test is a square, so presses in its corners count even
            // though they fall outside the drawn circle.
            return (pv.getX() <= (this.x + CIRCLE_RADIUS)
                    && pv.getX() >= (this.x - CIRCLE_RADIUS)
                    && pv.getY() <= (this.y + CIRCLE_RADIUS)
                    && pv.getY() >= (this.y - CIRCLE_RADIUS));
        }
        
    }
    
    public ScreenTestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    public ScreenTestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ScreenTestView(Context context) {
        this(context, null, 0);
    }
    
    private void init() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        // 设置画笔宽度为2.5px
        mCirclePaint.setStrokeWidth(2.5F);
        // 只画出轮廓
        mCirclePaint.setStyle(Paint.Style.STROKE);
        // 设置画笔颜色为白色
        mCirclePaint.setColor(Color.WHITE);
        mPointList = new ArrayList<PointView>();
        
        // Posted on ACTION_DOWN with the system long-press timeout, and run only if a move, up or
        // cancel has not removed it first.
        mLongPressRunnable = new Runnable() {
            @Override
            public void run() {
                performLongClick();
            }
        };
        
        // Red matches the initial colorIndex of 1.
        setBackgroundColor(Color.RED);
        
    }
    
    /**
     * Every recorded point is drawn in list order on each redraw; touch handling and long click
     * call postInvalidate after changing the list.
     */
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mPointList.size(); i++) {
            PointView pv = mPointList.get(i);
            canvas.drawCircle(pv.getX(), pv.getY(), CIRCLE_RADIUS, mCirclePaint);
        }
    }
    
    private boolean isMoved;
    private int mLastMotionX;
    private int mLastMotionY;
    /**
     * 最小滑动距离
     */
    private static final int TOUCH_SLOP = 20;
    private PointView mLastPoint;
    private Runnable mLongPressRunnable;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action =  event.getAction();
        float x = event.getX();
        float y = event.getY();
        final PointView newPoint = new PointView(x, y);
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            Log.i(TAG,"jdoe--MotionEvent.ACTION_DOWN");
            isMoved = false;
            // Stored before the area check, so a long press on an existing point targets that
            // point for removal.
            mLastPoint = newPoint;
            // The truncated start position that ACTION_MOVE measures the slop against.
            mLastMotionX = (int) x;
            mLastMotionY = (int) y;
            postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
            // 已有点的范围内按下时不再添加新点
            for (PointView pv : mPointList) {
                if (pv.inArea(newPoint)) {
                    // Returns before the final postInvalidate because the list is unchanged. The
                    // long-press timer is already posted, so holding still here removes the
                    // existing point.
                    return super.onTouchEvent(event);
                }
            }
            mPointList.add(newPoint);
            
            break;
        case MotionEvent.ACTION_MOVE:
            Log.i(TAG,"jdoe--MotionEvent.ACTION_MOVE");
            // Only the first excursion beyond 20 px counts. For example, from a start of
            // (100,100), a move to (121,105) exceeds the slop on x and drops the pending long
            // press. isMoved stops later moves from repeating this.
            if (!isMoved && (Math.abs(mLastMotionX - x) > TOUCH_SLOP 
                    || Math.abs(mLastMotionY - y) > TOUCH_SLOP)) {
                isMoved = true;
                removeCallbacks(mLongPressRunnable);
            }
            
            break;
        case MotionEvent.ACTION_UP:
            Log.i(TAG,"jdoe--MotionEvent.ACTION_UP");
            isMoved = false;
            removeCallbacks(mLongPressRunnable);
            break;
        
        case MotionEvent.ACTION_CANCEL:
            Log.i(TAG,"jdoe--MotionEvent.ACTION_CANCEL");
            isMoved = false;
            removeCallbacks(mLongPressRunnable);
            break;
        default:
            break;
        }
        postInvalidate();
        return super.onTouchEvent(event);
    }
    
    @Override
    public boolean performLongClick() {
        // remove the point
        for (PointView pv : mPointList) {
            if (pv.inArea(mLastPoint)) {
                mPointList.remove(pv);
                break;
            }
        }
        postInvalidate();
        return super.performLongClick();
    }
    
    public boolean isEmpty() {
        return mPointList.isEmpty();
    }
    
    /**
     * Gives "NODATA" when empty; otherwise two points give, for example,
     * "p1:(10.0,20.0);p2:(30.0,40.0);".
     */
    public String getPointListToString() {
        StringBuffer sb = new StringBuffer();
        if (isEmpty()) {
            return "NODATA";
        }
        
        for (int i = 0; i< mPointList.size(); i++) {
            sb.append("p" + (i + 1) + ":");
            PointView pv = mPointList.get(i);
            sb.append(pv.toString());
            sb.append(";");
        }
        return sb.toString();
    }
    /**
     * Gives an empty string when empty; otherwise one "x,y;" per point, for example
     * "10.0,20.0;30.0,40.0;".
     */
    public String getPointXYListToString() {
        StringBuffer sb = new StringBuffer();
        if (isEmpty()) {
            return "";
        }
        
        for (int i = 0; i< mPointList.size(); i++) {
            PointView pv = mPointList.get(i);
            sb.append(pv.toRawString());
            sb.append(";");
        }
        return sb.toString();
    }
    
    /**
     * Steps colorIndex once and clamps it at 1 from below, so going back from red stays red. Past
     * 3, for example next from blue giving 4, it returns true and leaves the background as it was.
     */
    public boolean changeBackAndFinish(boolean isNext){
        if (isNext){
            colorIndex++;
        } else {
            colorIndex--;
        }
        
        if (1>colorIndex){
            colorIndex = 1;
        }
        
        if (colorIndex <=1){
            setBackgroundColor(COLOR_RED);
        } else if (2 == colorIndex){
            setBackgroundColor(COLOR_GREEN);      
        } else if (3 == colorIndex){
            setBackgroundColor(COLOR_BLUE);
        } else {
            return true;
        }
        
        return false;
    }
    
}
