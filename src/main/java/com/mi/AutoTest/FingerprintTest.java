/*
 * Runs a factory fingerprint test by handing off to a sensor-vendor test app and recording how it
 * ends. onCreate reads the build product and the vendor system property. launchVendorAPK then
 * picks a target activity and its extras from the vendor string and the device-series checks in
 * Util, and starts it for a result. The launched app's result code decides pass or fail in
 * onActivityResult. Launch failures, unmatched vendors and the C3E series settle the result
 * directly. Every path ends in destroy, which writes a TEST_FINGERPRINT record through
 * Util.saveTestResult and finishes the activity.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;

public class FingerprintTest extends Activity{
    private static final String TAG = "FingerprintTest";
    private String customer = null;
    /**
     * Value of ro.build.product ("default" when unset), compared case-insensitively against
     * product names to choose which activity and extras to launch.
     */
    private String product = null;
    protected String mResult = null;
    /**
     * Vendor string from system properties, normalized by getVendor; it is also written into every
     * saved result record.
     */
    private String vendor = null;
    /**
     * Holds "qcom" here; launchVendorAPK reads it only in the Ralmetro branch, where it is
     * compared with "mtk".
     */
    private String mPlatform = "qcom";
    /**
     * Result codes passed to destroy; each one selects which status line is saved.
     */
    private static final int TEST_FAIL = 0;
    private static final int TEST_PASS = 1;
    private static final int TEST_NOTAVAILABLE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.fingerprinttest);
        customer = getCustomer(this);
        product = getProduct(this);
        // Must run before launchVendorAPK, which branches entirely on vendor.
        getVendor();
        launchVendorAPK();
    }
	

    public void getVendor() {
        // Prefers sys.fp.vendor; the literal default "none" marks it as unset, so the
        // persist.vendor property is read instead.
        vendor = SystemProperties.get("sys.fp.vendor", "none");
        if ("none".equals(vendor)){
    	    vendor = SystemProperties.get("persist.vendor.sys.fp.vendor");	 
    	}
    	// Folds "searchf" and "fpc", in any case, to "FPC" so that the case-sensitive
    	// startsWith("FPC") test in launchVendorAPK matches them; for example "fpc" becomes "FPC".
    	if("searchf".equalsIgnoreCase(vendor) || "fpc".equalsIgnoreCase(vendor))
    	 	vendor = "FPC";
    }

    /**
     * Branches are tried in order: FPC, Ralmetro, egistec, prirorex, cdfinger, then the C3E
     * series, then failure. The first vendor match wins even when the device checks inside that
     * branch lead to failure.
     */
    public void launchVendorAPK(){
        if(vendor != null && (vendor.startsWith("FPC") || "searchf".equalsIgnoreCase(vendor))){
            Log.d(TAG, "fingerprint vendor is FPC!");
            try{
                Intent mIntent = new Intent();
                ComponentName comp = null;
                // Product names are matched case-insensitively, so "Tissot" also takes this
                // branch.
                if("tiffany".equalsIgnoreCase(product) ||"midolite".equalsIgnoreCase(product) || "tissot".equalsIgnoreCase(product)){
                    comp = new ComponentName("com.fingerprints.sensortesttool", "com.fingerprints.sensortesttool.activities.STTActivity");
                    mIntent.putExtra("autorun", "true");
                    mIntent.putExtra("automatic", "true");
                    mIntent.putExtra("hqfactory", "true");
                }
                else if(Util.isF9Series() || Util.isD1sSeries() || "vince".equalsIgnoreCase(product) || "versace".equalsIgnoreCase(product) || Util.isJ19c_Series() || Util.isJ19s_Series() || Util.isJ19n_Series() ||Util.isJ19l_Series() || Util.isK19_Series() || Util.isK19_Global_Series() || Util.isK19_India_Series() ||Util.isK19J_Series() ||Util.isK19K_Series() ||Util.isM17_Series() || Util.isN17Series()){
                    comp = new ComponentName("com.fingerprints.sensortesttool", "com.fingerprints.sensortesttool.activities.MainActivity");
                    mIntent.putExtra("autorun", "true");
                    mIntent.putExtra("automatic", "true");
                    mIntent.putExtra("hqfactory", "true");
                    mIntent.putExtra("imagecapture", "false");
                }else if(Util.isN6Series()){
                    comp = new ComponentName("com.fingerprints.optical", "com.fingerprints.optical.testtool.sensortest.SensorTestActivity");
                    mIntent.putExtra("autorun", "true");
                    mIntent.putExtra("automatic", "true");
                    mIntent.putExtra("caller", "CIT");
                    mIntent.setComponent(comp);
                    startActivityForResult(mIntent, 20000);
                    return;
                }
                else{
                    comp = new ComponentName("com.fingerprints.sensortesttool", "com.fingerprints.sensortesttool.SensorTestToolActivity");
                }
                mIntent.setComponent(comp);
                // Request code 0; onActivityResult does not check request codes, so only the
                // returned result code matters.
                startActivityForResult(mIntent, 0);
            }catch(ActivityNotFoundException e){
                destroy(TEST_FAIL);
                Log.d(TAG, "not found FPC apk!");
            }
        }
        else if(vendor != null && (vendor.startsWith("Ralmetro") || "ralmetro_fod".equalsIgnoreCase(vendor))){
            Log.d(TAG, "fingerprint vendor is Ralmetro!");
            try{
                Intent mIntent = new Intent();
                ComponentName comp = null;
                // Covers the same device list as the FPC MainActivity branch, plus an "mtk"
                // platform check and the three products that the FPC branch sends to STTActivity.
                if(Util.isF9Series() || Util.isD1sSeries() || "mtk".equalsIgnoreCase(mPlatform) || "tiffany".equalsIgnoreCase(product) ||"midolite".equalsIgnoreCase(product) || "tissot".equalsIgnoreCase(product) || "vince".equalsIgnoreCase(product) || "versace".equalsIgnoreCase(product) || Util.isJ19c_Series() ||  Util.isJ19s_Series() || Util.isJ19n_Series() || Util.isJ19l_Series() || Util.isK19_Series() || Util.isK19_Global_Series() || Util.isK19_India_Series() ||Util.isK19J_Series() ||Util.isK19K_Series() ||Util.isM17_Series() || Util.isN17Series()){
                    comp = new ComponentName("com.ralmetro.gftest", "com.ralmetro.gftest.HomeActivity"); 
                    mIntent.putExtra("hqfactory", "true");
                    mIntent.putExtra("performance", "false");
                } else if(Util.isN6Series()){
                    comp = new ComponentName("com.ralmetro.fingerprint.setting", "com.ralmetro.fingerprint.setting.CITTestActivity");
                    mIntent.setComponent(comp);
                    startActivityForResult(mIntent, 20000);
                    return;
                } else{
                    comp = new ComponentName("com.ralmetro.test", "com.ralmetro.InitActivity");
                    mIntent.putExtra("className", "com.ralmetro.mptool.testActivity.MpTestActivity"); 
                }
                mIntent.setComponent(comp);
                startActivityForResult(mIntent, 0);
            }catch(ActivityNotFoundException e){
                destroy(TEST_FAIL);
                Log.d(TAG, "not found Ralmetro apk!");
            }
        }else if("egistec".equalsIgnoreCase(vendor)){
                Log.d(TAG, "fingerprint vendor is egistec!");
                try{
                   Intent mIntent = new Intent();
                   mIntent.setClassName("com.huaqin.factory", "com.huaqin.factory.fingerprint.ETStest");
                    startActivityForResult(mIntent, 0);
                   } catch(ActivityNotFoundException e){
                   destroy(TEST_FAIL);
                   Log.d(TAG, "not found ETStest activity!");
                } 
            }else if(vendor != null &&(vendor.startsWith("prirorex") || "prirorex".equalsIgnoreCase(vendor))){
			Log.d(TAG, "fingerprint vendor is prirorex!");
			try{
                Intent mIntent = new Intent();
                ComponentName comp = null;
                // Both branches target the same activity; only the extra differs (mFingerPrintTest
                // or className).
                if(Util.isJ19c_Series() || Util.isJ19s_Series() || Util.isJ19n_Series() || Util.isJ19l_Series() || Util.isK19_Series() || Util.isK19_Global_Series() || Util.isK19_India_Series() ||Util.isK19J_Series() ||Util.isK19K_Series() ||Util.isM17_Series() || Util.isN17Series()){
                comp = new ComponentName("com.prirorex.fingerprint", "com.prirorex.fingerprint.activity.FingerprintMainActivity");
                mIntent.putExtra("mFingerPrintTest", "true");
            }else{
                comp = new ComponentName("com.prirorex.fingerprint", "com.prirorex.fingerprint.activity.FingerprintMainActivity"); 
                mIntent.putExtra("className","com.prirorex.fingerprint.activity.FingerprintMainActivity");
            }         
            mIntent.setComponent(comp);
			startActivityForResult(mIntent, 0);
		}catch(ActivityNotFoundException e){
			Log.d(TAG, "not found prirorex apk!");
			destroy(TEST_FAIL);
        }
        }else if(vendor != null &&(vendor.startsWith("cdfinger") || "cdfinger".equalsIgnoreCase(vendor))){
			Log.d(TAG, "fingerprint vendor is cdfinger!");
			try{
                Intent mIntent = new Intent();
                if(Util.isJ19c_Series() || Util.isJ19s_Series() || Util.isJ19n_Series() || Util.isJ19l_Series() || Util.isK19_Series() || Util.isK19_Global_Series() || Util.isK19_India_Series() ||Util.isK19J_Series() ||Util.isK19K_Series() ||Util.isM17_Series() || Util.isN17Series()){
                ComponentName comp = new ComponentName("com.cdfinger.factorytest", "com.cdfinger.factorytest.FactoryTestActivity");
                mIntent.putExtra("hqfactory", "true");
                mIntent.setComponent(comp);
                startActivityForResult(mIntent, 0);
            }else{
                destroy(TEST_FAIL);
            }
		}catch(ActivityNotFoundException e){
			Log.d(TAG, "not found cdfinger apk!");
			destroy(TEST_FAIL);
        }
        }else if(Util.isC3ESeries()){
            destroy(TEST_NOTAVAILABLE);
        }
        else{
            Log.d(TAG, "on found fingerprint vendor, fail!");
            // Set to empty so the saved record shows an empty vendor name rather than the value
            // read from the properties.
            vendor = "";
            destroy(TEST_FAIL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult() requestCode = " + requestCode + " , resultCode = " + resultCode);
        // Any code other than 21000 is a failure, including RESULT_CANCELED when the vendor app is
        // backed out of; requestCode is logged but not checked.
        if(resultCode != 21000){
            Log.d(TAG, "fail!!!");
            destroy(TEST_FAIL);
        }
        else{
            Log.d(TAG, "pass!!!!");
            destroy(TEST_PASS);
        }
    }

    @Override     
     protected void onDestroy() {       
	 Log.d(TAG, "onDestroy!");        
	 super.onDestroy();      
	 }
    
    /**
     * The context argument is not read; the value comes straight from ro.product.brand, with
     * "default" as fallback.
     */
    public static String getCustomer(Context context) {
        return SystemProperties.get("ro.product.brand", "default");
    }

    public static String getProduct(Context context) {
        return SystemProperties.get("ro.build.product", "default");
    }

    /**
     * Writes a three-line record, for example "TEST_FINGERPRINT", "Vendor Name:FPC",
     * "TEST_FINGERPRINT:PASS", then finishes. An unknown result code saves nothing but still
     * finishes.
     */
    private void destroy(int result) {
        switch (result) {
        case TEST_FAIL:
            Util.saveTestResult(new StringBuffer().append("TEST_FINGERPRINT\n")
                    .append("Vendor Name:" + vendor + "\n")
                    .append("TEST_FINGERPRINT:FAIL\n")
                    .toString());
            Log.d("TEST_FINGERPRINT", "FAIL");
            break;
        case TEST_PASS:
            Util.saveTestResult(new StringBuffer().append("TEST_FINGERPRINT\n")
                    .append("Vendor Name:" + vendor + "\n")
                    .append("TEST_FINGERPRINT:PASS\n")
                    .toString());
            Log.d("TEST_FINGERPRINT", "PASS");
            break;
        case TEST_NOTAVAILABLE:
            Util.saveTestResult(new StringBuffer().append("TEST_FINGERPRINT\n")
                    .append("Vendor Name:" + vendor + "\n")
                    .append("TEST_FINGERPRINT:NOTAVAILABLE\n")
                    .toString());
            Log.d("TEST_FINGERPRINT", "NOTAVAILABLE");
            break;
        default:
            break;
        }
        this.finish();
    }
 }
