/*
 * Checks for an aftersales CSV and records a DIAG_CAMERASTAB result of PASS, FAIL or NONE. In
 * maintenance mode, the result depends only on whether the CSV exists in the maintenance folder.
 * Otherwise the CSV is copied from there to shared storage, and whether the copy is present
 * decides between PASS and FAIL.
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

public class CameraPerformanceTest extends Activity {
    private final String TAG="CameraPerformanceTest";
    /**
     * Set in onCreate to the file whose presence decides the result; it differs between
     * maintenance mode and normal mode.
     */
    String sdcard_path ;
    String cameraperformance_path = "/data/local/maintenance_mode/aftersales.csv";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        if (Util.isSupportMaintenanceMode() && Util.isMaintenanceModeEnable()) {
            sdcard_path = "/data/local/maintenance_mode/aftersales.csv";
            File local = new File(sdcard_path);
            if (local.exists()) {
                destroy(1);
            } else {
                destroy(0);
            }
        } else {
            sdcard_path = "/sdcard/aftersales.csv";
            File cameraper = new File(cameraperformance_path);
            File sdcard = new File(sdcard_path);
            if (cameraper.exists()) {
                copyFile(cameraperformance_path, sdcard_path);
                // The target is checked after the copy, so a failed copy that deleted its target
                // gives FAIL (2).
                if (sdcard.exists()) {
                    destroy(1);
                } else {
                    destroy(2);
                }
            } else {
                // When there is no source CSV at all, the result is NONE rather than FAIL.
                destroy(0);
            }
        }
    }

    /**
     * Both streams close through try-with-resources, and on any failure the partly written target
     * is deleted.
     */
    public void copyFile(String oldPath, String newPath) {
        byte[] buffer = new byte[8192];
        int c;
        try (FileInputStream fis = new FileInputStream(oldPath);
             FileOutputStream fos = new FileOutputStream(newPath)) {
            while ((c = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, c);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            new File(newPath).delete();
        } catch (IOException e) {
            e.printStackTrace();
            new File(newPath).delete();
        }
    }


    private void destroy(int res) {
        Log.d(TAG,"destory res="+res);
        String save_diag_result = "";

        String result;
        // Here 0 means NONE and 1 means PASS, so a present CSV in maintenance mode writes
        // "DIAG_CAMERASTAB:PASS".
        switch (res){
            case 0 : result= "NONE"; break;
            case 1 : result= "PASS"; break;
            case 2 : result= "FAIL"; break;
            default: result="";
        }

        save_diag_result = "DIAG_CAMERASTAB"+"\n"+"DIAG_CAMERASTAB:"+result+"\n";
        Util.saveTestResult(save_diag_result);
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
