/*
 * Runs a manual rear-flash check: it picks a sysfs flash node by device series, turns the flash on
 * by writing 1 to it, and waits for a pass tap, a fail tap or a 30-second timeout. Every exit goes
 * through destory, which cancels the pending timeout, sets the activity result, saves a two-line
 * TEST_REARFLASH record and writes 0 to the node before finishing.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;

public class BackTestFlash extends Activity {
    private static final String TAG = "BackFlash";
    private static final int TEST_PASS = 1;
    private static final int TEST_FAIL = -1;
    private static final String N6_REAR_FLASH_NODE="/sys/devices/platform/flashlights_mt6789/mt6789_flash";
    private static final String REAR_FALSH_NODE = "/sys/devices/platform/11e01000.i2c/i2c-5/5-0034/mt6360_led.4.auto/leds/mt6360_flash_ch1/brightness";
    private static final int TEST_TIMEOUT=2;
    private String NODE;
    private boolean unsupported;
    private boolean timeOut;
    /**
     * Acts only on TEST_TIMEOUT messages; timeOut is set before calling destory so that the saved
     * record reads NOTEST rather than the mapped fail code.
     */
    private final Handler timeout_handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==TEST_TIMEOUT){
                timeOut=true;
                Log.d(TAG,"timeout--end");
                destory(TEST_FAIL);
                return true;
            }
            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_flash);

        Button btnpass = findViewById(R.id.back_flash_pass_button);
        Button btnfail = findViewById(R.id.back_flash_fail_button);
        unsupported=false;
        if(Util.isN6Series()){
            NODE = N6_REAR_FLASH_NODE;
        }else{
            NODE = REAR_FALSH_NODE;
        }
        // The node counts as present only if the ls -l output echoes its path; otherwise the test
        // ends at once as NOTAVAILABLE, before any button listener or timeout is set up.
        String str = ShellUtils.execCommand("ls -l " +NODE).successMsg.trim();
        Log.i(TAG, str);
        if (str.contains(NODE)) {
            String cmd = "echo 1 > "+NODE;
            ShellUtils.execCommand(cmd);
        } else {
            unsupported = true;
            destory(TEST_FAIL);
            return;
        }
        btnpass.setOnClickListener(v -> {
            Log.d(TAG, "passButton-->onclick-->destory(1)");
            destory(1);
        });

        btnfail.setOnClickListener(v -> {
            Log.d(TAG, "failButton-->onclick-->destory(-1)");
            destory(-1);
        });
        
        Log.d(TAG,"timeout--start");
        // The 30000 ms message is removed in destory, so a button tap that ends the test first
        // cannot trigger a second finish.
        timeout_handler.sendEmptyMessageDelayed(TEST_TIMEOUT,30000);
    }

    private void destory(int resultCode) {
        timeout_handler.removeMessages(TEST_TIMEOUT);
        Log.d(TAG, "destory directly");
        this.setResult(resultCode);
        final StringBuilder sb = new StringBuilder();
        sb.append("TEST_REARFLASH").append("\n");
        sb.append("TEST_REARFLASH:");
        // The status is chosen in this order: unsupported gives NOTAVAILABLE, a timeout gives
        // NOTEST, and otherwise the result code is mapped by Util.getResult.
        if (unsupported) {
            sb.append("NOTAVAILABLE").append("\n");
        } else {
            sb.append(timeOut?"NOTEST":Util.getResult(resultCode)).append("\n");
        }
        Util.saveTestResult(sb.toString());
        // Turns the flash off on every exit path, including the unsupported one.
        ShellUtils.execCommand("echo 0 > "+NODE);
        finish();
    }
}
