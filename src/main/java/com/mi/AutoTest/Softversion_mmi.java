/*
 * Shows a device-information screen in a test flow and hands identifiers back to the caller as an
 * activity result. onCreate fills text views from build properties, system properties, /proc and
 * sysfs files, and NV items read through Config. It keeps the IMEI, MEID, serial, camera, LCD and
 * touch-panel strings in fields and draws QR codes for the IMEI and serial through
 * EncodingHandler. destroy puts those fields into the result Intent and finishes. It is reached
 * from the two buttons, from the menu key once mTestOver is set, or from a task posted 200 ms
 * after onCreate that reports result 1.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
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

public class Softversion_mmi extends Activity
{
    private TextView mBuildNum,baseband_version;
    private TextView mKernelVer;
    private TextView mImei1,serial_no,cpu_id;
    private TextView mImei2;
    private TextView mEfs;
    private TextView mBsp;
    private TextView mCta;
    private TextView mTestinf;
    private TextView mInternal;
    private TextView mExternal, camera_info, camera, lcm_info, lcm;
    private TextView external,cutoff16;
    private ImageView imImei, imSerial;
    private TextView hardware_version;
    private TextView hardware;

    private String mValuePlatformVersion;
    private TextView tp_color, tp_colorinfo, tp_version, tp;
    private TextView cutoff115, area3133;
    /**
     * Read only by the menu-key branch of dispatchKeyEvent; onCreate sets it to false.
     */
    private boolean mTestOver;
    StringBuilder mGlobal_sb = new StringBuilder();
    static final String TAG = "Midtest-systeminfo";
    /**
     * Stream shared by readInfo, which opens it, and closeFile, which closes it in readInfo's
     * finally block.
     */
    FileInputStream file;
    /**
     * Set by istpcolorFileExists: 1 when the lock-down info file exists, 2 when it does not, and
     * -1 until the first check.
     */
    private int TPNumber = -1;
    /**
     * Raw bytes of the serial NV item from getSN; destroy's parameter of the same name shadows
     * this field inside that method.
     */
    private byte[] result;
    private String sn = null;
    private String efs = null;
    private String info = null;
    private String mImeiNum = null;
    private String mMeidNum = null;
    private String back = null;
    private String front = null;
    private String TP_version = null;
    private String LCD_version = null;
    private String Sn_mmi = null;
    private Point point ;
    /**
     * Static reference to the most recently created screen, assigned in onCreate after the
     * touch-panel, LCD and camera views are filled.
     */
    public static Softversion_mmi instance;
    private Handler mHandler = new Handler();

    /**
     * Posted from onCreate with a 200 ms delay, so the screen reports result 1 without user input
     * unless something else finishes it first.
     */
    private Runnable mPassTask = new Runnable() {
        public void run() {
            destroy(1);
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            destroy(1);
        }
    };
    View.OnClickListener listener2 = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(TAG, "destroy -1");
            destroy(-1);
        }
    };

    /**
     * The result code is 1 from the OK button and the posted task, -1 from the error button, and 2
     * from the menu key. Fields that were never filled are replaced before they go into the
     * Intent, so the caller gets a string under each of the six keys.
     */
    public void destroy(int result) {
        Log.d(TAG, "destroy result : " + result);
        Intent intent = new Intent();

        if(mMeidNum==null){
            mMeidNum = "00000";
        }
        if(mImeiNum==null){
            mImeiNum = "00000";
        }
        if(Sn_mmi==null){
            Sn_mmi = "00000";
        }
        if(back==null){
            back = "unkown";
        }
        if(LCD_version==null){
            LCD_version = "unkown";
        }
        if(TP_version==null){
            TP_version = "unknow";
        }


        intent.putExtra("meid", mMeidNum);
        intent.putExtra("imei", mImeiNum);
        intent.putExtra("Sn", Sn_mmi);
        intent.putExtra("back", back);
        intent.putExtra("lcd", LCD_version);
        intent.putExtra("tp", TP_version);

        // setResult must precede finish so the caller receives this code and Intent rather than a
        // cancelled result.
        setResult(result, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in this layout; otherwise findViewById returns null
        // and the following setText or setVisibility call throws.
        setContentView(R.layout.softversion);

        external = (TextView)findViewById(R.id.external);
        mBuildNum = (TextView) findViewById(R.id.build_number);
        mKernelVer = (TextView) findViewById(R.id.kernel_version);
        mExternal = (TextView) findViewById(R.id.external__version);
        mInternal = (TextView) findViewById(R.id.internal_version);
        mBuildNum.setText(Build.DISPLAY);
        mKernelVer.setText(getFormattedKernelVersion());
        // The display size must be measured before getSN and the IMEI QR code, which size their
        // bitmaps from point.x; on a 1080-pixel-wide screen they pass 540 and 135.
        point = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(point);

        tp_color = (TextView)findViewById(R.id.tp_color);
        tp_colorinfo = (TextView)findViewById(R.id.tp_colorinfo);
        tp = (TextView)findViewById(R.id.tp);
        tp_version = (TextView)findViewById(R.id.tp_version);
        cutoff115 = (TextView)findViewById(R.id.cut_off_line115);
        area3133 = (TextView)findViewById(R.id.area3133);
        tp.setVisibility(View.VISIBLE);
        tp_version.setVisibility(View.VISIBLE);
        // Stores the first line of the touch-panel version source in TP_version as well as showing
        // it.
        setTpVersion();
        tp_color.setVisibility(View.VISIBLE);
        tp_colorinfo.setVisibility(View.VISIBLE);

        lcm_info = (TextView)findViewById(R.id.lcm_info);
        lcm = (TextView)findViewById(R.id.lcm);
        lcm_info.setVisibility(View.VISIBLE);
        lcm.setVisibility(View.VISIBLE);
        setLCMInfo();

        camera_info = (TextView)findViewById(R.id.camera_info);
        camera = (TextView)findViewById(R.id.camera);
        camera_info.setVisibility(View.VISIBLE);
        camera.setVisibility(View.VISIBLE);
        setCameraInfo();

        instance = this;

        baseband_version = (TextView)findViewById(R.id.baseband_version);
        // An empty string is shown when the baseband property is unset.
        baseband_version.setText(android.os.SystemProperties.get("gsm.version.baseband"));
        serial_no = (TextView)findViewById(R.id.serial_no);
        mImei1 = (TextView)findViewById(R.id.imei1);
        mImei2 = (TextView)findViewById(R.id.imei2);
        mEfs = (TextView)findViewById(R.id.efs);
        mBsp = (TextView)findViewById(R.id.bsp);
        mCta = (TextView)findViewById(R.id.cta);
        mTestinf = (TextView)findViewById(R.id.testinf2_id);
        imSerial = (ImageView)findViewById(R.id.serial_no_image);
        imImei = (ImageView)findViewById(R.id.imei1_image);

        mCta.setText("LLDLMOX.1.0_T865");
        // getSN also sets the serial QR bitmap on imSerial, so imSerial and point must already be
        // assigned at this point.
        serial_no.setText("Serial No:"+getSN());
        TelephonyManager tm = TelephonyManager.getDefault();
        tm.getCurrentPhoneType(0);
        TelephonyManager telePhonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        // These buffers are kept only if a read throws before replacing them. If either read
        // throws, byte 0 of each array is zeroed, so getImei sees a length of zero and returns an
        // empty string. If the MEID read failed, bytesToString turns the 1024 zero bytes into 2048
        // '0' characters.
        byte[] meidArray = new byte[1024];
        byte[] imeiArray = new byte[1024];
        try {
            int item = 5598;
            meidArray = Config.readNVItems(item);
            imeiArray = Config.readNVItems(550);
        }catch (Exception e)
        {
            meidArray[0] = 0;
            imeiArray[0] = 0;
            Log.e("zhoumingliang",e.toString());
        }

        // If readNVItems returned null, getImei returns null and the view shows "IMEI: null".
        mImeiNum = getImei(imeiArray);
        mImei1.setText("IMEI: " + mImeiNum);
        try {
            // The encoder may throw, for example on an empty IMEI; the image is then hidden
            // instead of breaking onCreate.
            imImei.setImageBitmap(EncodingHandler.createQRCode(getImei(imeiArray), point.x / 2, point.x / 8));
            imImei.setVisibility(View.VISIBLE);
        }catch (Exception e)
        {
            imImei.setVisibility(View.GONE);
        }
        // The MEID is the hex of the whole NV array in reverse byte order.
        mMeidNum = bytesToString(meidArray);
        mImei2.setText("MEID:"+mMeidNum);

        cpu_id = (TextView)findViewById(R.id.cpu_id);
        cpu_id.setText(android.os.SystemProperties.get("ro.serialno"));

        hardware_version = (TextView)findViewById(R.id.hardware_version);
        hardware = (TextView)findViewById(R.id.hardware);
        cutoff16 = (TextView)findViewById(R.id.cut_off_line16);
        hardware_version.setVisibility(View.VISIBLE);
        hardware.setVisibility(View.VISIBLE);
        cutoff16.setVisibility(View.VISIBLE);
        // When the platform-version file was read, its first line must be a decimal integer, or
        // Integer.parseInt throws out of onCreate.
        if (getPlatformVersion()) {
            Character cha = (Character)(char)((Integer.parseInt(mValuePlatformVersion)&0xFFFF)+'A') ;
            cha.toString();
        }
        // Both hardware views end up hidden; of the three views made visible above, only cutoff16
        // stays visible.
        hardware_version.setVisibility(View.GONE);
        hardware.setVisibility(View.GONE);

        Button ok_button = (Button) findViewById(R.id.ok_button);
        Button error_button = (Button) findViewById(R.id.error_button);
        ok_button.setOnClickListener(listener);
        error_button.setOnClickListener(listener2);


        mTestOver = false;
        mHandler.postDelayed(mPassTask, 200);
    }




 /**
  * After a miss it checks the file again and returns that second result, so a file created between
  * the two checks still counts as present.
  */
 private boolean istpcolorFileExists() {
        File file = new File("/sys/bus/i2c/devices/4-0038/tp_lock_down_info");

        if (file.exists()) {
            TPNumber = 1;
            return true;
        }
        TPNumber = 2;

        return file.exists();
    }

    /**
     * data[0] is the number of digit bytes that follow. The first of these contributes only its
     * high nibble, and each later byte contributes its low nibble and then its high nibble. For
     * {3, 0x8A, 0x21, 0x43} this gives '8', then "12", then "34", so the result is "81234". A
     * negative data[0] yields an empty string, and a count larger than data.length - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String getImei(byte[] data) {
        final String HEX = "0123456789ABCDEF";
        if (data == null) {
            return null;
        }
        // The capacity matches the output length: one character for the first byte plus two for
        // each later byte, so 5 for a count of 3; Math.max keeps it from going negative.
        StringBuilder r = new StringBuilder(Math.max(0, data[0]*2-1));

        for (int i = 1 ; i <= data[0] ; i++) {
                if(i > 1)
            r.append(HEX.charAt((data[i]) & 0x0F));

            r.append(HEX.charAt((data[i] >> 4) & 0x0F));
        }
        return r.toString();
    }
    /**
     * Length is an inclusive end offset, not a byte count: readInfo(4, 5) reads the two bytes at
     * offsets 4 and 5. Calling istpcolorFileExists to choose the source also updates TPNumber. A
     * missing file returns the text "null". Other I/O errors return whatever part of the buffer
     * was filled. Unread positions stay zero bytes, and the bytes are decoded with the platform
     * default charset.
     */
    private String readInfo(int Offset, int Length) {
        byte[] bufferArray = new byte[Length -Offset +1];
        try{
            if(istpcolorFileExists()){
                file = new FileInputStream("/sys/bus/i2c/devices/4-0038/tp_lock_down_info");
            }else{
                file = new FileInputStream("/sys/bus/i2c/devices/4-004a/misc");
            }

            BufferedInputStream bufferedStream = new BufferedInputStream(file);
            bufferedStream.skip(Offset);
            bufferedStream.read(bufferArray, 0, Length -Offset +1);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "null";
        }catch (IOException e) {
            e.printStackTrace();
        }finally {
            closeFile();
        }

        return new String(bufferArray);
    }

    private void closeFile() {

        try {
            if(file != null)
                file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The name covers bytes 0 to 5 and the colour bytes 4 to 5, so the colour code also appears at
     * the end of the name. The colour is matched as the two-character text "32", "31" or "38", and
     * any other value leaves a single space.
     */
    private void setTpColor() {
        String productName=readInfo(0, 5);

        String productColor = readInfo(4, 5);
        String ColorString=" ";

        if (productColor.equals("32")) {
            ColorString = getString(R.string.tp_black);
        } else if(productColor.equals("31")){
            ColorString=getString(R.string.tp_white);
        }
        else if(productColor.equals("38")){
            ColorString=getString(R.string.tp_golden);
        }
        tp_colorinfo.setText(productName+"\t"+ColorString);
    }


 private boolean istpFileExists() {
        File file = new File("/sys/bus/i2c/devices/4-004a/fw_version");
        return file.exists();
    }

    /**
     * The firmware-version file under 4-004a is preferred and /proc/tp_info is the fallback; only
     * the first line is used. On an IOException, TP_version keeps its previous value and destroy
     * substitutes its placeholder.
     */
    private void setTpVersion() {
        try {
            BufferedReader in = null;
            if(istpFileExists()){
                in = new BufferedReader(new FileReader("/sys/bus/i2c/devices/4-004a/fw_version"), 256);
            }else{
                in = new BufferedReader(new FileReader("/proc/tp_info"), 256);
            }

            try {
                String tp_info = in.readLine();
                Log.d(TAG,"jacky - tp Version = " + tp_info);
                tp.setText(tp_info);
                TP_version = tp_info;
            } finally {
                in.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Bytes are emitted from the last to the first, each as two upper-case hex digits with the
     * high nibble first. For {0x12, 0xAB} the result is "AB12". A null array returns null.
     */
    private static String bytesToString(byte[] data) {
        final String HEX = "0123456789ABCDEF";
        if (data == null) {
            return null;
        }
        StringBuilder r = new StringBuilder(data.length * 2);
        for (int i = data.length - 1; i >= 0; --i) {
            byte b = data[i];
            r.append(HEX.charAt((b >> 4) & 0x0F));
            r.append(HEX.charAt(b & 0x0F));
        }
        return r.toString();
    }

    /**
     * Only the first line of the file is shown and kept in LCD_version; on an IOException,
     * LCD_version stays null and destroy substitutes its placeholder.
     */
    private void setLCMInfo() {
        try {
            BufferedReader in = new BufferedReader(new FileReader("/sys/android_lcd/lcd_name"), 256);
            try {
                String lcd_info = in.readLine();
                Log.d("wangjian","setLCMInfo = " + lcd_info);
                lcm.setText(lcd_info);
                LCD_version = lcd_info;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other readers, this copies the whole file one character at a time, line breaks
     * included, and stores it in back.
     */
    private void setCameraInfo() {
        try {
            BufferedReader in = new BufferedReader(new FileReader("/sys/android_camera/sensor"), 256);
            StringBuffer buffer = new StringBuffer();
            int data = 0;
            try {
                while ((data = in.read()) != -1) {
                    buffer.append((char)data);
                }
                String camera_info = buffer.toString();
                back = camera_info;
                Log.d("wangjian","setCameraInfo = " + camera_info);
                camera.setText(camera_info);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The NV bytes are decoded with the default charset. When readNVItems returns null, no QR code
     * is made and sn keeps its previous value, null on first use, which destroy later replaces
     * with "00000".
     */
    private String getSN(){
        result= Config.readNVItems(6853);
        Log.d("wangjianc","result=" + result);
        if(result != null){
            sn = new String(result);
            try {
                imSerial.setImageBitmap(EncodingHandler.createQRCode(sn, point.x / 2, point.x / 8));
                imSerial.setVisibility(View.VISIBLE);
            }catch (Exception e)
            {
                Log.d("wangjian","getSN()--Exception--" + e);
                imSerial.setVisibility(View.GONE);
            }
        }
        Sn_mmi = sn;
        return sn;
    }
    /**
     * Returns "RUNIN:" followed by the property, "no flag" when the property is unset, or the text
     * "null" if the lookup throws.
     */
    private String getRunin()
    {
        String info = null;
        try {
            info = SystemProperties.get("persist.sys.runinflag","no flag");
        }catch (Exception e)
        {
            Log.e("zhoumingliang",e.toString());
            info = "null";
        }

        return "RUNIN:" + info;
    }

    /**
     * Returns true whenever no IOException occurred, even if the file was empty and
     * mValuePlatformVersion became null.
     */
    private boolean getPlatformVersion() {
        try {
            BufferedReader in = new BufferedReader(new FileReader("/sys/devices/system/soc/soc0/platform_version"), 256);
            try {
                mValuePlatformVersion = in.readLine();
                Log.d(TAG,"Platform Version = " + mValuePlatformVersion);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * waitFor blocks the calling thread until the command exits; exceptions from exec or waitFor
     * are only printed, so the caller cannot tell that the command failed.
     */
    private void send_command(String command) {
        Log.d(TAG, "send_command()");
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            Log.d(TAG, "send command is:" + command);
            // consume both stderr and stdout otherwise it hangs
            StreamGobbler errorGobbler = new StreamGobbler(
                    process.getErrorStream(), "Error");
            StreamGobbler outGobbler = new StreamGobbler(
                    process.getInputStream(), "Output");
            errorGobbler.start();
            outGobbler.start();
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each instance drains one process stream line by line on its own thread until end of stream.
     */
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
                    // Error-stream lines are logged at error level and scanned for the touch-panel
                    // version marker; output-stream lines are only logged at debug level.
                    if (type.equals("Error")) {
                        if (line.indexOf("[TP_VERSION]:") != -1) {
                            String s2 = line.trim();
                            // "[TP_VERSION]:1.2" splits into two parts and shows "1.2". A value
                            // containing another colon, such as "[TP_VERSION]:a:b", gives three
                            // parts and hides the touch-panel views instead.
                            String[] s3 = s2.split(":");
                            if (s3.length == 2) {
                                tp.setText(s3[1]);
                                tp_version.setVisibility(View.VISIBLE);
                                tp.setVisibility(View.VISIBLE);
                                cutoff115.setVisibility(View.VISIBLE);
                                area3133.setVisibility(View.VISIBLE);
                            } else {
                                Log.d(TAG, "lancong TP_VERSION2222");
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The menu key is consumed on both key down and key up, but only key up with mTestOver set
     * finishes the screen. The listed keys return true without reaching super, so they do nothing
     * here. Every other key, including back, gets the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mTestOver) {
                        Log.d(TAG, "destroy 2");
                        destroy(2);
                    }
                }
                return true;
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
                return true;
            default:
                break ;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Parses the first line of /proc/version into three lines of text: the release with the
     * build-id property appended, then the build description and build number, then the rest of
     * the line. For "Linux version 4.9.1 (builder@host) (gcc version 4.9 (GCC) ) #5 PREEMPT text",
     * the groups are "4.9.1", "builder@host", "#5" and "text", so the result is "4.9.1-" plus the
     * property, "builder@host #5", and "text". Any read failure or mismatch returns "Unavailable".
     */
    private String getFormattedKernelVersion() {
        final String PROC_VERSION_REGEX =
                "\\w+\\s+" + /* ignore: Linux */
                        "\\w+\\s+" + /* ignore: version */
                        "([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
                        "\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: (description, truncating at the "@" and "." */
                        "\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+" + /* ignore: (gcc ..) */
                        "([^\\s]+)\\s+" + /* group 3: #26 */
                        "(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
                        "(.+)"; /* group 4: date */

        String procVersionStr;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(
                    "/proc/version"), 256);
            try {
                procVersionStr = reader.readLine();
            } finally {
                reader.close();
            }

            Pattern p = Pattern.compile(PROC_VERSION_REGEX);
            Matcher m = p.matcher(procVersionStr);

            if (!m.matches()) {
                Log.e(TAG, "Regex did not match on /proc/version: " + procVersionStr);
                return "Unavailable";
            } else if (m.groupCount() < 4) {
                Log.e(TAG, "Regex match on /proc/version only returned "
                        + m.groupCount() + " groups");
                return "Unavailable";
            } else {
                // An unset property leaves an empty string, so the first line then ends with a
                // bare hyphen.
                String gitCommit = SystemProperties.get("ro.custom.gitcommit.id");
                return (new StringBuilder(m.group(1)).append("-")
                        .append(gitCommit).append("\n")
                        .append(m.group(2)).append(" ")
                        .append(m.group(3)).append("\n")
                        .append(m.group(4))).toString();
            }
        } catch (IOException e) {
            Log.e(TAG,
                    "IO Exception when getting kernel version for Device Info screen",
                    e);

            return "Unavailable";
        }
    }

}
