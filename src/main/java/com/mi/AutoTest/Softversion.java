/*
 * Shows build, kernel, baseband, serial number, IMEI/MEID, touch panel, LCD and camera module
 * information on a device-info test screen, then reports a pass or fail result to the activity
 * that started it. onCreate fills the views and, through the set* helpers and getSN, stores the
 * raw readings in fields such as back, front, backsub, TP_version, LCD_version, mImeiNum and
 * mMeidNum. destroy reads those fields and lowers the verdict to -1 when a required part reads as
 * missing. It then writes a text report through Util.saveTestResult, returns the values as Intent
 * extras and finishes. The readings must be taken before destroy runs; onCreate collects them
 * first and posts mPassTask with a 200 ms delay at its end, and the OK and error buttons can also
 * end the test.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Softversion extends Activity {
    static final String TAG = "Softversion";
    private TextView mBuildNum, mExternal, mInternal;
    private TextView mKernelVer;
    private TextView mImei1, mImei2, mTestinf;
    private ImageView imSerial, imImei;
    private TextView cpu_id;
    private TextView serial_no, baseband_version;
    private boolean mTestOver;
    private TextView cutoff16, cutoff115, area3133 ;
    private TextView tp_color, tp_colorinfo, tp, tp_version, hardware_version, hardware,
            lcm_info, lcm, camera_info, camera, mEfs, mCta, mBsp, external;
    StringBuilder mGlobal_sb = new StringBuilder();

    private int TPNumber = -1;

    private Point point;

    /**
     * Readings shared between the onCreate helpers that fill them and destroy, which checks and
     * reports them; null means the source was not read, for example because a sysfs file could not
     * be opened.
     */
    private String sn = null, efs = null, info = null, mImeiNum = null, mMeidNum = null, back = null, front = null,  backsub = null, depth= null, ultra= null, macro= null, TP_version = null, LCD_version=null;
    FileInputStream file;
    /**
     * Raw bytes returned by Config.readNVItems in getSN; turned into sn only when not null.
     */
    private byte[] result;
    /**
     * Value of ro.build.product ("default" when unset), read in onCreate before destroy compares
     * it with the product names that require a back sub camera.
     */
    private String mProduct;
    /**
     * First line of the platform version sysfs file, filled by getPlatformVersion.
     */
    private String mValuePlatformVersion;

    private Handler mHandler = new Handler();
    /**
     * Posted from onCreate with a 200 ms delay, so without any input the screen closes itself
     * shortly after start with a requested verdict of 1, which destroy can still lower to -1.
     */
    private Runnable mPassTask = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "mPassTask-->destroy(1)");
            destroy(1);
        }
    };

    /**
     * Ends the test with the requested verdict, which can be lowered but never raised, because
     * every check below only assigns -1. Example: mPassTask calls destroy(1) and back reads
     * "NONE", so result becomes -1 and the report ends with TEST_DEVICEINFO:FAIL. Only a value of
     * exactly 1 is written as PASS in the report; the same int is also the result code passed to
     * setResult.
     */
    private void destroy(int result) {

        Log.d(TAG, "destroy result : " + result);
        // Missing identifiers are replaced by a placeholder so the meid and imei extras are never
        // null.
        if (mMeidNum == null)
            mMeidNum = "00000";
        if (mImeiNum == null)
            mImeiNum = "00000";
        // Both main cameras are required on every device; the camera helpers map unset or
        // unsupported property values to "NONE", while a failed sysfs read leaves the field null,
        // and both cases fail here.
        if (back == null || back.equals("NONE")) {
            result = -1;
        }
        if (front == null || front.equals("NONE")) {
            result = -1;
        }
        // A back sub camera is required only on the listed series and product names; there an
        // empty or unsupported reading is normalised to "Not support" for the report and fails the
        // test.
        if ((Util.isD1sSeries() || Util.isF9Series() || "tiffany".equalsIgnoreCase(mProduct) || "tissot".equalsIgnoreCase(mProduct))
                && (TextUtils.isEmpty(backsub) || "Not support".equals(backsub.trim()))) {
            backsub = "Not support";
            result = -1;
        }
        // The value is trimmed and compared ignoring case, so " no support " and "NOT SUPPORT"
        // both count as missing.
        if(TextUtils.isEmpty(LCD_version) || "Not support".equalsIgnoreCase(LCD_version.trim()) || "no support".equalsIgnoreCase(LCD_version.trim())) {
            LCD_version = "Not support";
            result = -1;
        }
        // A missing TP reading also marks the LCD as unsupported. Example: TP_version null and
        // LCD_version "abc" end up as "Not support" for both, with result -1.
        if (TextUtils.isEmpty(TP_version) || "Not support".equalsIgnoreCase(TP_version.trim()) || "no support".equalsIgnoreCase(TP_version.trim())) {
            TP_version = "Not support";
            LCD_version = "Not support";
            result = -1;
        }
        // The Intent is filled after the TP and LCD normalisation above, so the lcd and tp extras
        // carry "Not support" rather than null or an empty string.
        Intent data = new Intent();
        data.putExtra("meid", mMeidNum);
        data.putExtra("imei", mImeiNum);
        data.putExtra("back", back);
        data.putExtra("lcd", LCD_version);
        data.putExtra("tp", TP_version);

        // The extras go with the result code set at the end, so the caller receives meid, imei, back,
        // lcd and tp whether the test passed or failed.
        StringBuffer sb = new StringBuffer();
        // The report is a header line, then one Name:value line per checked component, then the
        // verdict line.
        sb.append("TEST_DEVICEINFO\n");
        sb.append("Front camera:" + front + "\n");
        sb.append("Back camera:" + back + "\n");
        // The back sub line appears only for the same series and products that require that camera
        // above.
        if (Util.isD1sSeries() || Util.isF9Series() ||"tiffany".equalsIgnoreCase(mProduct) || "tissot".equalsIgnoreCase(mProduct)) {
                sb.append("Back Sub camera:" + backsub + "\n");
        }
        // The series blocks below are independent ifs, not an else chain, so a device matched by
        // more than one series check gets the lines and checks of each. Extra cameras come from
        // persist.vendor.camera.* properties; with "NULL" as the default, an unset property counts
        // as missing.
        if (Util.isN6Series() && SystemProperties.get("ro.boot.hwc", "default").contains("GLOBAL")) {
                macro = SystemProperties.get("persist.vendor.camera.macro","NULL");
                // For this series none, NULL and not support all fail; the N17 and M17 blocks
                // below do not treat lowercase none as missing.
                if (macro.equals("none") ||  macro.equals("NULL") ||  macro.equals("not support")) {
                    macro = "NONE";
                    result = -1;
                }
                ultra = SystemProperties.get("persist.vendor.camera.ultra","NULL");
                if (ultra.equals("none") ||  ultra.equals("NULL") ||  ultra.equals("not support")) {
                    ultra = "NONE";
                    result = -1;
                }
                sb.append("MacroCamera:" + macro + "\n");
                sb.append("UltraCamera:" + ultra + "\n");
        }
        if (Util.isN17Series()) {
            // ro.boot.hwc selects the extra cameras: a value containing GLOBAL checks macro and
            // ultra, and any other value, including the default "default", checks depth.
            if (SystemProperties.get("ro.boot.hwc", "default").contains("GLOBAL")) {
                macro = SystemProperties.get("persist.vendor.camera.macro","NULL");
                if (macro.equals("NULL") ||  macro.equals("not support")) {
                    macro = "NONE";
                    result = -1;
                }
                ultra = SystemProperties.get("persist.vendor.camera.ultra","NULL");                    
                if (ultra.equals("NULL") ||  ultra.equals("not support")) {
                    ultra = "NONE";
                    result = -1;
                }                    
                sb.append("MacroCamera:" + macro + "\n");
                sb.append("UltraCamera:" + ultra + "\n");
            } else {
                depth = SystemProperties.get("persist.vendor.camera.depth","NULL");
                if (depth.equals("NULL") ||  depth.equals("not support")) {
                    depth = "NONE";
                    result = -1;
                }
                sb.append("DepthCamera:" + depth + "\n");
            }
        }
        if (Util.isM17_Series()) {
            // The test is reversed here: a value containing CN checks the depth camera, and any
            // other value checks macro and ultra.
            if (SystemProperties.get("ro.boot.hwc", "default").contains("CN")) {
                depth = SystemProperties.get("persist.vendor.camera.depth","NULL");
                if (depth.equals("NULL") ||  depth.equals("not support")) {
                    depth = "NONE";
                    result = -1;
                }
                sb.append("DepthCamera:" + depth + "\n");
            } else {
                    macro = SystemProperties.get("persist.vendor.camera.macro","NULL");
                    if (macro.equals("NULL") ||  macro.equals("not support")) {
                        macro = "NONE";
                        result = -1;
                    }
                    ultra = SystemProperties.get("persist.vendor.camera.ultra","NULL");
                    if (ultra.equals("NULL") ||  ultra.equals("not support")) {
                        ultra = "NONE";
                        result = -1;
                    }

                    sb.append("MacroCamera:" + macro + "\n");
                    sb.append("UltraCamera:" + ultra + "\n");

            }
        }
        if (Util.isJ19s_Series()) {
            depth = SystemProperties.get("persist.vendor.camera.depth","NULL");
            // In this block and the J19n/J19l block only the unset default NULL fails; a value of
            // not support is reported as is.
            if (depth.equals("NULL")){
                depth = "NONE";
                result = -1;
            }
            ultra = SystemProperties.get("persist.vendor.camera.ultra","NULL");
            if (ultra.equals("NULL")) {
                ultra = "NONE";
                result = -1;
            }

            sb.append("DepthCamera:" + depth + "\n");
            sb.append("UltraCamera:" + ultra + "\n");

            // The board configuration comes from a sysfs file read through a shell cat, and only
            // the text after the last underscore is used. For a made-up value A_B_INDIA the last
            // token is INDIA, so the macro camera is checked too.
            String temp = ShellUtils.execCommand("cat /sys/class/huaqin/interface/hw_info/pcba_config").successMsg;
            String temp_config_last = temp.split("_")[temp.split("_").length -1];
            if ("INDIA".equalsIgnoreCase(temp_config_last.trim())) {
                macro = SystemProperties.get("persist.vendor.camera.macro","NULL");
                if (macro.equals("NULL")) {
                    macro = "NONE";
                    result = -1;
                }

                sb.append("MacroCamera:" + macro + "\n");
            }
        }

        // J19n and J19l require all three extra cameras: depth, ultra and macro.
        if (Util.isJ19n_Series() || Util.isJ19l_Series()) {
            depth = SystemProperties.get("persist.vendor.camera.depth","NULL");
            if (depth.equals("NULL")){
                depth = "NONE";
                result = -1;
            }
            ultra = SystemProperties.get("persist.vendor.camera.ultra","NULL");
            if (ultra.equals("NULL")) {
                ultra = "NONE";
                result = -1;
            }
            macro = SystemProperties.get("persist.vendor.camera.macro","NULL");
            if (macro.equals("NULL")){
                macro = "NONE";
                result = -1;
            }

            sb.append("DepthCamera:" + depth + "\n");
            sb.append("UltraCamera:" + ultra + "\n");
            sb.append("MacroCamera:" + macro + "\n");
        }
        // J19c and K19J check depth and macro; both NULL and not support count as missing.
        if (Util.isJ19c_Series() || Util.isK19J_Series()) {
            depth = SystemProperties.get("persist.vendor.camera.depth","NULL");
            if (depth.equals("NULL") ||  depth.equals("not support")){
                depth = "NONE";
                result = -1;
            }
            macro = SystemProperties.get("persist.vendor.camera.macro","NULL");
            if (macro.equals("NULL") ||  macro.equals("not support")){
                macro = "NONE";
                result = -1;
            }
            sb.append("DepthCamera:" + depth + "\n");
            sb.append("MacroCamera:" + macro + "\n");
        }
        // K19K checks only the depth camera.
        if (Util.isK19K_Series()) {
            depth = SystemProperties.get("persist.vendor.camera.depth","NULL");
            if (depth.equals("NULL") ||  depth.equals("not support")){
                depth = "NONE";
                result = -1;
            }
            sb.append("DepthCamera:" + depth + "\n");
        }
        if (Util.isK19_Series() || Util.isK19_Global_Series() || Util.isK19_India_Series()) {
            // This block uses "not support" as the default, so an unset property and an explicit
            // not support are both missing, while a literal NULL is not.
            depth = SystemProperties.get("persist.vendor.camera.depth","not support");
            if (depth.equals("not support")) {
                depth = "NONE";
                result = -1;
            }
            sb.append("DepthCamera:" + depth + "\n");
            String temp = ShellUtils.execCommand("cat /sys/class/huaqin/interface/hw_info/pcba_config").successMsg;
            String temp_config_last = temp.split("_")[temp.split("_").length -1];
            // Macro is also checked when the trimmed last token of the board configuration is
            // INDIA or GLOBAL, compared ignoring case.
            if ("INDIA".equalsIgnoreCase(temp_config_last.trim()) || "GLOBAL".equalsIgnoreCase(temp_config_last.trim())) {
                macro = SystemProperties.get("persist.vendor.camera.macro","not support");
                if (macro.equals("not support")) {
                    macro = "NONE";
                    result = -1;
                }
                sb.append("MacroCamera:" + macro + "\n");
            }
        }
        // The TP and LCD lines are always written, using the values already normalised at the top
        // of this method.
        sb.append("TP:" + TP_version + "\n");
        sb.append("LCD:" + LCD_version + "\n");
        sb.append("TEST_DEVICEINFO:" + (result == 1 ? "PASS" : "FAIL") + "\n");
        Util.saveTestResult(sb.toString());

        // setResult has to come before finish for the caller to receive this code and the extras.
        setResult(result, data);
        finish();
    }

    /**
     * The OK button requests a pass; destroy still fails it if a required reading is missing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Log.d(TAG, "listener-->onClick-->destroy(1)");
            destroy(1);
        }
    };

    /**
     * The error button always yields a fail, since destroy never raises -1.
     */
    View.OnClickListener listener2 = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Log.d(TAG, "listener2-->onClick-->destroy(-1)");
            destroy(-1);
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "this is onCreate");
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, which would otherwise return null.
        setContentView(R.layout.softversion);
        external = (TextView) findViewById(R.id.external);

        mBuildNum = (TextView) findViewById(R.id.build_number);
        mKernelVer = (TextView) findViewById(R.id.kernel_version);
        mExternal = (TextView) findViewById(R.id.external__version);
        mInternal = (TextView) findViewById(R.id.internal_version);

        mProduct = SystemProperties.get("ro.build.product", "default");
        mBuildNum.setText(Build.DISPLAY);
        // The kernel line is built from /proc/version and ro.custom.gitcommit.id, or reads
        // Unavailable.
        mKernelVer.setText(getFormattedKernelVersion());

        point = new Point();
        // The display size in pixels must be measured before getSN and the IMEI block, which size
        // their QR codes from point.x; for example, a 1080 px wide display gives the arguments 540
        // and 135.
        getWindowManager().getDefaultDisplay().getSize	(point);

        //tp colors
        tp_color = (TextView) this.findViewById(R.id.tp_color);
        tp_colorinfo = (TextView) this.findViewById(R.id.tp_colorinfo);

        //tp infos
        tp = (TextView) this.findViewById(R.id.tp);
        tp_version = (TextView) this.findViewById(R.id.tp_version);
        cutoff115 = (TextView) this.findViewById(R.id.cut_off_line115);
        area3133 = (TextView) this.findViewById(R.id.area3133);
        tp.setVisibility(View.VISIBLE);
        tp_version.setVisibility(View.VISIBLE);
        // setTpVersion puts the first line of the TP sysfs file into both the tp view and
        // TP_version, which destroy later checks.
        setTpVersion();
        tp_color.setVisibility(View.VISIBLE);
        tp_colorinfo.setVisibility(View.VISIBLE);

        //lcm infos
        lcm_info = (TextView) this.findViewById(R.id.lcm_info);
        lcm = (TextView) this.findViewById(R.id.lcm);
        lcm_info.setVisibility(View.VISIBLE);
        lcm.setVisibility(View.VISIBLE);
        // setLCMInfo fills the lcm view and LCD_version the same way.
        setLCMInfo();

        //camera infos
        camera_info = (TextView) this.findViewById(R.id.camera_info);
        camera = (TextView) this.findViewById(R.id.camera);
        camera_info.setVisibility(View.VISIBLE);
        camera.setVisibility(View.VISIBLE);
        // The three camera readers run in this order, and each one that reads a sysfs file
        // overwrites the camera view, so the view keeps the text of the last such read. The back,
        // front and backsub fields are kept separately for destroy.
        setCameraInfo();
        setFrontCameraInfo();
        setBackSubCameraInfo();
        baseband_version = (TextView)findViewById(R.id.baseband_version);
        baseband_version.setText(SystemProperties.get("gsm.version.baseband"));

        serial_no = (TextView) findViewById(R.id.serial_no);
        mImei1 = (TextView) findViewById(R.id.imei1);
        mImei2 = (TextView) findViewById(R.id.imei2);
        mEfs = (TextView) findViewById(R.id.efs);
        mBsp = (TextView) findViewById(R.id.bsp);
        mCta = (TextView) findViewById(R.id.cta);
        mTestinf = (TextView) findViewById(R.id.testinf2_id);
        imSerial = (ImageView) findViewById(R.id.serial_no_image);
        imImei = (ImageView) findViewById(R.id.imei1_image);

        mCta.setText("LLDLMOX.1.0_T865");

        // getSN runs after imSerial is found and point is measured, because it puts the serial QR
        // code into imSerial, sized from point.x. When no NV data comes back the text reads Serial
        // No:null.
        serial_no.setText("Serial No:" + getSN());

        // The phone type of slot 0 decides the labels. For CDMA, line one shows device id 1 as
        // IMEI and line two shows device id 0 as MEID. For GSM, line one shows device id 0 and
        // line two device id 1, both as IMEI. For any other type both lines keep their layout
        // text.
        int phoneType1 = TelephonyManager.getDefault().getCurrentPhoneType(0);
        TelephonyManager mTelephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

        if (TelephonyManager.PHONE_TYPE_CDMA == phoneType1) {
            Log.d(TAG,"-----1----");
            mImei1.setText("IMEI: " + mTelephonyManager.getDeviceId(1));
            try {
                // A failing QR generation hides the image instead of aborting onCreate.
                Bitmap bmp = EncodingHandler.createQRCode(mTelephonyManager.getDeviceId(1),
                        point.x / 2, point.x / 8);
                imImei.setImageBitmap(bmp);
                imImei.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                imImei.setVisibility(View.GONE);
            }
            mImei2.setText("MEID: " + mTelephonyManager.getDeviceId(0));
        }

        if (TelephonyManager.PHONE_TYPE_GSM == phoneType1) {
            Log.d(TAG,"-----2----");
            mImei1.setText("IMEI: " + mTelephonyManager.getDeviceId(0));
            try {
                Bitmap bmp = EncodingHandler.createQRCode(mTelephonyManager.getDeviceId(0),
                        point.x / 2, point.x / 8);
                imImei.setImageBitmap(bmp);
                imImei.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                imImei.setVisibility(View.GONE);
            }
            mImei2.setText("IMEI: " + mTelephonyManager.getDeviceId(1));
        }

        // The stored values ignore the phone type: device id 1 is always returned as imei and
        // device id 0 as meid.
        mImeiNum = mTelephonyManager.getDeviceId(1);
        mMeidNum = mTelephonyManager.getDeviceId(0);
        cpu_id = (TextView) findViewById(R.id.cpu_id);
        cpu_id.setText(SystemProperties.get("ro.serialno"));
        hardware_version = (TextView)this.findViewById(R.id.hardware_version);
        hardware = (TextView)this.findViewById(R.id.hardware);
        cutoff16 = (TextView)this.findViewById(R.id.cut_off_line16);
        hardware_version.setVisibility(View.VISIBLE);
        hardware.setVisibility(View.VISIBLE);
        cutoff16.setVisibility(View.VISIBLE);
        if(getPlatformVersion())
        {
            int platform = (Integer.parseInt(mValuePlatformVersion) & (0x0000FFFF));
            char c=(char)('A'+ platform);
            String result=Character.toString(c);
        }

        hardware_version.setVisibility(View.GONE);
        hardware.setVisibility(View.GONE);

        Button ok_buttons = (Button) Softversion.this.findViewById(R.id.ok_button);
        Button error_buttons = (Button) Softversion.this.findViewById(R.id.error_button);

        ok_buttons.setOnClickListener(listener);
        error_buttons.setOnClickListener(listener2);
        // mTestOver gates the MENU key in dispatchKeyEvent and starts as false here.
        mTestOver = false;

        // Posted last so every reading above is stored before destroy can run.
        mHandler.postDelayed(mPassTask, 200);

    }

    private boolean istpcolorFileExists() {
        File tpcolorfile = new File("/sys/bus/i2c/devices/4-0038/tp_lock_down_info");
        if (tpcolorfile.exists()) {
            TPNumber = 1;
            return true;
        } else {
            TPNumber = 2;
        }

        return tpcolorfile.exists();
    }

    private String readInfo(int start, int end) {
        BufferedInputStream hField = null;
        int infoLenght = end - start + 1;
        byte[] tpcolor = new byte[infoLenght];
        try {
            if (istpcolorFileExists() == true) {
                    file = new FileInputStream("/sys/bus/i2c/devices/4-0038/tp_lock_down_info");
            }else{
                    file = new FileInputStream("/sys/bus/i2c/devices/4-004a/misc");
            }
            hField = new BufferedInputStream(file);
            hField.skip(start);
            hField.read(tpcolor, 0, infoLenght);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "null";
        } catch (IOException e){
            e.printStackTrace();
        } finally{
            closeFile();
        }
        return new String(tpcolor);
    }

    private void closeFile() {
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setTpColor() {
        String TP = readInfo(0, 5);
        String Color = readInfo(4, 5);
        String TPColor = " ";
        if (Color.equals("32")) {
            TPColor = getString(R.string.tp_black);
        } else if (Color.equals("31")) {
            TPColor = getString(R.string.tp_white);
        } else if (Color.equals("38")) {
            TPColor = getString(R.string.tp_golden);
        }
        tp_colorinfo.setText(TP + "\t" + TPColor);
    }

    private boolean istpFileExists() {
        File tpfile = new File("/sys/bus/i2c/devices/4-004a/fw_version");
        return tpfile.exists();
    }

    // Read TP version from sysfs.
    private void setTpVersion() {
        // Only the first line is used. An empty file leaves TP_version null, and a missing file
        // only prints the stack trace; destroy turns both into Not support and a fail.
        try {
            BufferedReader br = new BufferedReader(new FileReader("/sys/class/huaqin/interface/hw_info/ctp"), 256);
            try {
                String temp = br.readLine();
                Log.d("Softversion", "jacky - tp Version = " + temp);
                tp.setText(temp);
                TP_version = temp;
            } finally {
                // Closing in finally releases the reader even when readLine throws.
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String bytesToString(byte[] bcd) {
            if (bcd == null) {
                return null;
            }

            StringBuilder sb = new StringBuilder(bcd.length * 2);
            for (int i = bcd.length - 1; i >= 0; i--) {
                sb.append("0123456789ABCDEF".charAt((bcd[i] >> 4) & 0x0F));
                sb.append("0123456789ABCDEF".charAt(bcd[i] & 0x0F));
            }

            return sb.toString();
        }

    // Read LCM version from sysfs.
    private void setLCMInfo() {
        // Like setTpVersion, this keeps only the first line; a null reading is turned into Not
        // support and a fail by destroy.
        try {
            BufferedReader br = new BufferedReader(new FileReader("/sys/devices/virtual/huaqin/interface/hw_info/lcm"),
                    256);
            try {
                String receiver = br.readLine();
                Log.d(TAG, "setLCMInfo = " + receiver);
                lcm.setText(receiver);
                LCD_version = receiver;
            } finally {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Read main camera from system properties or sysfs.
    private void setCameraInfo() {
        // These series read the main camera name from persist.vendor.camera.main, defaulting to
        // NULL when unset; none, NULL and not support become NONE, which destroy fails.
        if (Util.isJ19c_Series() || Util.isJ19s_Series() || Util.isJ19n_Series() || Util.isJ19l_Series() || Util.isK19_Series() || Util.isK19_Global_Series() || Util.isK19_India_Series() || Util.isK19J_Series() || Util.isK19K_Series() || Util.isN17Series() || Util.isN6Series()) {
            back = SystemProperties.get("persist.vendor.camera.main","NULL");
            if (back.equals("none") ||  back.equals("NULL") || back.equals("not support"))
                back = "NONE";
        } else if (Util.isM17_Series()) {
            // M17 takes the wide camera property as the main camera and does not treat lowercase
            // none as missing.
            back = SystemProperties.get("persist.vendor.camera.wide","NULL");
            if (back.equals("NULL") || back.equals("not support"))
                back = "NONE";
        } else {
            try {
                BufferedReader br = new BufferedReader(new FileReader("/sys/class/huaqin/interface/hw_info/main_cam"), 256);
                StringBuffer cameraSb = new StringBuffer();
                int ch = -1;
                try {
                    // The whole file is read character by character, so any trailing newline is
                    // kept until the trim below.
                    while((ch = br.read()) != -1) {
                        cameraSb.append((char) ch);
                }

                back = cameraSb.toString();
                // Trimming is skipped for an empty value; a missing file never reaches here and
                // leaves back null, because the exception is caught outside.
                if (!TextUtils.isEmpty(back)) {
                    back = back.trim();
                }

                // Known raw module names are replaced by a display label, compared ignoring case;
                // for example, a file holding vince_imx486_ofilm plus a newline is trimmed and
                // becomes ofilm_imx486_ii. Names that are not listed are kept as read.
                if ("sakura_imx486_ofilm".equalsIgnoreCase(back) || "daisy_imx486_ofilm".equalsIgnoreCase(back) ||"sakura_india_imx486_ofilm".equalsIgnoreCase(back)) {
                    back = "ofilm_imx486_i";
                }

                if ("sakura_ov12a10_sunny".equalsIgnoreCase(back) || "daisy_ov12a10_sunny".equalsIgnoreCase(back) || "sakura_india_ov12a10_sunny".equalsIgnoreCase(back)) {
                    back = "sunny_ov12a10_ii";
                }

                if ("ov12a10".equalsIgnoreCase(back) || "arc_ov12a10".equalsIgnoreCase(back)) {
                    back = "ov_12a10_i";
                }

                if ("ofilm_ov12a10".equalsIgnoreCase(back) || "arc_ofilm_ov12a10".equalsIgnoreCase(back)) {
                    back = "ov_12a10_ii";
                }

                if ("vince_ov12a10_sunny".equalsIgnoreCase(back)) {
                    back = "sunny_ov12a10_i";
                }

                if ("vince_imx486_ofilm".equalsIgnoreCase(back)) {
                    back = "ofilm_imx486_ii";
                }

                // The view shows the untrimmed, unmapped file text, while back holds the mapped
                // label used in the report and extras.
                String receiver = cameraSb.toString();
                Log.d(TAG, "setCameraInfo = " + receiver);
                camera.setText(receiver);
                } finally {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other camera readers this always reads sysfs, whatever the series; a missing file
     * leaves backsub null, which destroy fails only on the series that require it.
     */
    private void setBackSubCameraInfo() {
        try {
            BufferedReader br = new BufferedReader(new FileReader("/sys/class/huaqin/interface/hw_info/main_cam_2"), 256);
            StringBuffer cameraSb = new StringBuffer();
            int ch = -1;
            try {
                while((ch = br.read()) != -1) {
                    cameraSb.append((char) ch);
                }
                backsub = cameraSb.toString();
                if (!TextUtils.isEmpty(backsub)) {
                    backsub = backsub.trim();
                }

                // Raw back sub names map to display labels the same way as in setCameraInfo,
                // compared ignoring case after trimming; unlisted names stay as read.
                if ("sakura_s5k5e8_ofilm".equalsIgnoreCase(backsub) || "daisy_s5k5e8_ofilm".equalsIgnoreCase(backsub) ||"sakura_india_s5k5e8_ofilm".equalsIgnoreCase(backsub)) {
                    backsub = "ofilm_s5k5e8_i";
                }

                if ("sakura_s5k5e8_sunny".equalsIgnoreCase(backsub) || "daisy_s5k5e8_sunny".equalsIgnoreCase(backsub) ||"sakura_india_s5k5e8_sunny".equalsIgnoreCase(backsub)) {
                    backsub = "sunny_s5k5e8_ii";
                }

                if ("ov13880".equalsIgnoreCase(backsub) || "arc_ov13880".equalsIgnoreCase(backsub)) {
                    backsub = "ov_13880_i";
                }

                if ("ofilm_ov13880".equalsIgnoreCase(backsub) || "arc_ofilm_ov13880".equalsIgnoreCase(backsub)) {
                    backsub = "ov_13880_ii";
                }

                String receiver = cameraSb.toString();
                Log.d(TAG, "setBackSubCameraInfo = " + receiver);
                camera.setText(receiver);
            } finally {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Read front camera from system properties or sysfs.
    private void setFrontCameraInfo() {
        // Same property-based series as setCameraInfo plus M17, which here also reads
        // persist.vendor.camera.front; none, NULL and not support become NONE.
        if (Util.isJ19c_Series() || Util.isJ19s_Series() || Util.isJ19n_Series() || Util.isJ19l_Series()
                || Util.isK19_Series() || Util.isK19_Global_Series() || Util.isK19_India_Series() || Util.isK19J_Series() || Util.isK19K_Series() || Util.isM17_Series() || Util.isN17Series() || Util.isN6Series()) {
            front = SystemProperties.get("persist.vendor.camera.front","NULL");
            if (front.equals("none") || front.equals("NULL") || front.equals("not support"))
            front = "NONE";
        } else {
            try {
                BufferedReader br = new BufferedReader(new FileReader("/sys/class/huaqin/interface/hw_info/sub_cam"), 256);
                StringBuffer cameraSb = new StringBuffer();
                int ch = -1;
                try {
                    while((ch = br.read()) != -1) {
                        cameraSb.append((char) ch);
                    }
                    front = cameraSb.toString();
                    if (!TextUtils.isEmpty(front)) {
                        front = front.trim();
                    }

                    // Several raw names share one label; for example, sakura_ov5675_qtech and
                    // vince_ov5675_qtech both become qtech_ov5675_i, while qtech_ov5675 alone
                    // becomes ov_5675_ii.
                    if ("sakura_ov5675_qtech".equalsIgnoreCase(front) || "daisy_ov5675_qtech".equalsIgnoreCase(front) ||"sakura_india_ov5675_qtech".equalsIgnoreCase(front)) {
                        front = "qtech_ov5675_i";
                    }

                    if ("sakura_ov5675_ofilm".equalsIgnoreCase(front) || "daisy_ov5675_ofilm".equalsIgnoreCase(front) ||"sakura_india_ov5675_ofilm".equalsIgnoreCase(front)) {
                        front = "ofilm_ov5675_ii";
                    }

                    if ("ofilm_s5k5e8".equalsIgnoreCase(front)) {
                        front = "sumsung_s5k5e8_i";
                    }

                    if ("qtech_ov5675".equalsIgnoreCase(front)) {
                        front = "ov_5675_ii";
                    }

                    if ("vince_ov5675_qtech".equalsIgnoreCase(front)) {
                        front = "qtech_ov5675_i";
                    }

                    if ("vince_ov5675_ofilm".equalsIgnoreCase(front)) {
                        front = "ofilm_ov5675_ii";
                    }

                    // As in setCameraInfo, the view gets the raw file text and front keeps the
                    // mapped label.
                    String receiver = cameraSb.toString();
                    Log.d(TAG, "setFrontCameraInfo = " + receiver);
                    camera.setText(receiver);
                } finally {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the serial number from NV data through Config and converts the bytes with the platform
     * default charset. The QR code is built only when data came back; a failure there hides the
     * image but still returns sn.
     */
    private String getSN() {

        result = Config.readNVItems(6853);
        Log.d(TAG,"result="+result);
        if (result != null) {
            sn = new String(result);
            try {
                        Bitmap bmp = EncodingHandler.createQRCode(sn, point.x / 2, point.x / 8);
                        imSerial.setImageBitmap(bmp);
                        imSerial.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.d(TAG,"getSN()--Exception--"+e);
                        imSerial.setVisibility(View.GONE);
            }
        }

        return sn;

    }
    private String getRunin() {
        String prop = "null";
        try {
            prop = SystemProperties.get("persist.sys.runinflag", "no flag");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return "RUNIN" + ":" + prop;
    }


    /**
     * Returns false only when opening or reading the file throws; otherwise mValuePlatformVersion
     * holds the first line.
     */
    private boolean getPlatformVersion() {
        try {
            BufferedReader br = new BufferedReader(new FileReader("/sys/devices/system/soc/soc0/platform_version"),
                    256);
            try {
                mValuePlatformVersion = br.readLine();
                Log.d("Softversion", "Platform Version = " + mValuePlatformVersion);
            } finally {
                br.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void send_command(String command)
    {
        Log.d(TAG, "send_command()");

        try {
            Process proc;
            proc = Runtime.getRuntime().exec(command);
            Log.d(TAG, "send command is:" + command);

            StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "Error");
            StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "Output");

            errorGobbler.start();
            outputGobbler.start();
            proc.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }// end send_command()


   /**
    * 将控制键作为测试结束开关，消费掉这些键
    */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
       // The listed keys fall through to break and return true, so they are consumed with no
       // action and never reach the superclass handling. MENU is consumed too; it calls destroy(2)
       // only on key release and only once mTestOver is true. Every other key goes to the
       // superclass.
       switch(event.getKeyCode()){
       case KeyEvent.KEYCODE_CALL:
       case KeyEvent.KEYCODE_ENDCALL:
       case KeyEvent.KEYCODE_ENTER:
       case KeyEvent.KEYCODE_SEARCH:
       case KeyEvent.KEYCODE_HEADSETHOOK:
       case KeyEvent.KEYCODE_FOCUS:
       case KeyEvent.KEYCODE_DPAD_UP:
       case KeyEvent.KEYCODE_DPAD_DOWN:
       case KeyEvent.KEYCODE_DPAD_LEFT:
       case KeyEvent.KEYCODE_DPAD_RIGHT:
       case KeyEvent.KEYCODE_DPAD_CENTER:
       case KeyEvent.KEYCODE_VOLUME_UP:
       case KeyEvent.KEYCODE_VOLUME_DOWN:
       case KeyEvent.KEYCODE_POWER:
       case KeyEvent.KEYCODE_CAMERA:
           break;
       case KeyEvent.KEYCODE_MENU:
            if (event.getAction() == KeyEvent.ACTION_UP && mTestOver) {
                Log.d(TAG,"dispatchKeyEvent-->KeyEvent.KEYCODE_MENU-->event.getAction()==KeyEvent.ACTION_UP && mTestOver=true-->destroy(2)");
                destroy(2);
            }
           break;
       default:
           return super.dispatchKeyEvent(event);
       }
       return true;
    }

    class StreamGobbler extends Thread {
        InputStream is;
        String type;

        StreamGobbler(InputStream is, String type) {
            this.is = is;
            this.type = type;
        }

        public void run() {

            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    if (type.equals("Error")){
                        if (line.indexOf("[TP_VERSION]:") != -1) {
                            String []mTpVersion = line.trim().split(":");
                            if (mTpVersion.length == 2) {
                                tp.setText(mTpVersion[1]);
                                tp_version.setVisibility(View.VISIBLE);
                                tp.setVisibility(View.VISIBLE);
                                cutoff115.setVisibility(View.VISIBLE);
                                area3133.setVisibility(View.VISIBLE);
                            } else {
                                Log.d(TAG,"lancong TP_VERSION2222");
                                tp.setText("");
                                tp.setVisibility(View.GONE);
                                tp_version.setVisibility(View.GONE);
                                cutoff115.setVisibility(View.GONE);
                                area3133.setVisibility(View.GONE);
                            }
                        }
                        Log.e(TAG, line);
                    } else {
                        Log.d(TAG, line);
                    }
                }
            } catch (Exception ex) {
                    ex.printStackTrace();
            }

        }
    }
    private String getFormattedKernelVersion() {
        /*
         * Get the kernel version as a string and use a regex to pick out parts
         * of the version.
         */
        String procVersionStr;

        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/version"), 256);
            try {
                procVersionStr = reader.readLine();
            } finally {
                reader.close();
            }

            // For a made-up line "Linux version 4.19.0 (user@host) (gcc version 9) #5 SMP PREEMPT
            // Tue" the groups are 4.19.0, user@host, #5 and "SMP PREEMPT Tue". The optional
            // PREEMPT part only matches directly after the build number, so here it stays inside
            // group 4.
            final String PROC_VERSION_REGEX = "\\w+\\s+" + /* ignore: Linux */
                    "\\w+\\s+" + /* ignore: version */
                    "([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
                    "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: (user@host) */
                    "\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+" + /* ignore: (gcc version) */
                    "([^\\s]+)\\s+" + /* group 3: #26 */
                    "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
                    "(.+)"; /* group 4: date */

            Pattern p = Pattern.compile(PROC_VERSION_REGEX);
            Matcher m = p.matcher(procVersionStr);

            // matches() needs the whole line to fit the pattern, not just a prefix; any mismatch
            // yields Unavailable.
            if (!m.matches()) {
                Log.e(TAG, "Regex did not match on /proc/version: " + procVersionStr);
                return "Unavailable";
            } else if (m.groupCount() < 4) {
                Log.e(TAG, "Regex match on /proc/version only returned " + m.groupCount()
                        + " groups");
                return "Unavailable";
            } else {
                // The result has three lines: the release and the commit id joined by a dash, then
                // user and build number, then the remainder. With the example above and a commit
                // id abc, that gives 4.19.0-abc, user@host #5 and SMP PREEMPT Tue.
                String gitCommitId = SystemProperties.get("ro.custom.gitcommit.id");
                return (new StringBuilder(m.group(1)).append("-").append(gitCommitId)
                        .append("\n").append(m.group(2)).append(" ").append(m.group(3)).append("\n")
                        .append(m.group(4))).toString();
            }
        } catch (IOException e) {
            // Reached when /proc/version cannot be opened or read; the screen then shows
            // Unavailable instead of failing onCreate.
            Log.e(TAG, "IO Exception when getting kernel version for Device Info screen", e);

            return "Unavailable";
        }
    }



}
