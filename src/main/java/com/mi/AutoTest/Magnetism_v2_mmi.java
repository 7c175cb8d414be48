/*
 * Runs a compass calibration screen that the user passes by turning the device through a full
 * circle while magnetic accuracy is HIGH. One listener takes accelerometer, magnetic-field and
 * orientation events: it keeps the latest readings, refreshes the text readouts, derives the
 * azimuth from a rotation matrix and feeds it to updateAngleRoute, which tracks the range swept.
 * MyView draws that range as an arc, with a needle turned by the azimuth. testFinish runs when
 * both conditions hold, from whichever of updateAngleRoute or onAccuracyChanged sees the second
 * one. It vibrates, enables OK and posts timeout_exit, which ends the activity with result 0 after
 * 200 ms.
 */
package com.mi.AutoTest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class Magnetism_v2_mmi extends TestActivity {
    private final String TAG = "Magnetism_v2";

    private final float RADIUS = 120f;
    private final float COUNT_MIN = 10f; // Calculation AngleRoute starts at COUNT = 10 to avoid jitter of the beginning.
    private final float ANGLE_PASS = 10f;

    private TextView mTvInfo;
    private TextView mAccuText;
    private TextView mAngleText;
    private MyView mMyView;

    private SensorManager mSensorManager;
    private Sensor mAcc;
    private Sensor mMag;
    private Sensor mOri;

    /**
     * Latest gravity and geomagnetic vectors; every event recomputes the rotation matrix from
     * both, whichever sensor fired.
     */
    private float[] mGData = new float[3];
    private float[] mMData = new float[3];
    private float[] mOData = new float[3];
    /**
     * 16 elements so getRotationMatrix fills mR and mI as 4x4 matrices.
     */
    private float[] mR = new float[16];
    private float[] mI = new float[16];
    private float[] mOrientation = new float[3];
    /**
     * Number of azimuth samples passed to updateAngleRoute; it drives both the warm-up and whether
     * MyView draws the arc.
     */
    private long mCount = 0;

    // mInitAngle is initial angle around which direction, Arc will be depicted
    private float mInitAngle; // Start angle for now
    private float mStartAngle; // Minimum angle of indicator orientation for now.
    private float mStopAngle; // Maximum angle of indicator orientation for now.
    /**
     * Unwrapped heading accumulated since the last warm-up sample; it can go past ±360, and
     * mStartAngle and mStopAngle hold its extremes.
     */
    private float mAngle;
    /**
     * Raw azimuth of the previous sample, in -180..180, used to form the next step.
     */
    private float mPreAngle;
    /**
     * Set once the swept range reaches 360 degrees; from then on updateAngleRoute ignores samples.
     */
    private boolean mbFinished;

    private TextView acc_x = null;
    private TextView acc_y = null;
    private TextView acc_z = null;
    Button mCaliButton;
    /**
     * Last magnetic sample shown on screen, which getMageValue returns.
     */
    private float x, y, z;
    /**
     * Sensor time in nanoseconds of the last magnetic sample shown.
     */
    private long timestamp;
    /**
     * -1 means no accuracy report yet, and the readout then leaves that value blank.
     */
    private int mOriAccuracy = -1;
    private int mMagAccuracy = -1;

    private final SensorEventListener mListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            int type = event.sensor.getType();

            switch (type) {

                case Sensor.TYPE_ACCELEROMETER:
                    // Copied because the framework may reuse the event's values array for later
                    // events.
                    mGData = event.values.clone();
                    break;

                case Sensor.TYPE_MAGNETIC_FIELD:
                    mMData = event.values.clone();
                    // 400000000 ns is 0.4 s, so the readouts change at most about every 0.4 s,
                    // while mMData still takes every sample.
                    if ((event.timestamp - timestamp) > 400000000) {
                        x = event.values[0];
                        y = event.values[1];
                        z = event.values[2];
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
                    // Truncates toward zero to one decimal, for example 123.46 becomes 1234 and
                    // then 123.4.
                    degree = (int) (mOData[0] * 10) / 10f;
                    mAngleText.setText("Degree:  " + (int) (mOData[0] * 10) / 10f);
                    break;

                default:
                    // Other sensor types skip the recomputation below.
                    return;
            }

            SensorManager.getRotationMatrix(mR, mI, mGData, mMData);
            // Azimuth, pitch and roll come out in radians, with azimuth in -π..π.
            SensorManager.getOrientation(mR, mOrientation);
            SensorManager.getInclination(mI);

            // radians to degrees
            mOrientation[0] = mOrientation[0] * 57.29578f;
            mOrientation[1] = mOrientation[1] * 57.29578f;
            mOrientation[2] = -(mOrientation[2] * 57.29578f);

            Log.d(TAG, "MAG (" +
                    mOrientation[0] + ", " +
                    mOrientation[1] + ", " +
                    mOrientation[2] + ")");
            Log.d(TAG, "ORI (" +
                    mOData[0] + ", " +
                    mOData[1] + ", " +
                    mOData[2] + ")");

            if (mMyView != null) {
                // Same one-decimal truncation as the orientation readout.
                updateAngleRoute((int) (mOrientation[0] * 10) / 10f);
                mMyView.invalidate();
            }
            mCaliButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Log.w(TAG, sensor.getType() + " sensor onAccuracyChanged to:  "
                    + accuracy);
            if(sensor.getType() == Sensor.TYPE_ORIENTATION) {
                mOriAccuracy = accuracy;
            }
            if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                Log.w(TAG, "magnetic accuracyChanged: " + accuracy + " original :" + mMagAccuracy);
                if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
                    // testFinish runs only when accuracy changes to HIGH after the sweep is done;
                    // a repeated HIGH report does not run it again.
                    if (mMagAccuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH && mbFinished) {
                        // if accuracy got HIGH, and already spin over,  pass insensor
                        testFinish();
                    }
                    mMagAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
                } else if (accuracy < SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
                    mMagAccuracy = accuracy;
                    mTvInfo.setTextColor(Color.RED);
                    mTvInfo.setText(R.string.magnetic_calibration_hint);
                    mBtnOk.setEnabled(false);
                }
            }
            // Builds a line such as "M-Accuracy: 3 ... O-Accuracy: " when orientation accuracy has
            // not been reported.
            StringBuilder sb = new StringBuilder();
            sb.append("M-Accuracy: ");
            if (mMagAccuracy != -1) {
                sb.append("" + mMagAccuracy);
            }
            sb.append("         ");
            sb.append(" O-Accuracy: ");
            if (mOriAccuracy != -1) {
                sb.append("" + mOriAccuracy);
            }
            mAccuText.setText(sb.toString());
        }
    };

    public static Magnetism_v2_mmi mage;
    private float degree;

    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mage = this;
        setContentView(R.layout.magnetism_v2);
        initButtons();
        mMyView = new MyView(this);

        ViewGroup viewContainer = (ViewGroup) findViewById(R.id.viewContainer);
        viewContainer.addView(mMyView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mTvInfo = (TextView) findViewById(R.id.info);
        mAngleText = (TextView) findViewById(R.id.angle);
        mAccuText = (TextView) findViewById(R.id.accuracy);
        mCaliButton = (Button) findViewById(R.id.adjust_again);
        mTvInfo.setText(R.string.magnetic_info_hint);
        // mBtnOk, inherited from TestActivity, stays disabled until testFinish.
        mBtnOk.setEnabled(false);

        acc_x = (TextView) findViewById(R.id.acce_x);
        acc_y = (TextView) findViewById(R.id.acce_y);
        acc_z = (TextView) findViewById(R.id.acce_z);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The sweep starts over with each new activity instance.
        mbFinished = false;
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        mAcc = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMag = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mOri = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // One listener serves all three sensors; the registration results are only logged.
        boolean support_Acc =
                mSensorManager.registerListener(mListener, mAcc,
                SensorManager.SENSOR_DELAY_NORMAL);
        boolean support_Mag=
                mSensorManager.registerListener(mListener, mMag,
                        SensorManager.SENSOR_DELAY_NORMAL);
        boolean support_Ori=
                mSensorManager.registerListener(mListener, mOri,
                        SensorManager.SENSOR_DELAY_NORMAL);
        Log.d("tester-ms","AccSupport: " + support_Acc +
                "\tMagSupport: " + support_Mag +"\tOriSupport: " + support_Ori);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        // Removes the listener from every sensor registered in onResume, so no events reach the UI
        // while paused.
        mSensorManager.unregisterListener(mListener);
        super.onPause();
    }

    /**
     * Hands the result code back with an empty Intent and closes the activity.
     */
    public void destroy(int result) {
        setResult(result, new Intent());
        finish();
    }

    // update AngleRoute with more accuracy
    private void updateAngleRoute(float angleRoute) {
        final float DEGREE_MAX = 360f;
        if (mbFinished) {
            return;
        }

        if (mCount >= COUNT_MIN) {
            float sub;
            if (Math.abs(angleRoute - mPreAngle) < (DEGREE_MAX/2f)) {
                sub = angleRoute - mPreAngle;
            } else {
                // found angle cross point round.
                if (angleRoute > 0) {
                    sub = angleRoute - mPreAngle - DEGREE_MAX;
                } else {
                    sub = angleRoute + DEGREE_MAX - mPreAngle;
                }
            }
            mAngle += sub;
            // Similar to maximum angle recording
            if (mAngle < mStartAngle) {
                mStartAngle = mAngle;
                Log.d(TAG, "updateAngleRoute : [1] mStartAngle=" + mStartAngle);
            } else if (mAngle > mStopAngle) {
                mStopAngle = mAngle;
                Log.d(TAG, "updateAngleRoute : [1] mStopAngle=" + mStopAngle);
            }
            // rotate more then 360 degree
            if ((mStopAngle - mStartAngle) >= DEGREE_MAX) {
                mbFinished = true;
                if (mMagAccuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
                    // rotate more then 360 degree to pass sensor if mag high
                    testFinish();
                }
            }

            if (!mBtnOk.isEnabled()) {
                Math.abs(angleRoute - mInitAngle);
            }
        } else {
            mInitAngle = angleRoute;
            mStartAngle = mStopAngle = mAngle = 0f;
        } // if mCount END
        mCount++;
        // Updated on warm-up calls too, so the first step taken is measured from the last warm-up
        // sample.
        mPreAngle = angleRoute;
    }

    private void vibrate() {
        long[] pattern = {
                50, 1500, 50
        }; // off, on, off durations in ms
        Vibrator localObject = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        localObject.vibrate(pattern, -1); // play the pattern once, no repeat

    }

    /**
     * Returns a new array of degree (the truncated orientation azimuth) followed by the last
     * displayed magnetic x, y and z.
     */
    public float[] getMageValue() {
        float data[] = new float[4];
        data[0] = degree;
        data[1] = x;
        data[2] = y;
        data[3] = z;
        return data;
    }

    /**
     * Both the sweep check and the accuracy check lead here; it enables OK and schedules the
     * activity to end 200 ms later.
     */
    private void testFinish() {
        vibrate();
        mBtnOk.setEnabled(true);
        mHandler.postDelayed(timeout_exit, 200);
        mTvInfo.setTextColor(Color.GREEN);
        mTvInfo.setText(R.string.magnetic_info_finish);
        mCaliButton.setEnabled(true);
    }

    /**
     * Runs on mHandler and closes the activity through destroy with result 0.
     */
    private Runnable timeout_exit = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run--20seconds exit,return fail");
            destroy(0);
        }
    };

    /**
     * Created as the activity is constructed, on the main thread, so posted runnables run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Draws from the outer activity's fields (mCount, the sweep angles and mOrientation) each time
     * a sensor event invalidates it.
     */
    public class MyView extends View {
        private boolean mAnimate;
        private long mNextTime;
        private Paint mPaintCircle = new Paint();
        private Paint mPaintArc = new Paint();
        private Paint mPaint1 = new Paint();
        private Paint mPaint2 = new Paint();
        private Path mPath1 = new Path();
        private Path mPath2 = new Path();

        public MyView(Context context) {
            super(context);
            mPaintCircle.setAntiAlias(true);
            mPaintCircle.setColor(Color.BLACK);
            mPaintCircle.setStyle(Paint.Style.STROKE);
            mPaintCircle.setStrokeWidth(5);

            mPaintArc.setAntiAlias(true);
            mPaintArc.setColor(Color.BLUE);
            mPaintArc.setStyle(Paint.Style.STROKE);
            mPaintArc.setStrokeWidth(8);

            mPaint1.setAntiAlias(true);
            mPaint1.setColor(Color.BLACK);
            mPaint1.setStyle(Paint.Style.FILL);

            mPaint2.setAntiAlias(true);
            mPaint2.setColor(Color.GRAY);
            mPaint2.setStyle(Paint.Style.FILL);

            // Two mirrored triangles share a tip at the top of the circle and form a black and
            // gray needle pointing up before rotation.
            mPath1.moveTo(0, -RADIUS);
            mPath1.lineTo(-40, 100);
            mPath1.lineTo(0, 80);
            mPath1.close();

            mPath2.moveTo(0, -RADIUS);
            mPath2.lineTo(40, 100);
            mPath2.lineTo(0, 80);
            mPath2.close();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            int width = getWidth();
            int height = getHeight();
            // Moves the origin to the view's center, so the circle, arc and needle are all
            // centered.
            canvas.translate(width / 2, height / 2);
            canvas.drawCircle(0, 0, RADIUS, mPaintCircle);
            if (mCount >= COUNT_MIN) {
                // The arc's bounds lie 9 px outside the circle's radius, so the arc rings the
                // circle without overlapping it.
                RectF mRectF = new RectF(-RADIUS - 9, -RADIUS - 9,
                        RADIUS + 9, RADIUS + 9);
                // Canvas angles run clockwise from the positive x axis, and -90 points up. With
                // mInitAngle 30, mStartAngle -20 and mStopAngle 50, the arc starts at -100 and
                // sweeps -70, that is, counterclockwise.
                canvas.drawArc(mRectF,
                        -(mInitAngle + mStartAngle + 90), // 90 is for ORIGIN
                        -(mStopAngle - mStartAngle),
                        false, mPaintArc);
            }
            if (mOrientation != null) {
                // Positive rotate is clockwise, so an azimuth of 90 turns the needle 90 degrees
                // counterclockwise to point left.
                canvas.rotate(-mOrientation[0]);
            }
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
}
