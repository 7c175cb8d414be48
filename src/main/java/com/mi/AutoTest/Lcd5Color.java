/*
 * Runs a display colour test on a full-screen SurfaceView. A worker thread fills the screen with
 * each of six colours in turn, holding each for 2 s, then posts UPDATE_MSG. On the UI thread that
 * message swaps to a layout whose OK and error buttons finish with 1 or -1. Taps on the surface
 * step through the same colours by counter, and a tap past the last colour finishes with 0. The
 * surface callbacks set and clear mSurfaceHolder on the UI thread while the worker reads it, so
 * drawing checks the holder and canvas before using them.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

/**
 * Activity for showing cycling colors
 */
public class Lcd5Color extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "Lcd5Color";
    private String      mText;
    private SurfaceHolder mSurfaceHolder = null;
    private SurfaceView mSurfaceView = null;
    private Button local_ok_button = null;
    private Button local_error_button = null;
    /**
     * Becomes true only when the button screen is shown; Home is ignored until then.
     */
    private boolean     mTestOver;
    /**
     * Owns the drawing code. The worker thread, the tap listener and surfaceChanged all draw
     * through it.
     */
    MyThread mThread;
    private static final int UPDATE_MSG = 1;
    private static final int MANUAL_UPDATE_MSG = 2;
    private Handler mHandlerSurfaceView = null;

    /**
     * Sets the result with an empty intent and finishes, without writing a report.
     */
    private void destroy(int result)
    {
    	Intent intent = new Intent();
        Lcd5Color.this.setResult(result, intent);
    	this.finish();
    
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG,"this is onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcd);
        mSurfaceView = (SurfaceView)findViewById(R.id.lcd_preview);
        mSurfaceView.getHolder().addCallback(this);
        mTestOver = false;
        mThread = new MyThread();
        // The worker starts before any surface exists. Frames drawn while mSurfaceHolder is null
        // are skipped, but each 2 s wait still runs.
        new Thread(mThread).start();
        mText = getString(R.string.lcd_click_continue);
        mSurfaceView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	if (mPaint == null) {
                        mPaint = new Paint();
                    }
                // Steps through the colours by tap: after surfaceChanged sets counter to 0, taps 1
                // to 5 draw blue, green, white, black and gray, and the sixth tap reaches TEST_NUM
                // and finishes with 0.
                counter++;
                if (counter < TEST_NUM) 
			mThread.DrawColor(mPaint,counter);
                else {
		    Log.d(TAG,"mSurfaceView-->onClick-->destroy(0)"); 
	            destroy(0);
                 }
                 
                }
            });
    }

    private static int colorIndex = -1;

	/**
	 * Number of colours, matching cases 0 to 5 in DrawColor. It bounds both the automatic loop and
	 * the tap count.
	 */
	private int TEST_NUM = 6;

        Paint mPaint = new Paint();

    /**
     * Index of the colour last drawn by a tap or by surfaceChanged.
     */
    int counter = 0; 

    class MyThread implements Runnable {

    /**
     * Waits 2000 ms between colours. An interrupt is logged and the loop moves on early.
     */
    void Lcd5ColorDelay()
    {
	    try {
			Thread.sleep(2000);
	    }catch (InterruptedException e) {
			e.printStackTrace();
	    }
    }

   /**
    * Splits the height into five bands using integer division, so a 1922 px display gives 384 px
    * bands ending at row 1920 and leaves 2 rows undrawn.
    */
   void DrawColor_old(Paint mPaint) {
			Log.i(TAG, "Main Thread DrawColor");

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int heightPerOne = dm.heightPixels  / 5;
			int widthPerOne = dm.widthPixels;
			Canvas c = mSurfaceHolder.lockCanvas(null);
			RectF rect0 = new RectF(0,0,widthPerOne,1*heightPerOne);
			RectF rect1 = new RectF(0,1*heightPerOne,widthPerOne,2*heightPerOne);
			RectF rect2 = new RectF(0,2*heightPerOne,widthPerOne,3*heightPerOne);
			RectF rect3 = new RectF(0,3*heightPerOne,widthPerOne,4*heightPerOne);
			RectF rect4 = new RectF(0,4*heightPerOne,widthPerOne,5*heightPerOne);
   
            mPaint.setColor(Color.RED);
            c.drawRect(rect0, mPaint);
            mPaint.setColor(Color.BLUE);
            c.drawRect(rect1, mPaint);
            mPaint.setColor(Color.GREEN);
            c.drawRect(rect2, mPaint);
            mPaint.setColor(Color.WHITE);
            c.drawRect(rect3, mPaint);
            mPaint.setColor(Color.BLACK);
            c.drawRect(rect4, mPaint);

    mSurfaceHolder.unlockCanvasAndPost(c);
   }

    /**
     * Fills the whole display with the colour for the index: 0 red, 1 blue, 2 green, 3 white, 4
     * black, 5 gray. Any other index keeps the Paint's previous colour.
     */
    void DrawColor(Paint mPaint, int colorIndex) {
			Log.i(TAG, "Main Thread DrawColor");

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int heightPerOne = dm.heightPixels;
			int widthPerOne = dm.widthPixels;
            // Once surfaceDestroyed has cleared the holder, drawing is skipped instead of locking
            // a surface that no longer exists. The holder is read once, since the UI thread may
            // clear it while this thread draws, and a surface that is going gives no canvas.
            SurfaceHolder holder = mSurfaceHolder;
            if (holder == null) return;
			Canvas c = holder.lockCanvas(null);
			if (c == null) return;
			RectF rect0 = new RectF(0,0,widthPerOne,heightPerOne);
        switch(colorIndex)
            {
                case 0:
            		mPaint.setColor(Color.RED);
                	break;
                case 1:
            		mPaint.setColor(Color.BLUE);
                	break;
                case 2:
            		mPaint.setColor(Color.GREEN);
                	break;
                case 5:
            		mPaint.setColor(Color.GRAY);
                	break;
                case 3:
            		mPaint.setColor(Color.WHITE);
            	break;
		case 4:
            mPaint.setColor(Color.BLACK);
                 	break;
                default:
                 	break;
			}

                c.drawRect(rect0, mPaint);

// Switches to a contrasting text colour with size 54 and anti-aliasing. Nothing is drawn with
// these settings here; they carry over only to the next use of this Paint.
if(colorIndex !=4) mPaint.setColor(Color.BLACK);
else mPaint.setColor(Color.WHITE);
mPaint.setTextSize(54);
mPaint.setAntiAlias(true);

    holder.unlockCanvasAndPost(c);
   }

   /**
    * Runs once on the worker thread: six frames at 2 s each, about 12 s in total, then update().
    * It uses its own Paint instead of sharing mPaint with the UI thread.
    */
   public void run()
   {
	    	Paint mPaint = new Paint();
	    	int i =0;
	        for (i = 0; i < TEST_NUM; i++) {
			DrawColor(mPaint,i);
	Lcd5ColorDelay();
	}
	update();
   }
    }

   /**
    * Removes any queued UPDATE_MSG so only one is pending, then sends it through mHandler so the
    * layout change runs on the UI thread.
    */
   void update(){
   		mHandler.removeMessages(UPDATE_MSG);
        Message msg = mHandler.obtainMessage(UPDATE_MSG);
       mHandler.sendMessageDelayed(msg, 0);
   }

/**
 * Called on every size or format change: stores the holder, restarts tap counting and redraws red.
 */
public void surfaceChanged(SurfaceHolder sh, int format, int w, int h)
    {
        mSurfaceHolder = sh;
        counter = 0;
        mThread.DrawColor(mPaint,0);
    }

    public void surfaceCreated(SurfaceHolder sh)
    {
	    // surfaceChanged follows creation and sets the holder anyway.
	    if (mSurfaceHolder == null) 
        mSurfaceHolder = sh;
    }
    public void surfaceDestroyed(SurfaceHolder sh)
    {
        // Makes later DrawColor calls return before locking a canvas.
        mSurfaceHolder = null;
    }
  
    /**
     * Created with the activity on the UI thread, so handleMessage runs there and may replace the
     * content view.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
		    case UPDATE_MSG:
				    setContentView(R.layout.testagain);
				    local_ok_button = (Button)findViewById(R.id.ok_button);
				    local_error_button = (Button)findViewById(R.id.error_button);
				    local_ok_button.setOnClickListener(listener);
				    local_error_button.setOnClickListener(listener2);
                    mTestOver = true;
                break;
            default:
                super.handleMessage(msg);
            }
        }
        };

    /**
     * Same key handling as elsewhere, except Home finishes with 2 only after the button screen has
     * appeared.
     */
    @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                if (event.getAction() == KeyEvent.ACTION_UP && mTestOver == true){
			Log.d(TAG,"dispatchKeyEvent-->KeyEvent.KEYCODE_HOME-->event.getAction()==KeyEvent.ACTION_UP && mTestOver=true-->destroy(2)");
                    destroy(2);
                }
                return true;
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
     * The OK button on the button screen finishes with 1.
     */
    View.OnClickListener listener = new View.OnClickListener(){
        public void onClick(View v) {
         Log.d(TAG,"listener-->onClick-->destroy(1)");
            destroy(1);
        }
 
    };
    /**
     * The error button on the button screen finishes with -1.
     */
    View.OnClickListener listener2 = new View.OnClickListener(){
        public void onClick(View v) {
        Log.d(TAG,"listener2-->onClick-->destroy(-1)");
        	destroy(-1);
        	}
	    };
}
