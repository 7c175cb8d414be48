/*
 * Runs a compass calibration test. It listens to accelerometer, magnetic-field and orientation
 * sensors, computes the heading from the accelerometer and magnetic data, and tracks how far the
 * device has been turned from its starting heading. The test passes once the swept range reaches
 * 360 degrees while the magnetic sensor reports high accuracy, in either order: updateAngleRoute
 * checks accuracy when the sweep completes, and onAccuracyChanged checks mbFinished when accuracy
 * rises to high. testFinish then vibrates, enables OK, and 200 ms later destroy(1) saves a
 * MAGNETISM result; a 30-second timer instead ends with -1 saved as NOTEST. MyView draws the
 * circle, a blue arc for the swept range, and a needle turned by the heading.
 */
package com.mi.AutoTest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class Magnetism_v2 extends TestActivity
{
	private final String TAG = "Magnetism_v2";
	
	/**
	 * Circle radius in pixels; the needle paths are built around it.
	 */
	private final float RADIUS = 120f;
	
	/**
	 * The first ten samples only settle the starting heading; during them the reference is reset
	 * on each sample and the sweep stays zero.
	 */
	private final float COUNT_MIN = 10f;
	private final float ANGLE_PASS = 10f;

	private MyView mMyView = null;
	private Handler mHandler = new Handler();
	private SensorManager mSensorManager = null;
	/**
	 * Heading of the last warm-up sample, the reference from which the arc is drawn.
	 */
	private float mInitAngle ;
	/**
	 * mStartAngle and mStopAngle are the lowest and highest cumulative rotation seen, in degrees
	 * relative to mInitAngle; their difference is the swept range.
	 */
	private float mStartAngle ;
	private float mStopAngle ;
	private float mPreAngle ;
	/**
	 * Cumulative, unwrapped rotation since warm-up ended; it can go past plus or minus 360.
	 */
	private float mAngle ;
	/**
	 * Set once the sweep reaches 360; after that updateAngleRoute returns at once.
	 */
	private boolean mbFinished;
	private float[] mGData = new float[3];
	private float[] mMData = new float[3];
	private float[] mOData = new float[3];
	/**
	 * Sized 16 so getRotationMatrix fills them as 4x4 matrices.
	 */
	private float[] mR = new float[16];
	private float[] mI = new float[16];
	private float[] mOrientation = new float[3];
	/**
	 * Samples passed to updateAngleRoute; it also gates drawing of the arc.
	 */
	private long mCount ;	
	private Sensor mAcc;
	private Sensor mMag;
	private Sensor mOri;
	private TextView mTvInfo;
	private TextView acc_x = null;
	private TextView acc_y = null;
	private TextView acc_z = null;
	private TextView mAngleText;
	private TextView mAccuText;
	/**
	 * -1 means no accuracy has been reported yet, and the accuracy text leaves that value blank.
	 */
	private int mOriAccuracy = -1;
	private int mMagAccuracy = -1; 
	Button mCaliButton;
	boolean timeOut = false;
	/**
	 * Event time in nanoseconds of the last on-screen magnetic readout.
	 */
	private long timestamp;
	private final SensorEventListener mListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			
		switch(event.sensor.getType()){
	        case Sensor.TYPE_ACCELEROMETER:
	            // Copied because the framework may reuse the event's values array.
	            mGData = event.values.clone();
	            Log.d(TAG, "mGData = " + mGData);
	            break;
	        case Sensor.TYPE_MAGNETIC_FIELD:
	            mMData = event.values.clone();
	            // Timestamps are in nanoseconds, so the readout refreshes at most once every 0.4
	            // s.
	            if (event.timestamp - timestamp > 400000000)
	            {
	               acc_x.setText(getString(R.string.acce_X)
	                        .toString() + event.values[0]);
	               acc_y.setText(getString(R.string.acce_Y)
	                        .toString() + event.values[1]);
	               acc_z.setText(getString(R.string.acce_Z)
	                        .toString() + event.values[2]);
	            
	                timestamp = event.timestamp;
	                
	            }
	            break;
	        case Sensor.TYPE_ORIENTATION:    		    
	            mOData = event.values.clone();
	            // Truncates to one decimal: 123.47 becomes 1234, then 123.4.
	            mAngleText.setText("Degree:  " + (int)(mOData[0]*10)/10f);
	            break;
	        default:
	        	// cannot support this sensor type
	        	return;
		}
        // Recomputed on each event of the three types from the latest stored accelerometer and
        // magnetic values; mOData takes no part.
        SensorManager.getRotationMatrix(mR, mI, mGData, mMData);
        SensorManager.getOrientation(mR, mOrientation);
        SensorManager.getInclination(mI);
        // 57.29578 is 180/π, converting radians to degrees; the roll sign is flipped.
        mOrientation[0] *= 57.29578f;
        mOrientation[1] *= 57.29578f;
        mOrientation[2] *= -57.29578f;
    
        Log.d(TAG, "MAG (" + mOrientation[0] + ", " + mOrientation[1] + ", " + mOrientation[2] + ")");
        Log.d(TAG, "ORI (" + mOData[0] + ", " + mOData[1] + ", " + mOData[2] + ")");
		if(mMyView != null){
			// An int cast truncates toward zero, so -45.67 gives -456 and then -45.6.
			updateAngleRoute((int)(mOrientation[0]*10)/10f);
			mMyView.invalidate();
		}
		mCaliButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				} 
		});

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			Log.w(TAG,sensor.getType() + " sensor onAccuracyChanged to:  "  + accuracy);
			if(sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
				Log.w(TAG,"magnetic accuracyChanged: " + accuracy + " original :" + mMagAccuracy);
				if(accuracy ==SensorManager.SENSOR_STATUS_ACCURACY_HIGH){
					// Comparing with the previous value makes testFinish run only on the change to
					// high, not on repeated high reports.
					if(mMagAccuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH && mbFinished){
						testFinish();
					}
					mMagAccuracy = accuracy;
				}
                else if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
                {
                    mMagAccuracy = accuracy;

                    mTvInfo.setTextColor(Color.RED);
                    mTvInfo.setText(R.string.magnetic_calibration_hint);
                    mBtnOk.setEnabled(false);
                }
			}
			
			if(sensor.getType() == Sensor.TYPE_ORIENTATION){
				mOriAccuracy = accuracy;
			}
			StringBuilder sb = new StringBuilder();
			sb.append("M-Accuracy: ");
			if(mMagAccuracy != -1){
				sb.append("" + mMagAccuracy);
			}
			sb.append("         ");
			sb.append(" O-Accuracy: ");
			if(mOriAccuracy != -1){
				sb.append("" + mOriAccuracy);
			}
			
			mAccuText.setText(sb.toString());
						
		}
	};
	
	/**
	 * Turns headings in the range plus or minus 180 into a continuous rotation and widens the
	 * start/stop bounds until they span 360 degrees.
	 */
	private void updateAngleRoute(float ang){
		if(mbFinished) return;
		float delta = 0;
		if(mCount < COUNT_MIN ){
			// Each warm-up sample resets the reference, so jitter before the tenth sample is not
			// counted.
			mInitAngle = ang;
			mAngle = mStartAngle = mStopAngle= 0;
		}
		else{
			// calculate the valid angle change
			if (Math.abs(ang - mPreAngle) < 180){
				delta = ang - mPreAngle;
			}
			else{
				if(ang > 0){
					delta = ang - mPreAngle - 360;
				}
				else{
					delta = ang + 360 - mPreAngle;
				}
			}
			mAngle += delta;
			
			// adjust start and stop angle
			if(mAngle < mStartAngle){
				mStartAngle = mAngle;
				Log.d(TAG, "updateAngleRoute : [1] mStartAngle=" + mStartAngle);
			}else if (mAngle > mStopAngle){
				mStopAngle = mAngle;
				Log.d(TAG, "updateAngleRoute : [1] mStopAngle=" + mStopAngle);
			}
			
			// test valid finished
			if((mStopAngle - mStartAngle) >= 360){
				mbFinished = true;
				if(mMagAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH){
					testFinish();
				}
	        }
			
			if(!mBtnOk.isEnabled()){
				float diff = ang - mInitAngle;
				Math.abs(diff);
			}
            
		}
		
		mCount ++;		
		// Updated on every sample, warm-up included, so the first real delta is measured from the
		// last warm-up heading.
		mPreAngle = ang;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magnetism_v2);
		initButtons();
		
		ViewGroup container = (ViewGroup) findViewById(R.id.viewContainer); 
		mMyView = new MyView(this);
		// -1 for width and height is MATCH_PARENT, so the view fills the container.
		container.addView(mMyView, -1, -1);
		
		mTvInfo = (TextView)findViewById(R.id.info);
		mAngleText = (TextView)findViewById(R.id.angle);
		mAccuText = (TextView)findViewById(R.id.accuracy);
		mCaliButton = (Button)findViewById(R.id.adjust_again);
		
		mTvInfo.setText(R.string.magnetic_info_hint);
		
		mBtnOk.setEnabled(false);

		acc_x = (TextView) findViewById(R.id.acce_x);
        acc_y = (TextView) findViewById(R.id.acce_y);
        acc_z = (TextView) findViewById(R.id.acce_z);
			
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		mbFinished = false;
		// Cancelled in destroy; if it fires, the result is saved as NOTEST.
		handler.postDelayed(task, 30000);// 30 seconds
	}    
    
    @Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		
		super.onResume();
		
		mAcc = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mMag = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		mOri = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		
        // Listeners are registered here and removed in onPause, so sensors report only while the
        // activity is in the foreground.
        boolean accSupport = mSensorManager.registerListener(mListener, mAcc, SensorManager.SENSOR_DELAY_NORMAL);
        boolean magSupport = mSensorManager.registerListener(mListener, mMag, SensorManager.SENSOR_DELAY_NORMAL);
        boolean oriSupport = mSensorManager.registerListener(mListener, mOri, SensorManager.SENSOR_DELAY_NORMAL);	
        
        Log.d("tester-ms", "AccSupport: " + accSupport + "\tMagSupport: " + magSupport + "\tOriSupport: " + oriSupport);
      
	}
    
    @Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		
		mSensorManager.unregisterListener(mListener);
		super.onPause();
	}
    
    public class MyView extends View{
    	
		private Paint mPaintCircle = new Paint();
		private Paint mPaintArc = new Paint();
		private Paint mPaint1 = new Paint();
		private Paint mPaint2 = new Paint();
		private Path mPath1 = new Path();
		private Path mPath2 = new Path();    
		private long mNextTime;
		private boolean mAnimate;
		
		public MyView(Context context) {
			super(context);
			mPaintCircle.setAntiAlias(true);
			mPaintCircle.setColor(Color.BLACK);
			mPaintCircle.setStyle(Style.STROKE);
			mPaintCircle.setStrokeWidth(5);
			
			mPaintArc.setAntiAlias(true);
			mPaintArc.setColor(Color.BLUE);
			mPaintArc.setStyle(Style.STROKE);
			mPaintArc.setStrokeWidth(8);
			
			mPaint1.setAntiAlias(true);
			mPaint1.setColor(Color.BLACK);
			mPaint1.setStyle(Style.FILL);
		
			mPaint2.setAntiAlias(true);
			mPaint2.setColor(Color.GRAY);
			mPaint2.setStyle(Style.FILL);
			
			// Two triangles share the tip at (0,-RADIUS) and the inner point (0,RADIUS-40),
			// mirrored about the y axis; the black and gray halves form the needle.
			mPath1.moveTo(0, -RADIUS);
			mPath1.lineTo(-40, RADIUS-20);
			mPath1.lineTo(0, RADIUS - 40);
			mPath1.close();
		
			mPath2.moveTo(0, -RADIUS);
			mPath2.lineTo(40, RADIUS - 20);
			mPath2.lineTo(0, RADIUS - 40);
			mPath2.close();				
		}

		@Override
		protected void onDraw(Canvas canvas) {
			
			int x = 0;
			int y = 0;
			canvas.drawColor(Color.WHITE);
			x = getWidth();
			y = getHeight();

			//centre point
			canvas.translate(x / 2, y / 2);
			
			// draw circle
		
			canvas.drawCircle(0, 0, RADIUS, mPaintCircle);
			
			// draw arc
			if(mCount >= COUNT_MIN){
				// 9 px larger than the circle, so the arc sits just outside the outline.
				RectF rect1 = new RectF( - (RADIUS + 9), - (RADIUS + 9), RADIUS + 9, RADIUS + 9);
				// Canvas angles run clockwise from the positive x axis, so -90 is the top; the
				// negative sweep draws counterclockwise, for example start 0 and stop 90 with
				// mInitAngle 0 draw from the top round to the left.
				canvas.drawArc(rect1, -(mInitAngle + mStartAngle+90), -(mStopAngle - mStartAngle), false, mPaintArc);
			}
			
			// rotate pointer
			if(mOrientation != null){
				// Rotates by minus the heading, so at heading 90 the needle turns 90 degrees
				// counterclockwise.
				canvas.rotate(-mOrientation[0]);
			}
			
			// draw pointer
			canvas.drawPath(mPath1, mPaint1);
			canvas.drawPath(mPath2, mPaint2);
						
		}

		@Override
		protected void onAttachedToWindow() {
			mAnimate = true;
			super.onAttachedToWindow();
		}

		@Override
		protected void onDetachedFromWindow() {
			mAnimate = false;
			super.onDetachedFromWindow();
		}
	}
    
    private void vibrate()
    {
    	Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
    	long[] pattern = {50, 1500, 50};
    	// Waits 50 ms, vibrates 1500 ms, then stays off 50 ms; -1 means no repeat.
    	vibrator.vibrate(pattern, -1);
    }
    
    /**
     * Reached from either pass path; the 200 ms delay lets the vibration start before destroy(1)
     * ends the test.
     */
    private void testFinish()
    {    	
    	vibrate();
	    mBtnOk.setEnabled(true);
	    mHandler.postDelayed(timeout_exit, 200);
    	mTvInfo.setTextColor(Color.GREEN);
    	mTvInfo.setText(R.string.magnetic_info_finish);
    	mCaliButton.setEnabled(true);
    }
    

    private Handler handler = new Handler();// handler for timeout mechanism
    private Runnable task = new Runnable() {
        public void run() {
        	timeOut = true; 
            destroy(-1);
        }
    };
    
	
private Runnable timeout_exit = new Runnable() {
    public void run() {
        Log.d(TAG, "run--20seconds exit,return fail");
        destroy(1);
    }
};
    /**
     * Cancels the 30-second timer and saves the MAGNETISM line before the inherited destroy runs.
     */
    @Override
    public void destroy(int code) {
    	handler.removeCallbacks(task);
		Util.saveTestResult(new StringBuffer()
		.append("MAGNETISM\n")
		.append("MAGNETISM:" + (timeOut ? "NOTEST" : Util.getResult(code)) + "\n").toString());
        super.destroy(code);
    }
}
