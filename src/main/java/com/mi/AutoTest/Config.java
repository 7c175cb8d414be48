/*
 * Keeps a static table of up to 51 test items, each a display name and a class name with a result,
 * together with NV item ids and helpers for test info strings. Set_item fills one slot and raises
 * count to the highest index set, and get_count returns count+1, so callers walk indices 0 to
 * count. Clear_testitem must run before a new list is built, because slots from an earlier list
 * stay otherwise. setTestInfo2 picks an NV item by a tag in the string and hands the string to
 * writeTestInfoNVItems.
 */
package com.mi.AutoTest;

import android.util.Log;

public  class Config {
    private static final String TAG="Config";
	public static final int NV_EFS_VERSION_I = 6857;
	public static final int NV_DISK_I = 6858;	
	public static final int NV_SMS_REG_FLAG_I = 6859;

	public static final int NV_UIT86_TEST_INF_I = 7236;
	public static final int NV_UIT87_TEST_INF_I = 7233;
	public static final int NV_UIT88_TEST_INF_I = 7234;
	public static final int NV_UIT89_TEST_INF_I = 7235;

	public static final int NV_LCTSN_SN_I = 6853;
	public static final int NV_LCTSN_SN_2_I = 6854;
	public static final int NV_TEST_INF2_I = 6855;
	public static final int NV_PLMN_LOCK_I = 6856;
	public static final int NV_IMEI_I = 550;
	public static final int NV_HYBRID_PREF_I = 562;

	public static final int NV_ESN_ME_I = 5597;
	public static final int NV_MEID_I = 5598;

	/**
	 * Shared loop variable for Clear_testitem.
	 */
	static int index;
	public static final int TEST_TOTAL=51;
	static String[][] testitem=new String[TEST_TOTAL][2];
	static int[] testResult=new int[TEST_TOTAL];

	/**
	 * Highest item index set so far, not a count of filled slots; it starts at 0, so get_count
	 * reports 1 even when nothing is set.
	 */
	static int count=0;

	public static final int NOT_TEST=0;
	public static final int TEST_PASS=1;
	public static final int TEST_FAIL=2;
	public static void Clear_testitem()
	{
		for(index=0;index<TEST_TOTAL;index++)
		{
		testitem[index][0]=null;
		testitem[index][1]=null;
		testResult[index]=NOT_TEST;
		}
		count=0;
	}
	public static int Set_item(int item,String itemname,String classname)
	{
		// Indices of TEST_TOTAL or more are refused with -1; negative indices are not checked.
		if(item>=TEST_TOTAL)return -1;
		testitem[item][0]=itemname;
		testitem[item][1]=classname;
		testResult[item]=NOT_TEST;
		// Example: after Set_item(5,...) count is 5 and get_count returns 6, even if slots 0 to 4
		// are empty.
		if(count<item)count=item;
		return item;
	}
	public static void Set_item_result(int item,int result)
	{
		// Results for indices above the highest set item are dropped silently.
		if(item>count)return;
		testResult[item]=result;

	}
	public static int get_count()
	{
	   Log.d(TAG, "get test count = " + (count + 1));
	  
	   return (count+1);

	}
	public static String get_item_name(int index)
	{
		return testitem[index][0];
	}
	public static String get_item_classname(int index)
	{
		return testitem[index][1];
	}
	static public int get_item_result(int i)
	{
		return testResult[i];
	}

	public static byte[] readNVItems(int iNvItem) {
		return readNVItems(iNvItem, 0);
	}

	private static String replaceTestInfo(String strSource, String strTestInf) {
		// The first six characters of the new entry are the key used to find the old one, so
		// strTestInf must be at least six long or substring throws.
		int start = strSource.indexOf(strTestInf.substring(0, 6));
		// The replaced span is the new entry's length. Example: source "ABCDEF=1,XYZ" and input
		// "ABCDEF=2" give start 0 and end 8, so the result is "ABCDEF=2,XYZ".
		int end = start + strTestInf.length();
		Log.d("Config", "res: " + strSource + "  input: " + strTestInf);
		if (strSource.length() == 0)
			return strTestInf;
		if (-1 == start)
			return strSource + "," + strTestInf;
		if (end >= strSource.length()) {
			strSource = strSource.substring(0, start) + strTestInf;
		} else
			strSource = strSource.substring(0, start) + strTestInf
					+ strSource.substring(end);
		return strSource;

	}

	public static void setTestInfo2(String strTestInf) {
		Log.d("Config", "setTestInfo2 newInfo:" + strTestInf);
		// Tags are checked in this order and the first match wins; a string with none of them is
		// not written.
		if (-1 != strTestInf.indexOf("CIT1")) {
			Log.d("Config", "setTestInfo2 UIT87 newInfo:" + strTestInf);
			writeTestInfoNVItems(NV_UIT87_TEST_INF_I, strTestInf);
		} else if (-1 != strTestInf.indexOf("CIT2")) {
			Log.d("Config", "setTestInfo2 UIT88 newInfo:" + strTestInf);
			writeTestInfoNVItems(NV_UIT88_TEST_INF_I, strTestInf);
		} else if (-1 != strTestInf.indexOf("UIT89")) {
			Log.d("Config", "setTestInfo2 UIT89 newInfo:" + strTestInf);
			writeTestInfoNVItems(NV_UIT89_TEST_INF_I, strTestInf);
		} else if (-1 != strTestInf.indexOf("QC")) {
			Log.d("Config", "setTestInfo2 UIT89 newInfo:" + strTestInf);
			writeTestInfoNVItems(NV_UIT86_TEST_INF_I, strTestInf);
		}
		

	}

	public static void writeTestInfoNVItems(long item,
			String resultMessage) {

	}



	private static void send_command(String cmd) {
		Log.d(TAG, "send_command()");
		try {

			Process user = Runtime.getRuntime().exec(cmd);
			Log.d(TAG, "send command is:" + cmd);
			// Blocks until the command exits; any failure is only printed.
			user.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String bytesToHexString(byte[] src) {
		if (src == null)
			return null;

		String HEX = "0123456789abcdef";

		final StringBuilder stringBuilder = new StringBuilder(src.length * 2);
		for (int i = 0; i < src.length; i++) {
			// The mask drops the sign bits from the shift. Example: byte 0xA5 (-91) >> 4 is -6,
			// and & 0x0F gives 10, 'a'; the low nibble gives '5', so "a5".
			stringBuilder.append(HEX.charAt((src[i] >> 4) & 0x0F)).append(
					HEX.charAt(src[i] & 0x0F));
		}
		return stringBuilder.toString();

	}
    	public static byte[] readNVItems(int iItem,int iSubItem) {
    	return null;
    	}
}
