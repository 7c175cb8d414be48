/*
 * Runs a factory self-test of a touch controller through FT_Protocol_FT6x36 and records readable
 * results and per-channel data. initDevice opens the I2C link, initTestItems turns enabled flags
 * in m_Config into FT_Item entries, and startTestTP runs those entries in list order, ORing one
 * failure bit per test into m_bTPTest before returning the chip to work mode. CBTest reads CB data
 * twice, in test mode 2 into m_TempCbData and in mode 1 into m_CbData, and DeltaCbTest later
 * subtracts these same buffers, so it depends on CBTest having run earlier in the pass.
 * Rawdata_Test selects mode 0 and reads through GetRawData. Every test reports through
 * TestResultInfo and stores comma-separated values in its frames through SaveTestData.
 */
package com.prirorex.tp.test;

import android.util.Log;

import fts.jni.bridge.FT_ConstData;
import fts.jni.bridge.FT_Protocol_FT6x36;

public class FT_Test_FT6X36 extends FT_Test
{
	String TAG = "5422";

	final int Proof_Normal = 0;
	final int Proof_Level0 = 1;
	final int Proof_NoWaterProof = 2;

	protected final int MAXCHANNEL = 64;
	protected int ChannelNum = 60;
	protected int KeyNum = 4;
	protected int AllChannelNum = 64;

	/**
	 * Size of every per-channel buffer below; the tests index only up to m_iRxNum + m_iKeyNum - 1,
	 * so the chip's channel and key counts together must not exceed 144.
	 */
	final static int MAX_SCAP_CHANNEL_NUM = 144;
	/**
	 * Register that selects the factory test mode: 0 before the raw data scan, 2 and then 1 for
	 * the two CB reads; CBTest reads it first and writes the saved value back afterwards.
	 */
	int C6206_FACTORY_TEST_MODE = 0xAE;

	boolean m_bUseAnotherCiTest = true;

	/**
	 * Progress text that each test overwrites as it moves through scan, read and verdict.
	 */
	String m_strCurrentTestMsg = "";

	/**
	 * One-line summary of the last test run, such as max, min and average; each test clears or
	 * replaces it when it starts.
	 */
	String m_strRemark = "";
	/**
	 * Text buffer reused for the tabulated CB rows in CBTest and for both delta tables in
	 * DeltaCbTest.
	 */
	String m_strCb = "";
	/**
	 * Tabulated raw data text built by GetRawData and printed by Rawdata_Test.
	 */
	String m_strRawData = "";
	int[] m_RawData = new int[MAX_SCAP_CHANNEL_NUM];

	/**
	 * Per-channel m_TempCbData minus m_CbData, filled by DeltaCbTest.
	 */
	int[] m_DeltaCbData = new int[MAX_SCAP_CHANNEL_NUM];
	/**
	 * CB values read in test mode 1 by CBTest; DeltaCbTest is the only shown reader.
	 */
	int[] m_CbData = new int[MAX_SCAP_CHANNEL_NUM];
	/**
	 * CB values read in test mode 2 by CBTest; these are the values checked against the CB limits
	 * and saved to the CB frame.
	 */
	int[] m_TempCbData = new int[MAX_SCAP_CHANNEL_NUM];
	/**
	 * Per-channel m_DeltaCbData minus the configured base m_DeltaCbTest_Base; every Delta CB
	 * condition is judged on this array.
	 */
	int[] m_DeltaCb_DifferData = new int[MAX_SCAP_CHANNEL_NUM];
	int[] m_DifferData = new int[MAX_SCAP_CHANNEL_NUM];

	/**
	 * Creates the config and protocol objects that every other method uses, so they exist before
	 * initDevice is called.
	 */
	public FT_Test_FT6X36()
	{
		m_Config = new FT_Config_FT6X36();
		m_Protocol = new FT_Protocol_FT6x36();
	}

	// -----------------------------------------------------------------------------------------------------------
	/**
	 **************************************************************************
	 * Opens the I2C device; the slave address is given in 8-bit form.
	 **************************************************************************
	 **/
	@Override
	public boolean initDevice(int iI2CInterface, int iI2CIndex,
			int iSlaveAddr, int iRWByte)
	{

		// Interface and index are set before openDevice, which takes no arguments of its own.
		m_Protocol.setI2CInterface(iI2CInterface);
		m_Protocol.setI2CIndex(iI2CIndex);

		// If opening fails, the slave address and read/write byte are left unset.
		if (!m_Protocol.openDevice()) {
			return false;
		}

		// Converts the 8-bit address to 7-bit form by dropping the low bit, for example 0x70 >> 1
		// = 0x38.
		m_Protocol.setSlaveAddr(iSlaveAddr >> 1);
		m_Protocol.SetI2CRWByte(iRWByte);
		return true;
	}

	@Override
	public void releaseDevice()
	{
		// The enterWork result is only used to end the loop early; closeDevice runs whether or not
		// work mode was reached.
		int iRet = -1;
		// enter work mode
		for (int i = 0; i < 6; i++) {
			// Up to six tries, each preceded by a 200 ms pause, so at most about 1.2 s passes
			// before the device is closed.
			FT_ConstData.ft_sleep(200);
			iRet = m_Protocol.enterWork();
			if (0 == iRet) {
				break;
			}
		}

		try {
			// An exception from closing is only logged, so releaseDevice itself never throws from
			// this call.
			m_Protocol.closeDevice();
		} catch (Exception e) {
			Log.d("COMM", "releaseDevice");
		}
	}

	/**************************************************************************
	 * Init test items
	 ***************************************************************************/
	@Override
	protected void initTestItems()
	{
		// The IC type is folded into each item code by TestItemCode; startTestTP later dispatches
		// on the low byte of that code.
		int DeviceIndex = m_Config.m_Interface.IC_Type;
		// Channel Num Test
		FT_Item item = null;
		// The index into m_bTestItem matches the case value in startTestTP. Items are appended in
		// the order Channel Num, CB, Delta CB, RawData, which is also their run order, so CB runs
		// before Delta CB when both are enabled.
		if (m_Config.m_bTestItem[8]) {
			item = new FT_Item(TestItemCode(DeviceIndex,
					FT_Item.ITEM_TYPE.DataTestItem, 8),
					"Channel Num Test");
			FT_Frame frame = new FT_Frame(8,
					"Channel Num Test", FT_Frame.FRAME_TYPE.DEFAULT, 1);
			item.m_FrameList.add(frame);
			m_itemList.add(item);
		}

		// CB test
		if (m_Config.m_bTestItem[13]) {
			item = new FT_Item(TestItemCode(DeviceIndex,
					FT_Item.ITEM_TYPE.DataTestItem, 13), "CB Test");
			FT_Frame frame = new FT_Frame(13, "CB Test",
					FT_Frame.FRAME_TYPE.DEFAULT, 1);
			item.m_FrameList.add(frame);
			m_itemList.add(item);
		}
		// Delta CB test
		if (m_Config.m_bTestItem[14]) {
			item = new FT_Item(TestItemCode(DeviceIndex,
					FT_Item.ITEM_TYPE.DataTestItem, 14),
					"Delta CB Test");
			FT_Frame frame = new FT_Frame(14,
					"Delta CB Test", FT_Frame.FRAME_TYPE.DEFAULT, 1);
			item.m_FrameList.add(frame);
			// Delta CB gets a second frame; DeltaCbTest fills the frame whose m_iItemCode is 1
			// with delta values and the one with 2 with the delta-minus-base values.
			frame = new FT_Frame(14, "Delta CB Test",
					FT_Frame.FRAME_TYPE.DEFAULT, 2);
			item.m_FrameList.add(frame);
			m_itemList.add(item);
		}
		// Raw data Test
		if (m_Config.m_bTestItem[7]) {
			item = new FT_Item(TestItemCode(DeviceIndex,
					FT_Item.ITEM_TYPE.DataTestItem, 7),
					"RawData Test");
			FT_Frame frame = new FT_Frame(7,
					"RawData Test", FT_Frame.FRAME_TYPE.DEFAULT, 1);
			item.m_FrameList.add(frame);
			m_itemList.add(item);
		}
	}

	@Override
	public int startTestTP() throws Exception
	{
		// Results are cleared and the chip is put in factory mode before the channel counts are
		// read.
		clearTestResult();
		switchFactoryMode();

		// Rx and key counts come from the chip, not from the config; ChannelNumTest compares them
		// with the configured values, and every test sizes its loops from them.
		m_iRxNum = m_Protocol.getRxNum();
		m_iKeyNum = m_Protocol.getKeyNum();
		m_Protocol.SetKeyNum(m_iKeyNum);
		m_Protocol.SetTxRxNum(m_iTxNum, m_iRxNum);

		// m_bTPTest is a bit mask where 0 means all passed: ChannelNum sets 1, RawData 2, CB 4 and
		// Delta CB 8. An empty item list gives -1, which is reported as NG.
		m_bTPTest = 0;
		if (m_itemList.size() == 0) {
			m_bTPTest = -1;
		}

		for (int i = 0; i < m_itemList.size(); i++) {
			FT_Item item = m_itemList.get(i);

			// Only the low byte of the item code selects the test; codes with no case are skipped
			// but still trigger the message below.
			switch (item.m_iItemCode & 0xff) {
			case 8: // Channel Num
				ChannelNumTest(item);
				break;

			case 14: // Delta CB test
				DeltaCbTest(item);
				break;

			case 13: // CB Test
				CBTest(item);
				break;

			case 7: // RawData Test
				Rawdata_Test(item);
				break;
			default:
				break;

			}
			// Sent once per item, including skipped ones, after that item's result is set.
			SendMessage(0); // after complete test an item, send a message
		}

		// The log is written before the overall PASS/NG line is added to the result text.
		writeLog();

		if (m_bTPTest == 0)
			TestResultInfo("\r\n\r\n//ALL TEST PASS");
		else
			TestResultInfo("\r\n\r\n//ALL TEST NG");

		// Work mode is restored only on a normal return; an exception thrown by a test leaves
		// startTestTP before this call.
		switchWorkMode();

		return m_bTPTest;
	}

	void SetCriticalMsg(int index)
	{

	};

	/**************************************************************************
	 * test the channel number parameter setting by user, it can avoid the
	 * wrong setting
	 ***************************************************************************/
	protected void ChannelNumTest(FT_Item item)
	{
		TestResultInfo("\r\n\r\n==============================Test Item: -------- ChannelNum Test \r\n\r\n");
		boolean bTestResult = true;
		// Threshold slots 47 and 48 hold the expected channel and key counts; both comparisons run
		// and both lines are printed even when the first one fails.
		if (m_iRxNum != m_Config.m_iBasic_Threshold[47]) {
			bTestResult = false;
		}
		TestResultInfo(String.format(
				"//- ChannelNum of IC: %d, Set ChannelNum: %d", m_iRxNum,
				m_Config.m_iBasic_Threshold[47]));

		if (m_iKeyNum != m_Config.m_iBasic_Threshold[48]) {
			bTestResult = false;
		}
		TestResultInfo(String.format(
				"\r\n\r\n//- KeyNum of IC: %d, Set KeyNum: %d", m_iKeyNum,
				m_Config.m_iBasic_Threshold[48]));

		if (bTestResult) {
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
			TestResultInfo("\r\n\r\n//ChannelNum Test is PASS!");
		} else {
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			// Failure bit 1 for the channel count check.
			m_bTPTest |= 1;
			TestResultInfo("\r\n\r\n//ChannelNum Test is NG!");
		}
	}

	protected void CBTest(FT_Item item)
	{
		// The whole 144-entry buffer is cleared, not just the channels in use.
		for (int i = 0; i < m_CbData.length; i++) {
			m_CbData[i] = 0;
		}
		// Number of values tested: channels plus keys, for example 60 + 4 = 64.
		int iTest_Cb_Sum = m_iRxNum + m_iKeyNum;
		int iCbValue = 0;
		int iEnableMaxCb = 0;
		m_bUseAnotherCiTest = false;
		boolean bCBTestOk = true;
		m_strCb = "";
		m_strCurrentTestMsg = "CB Test...";

		TestResultInfo("\r\n\r\n==============================Test Item: --------  CB Test");
		m_strRemark = "";
		iEnableMaxCb = m_Config.m_iBasic_Threshold[2];
		iCbValue = m_Config.m_iBasic_Threshold[3];
		// keep the current test mode to restore it afterwards
		int backValue = m_Protocol.readReg(C6206_FACTORY_TEST_MODE);
		int iRet = 0;
		// Up to three tries of writing mode 2 and scanning; the loop stops at the first scan that
		// returns 0, and iRet keeps the last result.
		for (int i = 0; i < 3; i++) {
			m_Protocol.writeReg(C6206_FACTORY_TEST_MODE, 0x2);
			iRet = m_Protocol.startScan(1);
			if (0 == iRet) {
				break;
			}
		}

		if (0 == iRet) {
			m_strCurrentTestMsg = "Get CB Data...";
			m_Protocol.GetCiCb(m_TempCbData);

			// Row breaks: index 0 starts the left row, i * 2 == m_iRxNum starts the right row and
			// i == m_iRxNum starts the key row. With 60 channels the right row starts at 30; with
			// an odd channel count no right row is printed.
			for (int i = 0; i < iTest_Cb_Sum; i++) {
				if (0 == i) {
					m_strCb += "\r\n" + "Left Channel:\t";
				} else if (i * 2 == m_iRxNum) {
					m_strCb += "\r\n" + "Right Channel:\t";
				} else if (i == m_iRxNum) {
					m_strCb += "\r\n" + "Key:\t\t";
				}
				m_strCb += String.format("%3d\t", m_TempCbData[i]);
			}
		} else {
			TestResultInfo("\r\n\r\n//=========  CB test Failed!");
			m_strCurrentTestMsg = "CB test Failed!";
			bCBTestOk = false;
		}
		TestResultInfo("\r\n\r\n//======= CB Data: " + m_strCb);
		m_strCurrentTestMsg = "CB Test...";
		// Second read in mode 1 with the same three-try loop; its success decides which branch
		// below runs.
		for (int i = 0; i < 3; i++) {
			m_Protocol.writeReg(C6206_FACTORY_TEST_MODE, 1);
			iRet = m_Protocol.startScan(1);
			if (0 == iRet) {
				break;
			}
		}

		if (0 == iRet) {
			m_strCb = "";
			m_strCurrentTestMsg = "Get CB Data...";
			// This mode-1 read is only used later by DeltaCbTest. The saved test mode is written
			// back here and on the failure path below.
			m_Protocol.GetCiCb(m_CbData);
			m_Protocol.writeReg(C6206_FACTORY_TEST_MODE, backValue);
			// Max and min are seeded from the first value, not 0, so data that is all large or all
			// negative is still tracked correctly.
			int iMaxValue = m_TempCbData[0];
			int iMinValue = m_TempCbData[0];
			int iAverage = 0;
			String strError = "\r\n//======= NG Data: \r\n";
			String strTemp;
			int iErrCount = 0;

			for (int i = 0; i < iTest_Cb_Sum; i++) {
				int imin = m_Config.m_CbTest_Min[i];
				int imax = m_Config.m_CbTest_Max[i];
				// Limits are per channel, m_CbTest_Min[i] to m_CbTest_Max[i] inclusive, and apply
				// to the mode-2 values only.
				if (m_TempCbData[i] < imin || m_TempCbData[i] > imax) {
					// Channels are numbered from 1 and keys restart at 1, for example with 60
					// channels index 61 prints as Key_2.
					if (i < m_iRxNum) {
						strTemp = String.format("Ch_%02d: %d,\t", i + 1,
								m_TempCbData[i]);
					} else {
						strTemp = String.format("Key_%d: %d,\t", i + 1
								- m_iRxNum, m_TempCbData[i]);
					}

					// Six NG entries per line: entries 0, 6, 12 and so on begin a new line.
					if (iErrCount % 6 == 0) {
						strError += "\r\n" + strTemp;
					} else {
						strError += strTemp;
					}
					iErrCount++;
					bCBTestOk = false;
				}

				iAverage = iAverage + m_TempCbData[i];
				if (iMaxValue < m_TempCbData[i]) {
					iMaxValue = m_TempCbData[i];
				}

				if (iMinValue > m_TempCbData[i]) {
					iMinValue = m_TempCbData[i];
				}
			}

			if (iErrCount > 0) {
				TestResultInfo(strError);
			}
			// Integer division truncates toward zero, for example 6401 / 64 = 100; a chip
			// reporting zero channels and zero keys makes this divide by zero and throw
			// ArithmeticException.
			iAverage = iAverage / (m_iRxNum + m_iKeyNum);
			TestResultInfo(String
					.format("\r\n\r\n// Max CB Value: %d, Min CB Value: %d, Deviation Value: %d, Average Value: %d",
							iMaxValue, iMinValue, iMaxValue - iMinValue,
							iAverage));

			m_strRemark = String.format("Max:%d, Min:%d, Average:%d", iMaxValue,
					iMinValue, iAverage);
			if (bCBTestOk) {
				TestResultInfo("\r\n\r\n//CB Test is OK!\r\n");
				m_strCurrentTestMsg = " CB Test is OK.";
				item.m_Result = FT_Item.RESULT_TYPE.Pass;
			} else {
				TestResultInfo("\r\n\r\n//CB Test is NG!\r\n");
				m_strCurrentTestMsg = "CB Test is NG.";
				// Failure bit 4 for the CB test.
				m_bTPTest |= 4;
				item.m_Result = FT_Item.RESULT_TYPE.NG;
			}
		} else {
			TestResultInfo("\r\n\r\n//========= CB test Failed!");
			m_strCurrentTestMsg = "CB test Failed!";
			m_Protocol.writeReg(C6206_FACTORY_TEST_MODE, backValue);
			m_bTPTest |= 4;
			item.m_Result = FT_Item.RESULT_TYPE.NG;
		}

		// for save data in file
		if (item.m_FrameList.size() > 0) {
			FT_Frame frame = item.m_FrameList.get(0);
			String strTemp = "\r\n";

			for (int i = 0; i < iTest_Cb_Sum; i++) {
				strTemp += String.format("%d,", m_TempCbData[i]);
			}
			SaveTestData(frame, strTemp, 1, iTest_Cb_Sum, 1);
		}
	}

	protected void DeltaCbTest(FT_Item item)
	{
		// Works only on data already in m_TempCbData and m_CbData; it does no scan of its own, so
		// the values are whatever the last CBTest left, or zeros if CBTest has not run.
		int iTestNum = m_iRxNum + m_iKeyNum;

		m_strCurrentTestMsg = "Delta CB Test...";
		TestResultInfo("\r\n\r\n==============================Test Item: -------- Delta CB Test ");
		m_strRemark = "";
		m_strCb = "";

		for (int i = 0; i < iTestNum; i++) {
			// For example mode-2 value 120 and mode-1 value 100 give a delta of 20.
			m_DeltaCbData[i] = m_TempCbData[i] - m_CbData[i];
			if (0 == i) {
				m_strCb += "\r\n" + "Left Channel:\t";
			} else if (i * 2 == m_iRxNum) {
				m_strCb += "\r\n" + "Right Channel:\t";
			} else if (i == m_iRxNum) {
				m_strCb += "\r\n" + "Key:\t\t";
			}
			m_strCb += String.format("%3d\t", m_DeltaCbData[i]);
		}

		TestResultInfo("\r\n\r\n//======= Delta CB Data:" + m_strCb);
		m_strCb = "";
		for (int i = 0; i < iTestNum; i++) {
			// Subtracts the configured base per channel, for example delta 20 with base 18 gives
			// 2.
			m_DeltaCb_DifferData[i] = m_DeltaCbData[i]
					- m_Config.m_DeltaCbTest_Base[i];
			if (0 == i) {
				m_strCb += "\r\n" + "Left Channel:\t";
			} else if (i * 2 == m_iRxNum) {
				m_strCb += "\r\n" + "Right Channel:\t";
			} else if (i == m_iRxNum) {
				m_strCb += "\r\n" + "Key:\t\t";
			}
			m_strCb += String.format("%3d\t", m_DeltaCb_DifferData[i]);
		}
		TestResultInfo("\r\n\r\n//======= Differ Data of Delta CB:" + m_strCb);

		// load the test condition
		int DevSortOne = m_Config.m_iBasic_Threshold[8];
		int DevSortTwo = m_Config.m_iBasic_Threshold[9];
		int DevSortThree = m_Config.m_iBasic_Threshold[10];
		int DevSortFour = m_Config.m_iBasic_Threshold[11];
		int DevSortFive = m_Config.m_iBasic_Threshold[12];
		int DevSortSix = m_Config.m_iBasic_Threshold[13];
		int iEnableCritical = m_Config.m_iBasic_Threshold[14];
		int CriticalSortOne = m_Config.m_iBasic_Threshold[15];
		int CriticalSortTwo = m_Config.m_iBasic_Threshold[16];
		int CriticalSortThree = m_Config.m_iBasic_Threshold[17];
		int CriticalSortFour = m_Config.m_iBasic_Threshold[18];
		int CriticalSortFive = m_Config.m_iBasic_Threshold[19];
		int CriticalSortSix = m_Config.m_iBasic_Threshold[20];

		boolean bEnableCritical;
		if (1 == iEnableCritical) {
			bEnableCritical = true;
		} else {
			bEnableCritical = false;
		}

		// iDevMaxXxx holds the minimum and iDevMinXxx the maximum of each sort
		int iDevMaxOne = 1000;
		int iDevMinOne = -1000;
		int iDevMaxOneIndex = 0;
		int iDevMinOneIndex = 0;
		int iDevOne = 0;

		int iDevMaxTwo = 1000;
		int iDevMinTwo = -1000;
		int iDevMaxTwoIndex = 0;
		int iDevMinTwoIndex = 0;
		int iDevTwo = 0;

		int iDevMaxThree = 1000;
		int iDevMinThree = -1000;
		int iDevMaxThreeIndex = 0;
		int iDevMinThreeIndex = 0;
		int iDevThree = 0;

		int iDevMaxFour = 1000;
		int iDevMinFour = -1000;
		int iDevMaxFourIndex = 0;
		int iDevMinFourIndex = 0;
		int iDevFour = 0;

		int iDevMaxFive = 1000;
		int iDevMinFive = -1000;
		int iDevMaxFiveIndex = 0;
		int iDevMinFiveIndex = 0;
		int iDevFive = 0;

		int iDevMaxSix = 1000;
		int iDevMinSix = -1000;
		int iDevMaxSixIndex = 0;
		int iDevMinSixIndex = 0;
		int iDevSix = 0;

		int iDeltaCbDiffValue = 0;
		int iDeltaCbDiffMaxValue = 0;
		int iDeltaCbDiffMinValue = 0;
		int iDeltaKeyCbDiffMaxValue = 0;

		// The bHasSort flags keep a sort that no channel belongs to from being judged on its ±1000
		// seeds.
		boolean bHasSort1 = false, bHasSort2 = false, bHasSort3 = false, bHasSort4 = false, bHasSort5 = false, bHasSort6 = false;
		boolean bCriticalTest = false;
		boolean bTpTestRet = true;
		// find max deviation of all 6 sorts
		for (int i = 0; i < m_iRxNum; i++) {
			if (m_Config.m_DeltaCxTest_Sort[i] == 1) {
				if (m_DeltaCb_DifferData[i] < iDevMaxOne) {
					iDevMaxOne = m_DeltaCb_DifferData[i];
					iDevMaxOneIndex = i;
				}

				if (m_DeltaCb_DifferData[i] > iDevMinOne) {
					iDevMinOne = m_DeltaCb_DifferData[i];
					iDevMinOneIndex = i;
				}
				bHasSort1 = true;
			}
			if (m_Config.m_DeltaCxTest_Sort[i] == 2) {
				if (m_DeltaCb_DifferData[i] < iDevMaxTwo) {
					iDevMaxTwo = m_DeltaCb_DifferData[i];
					iDevMaxTwoIndex = i;
				}
				if (m_DeltaCb_DifferData[i] > iDevMinTwo) {
					iDevMinTwo = m_DeltaCb_DifferData[i];
					iDevMinTwoIndex = i;
				}
				bHasSort2 = true;
			}
			if (m_Config.m_DeltaCxTest_Sort[i] == 3) {
				if (m_DeltaCb_DifferData[i] < iDevMaxThree) {
					iDevMaxThree = m_DeltaCb_DifferData[i];
					iDevMaxThreeIndex = i;
				}
				if (m_DeltaCb_DifferData[i] > iDevMinThree) {
					iDevMinThree = m_DeltaCb_DifferData[i];
					iDevMinThreeIndex = i;
				}
				bHasSort3 = true;
			}

			if (m_Config.m_DeltaCxTest_Sort[i] == 4) {
				if (m_DeltaCb_DifferData[i] < iDevMaxFour) {
					iDevMaxFour = m_DeltaCb_DifferData[i];
					iDevMaxFourIndex = i;
				}
				if (m_DeltaCb_DifferData[i] > iDevMinFour) {
					iDevMinFour = m_DeltaCb_DifferData[i];
					iDevMinFourIndex = i;
				}
				bHasSort4 = true;
			}

			if (m_Config.m_DeltaCxTest_Sort[i] == 5) {
				if (m_DeltaCb_DifferData[i] < iDevMaxFive) {
					iDevMaxFive = m_DeltaCb_DifferData[i];
					iDevMaxFiveIndex = i;
				}
				if (m_DeltaCb_DifferData[i] > iDevMinFive) {
					iDevMinFive = m_DeltaCb_DifferData[i];
					iDevMinFiveIndex = i;
				}
				bHasSort5 = true;
			}

			if (m_Config.m_DeltaCxTest_Sort[i] == 6) {
				if (m_DeltaCb_DifferData[i] < iDevMaxSix) {
					iDevMaxSix = m_DeltaCb_DifferData[i];
					iDevMaxSixIndex = i;
				}
				if (m_DeltaCb_DifferData[i] > iDevMinSix) {
					iDevMinSix = m_DeltaCb_DifferData[i];
					iDevMinSixIndex = i;
				}
				bHasSort6 = true;
			}
		}

		if (bHasSort1) {
			// Deviation is the group's largest minus smallest value, for example values 3, -2 and
			// 5 give 5 - (-2) = 7.
			iDevOne = iDevMinOne - iDevMaxOne;
			// At or above the sort limit the item fails, unless critical mode is on, in which case
			// it fails only at or above the critical limit and is otherwise flagged as critical.
			// For example, with limit 6 and critical limit 10, a deviation of 7 is critical and
			// one of 12 fails.
			if (DevSortOne <= iDevOne) {
				if (bEnableCritical) {
					if (iDevOne >= CriticalSortOne) {
						bTpTestRet = false;
					} else {
						SetCriticalMsg(Math.abs(iDevMinOne) > Math.abs(iDevMaxOne)
								? iDevMinOneIndex : iDevMaxOneIndex);
						bCriticalTest = true;
					}

					TestResultInfo(String
							.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Critical Deviation of Sort1: %d",
									iDevMinOne, iDevMaxOne, iDevOne,
									CriticalSortOne));
				} else {
					TestResultInfo(String
							.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Deviation of Sort1: %d",
									iDevMinOne, iDevMaxOne, iDevOne, DevSortOne));
					bTpTestRet = false;
				}
			} else {
				TestResultInfo(String
						.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Deviation of Sort1: %d",
								iDevMinOne, iDevMaxOne, iDevOne, DevSortOne));
			}
			m_strRemark = m_strRemark
					+ String.format("Max Deviation,Sort1: %d, ", iDevOne);
		}
		// Sorts 2 to 6 repeat the sort-1 rule with their own thresholds, and their log lines all
		// keep the Condition1 label.
		if (bHasSort2) {
			iDevTwo = iDevMinTwo - iDevMaxTwo;
			if (DevSortTwo <= iDevTwo) {
				if (bEnableCritical) {
					if (iDevTwo >= CriticalSortTwo) {
						bTpTestRet = false;
					} else {
						SetCriticalMsg(Math.abs(iDevMinTwo) > Math.abs(iDevMaxTwo)
								? iDevMinTwoIndex : iDevMaxTwoIndex);
						bCriticalTest = true;
					}

					TestResultInfo(String
							.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Critical Deviation of Sort2: %d",
									iDevMinTwo, iDevMaxTwo, iDevTwo,
									CriticalSortTwo));
				} else {
					TestResultInfo(String
							.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Deviation of Sort2: %d",
									iDevMinTwo, iDevMaxTwo, iDevTwo, DevSortTwo));
					bTpTestRet = false;
				}

			} else {
				TestResultInfo(String
						.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Deviation of Sort2: %d",
								iDevMinTwo, iDevMaxTwo, iDevTwo, DevSortTwo));
			}
			m_strRemark = m_strRemark
					+ String.format("Sort2: %d, ", iDevTwo);
		}
		if (bHasSort3) {
			iDevThree = iDevMinThree - iDevMaxThree;
			if (DevSortThree <= iDevThree) {
				if (bEnableCritical) {
					if (iDevThree >= CriticalSortThree) {
						bTpTestRet = false;
					} else {
						SetCriticalMsg(Math.abs(iDevMinThree) > Math.abs(iDevMaxThree)
								? iDevMinThreeIndex : iDevMaxThreeIndex);
						bCriticalTest = true;
					}

					TestResultInfo(String
							.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Critical Deviation of Sort3: %d",
									iDevMinThree, iDevMaxThree, iDevThree,
									CriticalSortThree));
				} else {
					TestResultInfo(String
							.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Deviation of Sort3: %d",
									iDevMinThree, iDevMaxThree, iDevThree,
									DevSortThree));
					bTpTestRet = false;
				}
			} else {
				TestResultInfo(String
						.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Deviation of Sort3: %d",
								iDevMinThree, iDevMaxThree, iDevThree,
								DevSortThree));
			}

			m_strRemark = m_strRemark
					+ String.format("Sort3: %d, ", iDevThree);
		}
		if (bHasSort4) {
			iDevFour = iDevMinFour - iDevMaxFour;
			if (DevSortFour <= iDevFour) {
				if (bEnableCritical) {
					if (iDevFour >= CriticalSortFour) {
						bTpTestRet = false;
					} else {
						SetCriticalMsg(Math.abs(iDevMinFour) > Math.abs(iDevMaxFour)
								? iDevMinFourIndex : iDevMaxFourIndex);
						bCriticalTest = true;
					}

					TestResultInfo(String
							.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Critical Deviation of Sort4: %d",
									iDevMinFour, iDevMaxFour, iDevFour,
									CriticalSortFour));
				} else {
					TestResultInfo(String
							.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Deviation of Sort4: %d",
									iDevMinFour, iDevMaxFour, iDevFour,
									DevSortFour));
					bTpTestRet = false;
				}

			} else {
				TestResultInfo(String
						.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Deviation of Sort4: %d",
								iDevMinFour, iDevMaxFour, iDevFour, DevSortFour));
			}

			m_strRemark = m_strRemark
					+ String.format("Sort4: %d, ", iDevFour);
		}
		if (bHasSort5) {
			iDevFive = iDevMinFive - iDevMaxFive;
			if (DevSortFive <= iDevFive) {
				if (bEnableCritical) {
					if (iDevFive >= CriticalSortFive) {
						bTpTestRet = false;
					} else {
						SetCriticalMsg(Math.abs(iDevMinFive) > Math.abs(iDevMaxFive)
								? iDevMinFiveIndex : iDevMaxFiveIndex);
						bCriticalTest = true;
					}

					TestResultInfo(String
							.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Critical Deviation of Sort5: %d",
									iDevMinFive, iDevMaxFive, iDevFive,
									CriticalSortFive));
				} else {
					TestResultInfo(String
							.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Deviation of Sort5: %d",
									iDevMinFive, iDevMaxFive, iDevFive,
									DevSortFive));
					bTpTestRet = false;
				}

			} else {
				TestResultInfo(String
						.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Deviation of Sort5: %d",
								iDevMinFive, iDevMaxFive, iDevFive, DevSortFive));
			}

			m_strRemark = m_strRemark
					+ String.format("Sort5: %d, ", iDevFive);
		}
		if (bHasSort6) {
			iDevSix = iDevMinSix - iDevMaxSix;
			if (DevSortSix <= iDevSix) {
				if (bEnableCritical) {
					if (iDevSix >= CriticalSortSix) {
						bTpTestRet = false;
					} else {
						SetCriticalMsg(Math.abs(iDevMinSix) > Math.abs(iDevMaxSix)
								? iDevMinSixIndex : iDevMaxSixIndex);
						bCriticalTest = true;
					}
					TestResultInfo(String
							.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Critical Deviation of Sort6: %d",
									iDevMinSix, iDevMaxSix, iDevSix,
									CriticalSortSix));
				} else {
					TestResultInfo(String
							.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Deviation of Sort6: %d",
									iDevMinSix, iDevMaxSix, iDevSix, DevSortSix));
					bTpTestRet = false;
				}
			} else {
				TestResultInfo(String
						.format("\r\n\r\n// Condition1: Max of Delta CB_Differ: %d, Min of Delta CB_Differ: %d, Get Deviation: %d, Set Deviation of Sort6: %d",
								iDevMinSix, iDevMaxSix, iDevSix, DevSortSix));
			}
			m_strRemark = m_strRemark
					+ String.format("Sort6: %d, ", iDevSix);
		}

		// Condition 2 looks at absolute values over the channels only and is seeded from channel
		// 0.
		iDeltaCbDiffMaxValue = Math.abs(m_DeltaCb_DifferData[0]);
		iDeltaCbDiffMinValue = Math.abs(m_DeltaCb_DifferData[0]);
		for (int i = 1; i < m_iRxNum; i++) {
			if (Math.abs(m_DeltaCb_DifferData[i]) < iDeltaCbDiffMinValue) {
				iDeltaCbDiffMinValue = Math.abs(m_DeltaCb_DifferData[i]);
			}

			if (Math.abs(m_DeltaCb_DifferData[i]) > iDeltaCbDiffMaxValue) {
				iDeltaCbDiffMaxValue = Math.abs(m_DeltaCb_DifferData[i]);
			}
		}

		iDeltaCbDiffValue = m_Config.m_iBasic_Threshold[6];
		// Passes when the largest absolute value equals the limit in slot 6: a limit of 15 with a
		// max of 15 passes, and a max of 16 fails.
		if (iDeltaCbDiffValue < Math.abs(iDeltaCbDiffMaxValue)) {
			bTpTestRet = false;
		}
		TestResultInfo(String
				.format("\r\n\r\n// Condition2: Get Max Differ Data of Delta_CB(abs): %d, Set Max Differ Data of Delta_CB(abs): %d",
						iDeltaCbDiffMaxValue, iDeltaCbDiffValue));
		// load key test condition
		if (1 == m_Config.m_iBasic_Threshold[5]) {
			// only consider when the key exist in the project
			iDeltaCbDiffValue = m_Config.m_iBasic_Threshold[7];
			// Key values start at index m_iRxNum; with no keys this still reads that one entry.
			iDeltaKeyCbDiffMaxValue = Math
					.abs(m_DeltaCb_DifferData[m_iRxNum]);
			for (int i = m_iRxNum; i < (m_iRxNum + m_iKeyNum); i++) {
				if (Math.abs(m_DeltaCb_DifferData[i]) > iDeltaKeyCbDiffMaxValue) {
					iDeltaKeyCbDiffMaxValue = Math
							.abs(m_DeltaCb_DifferData[i]);
				}
			}
			// Unlike Condition 2 this comparison includes equality, so a key limit of 15 with a
			// key max of 15 fails.
			if (iDeltaCbDiffValue <= iDeltaKeyCbDiffMaxValue) {
				bTpTestRet = false;
			}
			TestResultInfo(String
					.format("\r\n\r\n// Condition3: Include Key Test, Get Max Key Data: %d, Set Max Key Data: %d",
							iDeltaKeyCbDiffMaxValue, iDeltaCbDiffValue));
		}

		m_strRemark = m_strRemark
				+ String.format("Max Differ Data of Delta_CB(abs): %d ",
						iDeltaCbDiffMaxValue);

		// The critical note is printed only when nothing failed outright; a critical result alone
		// does not make the item NG.
		if (bCriticalTest && bTpTestRet) {
			TestResultInfo("\r\n\r\nDelta CB Test has Critical Result(TBD)!");
		}

		// judge result
		if (bTpTestRet) {
			TestResultInfo("\r\n\r\n//Delta CB Test is OK!\r\n");
			m_strCurrentTestMsg = "Delta CB Test is OK.";
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
		} else {
			TestResultInfo("\r\n\r\n//Delta CB Test is NG!\r\n");
			m_strCurrentTestMsg = "Delta CB Test is NG.";
			// Failure bit 8 for the Delta CB test.
			m_bTPTest |= 8;
			item.m_Result = FT_Item.RESULT_TYPE.NG;
		}

		// for save data in file
		for (int j = 0; j < item.m_FrameList.size(); j++) {
			FT_Frame frame = item.m_FrameList.get(j);
			String strTemp = "\r\n";

			if (1 == frame.m_iItemCode) {
				for (int i = 0; i < (m_iRxNum + m_iKeyNum); i++) {
					strTemp += String.format("%d,", m_DeltaCbData[i]);
				}
				SaveTestData(frame, strTemp, 1, m_iRxNum + m_iKeyNum, 1);
			} else if (2 == frame.m_iItemCode) {
				for (int i = 0; i < (m_iRxNum + m_iKeyNum); i++) {
					strTemp += String.format("%d,", m_DeltaCb_DifferData[i]);
				}
				SaveTestData(frame, strTemp, 1, m_iRxNum + m_iKeyNum, 2);
			}
		}
	}

	/**************************************************************************
	 * stores the formatted data text and its row and column count in the
	 * frame; subframe is not used
	 ***************************************************************************/
	void SaveTestData(FT_Frame frame, String str, int rows, int cols,
			int subframe)
	{
		frame.m_strLogText = str;
		frame.m_iColumn = cols;
		frame.m_iLine = rows;
	}

	/**************************************************************************
	 * obtain the rawdata, and compare with the threshold to see it is Ok or NG
	 ***************************************************************************/
	protected void Rawdata_Test(FT_Item item)
	{
		int irawDataMin = m_Config.m_iBasic_Threshold[0];
		int irawDataMax = m_Config.m_iBasic_Threshold[1];
		int iMaxValue = 0;
		int iMinValue = 0;
		int iAverage = 0;
		String strError = "\r\n//======= NG Data: \r\n";
		String strTemp;
		int iErrCount = 0;
		boolean bRawdataTestOK = true;

		TestResultInfo("\r\n\r\n==============================Test Item: -------- RawData Test \r\n");
		m_strRemark = "";

		// switch to raw data test mode
		int iRet = 0;
		// Selects raw data mode with up to three tries; GetRawData below then starts a scan of its
		// own.
		for (int i = 0; i < 3; i++) {
			m_Protocol.writeReg(C6206_FACTORY_TEST_MODE, 0);
			iRet = m_Protocol.startScan(1);
			if (0 == iRet) {
				break;
			}
		}

		// If GetRawData's scan fails, the item is NG, but the limit loop still runs on m_RawData,
		// which GetRawData clears only after a successful scan and which therefore keeps its
		// previous contents.
		iRet = GetRawData();
		if (0 == iRet)
			TestResultInfo("\r\n//======= Test Data:  " + m_strRawData);
		else
			bRawdataTestOK = false;

		// Seeded from the first value so the max and min stay correct for any value range.
		iMaxValue = m_RawData[0];
		iMinValue = m_RawData[0];
		for (int i = 0; i < (m_iRxNum + m_iKeyNum); i++) {
			int imin = m_Config.m_RawDataTest_Min[i];
			int imax = m_Config.m_RawDataTest_Max[i];
			// Per-channel limits m_RawDataTest_Min[i] to m_RawDataTest_Max[i] inclusive; the NG
			// list is formatted the same way as in CBTest, six entries per line.
			if (m_RawData[i] < imin || m_RawData[i] > imax) {
				if (i < m_iRxNum) {
					strTemp = String.format("Ch_%02d: %d,\t", i + 1,
							m_RawData[i]);
				} else {
					strTemp = String.format("Key_%d: %d,\t", i + 1 - m_iRxNum,
							m_RawData[i]);
				}

				if (iErrCount % 6 == 0) {
					strError += "\r\n" + strTemp;
				} else {
					strError += strTemp;
				}
				iErrCount++;
				bRawdataTestOK = false;
			}

			iAverage = iAverage + m_RawData[i];
			if (iMaxValue < m_RawData[i]) {
				iMaxValue = m_RawData[i];
			}
			if (iMinValue > m_RawData[i]) {
				iMinValue = m_RawData[i];
			}
		}

		if (iErrCount > 0) {
			TestResultInfo(strError);
		}

		// Same truncating average as in CBTest, with the same divide by zero when there are no
		// channels and no keys.
		iAverage = iAverage / (m_iRxNum + m_iKeyNum);
		TestResultInfo(String
				.format("\r\n\r\n// Max Raw Value: %d, Min Raw Value: %d, Deviation Value: %d, Average Value: %d",
						iMaxValue, iMinValue, iMaxValue - iMinValue, iAverage));

		// The frame is filled before the verdict, so it holds data whether the test passed or
		// failed.
		if (item.m_FrameList.size() > 0) {
			FT_Frame frame = item.m_FrameList.get(0);
			String str = "\r\n";
			for (int i = 0; i < (m_iRxNum + m_iKeyNum); i++) {
				str += String.format("%d,", m_RawData[i]);
			}

			SaveTestData(frame, str, 1, m_iRxNum + m_iKeyNum, 1);
		}
		m_strRemark = String.format("Max: %d, Min: %d, Average: %d", iMaxValue,
				iMinValue, iAverage);

		if (bRawdataTestOK) {
			m_strCurrentTestMsg = "RawData Test is OK.";
			TestResultInfo("\r\n\r\n//RawData Test is OK!\r\n");
			item.m_Result = FT_Item.RESULT_TYPE.Pass;
		} else {
			m_strCurrentTestMsg = "RawData Test is NG.";
			TestResultInfo("\r\n\r\n//RawData Test is NG!\r\n");
			item.m_Result = FT_Item.RESULT_TYPE.NG;
			// Failure bit 2 for the raw data test.
			m_bTPTest |= 2;
		}
	}

	@Override
	protected int GetRawData()
	{
		// Cleared first so a failed scan returns an empty text.
		m_strRawData = "";
		// Returns the startScan result unchanged, so 0 is success; the buffer is zeroed and read
		// only after a successful scan.
		int iRet = m_Protocol.startScan(1);

		if (0 == iRet) {
			for (int i = 0; i < m_RawData.length; i++) {
				m_RawData[i] = 0;
			}

			int iTest_Cb_Sum = m_iRxNum + m_iKeyNum;
			m_strCurrentTestMsg = "Read RawData...";
			m_Protocol.GetRawData(m_RawData);
			// The first two rows both carry the label Channel and split at half the channel count;
			// keys start their own row at index m_iRxNum.
			for (int i = 0; i < iTest_Cb_Sum; i++) {
				if (0 == i) {
					m_strRawData += "\r\n" + "Channel:\t";
				} else if (i * 2 == m_iRxNum) {
					m_strRawData += "\r\n" + "Channel:\t";
				} else if (i == m_iRxNum) {
					m_strRawData += "\r\n" + "Key:\t";
				}
				m_strRawData += String.format("%5d\t", m_RawData[i]);
			}
			m_strRawData += "\r\n";
		} else {
			m_strCurrentTestMsg = "Failed to Scan ...";
		}
		return iRet;
	}
}
