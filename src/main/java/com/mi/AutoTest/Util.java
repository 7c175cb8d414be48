/*
 * Holds shared helpers for the auto-test activities: command name strings, a switchable logger,
 * result formatting, result-file saving, and checks against the device's build properties.
 * saveTestResult picks the output path through the maintenance-mode checks, writes the text, and
 * then widens the file permissions through setPermission. The maintenance-mode checks use
 * reflection on user-handle classes, so they still load when those members are missing and fall
 * back to a default answer. setActivity must run before isSupportMaintenanceMode or
 * saveTestResult, because both reach the package manager through the stored activity. Each product
 * check reads a system property with "default" as its fallback and compares it with fixed names.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Util {
	    /**
	     * Static and shared by every caller; stays null until setActivity is called, and
	     * isSupportMaintenanceMode dereferences it directly.
	     */
	    private static Activity mActivity;
        public static String TEST_ITEM_1 = "TEST_ITEM_1";
        public static String TEST_ITEM_2 = "TEST_ITEM_2";
        public static String TEST_ITEM_3 = "TEST_ITEM_3";
        public static String TEST_ITEM_4 = "TEST_ITEM_4";
        public static String TEST_ITEM_5 = "TEST_ITEM_5";
        public static String TEST_ITEM_6 = "TEST_ITEM_6";
        public static String TEST_ITEM_7 = "TEST_ITEM_7";
        public static String TEST_ITEM_8 = "TEST_ITEM_8";
        public static String TEST_ITEM_9 = "TEST_ITEM_9";
        public static String TEST_ITEM_10 = "TEST_ITEM_10";
        public static String TEST_ITEM_11 = "TEST_ITEM_11";
        public static String TEST_ITEM_12 = "TEST_ITEM_12";
        public static String TEST_ITEM_13 = "TEST_ITEM_13";

        public static String TEST_EXIT = "TEST_EXIT";

    	public static String TEST_QUIT = "TEST_QUIT";
    	public static String SET_TESTFLAG_TRUE = "SET_TESTFLAG_TRUE";
    	public static String SET_TESTFLAG_FALSE = "SET_TESTFLAG_FALSE";
    	public static String GET_HANDTEST = "GET_HANDTEST";
        public static final int HAND_FLAG = 0x1c4b;
	    public static String END_NAVKEY = "END_NAVKEY";
        public static String START_NAVKEY = "START_NAVKEY";
    	 public static String GET_UIT89TEST = "GET_UIT89TEST";
    	public static String GET_QCTEST = "GET_QCTEST";
    	public static String GET_CIT1TEST = "GET_CIT1TEST";
	    public static String GET_CIT2TEST = "GET_CIT2TEST";
	    public static String START_PROX_CALIBRATION  = "START_PROX_CALIBRATION";
	    public static String GET_PROX_CURRENT_VALUE  = "GET_PROX_CURRENT_VALUE";
	    public static String GET_PROX_RESULT  = "GET_PROX_RESULT";
	    public static String START_ACCE_CALIBRATION = "START_ACCE_CALIBRATION";
	    public static String GET_ACCE_VALUES = "GET_ACCE_VALUES";
	    public static String GET_ACCE_RESULT = "GET_ACCE_RESULT";
	    public static String START_GYCO_CALIBRATION = "START_GYCO_CALIBRATION";
	    public static String GET_GYRO_VALUES = "GET_GYRO_VALUES";
	    public static String GET_GYCO_RESULT = "GET_GYCO_RESULT";
	    public static String GET_MAGE_VALUES = "GET_MAGE_VALUES";
	    public static String GET_MAGE_RESULT = "GET_MAGE_RESULT";
	    public static String GET_LIGHT_CURRENT_VALUE = "GET_LIGHT_CURRENT_VALUE";
	    public static String GET_LIGHT_RESULT = "GET_LIGHT_RESULT";
	    public static String START_USB_TEST = "START_USB_TEST";
	    public static String END_USB_TEST = "END_USB_TEST";
	    public static String START_OTG_TEST = "START_OTG_TEST";
	    public static String END_OTG_TEST = "END_OTG_TEST";
	    public static String START_FM = "START_FM";
	    public static String START_FM_SEARCH = "START_FM_SEARCH";
	    public static String GET_FM_RESULT = "GET_FM_RESULT";
	    public static String START_BGW = "START_BACKTEST";
	    public static String GET_BACK_RESULT = "GET_RESULT";
	    public static String GET_NOW_FREQ = "GET_NOW_FREQ";
	    public static String EXIT_HEADSETLOOP= "EXIT_HEADSETLOOP";
	    public static String END_PROX_TEST= "END_PROX_TEST";

        public static String NODATA = "NODATA";

        /**
         * Public and mutable, so setting it to false silences log() for every caller from then on.
         */
        public static boolean ENABLE_LOG = true;
        public static String TAG = "Minijoy-AutoTest";

        public static void log(String msg){
	        if ( true == ENABLE_LOG){
	        	Log.i(TAG, msg);
	        }
        }
    	
        public static void setActivity(Activity activity) {
            mActivity = activity;
        }

        /**
         * Only 1 maps to PASS; 0, -1 and any other code give FAIL.
         */
        public static String getResult(int result) {
        	Util.log("res="+result);
        	return (result == 1) ? "PASS" : "FAIL";
        }

        /**
         * maintenance mode
         */
        public static final String PACKAGE_NAME = "com.miui.maintenancemode";
        public static final String ACTIVITY_NAME = "com.miui.maintenancemode.ui.MaintenanceModeActivity";
        /**
         * 24 h × 60 min × 60 s × 1000 ms = 86400000.
         */
        public static final long DAY_IN_MILLIS = 86400000;
        private static final String USER_HANDLE_EX = "miui.os.UserHandleEx";
        private static final String USER_HANDLE = "android.os.UserHandle";
        /**
         * Returned by getMaintenanceModeId when neither class exposes the field.
         */
        private static final int USER_NULL = -10000;
    
        /**
         * Support means the package manager can resolve the package; a NameNotFoundException is
         * logged and leaves info null, so the result is false.
         */
        public static boolean isSupportMaintenanceMode() {
            boolean support = false;
            PackageManager pm = mActivity.getPackageManager();
            ApplicationInfo info = null;
            try {
                info = pm.getApplicationInfo(PACKAGE_NAME, 0);
                Log.d(TAG, "Support maintenance mode");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.w(TAG, "Not Support maintenance mode", e);
            }
            support = (info != null) ? true : false;
            return support;
        }
    
        /**
         * True only when the current user id equals the maintenance-mode id; any reflection
         * failure is caught and gives false.
         */
        public static boolean isMaintenanceModeEnable() {
            boolean maintenanceOn = false;
            try {
                Class<?> clz = Class.forName(USER_HANDLE);
                Method method = clz.getDeclaredMethod("myUserId");
                // myUserId is static, so the receiver passed to invoke is ignored.
                int id = ((Integer) method.invoke(clz)).intValue();
                if (id == getMaintenanceModeId()) {
                    maintenanceOn = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return maintenanceOn;
        }
        
    	/**
    	 * Tries the field on the first class; on any exception it tries the same field on the
    	 * second class, and if that also fails it returns the fallback.
    	 */
    	public static int getMaintenanceModeId() {
            int id =USER_NULL;
            try {
                Class<?> clz = Class.forName(USER_HANDLE);
                Field field = clz.getField("MAINTENANCE_MODE_ID");
                id = field.getInt(clz);
            } catch (Exception e) {
                try {
                    Class<?> clz = Class.forName(USER_HANDLE_EX);
                    Field field = clz.getField("MAINTENANCE_MODE_ID");
                    id = field.getInt(clz);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return id;
        }
    		
        /**
         * The text is written with the platform default charset and replaces any earlier file
         * content, because the stream is not opened in append mode.
         */
        public static void saveTestResult(String testResult) {
            String filePath = "/sdcard/autotestfile";
            // Both checks must pass. In that case the result goes under the maintenance-mode
            // directory, and the listed files there are opened to all users first; any that do not
            // exist are skipped.
            if (Util.isSupportMaintenanceMode() && Util.isMaintenanceModeEnable()) {
                filePath = "/data/local/maintenance_mode/autotestfile";
                setPermission(
                    "/data/local/maintenance_mode/abnormal_reboot.dump",
                    "/data/local/maintenance_mode/abnormal_reboot.dump1",
                    "/data/local/maintenance_mode/aftersales.csv",
                    "/data/local/maintenance_mode/perf.txt",
                    "/data/local/maintenance_mode/charge_logger_a.csv",
                    "/data/local/maintenance_mode/charge_logger_b.csv",
                    "/data/local/maintenance_mode/telephony_statistic.txt"
                    );
            }

            FileOutputStream out = null;
            try {
                Log.d(TAG, "save to " + filePath);
                out = new FileOutputStream(filePath);
                out.write(testResult.getBytes());
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs even when the write failed; if the file was never created, setPermission skips
            // it.
            setPermission(filePath);
        }
    
        /**
         * Paths that do not exist are skipped silently. For each existing one, the boolean results
         * of the setters are not checked, so a refused change only goes unnoticed.
         */
        public static void setPermission(String... paths) {
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    try {
                        // Passing false for ownerOnly grants the permission to every user, not
                        // just the owner.
                        file.setReadable(true, false);
                        file.setWritable(true, false);
                        Log.d(TAG, "set" + file.getName() + "Readable and Writable");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        private static final String PRODUCT_NAME_M17_sun = "sunstone";
        private static final String PRODUCT_NAME_M17_moon = "moonstone";

        public static boolean isM17_Series() {
            // Matches either of the two names, ignoring case; a missing property gives "default",
            // which matches neither.
            String href_temp = SystemProperties.get("ro.build.product", "default");
            if (PRODUCT_NAME_M17_moon.equalsIgnoreCase(href_temp)
                    || PRODUCT_NAME_M17_sun.equalsIgnoreCase(href_temp)) {
                return true;
            }
            return false;
        }
        private static final String PRODUCT_NAME_K19K = "lilac";
    
        public static boolean isK19K_Series() {
            if (PRODUCT_NAME_K19K.equalsIgnoreCase(
                    SystemProperties.get("ro.build.product", "default"))) {
                return true;
            }
            return false;
        }

        private static final String PRODUCT_NAME_K19J = "XIG02";
    
        public static boolean isK19J_Series() {
            if (PRODUCT_NAME_K19J.equalsIgnoreCase(SystemProperties.get("ro.build.product", "default"))) {
                return true;
            }
            return false;
        }
        private static final String PRODUCT_NAME_J19C = "citrus";
    
        public static boolean isJ19c_Series() {
            if (PRODUCT_NAME_J19C.equalsIgnoreCase(SystemProperties.get("ro.build.product", "default"))) {
                return true;
            }
            return false;
        }
        private static final String PRODUCT_NAME_J19S = "lime";
    
        public static boolean isJ19s_Series() {
            if (PRODUCT_NAME_J19S.equalsIgnoreCase(SystemProperties.get("ro.build.product", "default"))) {
                return true;
            }
            return false;
        }
    
        private static final String PRODUCT_NAME_J19N = "lemon";
    
        public static boolean isJ19n_Series() {
            if (PRODUCT_NAME_J19N.equalsIgnoreCase(SystemProperties.get("ro.build.product", "default"))) {
                return true;
            }
            return false;
        }

        private static final String PRODUCT_NAME_J19L = "pomelo";
    
        public static boolean isJ19l_Series() {
            if (PRODUCT_NAME_J19L.equalsIgnoreCase(SystemProperties.get("ro.build.product", "default"))) {
                return true;
            }
            return false;
        }
        private static final String PRODUCT_NAME_K19 = "camellia";
    
        public static boolean isK19_Series() {
            if (PRODUCT_NAME_K19.equalsIgnoreCase(SystemProperties.get("ro.build.product", "default"))) {
                return true;
            }
            return false;
        }
        private static final String PRODUCT_NAME_K19_GLOBAL = "camellian";
    
        public static boolean isK19_Global_Series(){
             // Unlike the other checks, this one is a case-sensitive substring test, so any
             // product value containing the name returns true.
             return SystemProperties.get("ro.build.product", "default").contains(PRODUCT_NAME_K19_GLOBAL);
        }
    
        private static final String PRODUCT_NAME_K19_INDIA = "camellia_in";
        private static final String PRODUCT_NAME_K19P_INDIA = "camellia_p_in";
    
        /**
         * Accepts either of the two names, ignoring case.
         */
        public static boolean isK19_India_Series(){
             String href_temp = SystemProperties.get("ro.build.product", "default");
             if(PRODUCT_NAME_K19_INDIA.equalsIgnoreCase(href_temp)||PRODUCT_NAME_K19P_INDIA.equalsIgnoreCase(href_temp)){
                 return true;
             }
             return false;
        }

    
        /**
         * One of these names is also accepted by isAndroidOneSeries, so a device can satisfy both
         * checks at once.
         */
        public static boolean isD1sSeries() {
            String href_temp = SystemProperties.get("ro.build.product", "default");
            if ("sakura".equalsIgnoreCase(href_temp)
                    || "daisy".equalsIgnoreCase(href_temp)
                    || "sakura_india".equalsIgnoreCase(href_temp)) {
                return true;
            } else {
                return false;
            }
        }

    
        public static boolean isAndroidOneSeries() {
            String href_temp = SystemProperties.get("ro.build.product", "default");
            if ("tissot".equalsIgnoreCase(href_temp)
                    || "daisy".equalsIgnoreCase(href_temp)) {
                return true;
            } else {
                return false;
            }
        }

        public static boolean isF9Series() {
            String temp = SystemProperties.get("ro.build.product", "default");
            if ("lotus".equalsIgnoreCase(temp)) {
                return true;
            } else {
                return false;
            }
        }

        public static boolean isC3ESeries() {
            String temp = SystemProperties.get("ro.build.product", "default");
            if ("pine".equalsIgnoreCase(temp)) {
                return true;
            } else {
                return false;
            }
        }

        public static boolean isN17Series() {
            // Reads ro.product.device rather than ro.build.product, so it can disagree with the
            // checks above on the same device.
            String temp = SystemProperties.get("ro.product.device", "default");
            if ("gold".equalsIgnoreCase(temp)) {
                return true;
            } else {
                return false;
            }
        }

        public static boolean isN6Series() {
            // Also keyed on ro.product.device, with a case-insensitive comparison.
            String temp = SystemProperties.get("ro.product.device", "default");
            if ("emerald".equalsIgnoreCase(temp)) {
                return true;
            } else {
                return false;
            }
        }

}
