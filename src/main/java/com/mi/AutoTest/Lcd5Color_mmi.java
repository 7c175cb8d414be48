/*
 * Runs a full-screen colour test on a SurfaceView. A background Runnable paints six solid colours,
 * two seconds apart, then posts a message that swaps in a pass/fail layout. Taps on the surface
 * move a shared counter forward and repaint that step's colour from the UI thread; the sixth tap
 * finishes the activity with result 0. The surface callbacks keep mSurfaceHolder set only while a
 * surface exists, and surfaceChanged restarts the tap sequence at white. Hardware keys are
 * swallowed, except HOME once the pass/fail layout is up.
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

public class Lcd5Color_mmi extends Activity implements SurfaceHolder.Callback{

	private static final String TAG = "Lcd5Colortest";
	private static final int UPDATE_MSG = 1;
    private static final int MANUAL_UPDATE_MSG = 2;
	
	private SurfaceHolder mSurfaceHolder = null;
	private SurfaceView mSurfaceView = null;
	private Button local_ok_button = null;
	private Button local_error_button = null;
	private Handler mHandlerSurfaceView = null;
	
	MyThread mThread;
	/**
	 * Number of colour steps. It matches cases 0 to 5 in DrawColor and bounds both the background
	 * loop and the tap counter.
	 */
	private int TEST_NUM= 6;
	private static int colorIndex = -1;
	
	/**
	 * Becomes true only when the pass/fail layout is shown. Until then HOME does nothing in
	 * dispatchKeyEvent.
	 */
	private boolean mTestOver;
	
    private String mText;
    
	/**
	 * Single exit point. The result codes used here are 0 after the sixth tap, 1 for OK, -1 for
	 * error and 2 for HOME after the test.
	 */
	public void destroy(int result){
		final Intent intent = new Intent();
		setResult(result,intent);
		finish();
	}
	/**
	 * Static handle to the most recently created activity, assigned in onCreate.
	 */
	public static Lcd5Color_mmi instance = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.lcd);

        instance = this;
        mSurfaceView = (SurfaceView) findViewById(R.id.lcd_preview);
        mSurfaceView.getHolder().addCallback(this);
        
        mTestOver = false;
        // The thread starts before any surface exists. DrawColor returns early while the holder is
        // null, so early colours can be skipped while the 2 s pacing goes on.
        mThread = new MyThread();
        new Thread(mThread).start();
        mText = getString(R.string.lcd_click_continue);
        mSurfaceView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (mPaint == null) {
                            mPaint = new Paint();
                        }
                		// counter is shared with surfaceChanged, which resets it to 0. For
                		// example, taps take it to 1..5 and paint black, gray, red, blue and
                		// green; the sixth tap makes it 6, which equals TEST_NUM and ends with
                		// result 0.
                		counter++;
                		if(counter < TEST_NUM){
                			mThread.DrawColor(mPaint,counter); 
                		}else{
                			destroy(0);
                		}
                    }
                });
    }
    /*********************************************************************************/
    //ColorLcd implementation for Lcd Color test
    /*********************************************************************************/
    class MyThread implements Runnable {
        /**
         * Blocks only the drawing thread for 2000 ms between colours. An interrupt is logged and
         * the loop simply goes on.
         */
        void Lcd5ColorDelay(){
        	try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        
        void DrawColor_old(Paint paint){
			Log.i(TAG,"Main Thread DrawColor");
			DisplayMetrics metric = new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics(metric);  
	        
	        // Five equal horizontal bands from integer division. For example, 2340 px of height
	        // gives bands 468 px tall.
	        int hight = metric.heightPixels/5;	
	        int wight = metric.widthPixels;
	        
	        Canvas canvas = mSurfaceHolder.lockCanvas(null);
				
			RectF rect1 = new RectF(0, 0, wight, hight);
			RectF rect2 = new RectF(0, hight,wight, hight*2);
			RectF rect3 = new RectF(0, hight*2, wight, hight*3);
			RectF rect4 = new RectF(0, hight*3, wight, hight*4);
			RectF rect5 = new RectF(0, hight*4, wight, hight*5);
			
			paint.setColor(Color.RED); 
			canvas.drawRect(rect1, paint);		
			paint.setColor(Color.BLUE); 
			canvas.drawRect(rect2, paint);		
			paint.setColor(Color.GREEN); 
			canvas.drawRect(rect3, paint);
			paint.setColor(Color.WHITE); 
			canvas.drawRect(rect4, paint);	
			paint.setColor(Color.BLACK); 
			canvas.drawRect(rect5, paint);	
			
			
			mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
        /**
         * Fills the whole display with one colour chosen by counter: 0 white, 1 black, 2 gray, 3
         * red, 4 blue, 5 green. Any other value keeps the paint's previous colour.
         */
        void DrawColor(Paint paint, int counter){
        	Log.i(TAG,"Main Thread DrawColor");
        	DisplayMetrics metric = new DisplayMetrics();  
        	getWindowManager().getDefaultDisplay().getMetrics(metric);  
        	
        	// The rectangle uses the display size from DisplayMetrics, not the width and height
        	// passed to surfaceChanged.
        	int hight = metric.heightPixels;	
        	int wight = metric.widthPixels;
        	// The holder is null between surfaceDestroyed and the next surfaceCreated. Drawing is
        	// skipped then, but the tap counter still advances. The holder is read once, since the
        	// UI thread may clear it while this thread draws, and a surface that is going gives no
        	// canvas.
        	SurfaceHolder holder = mSurfaceHolder;
        	if(holder == null){
        		return;
        	}
        	Canvas canvas = holder.lockCanvas(null);
        	if(canvas == null){
        		return;
        	}
        	
        	RectF rect = new RectF(0, 0, wight, hight);
        	switch(counter)
        	{
        		case 0:
        			paint.setColor(Color.WHITE); 
        			break;
        		case 1:
        			paint.setColor(Color.BLACK); 
        			break;			
        		case 2:
        			paint.setColor(Color.GRAY); 
        			break;
        		case 3:
        			paint.setColor(Color.RED); 
        			break;
        		case 4:
        			paint.setColor(Color.BLUE); 
        			break;
        		case 5:
        			paint.setColor(Color.GREEN); 
        			break;		
        		default:
        			break;
        	}
        	canvas.drawRect(rect, paint);		
        	
        	if(counter==4){
        		paint.setColor(Color.WHITE); 
        	}else{
        		paint.setColor(Color.BLACK); 
        	}
        	paint.setTextSize(54);
        	paint.setAntiAlias(true);
			
			// Posting releases the lock taken by lockCanvas; each successful lock must reach this
			// call.
			holder.unlockCanvasAndPost(canvas);
		}
		
		@Override
		public void run() {
			int i;
			Paint mTPaint = new Paint();
			
			// Six steps at 2 s each, so the pass/fail layout appears about 12 s after onCreate,
			// however many taps happened meanwhile.
			for(i=0;i<TEST_NUM;i++){
				DrawColor(mTPaint, i); 
				Lcd5ColorDelay();
			}
			// Hands off to mHandler so that setContentView and the button lookups run on the UI
			// thread rather than this worker thread.
			update();
		}
	};
	/**
	 * Called on every size or format change. Each call restarts the tap sequence at step 0 and
	 * repaints white with the shared UI-thread paint.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		counter = 0;
		mSurfaceHolder = holder;
		
		mThread.DrawColor(mPaint,0);
	}
			
	public void surfaceCreated(SurfaceHolder holder) {
		// An existing holder is kept; surfaceChanged, which follows creation, assigns the holder
		// again anyway.
		if (mSurfaceHolder == null) {
			mSurfaceHolder = holder;
		}
    }
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
	}
	
	/**
	 * Used only by UI-thread draws (taps and surfaceChanged). The background loop uses its own
	 * mTPaint, so colour changes on one paint do not leak into the other's draws.
	 */
	Paint mPaint = new Paint();
	
	void update(){
        // Drops any UPDATE_MSG still pending, so one queued layout swap is handled per update
        // call; a delay of 0 queues it at once.
        mHandler.removeMessages(UPDATE_MSG);
        Message m = mHandler.obtainMessage(UPDATE_MSG);
        mHandler.sendMessageDelayed(m, 0);
    }
	
	int counter = 0;
	
	/**
	 * Created during construction on the UI thread, so its messages are handled there.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case UPDATE_MSG:
        		// Replaces the colour surface with the pass/fail screen. Its OK button finishes
        		// with 1 and its error button with -1.
        		setContentView(R.layout.testagain);
        		local_ok_button = (Button) findViewById(R.id.ok_button);
        		local_error_button = (Button) findViewById(R.id.error_button);
        		
        		local_ok_button.setOnClickListener(listener);
        		local_error_button.setOnClickListener(listener2);
        		mTestOver = true;
                break;
        	default:
                super.handleMessage(msg);
                break;
        	}
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			destroy(1);
		}
    };
    View.OnClickListener listener2 = new View.OnClickListener() {
		public void onClick(View v) {
			destroy(-1);
		}
    };
    
    // Swallow hardware keys; HOME released after the test is over exits with result 2.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA:
            case 6:
                break;
            
		// Only the release of HOME counts, and only after mTestOver is set; a press while colours
		// are still showing is consumed with no effect.
		case KeyEvent.KEYCODE_HOME: {
			if (event.getAction() == KeyEvent.ACTION_UP
					&& mTestOver == true) {

               Log.d(TAG,"destroy 2");
			   destroy(2); 
			}
		}
			break;
        default:
            return super.dispatchKeyEvent(event);
        }
        return true;
    }
}
