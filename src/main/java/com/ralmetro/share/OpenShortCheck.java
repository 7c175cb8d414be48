/*
 * Exposes the native touch-panel open/short routines of the openshort library as static JNI
 * methods. The library loads once when the class initializes; a load failure is only logged, and
 * later native calls would then throw UnsatisfiedLinkError. The public String setters return -1
 * for null or empty input and otherwise pass the bytes and their length to the private natives.
 */
package com.ralmetro.share;

import android.util.Log;

public class OpenShortCheck {

    private static String TAG = "RALMETRO";

    static {
        try {
            // Catching UnsatisfiedLinkError keeps class initialization from failing when the
            // library is absent.
            System.loadLibrary("openshort");
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e(TAG, "Can't find file of .so." + e.toString());
        }
    }

    public static native int getICMsg(byte[] msg);

    public static native int getMaxMinLimit(String limitsPathName, short[] max, short[] min);
    public static native int getAccordLimit(String testDetail, short[] accord);
    public static native int readAccordFromFile(String testDetail, int line, float[] accord);
    public static native int readRawDataFromFile(String rawValuePathName, int line, short[] mValuePix);
    public static native int sampleRawDataProc(int cycleTime);
    public static native int openNode();

    public static native int closeNode();

    public static native int opneShortTest();
    public static native int getRawOrDiff(short[] raw, int width, int height);
    public static native int getLibraryVersion(byte[] version);

    private static native int setDataSaveDir(byte[] dir, int length);
    private static native int setIniFindDir(byte[] dir, int length);
    private static native int setIniFindDirBak(byte[] dir, int length);
    private static native int setIniFormat(byte[] format, int length);
    private static native int getDrawLineTestParameters(byte[] parameter, int length);

    /**
     * A trailing slash is added so the native side gets a directory prefix. For example,
     * "/sdcard/tp" becomes "/sdcard/tp/" and 11 bytes are passed; the length counts bytes, with no
     * terminator added.
     */
    public static int setDataSaveDir(String dir){
        if (dir == null || dir.length() == 0) return -1;
        if (!dir.endsWith("/")) dir = dir + "/";
        byte[] path = dir.getBytes();
        return setDataSaveDir(path, path.length);
    }

    public static int setIniFindDir(String dir){
        if (dir == null || dir.length() == 0) return -1;
        if (!dir.endsWith("/")) dir = dir + "/";
        byte[] path = dir.getBytes();
        return setIniFindDir(path, path.length);
    }

    public static int setIniFindDirBak(String dir){
        if (dir == null || dir.length() == 0) return -1;
        if (!dir.endsWith("/")) dir = dir + "/";
        byte[] path = dir.getBytes();
        return setIniFindDirBak(path, path.length);
    }

    /**
     * The format is passed unchanged, without the slash handling used by the directory setters.
     */
    public static int setIniFormat(String format){
        if (format == null || format.length() == 0) return -1;
        byte[] sFormat = format.getBytes();
        return setIniFormat(sFormat, sFormat.length);
    }
}
