/*
 * Writes a byte array to a path and name through two versions of the IMiSys service. V2_0 checks
 * whether the entry exists, V1_0 erases it, and V2_0 then writes the buffer. The result is true
 * only when the write returns 0. It is false if either service is unavailable, the erase does not
 * return 0, or the write call throws.
 */
package com.mi.AutoTest;

import android.util.Log;

import java.util.ArrayList;

public class MiSysUtils {
    private static final String TAG = "MiSysUtils";

    public static boolean writeFileToPersist(byte[] data, String path, String name) {
        vendor.xiaomi.hardware.misys.V1_0.IMiSys iMiSys10 = null;
        vendor.xiaomi.hardware.misys.V2_0.IMiSys iMiSys20 = null;
        // Starts true, so if the existence check throws, an erase is still tried before writing.
        boolean isExist = true;
        try {
            iMiSys10 = vendor.xiaomi.hardware.misys.V1_0.IMiSys.getService(true);
            iMiSys20 = vendor.xiaomi.hardware.misys.V2_0.IMiSys.getService(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both service versions are needed, since the erase and the write use different ones.
        if (iMiSys10 == null || iMiSys20 == null) return false;

        // Erase an existing file before writing the new content
        try {
            isExist = iMiSys20.IsExists(path, name);
            Log.d(TAG, "isExist for iMiSys20.IsExists:" + isExist);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        if (isExist) {
            int eraseResult = -1;
            try {
                eraseResult = iMiSys10.EraseFileOrDirectory(path, name);
                Log.d(TAG, "eraseResult for iMiSys10.EraseFileOrDirectory:" + eraseResult);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
            // Any non-zero erase result, including -1 left after an exception, stops the write.
            if (eraseResult != 0) {
                Log.e(TAG, "eraseResult for iMiSys10.EraseFileOrDirectory failed! eraseResult="
                        + eraseResult);
                return false;
            }
        }
        boolean writeresult = false;
        try {
            // The write call takes an ArrayList of boxed bytes plus a length. A null data array
            // throws inside this try, so the method returns false.
            ArrayList<Byte> byteData = new ArrayList<Byte>();
            for (byte b : data) {
                byteData.add(Byte.valueOf(b));
            }
            Log.e(TAG, "data.length=" + data.length + "  byteData.size=" + byteData.size());
            int writeResult = iMiSys20.MiSysWriteBuffer(path, name, byteData, byteData.size());
            Log.e(TAG, "writeResult for iMiSys20.MiSysWriteFile: " + writeResult);
            if (writeResult == 0) writeresult = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        return writeresult;
    }
}
