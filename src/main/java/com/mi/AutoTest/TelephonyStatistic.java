/*
 * Copies the telephony statistics file from a fixed data path to external storage, or to the
 * maintenance-mode directory when that mode is both supported and enabled, and records the outcome
 * under the DIAG_SIGNAL key. A missing source gives NONE. If the destination exists after copying
 * the result is PASS, and otherwise FAIL. All the work happens in onCreate, which ends by
 * finishing the activity.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TelephonyStatistic extends Activity {
    private final String TAG = "TelephonyStatistic";
    String statistic_path = "/data/mqsas/xms/telephony_statistic.txt";
    String sdcard_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        if (Util.isSupportMaintenanceMode() && Util.isMaintenanceModeEnable()) {
            sdcard_path = "/data/local/maintenance_mode/telephony_statistic.txt";
        } else {
            sdcard_path = "/sdcard/telephony_statistic.txt";
        }
        File path_file = new File(statistic_path);
        File new_file = new File(sdcard_path);
        if (path_file.exists()) {
            copyFile(statistic_path, sdcard_path);
            // Only existence is tested here; the size and content of the copy are not compared.
            if (new_file.exists()) {
                destroy(1);
            } else {
                destroy(2);
            }
        } else {
            destroy(0);
        }
    }

    /**
     * Copies path1 to path2 in 8 KB chunks, replacing any existing file. Both streams close
     * through try-with-resources, and errors are only printed, so success is judged afterwards
     * from the destination.
     */
    public void copyFile(String path1, String path2) {
        int byteread = 0; // 读取的字节数
        byte[] buffer = new byte[8192];
        try (FileInputStream fis = new FileInputStream(path1);
             FileOutputStream fos = new FileOutputStream(path2)) {
            while ((byteread = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, byteread);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps 0, 1 and 2 to NONE, PASS and FAIL, and other codes give an empty result. For example, 2
     * writes "DIAG_SIGNAL\nDIAG_SIGNAL:FAIL\n".
     */
    private void destroy(int res) {
        Log.d(TAG, "destory res=" + res);
        String result = "";
        switch (res) {
            case 0:
                result = "NONE";
                break;
            case 1:
                result = "PASS";
                break;
            case 2:
                result = "FAIL";
                break;
        }
        Util.saveTestResult(new StringBuffer().append("DIAG_SIGNAL\n").append("DIAG_SIGNAL:" + result + "\n").toString());
        finish();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
