/*
 * Copies the two charge-logger CSV files from the vendor directory to a destination that depends
 * on maintenance mode, then finishes at once. The result is 1 if either destination file exists
 * and 2 otherwise, and a DIAG_CHARGING PASS or FAIL line is saved for it.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChargerLog extends Activity {
    private final String TAG = "ChargerLog";
    String chargelog_path = "/data/vendor/charge_logger/charge_logger_a.csv";
    String chargelog_path1 = "/data/vendor/charge_logger/charge_logger_b.csv";
    String sdcard_path;
    String sdcard_path1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
        // The maintenance-mode paths are used only when the mode is both supported and enabled;
        // otherwise the copies go to /sdcard.
        if(Util.isSupportMaintenanceMode() && Util.isMaintenanceModeEnable()){
            Log.d(TAG, "is MaintenanceModeEnable()");
            sdcard_path = "/data/local/maintenance_mode/charge_logger_a.csv";
            sdcard_path1 = "/data/local/maintenance_mode/charge_logger_b.csv";
        }else{
            sdcard_path = "/sdcard/charge_logger_a.csv";
            sdcard_path1 = "/sdcard/charge_logger_b.csv";
        }
        File file = new File(sdcard_path);
        File file1 = new File(sdcard_path1);
        File file2 = new File(chargelog_path);
        File file3 = new File(chargelog_path1);
        if (file2.exists()) {
            copyFile(chargelog_path,sdcard_path);
        }
        if (file3.exists()) {
            copyFile(chargelog_path1,sdcard_path1);
        }
        Log.d(TAG, "is copy path = " + file.exists() + "is copy path1 = " + file1.exists());
        // Checks the destinations, not whether the copies succeeded, so files left from an earlier
        // run also give a pass.
        if (file.exists() || file1.exists()) {
            destroy(1);
        }else{
            destroy(2);
        }
    }
    /**
     * Streams the source into the destination in 8 KB chunks until read returns -1, and
     * try-with-resources closes both streams. A missing source or write error is printed and
     * swallowed, so callers learn the outcome only by checking the destination.
     */
    public void copyFile(String oldPath, String newPath) {
        byte[] buffer = new byte[8192];
        try (FileInputStream in = new FileInputStream(oldPath);
             FileOutputStream out = new FileOutputStream(newPath)) {
            while (true) {
                int i = in.read(buffer);
                if (i == -1) {
                    break;
                }
                out.write(buffer, 0, i);
            }
            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return;
    }

    private void destroy(int id) {
        setResult(id, new Intent());
        final StringBuffer sb = new StringBuffer();
        sb.append("DIAG_CHARGING\n");
        // Only id 1 is written as PASS; 2 and any other id give FAIL.
        sb.append("DIAG_CHARGING:"+(id == 1 ? "PASS":"FAIL")+"\n");
        Util.saveTestResult(sb.toString());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
