/*
 * Turns GestureDetector callbacks into a one-method SingleTapListener: a confirmed single tap is
 * forwarded with its coordinates truncated to int and a null view, while show-press and long-press
 * are only logged.
 */
package com.mi.AutoTest;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
	private SingleTapListener mTapListener = null;
	private static final String TAG = "MyGestureListener";

	public interface SingleTapListener {
		void onSingleTapUp(View view, int x, int y);
	}

	public MyGestureListener(SingleTapListener listener) {
		super();
		mTapListener = listener;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d(TAG, "onSingleTapUp++" + e.toString());
		mTapListener.onSingleTapUp(null, (int) e.getX(), (int) e.getY());
		// Returning true marks the tap as handled by this listener.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d(TAG, "onShowPress++" + e.toString());
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.d(TAG, "onLongPress++" + e.toString());
	}
}
