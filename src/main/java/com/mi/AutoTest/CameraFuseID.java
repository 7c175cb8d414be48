/*
 * Reads camera sensor fuse ID properties, writes each one into a DIAG_CAMFUSEID block, and marks
 * the block PASS only when every required ID is present. The rear and front main IDs are always
 * required. On N17 and N6 series, global or gold_in builds also need the macro and rearUltra IDs,
 * and other builds need a depth ID.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemProperties;

public class CameraFuseID extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String save_diag_result = "";
        String rearMain,frontMain,rearMacro,rearUltra,rearDepth;
        // Starts as failing. Only both main IDs being present set it to 1, and any missing extra
        // ID on N17/N6 puts it back to -1.
        int result = -1;
        save_diag_result = save_diag_result + "DIAG_CAMFUSEID" + "\n";

        rearMain = SystemProperties.get("vendor.camera.sensor.w.fuseID","none");
        frontMain = SystemProperties.get("vendor.camera.sensor.f.fuseID","none");
        if(!rearMain.equals("none")&&!frontMain.equals("none"))
            result = 1;

        save_diag_result = save_diag_result + "rearMain:" + rearMain + "\n";
        save_diag_result = save_diag_result + "frontMain:" + frontMain + "\n";

        if(Util.isN17Series() || Util.isN6Series()){
            String hwc = SystemProperties.get("ro.boot.hwc", "default");
            String sku = SystemProperties.get("ro.boot.product.hardware.sku", "default");
            // A hwc containing "GLOBAL", or the exact sku "gold_in", selects the macro and
            // rearUltra checks; any other combination checks depth instead.
            if(hwc.contains("GLOBAL") || "gold_in".equals(sku)){
                rearMacro = SystemProperties.get("vendor.camera.sensor.m.fuseID","none");
                if(rearMacro.equals("none"))
                    result = -1;
                rearUltra = SystemProperties.get("vendor.camera.sensor.u.fuseID","none");
                if(rearUltra.equals("none"))
                    result = -1;

                save_diag_result = save_diag_result + "rearMacro:" + rearMacro + "\n";
                save_diag_result = save_diag_result + "rearUltra:" + rearUltra + "\n";
            }else{
                rearDepth = SystemProperties.get("vendor.camera.sensor.d.fuseID","none");
                if(rearDepth.equals("none"))
                    result = -1;
                save_diag_result = save_diag_result + "rearDepth:" + rearDepth + "\n";
            }
        }
        // For example, main IDs present but depth "none" on an N17 build writes
        // "DIAG_CAMFUSEID:FAIL".
        save_diag_result = save_diag_result + "DIAG_CAMFUSEID:" + (result == 1 ? "PASS" : "FAIL") + "\n";
        Util.saveTestResult(save_diag_result);
        finish();
    }
}
