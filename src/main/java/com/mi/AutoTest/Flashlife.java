/*
 * Collects storage health and identity data when the activity starts and saves it as a
 * DIAG_FLASHLIFE result. onCreate fills the fields in a fixed order. Two life-time estimates and a
 * manufacture date come from shell pipelines. Vendor, firmware and size come from sysfs, or, on
 * the listed device series, from /proc/mv. resultCheck passes only when every field is non-null,
 * and the outcome is posted to mInHandler, whose destroy call writes all collected values with
 * PASS or FAIL and finishes.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Flashlife extends Activity {

    private static final String TAG = "Flashlife";
    private String mFlashlife1;
    private String mFlashlife2;
    private String mDate;
    private String mEmmcId;
    private String mVendorName;
    private String mFirewareVersion;
    private String mflashsize;

    private static final String FLASH_LIFE1 = "/sys/devices/platform/soc/4804000.ufshc/health_descriptor/life_time_estimation_a";
    private static final String FLASH_LIFE2 = "/sys/devices/platform/soc/4804000.ufshc/health_descriptor/life_time_estimation_b";
    private static final String MANUFACTURE_DATE = "/sys/devices/platform/soc/4804000.ufshc/device_descriptor/manufacturing_date";
    private static final String EMMC_ID = "/sys/class/block/mmcblk0/device/manfid";
    private static final String FIRMWARE_VERSION = "/sys/class/block/mmcblk0/device/hq_fw_version";
    private static final String FLASH_SIZE = "/sys/class/block/mmcblk0/size";


    /**
     * Message codes for mInHandler; RESULT_ERROR also serves as destroy's failure code, since any
     * value other than RESULT_CORRECT fails.
     */
    private static final int RESULT_CORRECT = 100;
    private static final int RESULT_ERROR = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flashlife);
        getFlashLife1();
        getFlashLife2();
        getDate();
        getVendorName();
        getFirmwareVersion();
        getSize();

        // The outcome is posted rather than handled inline, so destroy and finish run on the main
        // looper after onCreate returns.
        if(resultCheck()){
        	mInHandler.sendEmptyMessage(RESULT_CORRECT);
        }else{
        	mInHandler.sendEmptyMessage(RESULT_ERROR);
        }
    }

    /**
     * Takes the seventh whitespace-separated column of the line mentioning bDeviceLifeTimeEstA in
     * the UFS health descriptor dump, as selected by awk.
     */
    private void getFlashLife1() {
        mFlashlife1 = ShellUtils.execCommandWithoutWrap("cat /sys/class/mi_memory/mi_memory_device/ufshcd0/dump_health_desc | grep \"bDeviceLifeTimeEstA\"| awk '{print $7}'").successMsg;
    }

    private void getFlashLife2() {
        mFlashlife2 = ShellUtils.execCommandWithoutWrap("cat /sys/class/mi_memory/mi_memory_device/ufshcd0/dump_health_desc | grep \"bDeviceLifeTimeEstB\"| awk '{print $7}'").successMsg;
    }

    private void getDate() {
        mDate = ShellUtils.execCommandWithoutWrap("cat /sys/class/mi_memory/mi_memory_device/ufshcd0/dump_device_desc | grep \"wManufactureDate\"| awk '{print $7}'").successMsg;
    }

    private void getVendorName() {
       // Series outside this list read the sysfs manfid and map it to a name. Listed series take
       // both the ID and the vendor name from the second column of the last /proc/mv line and
       // return before the mapping.
       if(!Util.isJ19c_Series() && !Util.isJ19s_Series() && !Util.isJ19n_Series() && !Util.isJ19l_Series() && !Util.isK19_Series() && !Util.isK19_Global_Series() && !Util.isK19_India_Series() && !Util.isK19J_Series() && !Util.isK19K_Series() && !Util.isM17_Series() && !Util.isN17Series() && !Util.isN6Series()){ // read emmc id from sysfs
		 try {
        mEmmcId = readLine(EMMC_ID);
            // Trimmed so a trailing newline or spaces do not defeat the exact string comparisons
            // below; a null or empty read is left as it is.
            if (!TextUtils.isEmpty(mEmmcId)){
                mEmmcId = mEmmcId.trim();
            }
    	 } catch (IOException e) {
    		 e.printStackTrace();
    		 // A failed read leaves the ID null, which makes resultCheck fail; mVendorName is
    		 // still set to UNKNOWN below.
    		 mEmmcId = null;
    	 }
		}else{
			mVendorName  = mEmmcId = ShellUtils.execCommand("cat /proc/mv | awk '{print $2}' | tail -n 1").successMsg;
			return ;
		}	
        
        // Case-insensitive exact matches on the manfid text; anything else, including null, gives
        // UNKNOWN.
        if ("0x000015".equalsIgnoreCase(mEmmcId)){
            mVendorName = "SAMSUNG";
        } else if ("0x000011".equalsIgnoreCase(mEmmcId)){
            mVendorName = "TOSHIBA";
        } else if ("0x01ad".equalsIgnoreCase(mEmmcId)){
            mVendorName = "HYNIX";
        } else if ("0x012c".equalsIgnoreCase(mEmmcId)){
            mVendorName = "MICRON";
        } else if ("0x000045".equalsIgnoreCase(mEmmcId)){
            mVendorName = "SANDISK ";
        } else if ("0x0a9b".equalsIgnoreCase(mEmmcId)){
            mVendorName = "YMTC ";
        } else {
            mVendorName = "UNKNOWN";
        }
    }

    private void getFirmwareVersion() {
        // Uses the same series split as getVendorName; on the listed series the value is the fifth
        // column of the last /proc/mv line.
        if(!Util.isJ19c_Series() && !Util.isJ19s_Series() && !Util.isJ19n_Series() && !Util.isJ19l_Series() && !Util.isK19_Series() && !Util.isK19_Global_Series() && !Util.isK19_India_Series() && !Util.isK19J_Series() && !Util.isK19K_Series() && !Util.isM17_Series() && !Util.isN17Series() && !Util.isN6Series()){
        	try {
                mFirewareVersion = readLine(FIRMWARE_VERSION);
            } catch (IOException e) {
                e.printStackTrace();
                destroy(RESULT_ERROR);
            }
		}else{
			mFirewareVersion = ShellUtils.execCommand("cat /proc/mv | awk '{print $5}' | tail -n 1").successMsg;
		} 
    }

	private void getSize() {
        // Listed series use the third column of the last /proc/mv line; others read the first line
        // of the block device's size file, unconverted.
        if(!Util.isJ19c_Series() && !Util.isJ19s_Series() && !Util.isJ19n_Series() && !Util.isJ19l_Series() && !Util.isK19_Series() && !Util.isK19_Global_Series() && !Util.isK19_India_Series()&& !Util.isK19J_Series() && !Util.isK19K_Series() && !Util.isM17_Series() && !Util.isN17Series() && !Util.isN6Series()){
        	try {
                mflashsize = readLine(FLASH_SIZE);
            } catch (IOException e) {
                e.printStackTrace();
                destroy(RESULT_ERROR);
        }
        }else{
        	mflashsize = ShellUtils.execCommand("cat /proc/mv | awk '{print $3}' | tail -n 1").successMsg;
        } 
    }
	
    /**
     * All seven fields must be non-null; empty strings still pass.
     */
    public boolean resultCheck() {
        if (mFlashlife1 != null
                && mFlashlife2 != null
                && mDate != null
                && mEmmcId != null
                && mVendorName != null
                && mflashsize != null
                && mFirewareVersion != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns only the first line, or null for an empty file. The finally block closes the reader
     * even when readLine throws.
     */
    private static String readLine(String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(filename), 256);
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

    /**
     * Saves every collected value, with null fields written as the text "null". Only
     * RESULT_CORRECT yields PASS; any other code yields FAIL. The activity then finishes.
     */
    private void destroy(int result) {
        switch (result) {
        case RESULT_CORRECT:
            Util.saveTestResult(new StringBuffer().append("DIAG_FLASHLIFE\n")
                    .append("Flash Life:" + mFlashlife1 + " " + mFlashlife2+"\n")
                    .append("Manufacture Date:" + mDate +"\n")
                    .append("Flash Size:" + mflashsize + "\n")
                    .append("Firmware Version:" + mFirewareVersion + "\n")
                    .append("Vendor Name:" + mVendorName + "\n")
                    .append("DIAG_FLASHLIFE:PASS\n")
                    .toString());
            Log.d(TAG, "PASS");
            break;

        default:
            Util.saveTestResult(new StringBuffer().append("DIAG_FLASHLIFE\n")
                    .append("Flash Life:" + mFlashlife1 + " " + mFlashlife2+"\n")
                    .append("Manufacture Date:" + mDate +"\n")
                    .append("Flash Size:" + mflashsize + "\n")
                    .append("Firmware Version:" + mFirewareVersion + "\n")
                    .append("Vendor Name:" + mVendorName + "\n")
                    .append("DIAG_FLASHLIFE:FAIL\n")
                    .toString());
            Log.d(TAG, "FAIL");
            break;
        }
        this.finish();
    }
    
    /**
     * Maps the two posted codes to destroy; other message codes are ignored.
     */
    private Handler mInHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what){
            case RESULT_CORRECT:
            	destroy(RESULT_CORRECT);
                break;
            case RESULT_ERROR:
            	destroy(RESULT_ERROR);
                break;
            }
        }
    };
    
}
