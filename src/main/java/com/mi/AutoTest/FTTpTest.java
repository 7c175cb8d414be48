/*
 * Runs a touch panel self-test through an FT_Test_FT5X46 driver object. init opens the device,
 * logs register 0xA8 and loads the test config, preferring the copy on the SD card over the one
 * under /system/etc. startTest writes a report under external storage, runs the test and keeps its
 * result. destroy releases the device only if init succeeded, so the calls go init, startTest,
 * destroy.
 */
package com.mi.AutoTest;

import android.os.Environment;
import android.util.Log;

import com.prirorex.tp.test.FT_Test;
import com.prirorex.tp.test.FT_Test_FT5X46;

import java.io.File;

public class FTTpTest {
    private boolean mInited=false;
    public static String TAG="FTTpTest";
    private FT_Test m_Test;

    /**
     * Stays -1 until a test finishes, and is set to -1 again if the test throws.
     */
    private int m_iTestResult=-1;

    public FTTpTest(){
        mInited=false;
        m_Test=new FT_Test_FT5X46();
    }

    public boolean init() {

        if (!m_Test.initDevice()) {
            mInited = false;
            Log.i(TAG,"initDevice fail !");
            return false;
        }
        
        int ver = m_Test.readReg(0xA8);
        Log.i(TAG,  "get device "+String.format("REG(0xA8) = 0x%02X", ver));
        String Path = "/storage/sdcard1/Conf_MultipleTest.ini";
        if(new File(Path).exists()==false)
        {
            Path="/system/etc/Conf_MultipleTest.ini";
        }
        m_Test.loadConfig(Path);
        mInited=true;
        return true;
    }
    public int startTest(){
        m_Test.createReport(Environment.getExternalStorageDirectory().getPath());
        try
        {
        m_iTestResult=m_Test.startTestTP();
        }catch(Exception e){e.printStackTrace();m_iTestResult=-1;}
        Log.i(TAG,  "tp test result "+m_iTestResult);
        // The report is closed even after a failed test, because the exception is caught above.
        m_Test.closeReport();
        return m_iTestResult;
    }
    public int getResult(){
        return m_iTestResult;
    }
    public void destroy(){
        if(mInited&&m_Test!=null)
        {
            m_Test.releaseDevice();
        }
    }
}
