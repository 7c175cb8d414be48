/*
 * Tests OTG insertion by polling once a second for a USB device at a fixed sysfs path and reading
 * its vendor, product and version. OK is enabled while that text is non-empty and disabled
 * otherwise. mOTGStateUpdater calls updateOTGState, which posts the next poll while mStopUpdate is
 * false. If the support file is absent the activity toasts and finishes. Results: 1 from OK, -1
 * from the error button, 2 from releasing the menu key, 0 from timeout_exit.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CitOtgIn extends Activity{
    /**
     * Set in onCreate to the running activity.
     */
    public static CitOtgIn instance = null;
    /**
     * Set in onDestroy so a poll that is already running does not post another.
     */
    protected boolean mStopUpdate;
    protected TextView mMainView ;
    protected final Handler mHandler = new Handler();
    protected TextView myTitle;
    protected Button local_ok_button;
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            destroy(1);
        }
    };

    View.OnClickListener listener2 = new View.OnClickListener(){
        public void onClick(View v) {

            destroy(-1);
        }
    };
    /**
     * Finishes with result 0; in the shown code only CitOtgOut posts it.
     */
    protected Runnable timeout_exit = new Runnable() {
        public void run(){
            destroy(0);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otg);
        instance = this;
        TextView titleview = (TextView)findViewById(R.id.test);

        mMainView = (TextView) findViewById(R.id.testinfo);
        myTitle = (TextView) findViewById(R.id.title);

        myTitle.setText(R.string.otg_in_test);
        mStopUpdate = false;
        // The first poll is posted, not called, so it runs after onCreate returns and after
        // local_ok_button below has been bound.
        mHandler.postDelayed(mOTGStateUpdater, 10);

        local_ok_button = (Button) findViewById(R.id.ok_button);
        Button finishBtn = (Button) findViewById(R.id.error_button);

        local_ok_button.setOnClickListener(listener);
        finishBtn.setOnClickListener(listener2);

        local_ok_button.setEnabled(false);
        // The poll posted above still runs once, but updateOTGState sees no support file and does
        // not post again.
        if(!isSupportOTGStatus()){
            Toast.makeText(CitOtgIn.this, R.string.otg_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

    }
    @Override
    protected void onDestroy() {
        mStopUpdate = true;
        super.onDestroy();
        finish();
    }

    /**
     * Removes pending polls before finishing so none runs against the closing screen.
     */
    public void destroy(int id) {
        mHandler.removeCallbacks(mOTGStateUpdater);
        setResult(id, new Intent());
        finish();
    }
    /**
     * Support is judged only by whether the debug USB devices file exists.
     */
    protected boolean isSupportOTGStatus(){
        File file = new File("/sys/kernel/debug/usb/devices");
        return  file.exists();
    }
    private boolean readOTGState() {
        File file = new File("/sys/bus/usb/devices/1-1");
        if (file.exists()){
            return true;
        }
        else{
            Log.d("jdoe", "+++++++++++++");
            return false;
        }
    }

    /**
     * Joins " Vendor=…", " ProdID=…" and " Rev=…" fields; each is empty when its file cannot be
     * read, so an empty result means no device at that path.
     */
    protected String GetUSBDeives() {
        String usbstr = readidVendor()+readidProduct()+readversion();

        return usbstr;
    }

    /**
     * Returns the first line with a " Vendor=" prefix; an IOException, such as a missing file, is
     * printed and gives "", and an empty line stays "" with no prefix.
     */
    protected String readidVendor(){
        String strLine = "";
        try
        {
            BufferedReader bw=new BufferedReader(new FileReader("/sys/bus/usb/devices/1-1/idVendor"),256);
            try{
                strLine = bw.readLine();
                if(strLine.length() > 0){
                    strLine = " Vendor="+strLine;
                }
            }finally{
                bw.close();
            }
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
        return strLine;
    }

    /**
     * Same pattern as readidVendor for idProduct, with the " ProdID=" prefix.
     */
    protected String readidProduct(){
        String strLine = "";
        try
        {
            BufferedReader bw=new BufferedReader(new FileReader("/sys/bus/usb/devices/1-1/idProduct"),256);
            try{
                strLine = bw.readLine();
                if(strLine.length() > 0){
                    strLine = " ProdID="+strLine;
                }
            }finally{
                bw.close();
            }
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
        return strLine;
    }

    /**
     * Same pattern for version, with the " Rev=" prefix.
     */
    protected String readversion(){
        String strLine = "";
        try
        {
            BufferedReader bw=new BufferedReader(new FileReader("/sys/bus/usb/devices/1-1/version"),256);
            try{
                strLine = bw.readLine();
                if(strLine.length() > 0){
                    strLine = " Rev="+strLine;
                }
            }finally{
                bw.close();
            }
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
        return strLine;
    }

    /**
     * Does nothing when unsupported, so the polling chain ends. Otherwise a non-empty device
     * string shows the plugged text and enables OK, and an empty one shows the unplugged text and
     * disables it. It then posts itself again after 1000 ms unless stopped.
     */
    protected void updateOTGState() {
        if (isSupportOTGStatus()) {
            String otgInfo = GetUSBDeives();
            StringBuffer otgTest = new StringBuffer();
            if (otgInfo.length() > 0) {
                otgTest.append(getString(R.string.plug_otg_in)).append("\n")
                .append("P:" + otgInfo).append("\n");
                local_ok_button.setEnabled(true);
                mMainView.setText(getString(R.string.plug_otg_in));
            } else {

                mMainView.setText(getString(R.string.plug_otg_out));
                otgTest.append(getString(R.string.plug_otg)).append("\n");
                local_ok_button.setEnabled(false);
            }
            if (!mStopUpdate)
                mHandler.postDelayed(mOTGStateUpdater, 1000);

        }
    }
    protected Runnable mOTGStateUpdater = new Runnable() {
        public void run() {
            updateOTGState();
        }
    };

    /**
     * On release the menu key finishes with 2 through destroy, which also stops polling; it and
     * the listed keys are consumed, and other keys get default handling.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_MENU:
            if(event.getAction() == KeyEvent.ACTION_UP){
                destroy(2);
            }
            // falls through: the key is consumed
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
            return super.dispatchKeyEvent(event);
        }
    }

}
