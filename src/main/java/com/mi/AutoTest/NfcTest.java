/*
 * Reports NFC state as a test result with no user input: onCreate decides at once and destroy
 * saves a TEST_NFC report and finishes. Devices outside the listed Util series, or whose PCBA
 * config does not contain GL, are reported as NOTAVAILABLE.
 */
package com.mi.AutoTest;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class NfcTest extends Activity {
    static final String TAG = "TEST_NFC";
	private String mresult;
	private static final String PCBA_CONFIG_COMMAND = "cat /sys/class/huaqin/interface/hw_info/pcba_config";
	private static final String PCBA_CONFIG_COUNTRY = "GL";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfctest);

        if (Util.isJ19n_Series()
				||Util.isK19_Global_Series()
				||Util.isK19J_Series()
				||Util.isK19K_Series()
				||Util.isM17_Series()
				||Util.isN17Series()
				||Util.isN6Series()){
			// NFC is only checked on PCBA configs marked "GL"
			String result = ShellUtils.execCommand(PCBA_CONFIG_COMMAND).successMsg;
			// Upper-casing the output first makes the check case-insensitive, so gl or Gl also
			// match.
			if (result.toUpperCase().contains(PCBA_CONFIG_COUNTRY)){
				// Counts the dumpsys nfc lines that mention mState; output containing the digit 1,
				// such as a count of 1, gives code 0 (PASS), and anything else gives code 1
				// (FAIL).
				mresult = ShellUtils.execCommand("dumpsys nfc | grep mState |wc -l").successMsg;
				Log.d(TAG, "mresult: "+mresult);
				if (mresult.contains("1")){
					destroy(0);
				}else {
					destroy(1);
				}

			}else {
				destroy(2);
			}
        }else {
			destroy(2);
        }


    }

    private void destroy(int res) {
        Log.d(TAG, "destory res=" + res);
        StringBuffer stringBuffer = new StringBuffer();
        String result = "TEST_NFC" + "\n";
        // These codes differ from the SIM tests: 0 is PASS, 1 is FAIL and 2 is NOTAVAILABLE, and
        // any other value writes the status with nothing after the colon.
        switch(res){
            case 0:
                result = result + "TEST_NFC:" + "PASS" + "\n";
                break;
            case 1:
                result = result + "TEST_NFC:" + "FAIL" + "\n";
                break;
            case 2:
                result = result + "TEST_NFC:" + "NOTAVAILABLE" + "\n";
                break;
            default:
                result = result + "TEST_NFC:" + "\n";
                break;
        }

        stringBuffer.append(result);
        Util.saveTestResult(stringBuffer.toString());
        finish();
    }
    
}
