/*
 * Runs a touch-panel open/short self-test and reports the outcome to the UI through a Handler.
 * startTest reads the panel vendor ID by shelling out `cat` on a proc file, with retries. The ID
 * prefix then picks the test: either echo an ini name into a sysfs node and poll it with `cat`, or
 * run an OpenShortCheck test on a background thread. Each branch stores its outcome in `pass` and
 * posts it with sendMessage. The ID is kept in VID so that stopTest can undo the system property
 * set by changeMode.
 */
package com.mi.AutoTest.items;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import com.ralmetro.share.OpenShortCheck;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class TestD1SITO{
	private static final String TAG = "TestD1SITO";
	private final String nodeName = "/sys/bus/i2c/devices/3-0038/fts_test";
	private final String INI_TM = "Conf_MultipleTest_D1S_5446_ofim_TM.ini";
	private final String INI_HX = "Conf_MultipleTest_D1S_5446_ofim_HX.ini";
	private final String INI_DIR_BIEL = "/vendor/etc/";
	private final String INI_NAME_BIEL = "test_sensor_0_20180118.ini";
	private String VID = null ;
	/**
	 * 0 until a test finishes, then 1 for pass or 2 for fail; this is the value posted in the
	 * message bundle. It is also written from the worker thread in the Ralmetro path.
	 */
	private int pass = 0 ;

	public static final String COMMAND_SU = "su" ;
	public static final String COMMAND_SH = "sh" ;
	public static final String COMMAND_EXIT = "exit\n";
	public static final String COMMAND_LINE_END = "\n" ;



	public static final int MSG_TESTING_UI_CHANGE = 1 ;
	/**
	 * Receives every result message, so it must be non-null before any test path calls
	 * sendMessage.
	 */
	private Handler mStateHandler = null;


	public TestD1SITO(Handler hander){
		mStateHandler = hander ;
	}

/**
 * Blocks until the vendor ID is read and, for Focal panels, until the test ends; the Ralmetro test
 * finishes later on its own thread.
 */
public void startTest() {
        Log.d(TAG,"startTest");
	 	VID = ProcessTest();
	 }

	 /**
	  * Acts only for IDs starting 3436, 3437 or 3442, setting sys.chmodtp to 1 for "on" and 2 for
	  * "off". Other vendors leave the property untouched, and modes other than "on" or "off" are
	  * only logged.
	  */
	 private void changeMode(String mMode, String mVendorId) {
	    if(mMode.equals("on")) {
		if (mVendorId.startsWith("3436") || mVendorId.startsWith("3437") || mVendorId.startsWith("3442")) {
		    SystemProperties.set("sys.chmodtp", "1");
		}
	    } else if (mMode.equals("off")) {
		if (mVendorId.startsWith("3436") || mVendorId.startsWith("3437") || mVendorId.startsWith("3442")) {
		    SystemProperties.set("sys.chmodtp", "2");
		}
	    } else {
		Log.d(TAG, "Nothing to do!");
	    }
	 }

	 /**
	  * Returns null when no ID was read, which makes stopTest a no-op. The ID is untrimmed when
	  * passed to changeMode; that still matches because only leading characters are compared.
	  */
	 private String ProcessTest(){
		 	String VendorId = readVendorId();
		 	Log.d(TAG, "ProcessTest " + VendorId + "\n");
		 	if(VendorId == null){
				pass = 2;
        sendMessage();
		}
		else{
			    changeMode("on", VendorId);

		    	try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			 	// execCommand appends "\n" to every output line, so the raw ID carries a trailing
			 	// newline. The trimmed ID is the one returned and stored in VID.
			 	VendorId = VendorId.trim();

			 	if(VendorId.startsWith("3436") || VendorId.startsWith("3437")){
			 		TPTest_Focal(INI_TM, nodeName);
			 	}else if(VendorId.startsWith("3442")){
                    TPTest_Focal(INI_HX, nodeName);
                }else if(VendorId.startsWith("3137")){
                    TPTest_Ralmetro(INI_DIR_BIEL,INI_NAME_BIEL);
                }else{
                    Log.i(TAG,"aaaaa VendorId = " + VendorId );
					pass = 2;
                    sendMessage();
				}
		}

		return VendorId;
	 }

	 /**
	  * Starts the test by writing iniName into the node through a shell echo, then polls the
	  * node's text for "pass", "fail" or "failed".
	  */
	 private void TPTest_Focal(String iniName,String nodePath){
		 int currentNumber = 0;
		 Log.d(TAG,"Focal5435/Focal8716/ft5446 ito test");

		 String cmd = "echo " + iniName + " > " + nodePath;
		 Log.d(TAG, cmd + "\n");
		 CommandResult result = execCommand(cmd);
		 String resultStr = "result_echo" + ":" + result.result + "\n" + " successMsg:" + result.successMsg + "\n" + " errorMsg:" + result.errorMsg;
		 Log.d(TAG, resultStr + "\n");

		 // These checks are only logged; the test proceeds whether or not the node exists.
		 File file = new File(nodePath);
		 if (file.exists()) {
			 Log.v(TAG, "file exsit");
		 }
		 Log.v(TAG,file.canRead()+":"+file.canWrite()+":"+file.length());

		 // The loop condition is tested after each read, with currentNumber at 1, 2, 3 and then 4.
		 // That gives four reads, each after a 2 s sleep, so about 8 s pass before a timeout
		 // counts as a failure.
		 do{
			 try {
				 Thread.sleep(2000);
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 cmd = "cat " + nodePath;
			 Log.d(TAG, cmd + "\n");
			 result = execCommand(cmd);
			 resultStr = "result_cat" + ":" + result.result + "\n" + " successMsg:" + result.successMsg + "\n" + " errorMsg:" + result.errorMsg;
			 Log.d(TAG, resultStr + "\n");
			 // The match is case-insensitive on trimmed output. Any other text, such as an empty
			 // read while the test runs, keeps the loop polling.
			 if ("pass".equalsIgnoreCase(result.successMsg.trim())) {
				 pass = 1;
                 sendMessage();
				 return;
			 } else if ("failed".equalsIgnoreCase(result.successMsg.trim()) || "fail".equalsIgnoreCase(result.successMsg.trim())) {
				 pass = 2;
                 sendMessage();
				 return;
			 }
		 }while(++currentNumber <= 3);

         pass = 2;
         sendMessage();
		 return;
	 }

    /**
     * Runs on a new thread, so startTest returns before this result exists and `pass` is set from
     * that thread.
     */
    private void TPTest_Ralmetro(String inidir,String fileName) {
        new Thread(new Runnable() {

            @Override
            public void run() {
            // Stays -1 when openNode returns 0 or less, so that case reports a fail; only a test
            // result of exactly 0 is a pass.
            int testResult = -1;
            OpenShortCheck.setIniFindDir(inidir);
            if (fileName != null)
                OpenShortCheck.setIniFormat(fileName);
            OpenShortCheck.setDataSaveDir("/sdcard");
            int opencode = OpenShortCheck.openNode();
            if (opencode > 0) {
                testResult = OpenShortCheck.opneShortTest();
                Log.d(TAG, "TestResult:" + "code" + testResult);
                OpenShortCheck.closeNode();
            } else {
                Log.e(TAG, "openshorttest opennode failed" + " (" + opencode + ")");
            }

            if (testResult == 0) {
                pass = 1;
            } else {
                pass = 2;
            }

            sendMessage();
            }
        }).start();
    }

	/**
	 * Makes up to 10 attempts with 200 ms between them. After the tenth failure num reaches 10,
	 * which is greater than 9, so it returns null after about 1.8 s of sleeping.
	 */
	private String readVendorId(){
	  String path = "/proc/tp_lockdown_info";
      Log.d(TAG,"readVendorId");

			int num = 0;
			String cmd = "cat "+path ;
			do {
				CommandResult result = execCommand(cmd);
        String resultStr = "result" + ":" + result.result + "\n" + " successMsg:" + result.successMsg + "\n" + " errorMsg:" + result.errorMsg;
        Log.d(TAG, "resultStr = " + resultStr + "\n");
        String vendorId = result.successMsg;
        Log.i(TAG,"readVendorId vendorId = " + vendorId);
				// successMsg is null only when the shell throws before output is collected. Any
				// output, even an empty string, ends the loop at once.
				if (null != vendorId){
					return vendorId;
				}
				if (++num > 9) {
					Log.d(TAG, "Vendor ID not found\n");
					return null;
				}
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}while (true);
	}


	/**
	 * Has effect only for the prefixes handled in changeMode; for Ralmetro IDs or a failed read it
	 * changes nothing.
	 */
	public void stopTest(){
	 	if(VID != null){
			changeMode("off", VID);
			}
	}

	/**
	 * The bundle carries "name" = "tp_test" and the current `pass` value. The Handler delivers the
	 * message on its own looper, even when the caller is the worker thread.
	 */
	public void sendMessage(){
      Log.d(TAG,"pass = "+pass);
      Bundle bundle = new Bundle();
      Message msg = mStateHandler.obtainMessage(MSG_TESTING_UI_CHANGE);
      bundle.putString("name", "tp_test");
      bundle.putInt("pass", pass);
      msg.setData(bundle);
      mStateHandler.sendMessage(msg);
   }


	/**
	 * `result` is the shell exit code, or -1 if the shell could not be started or waited on. The
	 * messages are null when they were not requested or when an exception came before collection.
	 */
	public static class CommandResult {

	public int result;
		public String successMsg;
		public String errorMsg;

		public CommandResult(int result) {
			this.result = result;
		}

		public CommandResult(int result, String successMsg, String errorMsg) {
			this.result = result;
			this.successMsg = successMsg;
			this.errorMsg = errorMsg;
		}
	}


	/**
	 * run command in a non-root shell
	 *
	 * @param command
	 *            command
	 * @return the result of command
	 * */
	public static CommandResult execCommand(String command) {
		String[] commands = { command };
		return execCommand(commands, false, true);
	}


	/**
	 * execute shell commands
	 *
	 * @param commands
	 *            command array
	 * @param isRoot
	 *            whether need to run with root
	 * @param isNeedResultMsg
	 *            whether need result msg
	 * @return the exit code and, if requested, the output and error text
	 */
	public static CommandResult execCommand(String[] commands, boolean isRoot,
			boolean isNeedResultMsg) {
		int result = -1;
		// A null or empty array returns -1 without starting a process.
		if (commands == null || commands.length == 0) {
			return new CommandResult(result, null, null);
		}
		Process process = null;
		BufferedReader successResult = null;
		BufferedReader errorResult = null;
		StringBuilder successMsg = null;
		StringBuilder errorMsg = null;
		DataOutputStream os = null;
		try {
			// Commands go to the shell's stdin, one per line, with null entries skipped. The
			// trailing exit lets the shell end, so waitFor can return.
			process = Runtime.getRuntime().exec(isRoot ? COMMAND_SU : COMMAND_SH);
			os = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				if (command == null) {
					continue;
				}
				os.write(command.getBytes());
				os.writeBytes(COMMAND_LINE_END);
				os.flush();
			}
			os.writeBytes(COMMAND_EXIT);
			os.flush();
			result = process.waitFor();
			// Output is read only after the process exits, stdout fully before stderr. Each line
			// gets "\n" appended, so a single-line output such as pass ends with a newline.
			if (isNeedResultMsg) {
				successMsg = new StringBuilder();
				errorMsg = new StringBuilder();
				successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
				errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				String s;
				while ((s = successResult.readLine()) != null) {
					successMsg.append(s).append("\n");
				}
				while ((s = errorResult.readLine()) != null) {
					errorMsg.append(s).append("\n");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (successResult != null) {
					successResult.close();
				}
				if (errorResult != null) {
					errorResult.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The process is destroyed whether or not the command succeeded, after its streams are
			// closed.
			if (process != null) {
				process.destroy();
			}
		}
		return new CommandResult(result, successMsg == null ? null : successMsg
				.toString(), errorMsg == null ? null : errorMsg.toString());
	}


}
