package com.mi.AutoTest;

import android.graphics.Canvas;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

/**
 * A camera2 capture session as the phone has it: a capture puts a frame into each surface it
 * targets (an ImageReader's gets an image), then reports onCaptureCompleted on the handler, or on
 * the calling thread's looper when there is none.
 */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
public class PhoneCameraCaptureSession extends ShadowCameraCaptureSessionImpl {
    @RealObject private CameraCaptureSession session;

    @Implementation
    @Override
    protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
        new Handler(handler != null ? handler.getLooper() : Looper.myLooper()).post(() -> {
            for (Surface target : request.getTargets()) {
                Canvas frame = target.lockCanvas(null);
                target.unlockCanvasAndPost(frame);
            }
            if (callback != null) {
                callback.onCaptureCompleted(session, request, null);
            }
        });
        return 1;
    }
}
