/*
 * Gives each ImageReader image one plane whose buffer holds PhoneCamera.picture, so code reading a
 * camera2 capture gets JPEG bytes; both strides are 0.
 */
package com.mi.AutoTest;

import android.media.Image;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

/** An ImageReader's image as the phone's cameras give it: one plane holding the JPEG that the lens sees. */
@Implements(className = "android.media.ImageReader$SurfaceImage")
public class PhoneSurfaceImage extends ShadowImageReader.ShadowSurfaceImage {
    /**
     * ByteBuffer.wrap shares the array without copying and is taken when the image is made, so a
     * later reassignment of picture does not reach this image.
     */
    private final ByteBuffer jpeg = ByteBuffer.wrap(PhoneCamera.picture);

    @Implementation
    protected Image.Plane[] getPlanes() {
        return new Image.Plane[] {new Image.Plane() {
            @Override
            public int getRowStride() {
                return 0;
            }

            @Override
            public int getPixelStride() {
                return 0;
            }

            @Override
            public ByteBuffer getBuffer() {
                return jpeg;
            }
        }};
    }
}
